/*
 * Holds one line of a document: its id, parent and product ids, line number, amount, price,
 * discount, timestamps and note, plus an optional attached Product and Price_position. Instances
 * cross Android component boundaries as Parcelables, so writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order. get_price_position first passes this
 * position to PositionPriceCalculation and only then returns the stored Price_position, so what it
 * returns is whatever the field holds after that call.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;

public class Head_position implements Parcelable {
    /**
     * Primitive int, so an unset id is 0; the other ids are Integer so that null can stay distinct
     * from 0 and survive a parcel round trip through writeValue/readValue.
     */
    private int _id_head_position;
    private Integer _head_position_id_head;
    private Integer _head_position_number;
    private Integer _head_position_id_product;
    private BigDecimal _head_position_amount;
    private BigDecimal _head_position_price;
    private BigDecimal _head_position_discount;
    private Date _head_position_creation_dt;
    private Date _head_position_change_dt;
    private String _head_position_note;

    private Product _product;
    private Price_position _price_position;

    /**
     * Walks product, then unit, then name, and returns "" as soon as any link is null, so callers
     * always get a non-null string, e.g. a position without a product yields "".
     */
    public String get_custom_product_unit_name() {
        return (get_product()!=null && get_product().get_product_unit()!=null && get_product().get_product_unit().get_product_unit_name()!=null) ? get_product().get_product_unit().get_product_unit_name() : "";
    }

    public int get_id_head_position() {
        return _id_head_position;
    }

    public void set_id_head_position(int _id_head_position) {
        this._id_head_position = _id_head_position;
    }

    public Integer get_head_position_id_head() {
        return _head_position_id_head;
    }

    public void set_head_position_id_head(Integer _head_position_id_head) {
        this._head_position_id_head = _head_position_id_head;
    }

    public Integer get_head_position_number() {
        return _head_position_number;
    }

    public void set_head_position_number(Integer _head_position_number) {
        this._head_position_number = _head_position_number;
    }

    public Integer get_head_position_id_product() {
        return _head_position_id_product;
    }

    public void set_head_position_id_product(Integer _head_position_id_product) {
        this._head_position_id_product = _head_position_id_product;
    }

    public BigDecimal get_head_position_amount() {
        return _head_position_amount;
    }

    public void set_head_position_amount(BigDecimal _head_position_amount) {
        this._head_position_amount = _head_position_amount;
    }

    public BigDecimal get_head_position_price() {
        return _head_position_price;
    }

    public void set_head_position_price(BigDecimal _head_position_price) {
        this._head_position_price = _head_position_price;
    }

    public BigDecimal get_head_position_discount() {
        return _head_position_discount;
    }

    public void set_head_position_discount(BigDecimal _head_position_discount) {
        this._head_position_discount = _head_position_discount;
    }

    public Date get_head_position_creation_dt() {
        return _head_position_creation_dt;
    }

    public void set_head_position_creation_dt(Date _head_position_creation_dt) {
        this._head_position_creation_dt = _head_position_creation_dt;
    }

    public Date get_head_position_change_dt() {
        return _head_position_change_dt;
    }

    public void set_head_position_change_dt(Date _head_position_change_dt) {
        this._head_position_change_dt = _head_position_change_dt;
    }

    public String get_head_position_note() {
        return _head_position_note;
    }

    public void set_head_position_note(String _head_position_note) {
        this._head_position_note = _head_position_note;
    }

    public Product get_product() {
        return _product;
    }

    public void set_product(Product _product) {
        this._product = _product;
    }

    /**
     * The calculation runs on every call, before the field is read, so repeated calls pay the
     * calculation cost each time.
     */
    public Price_position get_price_position() {
        PositionPriceCalculation.getPriceValuesForPosition(this);
        return _price_position;
    }

    public void set_price_position(Price_position _price_position) {
        this._price_position = _price_position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: the Parcel constructor reads these twelve values back in
        // exactly this sequence, so adding, removing or reordering a field here must be mirrored
        // there.
        dest.writeInt(this._id_head_position);
        dest.writeValue(this._head_position_id_head);
        dest.writeValue(this._head_position_number);
        dest.writeValue(this._head_position_id_product);
        // BigDecimal has no dedicated Parcel method, so amount, price and discount go through Java
        // serialization.
        dest.writeSerializable(this._head_position_amount);
        dest.writeSerializable(this._head_position_price);
        dest.writeSerializable(this._head_position_discount);
        // Dates travel as epoch milliseconds, with -1 written in place of a null date; the
        // constructor turns -1 back into null.
        dest.writeLong(this._head_position_creation_dt != null ? this._head_position_creation_dt.getTime() : -1);
        dest.writeLong(this._head_position_change_dt != null ? this._head_position_change_dt.getTime() : -1);
        dest.writeString(this._head_position_note);
        // The product is written with flags 0 while the price position passes on the caller's
        // flags.
        dest.writeParcelable(this._product, 0);
        dest.writeParcelable(this._price_position, flags);
    }

    public Head_position() {
    }

    /**
     * Used only by CREATOR; each read mirrors one write in writeToParcel, in the same order.
     */
    protected Head_position(Parcel in) {
        this._id_head_position = in.readInt();
        this._head_position_id_head = (Integer) in.readValue(Integer.class.getClassLoader());
        this._head_position_number = (Integer) in.readValue(Integer.class.getClassLoader());
        this._head_position_id_product = (Integer) in.readValue(Integer.class.getClassLoader());
        this._head_position_amount = (BigDecimal) in.readSerializable();
        this._head_position_price = (BigDecimal) in.readSerializable();
        this._head_position_discount = (BigDecimal) in.readSerializable();
        long tmpHead_position_creation_dt = in.readLong();
        this._head_position_creation_dt = tmpHead_position_creation_dt == -1 ? null : new Date(tmpHead_position_creation_dt);
        long tmpHead_position_change_dt = in.readLong();
        this._head_position_change_dt = tmpHead_position_change_dt == -1 ? null : new Date(tmpHead_position_change_dt);
        this._head_position_note = in.readString();
        // The nested Parcelables are read with their own class's loader so the framework can find
        // their CREATOR fields.
        this._product = in.readParcelable(Product.class.getClassLoader());
        this._price_position = in.readParcelable(Price_position.class.getClassLoader());
    }

    /**
     * Android locates this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Head_position> CREATOR = new Parcelable.Creator<Head_position>() {
        @Override
        public Head_position createFromParcel(Parcel source) {
            return new Head_position(source);
        }

        @Override
        public Head_position[] newArray(int size) {
            return new Head_position[size];
        }
    };
}
