/*
 * Holds a logged cash register session as a flat record: device id, number, opening and closing
 * times, start and end balances, the ids and names of the opening and closing workers, a status
 * code, two byte arrays and the id of a linked cash register. Worker names are stored as plain
 * strings beside the ids, and there is no payment list, so the parcel holds no nested Parcelable
 * objects. writeToParcel and the protected Parcel constructor, used by CREATOR, walk the fields in
 * one shared order, which is not the order of declaration.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

public class Cash_register_log implements Parcelable {
    private int _id_cash_register_log;
    private String _cash_register_log_id_device;
    private String _cash_register_log_number;
    private Date _cash_register_log_creation_dt;
    private Date _cash_register_log_closing_dt;
    private BigDecimal _cash_register_log_start_cash_balance;
    private BigDecimal _cash_register_log_end_cash_balance;
    /**
     * A primitive int, unlike the Integer ids in Cash_register, so there is no null case: an unset
     * id is 0 and is parcelled with writeInt.
     */
    private int _cash_register_log_id_worker_register_opened_by;
    private int _cash_register_log_id_worker_register_closed_by;
    /**
     * Kept as a plain string next to the id, and nothing in this class keeps the two in step.
     */
    private String _cash_register_log_worker_name_register_opened_by;
    private String _cash_register_log_worker_name_register_closed_by;

    private int _cash_register_log_status;
    /**
     * Raw bytes whose format this class does not interpret. writeByteArray writes the length and
     * then the bytes, and a null array reads back as null.
     */
    private byte[] _cash_register_log_print_data;
    /**
     * Boxed so that null can mean no linked cash register. It is the last value written and read.
     */
    private Integer _cash_register_log_id_cash_register;

    /**
     * Declared after the print data but written to the parcel before the status field.
     */
    private byte[] _cash_register_log_data;

    public int get_id_cash_register_log() {
        return _id_cash_register_log;
    }

    public void set_id_cash_register_log(int _id_cash_register_log) {
        this._id_cash_register_log = _id_cash_register_log;
    }

    public String get_cash_register_log_id_device() {
        return _cash_register_log_id_device;
    }

    public void set_cash_register_log_id_device(String _cash_register_log_id_device) {
        this._cash_register_log_id_device = _cash_register_log_id_device;
    }

    public String get_cash_register_log_number() {
        return _cash_register_log_number;
    }

    public void set_cash_register_log_number(String _cash_register_log_number) {
        this._cash_register_log_number = _cash_register_log_number;
    }

    public Date get_cash_register_log_creation_dt() {
        return _cash_register_log_creation_dt;
    }

    public void set_cash_register_log_creation_dt(Date _cash_register_log_creation_dt) {
        this._cash_register_log_creation_dt = _cash_register_log_creation_dt;
    }

    public Date get_cash_register_log_closing_dt() {
        return _cash_register_log_closing_dt;
    }

    public void set_cash_register_log_closing_dt(Date _cash_register_log_closing_dt) {
        this._cash_register_log_closing_dt = _cash_register_log_closing_dt;
    }

    public BigDecimal get_cash_register_log_start_cash_balance() {
        return _cash_register_log_start_cash_balance;
    }

    public void set_cash_register_log_start_cash_balance(BigDecimal _cash_register_log_start_cash_balance) {
        this._cash_register_log_start_cash_balance = _cash_register_log_start_cash_balance;
    }

    public BigDecimal get_cash_register_log_end_cash_balance() {
        return _cash_register_log_end_cash_balance;
    }

    public void set_cash_register_log_end_cash_balance(BigDecimal _cash_register_log_end_cash_balance) {
        this._cash_register_log_end_cash_balance = _cash_register_log_end_cash_balance;
    }

    public int get_cash_register_log_id_worker_register_opened_by() {
        return _cash_register_log_id_worker_register_opened_by;
    }

    public void set_cash_register_log_id_worker_register_opened_by(int _cash_register_log_id_worker_register_opened_by) {
        this._cash_register_log_id_worker_register_opened_by = _cash_register_log_id_worker_register_opened_by;
    }

    public int get_cash_register_log_id_worker_register_closed_by() {
        return _cash_register_log_id_worker_register_closed_by;
    }

    public void set_cash_register_log_id_worker_register_closed_by(int _cash_register_log_id_worker_register_closed_by) {
        this._cash_register_log_id_worker_register_closed_by = _cash_register_log_id_worker_register_closed_by;
    }

    public String get_cash_register_log_worker_name_register_opened_by() {
        return _cash_register_log_worker_name_register_opened_by;
    }

    public void set_cash_register_log_worker_name_register_opened_by(String _cash_register_log_worker_name_register_opened_by) {
        this._cash_register_log_worker_name_register_opened_by = _cash_register_log_worker_name_register_opened_by;
    }

    public String get_cash_register_log_worker_name_register_closed_by() {
        return _cash_register_log_worker_name_register_closed_by;
    }

    public void set_cash_register_log_worker_name_register_closed_by(String _cash_register_log_worker_name_register_closed_by) {
        this._cash_register_log_worker_name_register_closed_by = _cash_register_log_worker_name_register_closed_by;
    }

    public byte[] get_cash_register_log_data() {
        return _cash_register_log_data;
    }

    public void set_cash_register_log_data(byte[] _cash_register_log_data) {
        this._cash_register_log_data = _cash_register_log_data;
    }

    public int get_cash_register_log_status() {
        return _cash_register_log_status;
    }

    public void set_cash_register_log_status(int _cash_register_log_status) {
        this._cash_register_log_status = _cash_register_log_status;
    }

    public Cash_register_log() {
    }

    public byte[] get_cash_register_log_print_data() {
        return _cash_register_log_print_data;
    }

    public void set_cash_register_log_print_data(byte[] _cash_register_log_print_data) {
        this._cash_register_log_print_data = _cash_register_log_print_data;
    }

    public Integer get_cash_register_log_id_cash_register() {
        return _cash_register_log_id_cash_register;
    }

    public void set_cash_register_log_id_cash_register(Integer _cash_register_log_id_cash_register) {
        this._cash_register_log_id_cash_register = _cash_register_log_id_cash_register;
    }

    @Override
    public int describeContents() {
        // Zero states that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_cash_register_log);
        dest.writeString(this._cash_register_log_id_device);
        dest.writeString(this._cash_register_log_number);
        // Uses the same encoding as Cash_register: epoch milliseconds, or -1 when the date is
        // null.
        dest.writeLong(this._cash_register_log_creation_dt != null ? this._cash_register_log_creation_dt.getTime() : -1);
        dest.writeLong(this._cash_register_log_closing_dt != null ? this._cash_register_log_closing_dt.getTime() : -1);
        dest.writeSerializable(this._cash_register_log_start_cash_balance);
        dest.writeSerializable(this._cash_register_log_end_cash_balance);
        // The worker ids go out as plain ints and come back through readInt with no null handling,
        // since the fields cannot be null.
        dest.writeInt(this._cash_register_log_id_worker_register_opened_by);
        dest.writeInt(this._cash_register_log_id_worker_register_closed_by);
        dest.writeString(this._cash_register_log_worker_name_register_opened_by);
        dest.writeString(this._cash_register_log_worker_name_register_closed_by);
        // This array is written before the status, and the print data after it. The constructor
        // reads in exactly this sequence, so moving either line alone shifts every later read.
        dest.writeByteArray(this._cash_register_log_data);
        dest.writeInt(this._cash_register_log_status);
        dest.writeByteArray(this._cash_register_log_print_data);
        // writeValue tags the Integer's type, so a null id survives the round trip.
        dest.writeValue(this._cash_register_log_id_cash_register);
    }

    protected Cash_register_log(Parcel in) {
        this._id_cash_register_log = in.readInt();
        this._cash_register_log_id_device = in.readString();
        this._cash_register_log_number = in.readString();
        long tmp_cash_register_log_creation_dt = in.readLong();
        // For example, 0 gives a Date at the epoch, not null; only -1 is treated as missing.
        this._cash_register_log_creation_dt = tmp_cash_register_log_creation_dt == -1 ? null : new Date(tmp_cash_register_log_creation_dt);
        long tmp_cash_register_log_closing_dt = in.readLong();
        // Same check as the creation date with the condition turned round: any value other than -1
        // becomes a Date.
        this._cash_register_log_closing_dt = tmp_cash_register_log_closing_dt != -1 ? new Date(tmp_cash_register_log_closing_dt) : null;
        this._cash_register_log_start_cash_balance = (BigDecimal) in.readSerializable();
        this._cash_register_log_end_cash_balance = (BigDecimal) in.readSerializable();
        this._cash_register_log_id_worker_register_opened_by = in.readInt();
        this._cash_register_log_id_worker_register_closed_by = in.readInt();
        this._cash_register_log_worker_name_register_opened_by = in.readString();
        this._cash_register_log_worker_name_register_closed_by = in.readString();
        // createByteArray allocates a new array of the recorded length, or returns null if a null
        // array was written.
        this._cash_register_log_data = in.createByteArray();
        this._cash_register_log_status = in.readInt();
        this._cash_register_log_print_data = in.createByteArray();
        this._cash_register_log_id_cash_register = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The Parcelable framework looks up this public static field by name when it recreates the
     * object, and newArray lets it build typed arrays of the class.
     */
    public static final Creator<Cash_register_log> CREATOR = new Creator<Cash_register_log>() {
        public Cash_register_log createFromParcel(Parcel source) {
            return new Cash_register_log(source);
        }

        public Cash_register_log[] newArray(int size) {
            return new Cash_register_log[size];
        }
    };
}
