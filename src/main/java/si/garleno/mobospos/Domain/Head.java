/*
 * Models one document head: its ids, number, discount, total, status, note, worker, timestamps,
 * print count, cash register and location strings, plus an attached Price_head and a fiscal
 * identifier. Most members are plain getters and setters. Parcelable support lets a whole head,
 * including both nested objects, be passed as a single parcel. writeToParcel and the Parcel
 * constructor are a matched pair that must keep the same field order, and toString yields the head
 * number.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import si.garleno.mobospos.FiscalSI.FiscalSchemaSI;

public class Head implements Parcelable {
    public Head() {
    }

    private int _id_head;
    private String _head_number;
    private int _head_id_head_type;
    /**
     * Customer id is an Integer rather than an int, so a head with no customer can hold null; the
     * print counter works the same way.
     */
    private Integer _head_id_customer;
    private BigDecimal _head_discount;
    private BigDecimal _head_price_total;
    private int _head_id_head_status;
    private String _head_note;
    private int _head_id_worker;
    private Date _head_creation_dt;
    private Date _head_last_print_dt;
    private Date _head_change_dt;
    private Integer _head_print_counter;
    private int _head_id_cash_register;
    /**
     * Coordinates are kept as strings, not numbers, and are written to and read from the parcel as
     * strings.
     */
    private String _head_longitude;
    private String _head_latitude;

    private Price_head _price_head;

    private FiscalSchemaSI.IdentifierType _fiscal_si_identifier;

    /**
     * Returns the head number directly, so it returns null when no number has been set.
     */
    @Override
    public String toString() {
        return get_head_number();
    }

    public int get_id_head() {
        return _id_head;
    }

    public void set_id_head(int _id_head) {
        this._id_head = _id_head;
    }

    public String get_head_number() {
        return _head_number;
    }

    public void set_head_number(String _head_number) {
        this._head_number = _head_number;
    }

    public int get_head_id_head_type() {
        return _head_id_head_type;
    }

    public void set_head_id_head_type(int _head_id_head_type) {
        this._head_id_head_type = _head_id_head_type;
    }

    public Integer get_head_id_customer() {
        return _head_id_customer;
    }

    public void set_head_id_customer(Integer _head_id_customer) {
        this._head_id_customer = _head_id_customer;
    }

    public BigDecimal get_head_discount() {
        return _head_discount;
    }

    public void set_head_discount(BigDecimal _head_discount) {
        this._head_discount = _head_discount;
    }

    public BigDecimal get_head_price_total() {
        return _head_price_total;
    }

    public void set_head_price_total(BigDecimal _head_price_total) {
        this._head_price_total = _head_price_total;
    }

    public int get_head_id_head_status() {
        return _head_id_head_status;
    }

    public void set_head_id_head_status(int _head_id_head_status) {
        this._head_id_head_status = _head_id_head_status;
    }

    public String get_head_note() {
        return _head_note;
    }

    public void set_head_note(String _head_note) {
        this._head_note = _head_note;
    }

    public int get_head_id_worker() {
        return _head_id_worker;
    }

    public void set_head_id_worker(int _head_id_worker) {
        this._head_id_worker = _head_id_worker;
    }

    public Date get_head_creation_dt() {
        return _head_creation_dt;
    }

    public void set_head_creation_dt(Date _head_creation_dt) {
        this._head_creation_dt = _head_creation_dt;
    }

    public Date get_head_last_print_dt() {
        return _head_last_print_dt;
    }

    public void set_head_last_print_dt(Date _head_last_print_dt) {
        this._head_last_print_dt = _head_last_print_dt;
    }

    public Date get_head_change_dt() {
        return _head_change_dt;
    }

    public void set_head_change_dt(Date _head_change_dt) {
        this._head_change_dt = _head_change_dt;
    }

    public Integer get_head_print_counter() {
        return _head_print_counter;
    }

    public void set_head_print_counter(Integer _head_print_counter) {
        this._head_print_counter = _head_print_counter;
    }

    public int get_head_id_cash_register() {
        return _head_id_cash_register;
    }

    public void set_head_id_cash_register(int _head_id_cash_register) {
        this._head_id_cash_register = _head_id_cash_register;
    }

    public Price_head get_price_head() {
        return _price_head;
    }

    public void set_price_head(Price_head _price_head) {
        this._price_head = _price_head;
    }

    public String get_head_longitude() {
        return _head_longitude;
    }

    public void set_head_longitude(String _head_longitude) {
        this._head_longitude = _head_longitude;
    }

    public String get_head_latitude() {
        return _head_latitude;
    }

    public void set_head_latitude(String _head_latitude) {
        this._head_latitude = _head_latitude;
    }

    public FiscalSchemaSI.IdentifierType get_fiscal_si_identifier() {
        return _fiscal_si_identifier;
    }

    public void set_fiscal_si_identifier(FiscalSchemaSI.IdentifierType _fiscal_si_identifier) {
        this._fiscal_si_identifier = _fiscal_si_identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_head);
        dest.writeString(this._head_number);
        dest.writeInt(this._head_id_head_type);
        // writeValue writes a type tag before the value, so a null customer id survives the round
        // trip; readValue in the constructor reads that tag back.
        dest.writeValue(this._head_id_customer);
        // BigDecimal goes through Java serialization, which keeps its scale as well as its value,
        // so 10.50 comes back as 10.50 rather than 10.5.
        dest.writeSerializable(this._head_discount);
        dest.writeSerializable(this._head_price_total);
        dest.writeInt(this._head_id_head_status);
        dest.writeString(this._head_note);
        dest.writeInt(this._head_id_worker);
        // Each date becomes its epoch milliseconds, with -1 for null; getTime() 1000 is written as
        // 1000 and read back as new Date(1000).
        dest.writeLong(this._head_creation_dt != null ? this._head_creation_dt.getTime() : -1);
        dest.writeLong(this._head_last_print_dt != null ? this._head_last_print_dt.getTime() : -1);
        dest.writeLong(this._head_change_dt != null ? this._head_change_dt.getTime() : -1);
        dest.writeValue(this._head_print_counter);
        dest.writeInt(this._head_id_cash_register);
        dest.writeString(this._head_longitude);
        dest.writeString(this._head_latitude);
        // Nested objects are written with flags 0 rather than the incoming flags. writeParcelable
        // records the class name, so reading needs a class loader that can find Price_head and
        // IdentifierType.
        dest.writeParcelable(this._price_head, 0);
        dest.writeParcelable(this._fiscal_si_identifier, 0);
    }

    /**
     * Must mirror writeToParcel read for read: ints, strings, values, serializables, three longs,
     * then the two parcelables. A mismatch in order or type misaligns every field read after it.
     */
    protected Head(Parcel in) {
        this._id_head = in.readInt();
        this._head_number = in.readString();
        this._head_id_head_type = in.readInt();
        this._head_id_customer = (Integer) in.readValue(Integer.class.getClassLoader());
        this._head_discount = (BigDecimal) in.readSerializable();
        this._head_price_total = (BigDecimal) in.readSerializable();
        this._head_id_head_status = in.readInt();
        this._head_note = in.readString();
        this._head_id_worker = in.readInt();
        long tmp_head_creation_dt = in.readLong();
        // The -1 marker maps back to null, so a date whose time was exactly -1 ms is also restored
        // as null.
        this._head_creation_dt = tmp_head_creation_dt == -1 ? null : new Date(tmp_head_creation_dt);
        long tmp_head_last_print_dt = in.readLong();
        this._head_last_print_dt = tmp_head_last_print_dt == -1 ? null : new Date(tmp_head_last_print_dt);
        long tmp_head_change_dt = in.readLong();
        this._head_change_dt = tmp_head_change_dt == -1 ? null : new Date(tmp_head_change_dt);
        this._head_print_counter = (Integer) in.readValue(Integer.class.getClassLoader());
        this._head_id_cash_register = in.readInt();
        this._head_longitude = in.readString();
        this._head_latitude = in.readString();
        this._price_head = in.readParcelable(Price_head.class.getClassLoader());
        this._fiscal_si_identifier = in.readParcelable(FiscalSchemaSI.IdentifierType.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild a Head from a Parcel; newArray only allocates an
     * empty array of the given length.
     */
    public static final Parcelable.Creator<Head> CREATOR = new Parcelable.Creator<Head>() {
        @Override
        public Head createFromParcel(Parcel source) {
            return new Head(source);
        }

        @Override
        public Head[] newArray(int size) {
            return new Head[size];
        }
    };
}
