/*
 * Models a product with its code and name, price, discount and tax as BigDecimal values, optional
 * unit and category ids, a description, and the linked unit, category and barcode list as nested
 * objects. Parcelable support flattens the whole graph. Scalars go first, then the unit and
 * category through their own writeToParcel, then the barcodes as a typed list. The Parcel
 * constructor reads everything back in exactly that order, so any new field must be written and
 * read at the same position on both sides.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

public class Product implements Parcelable {

    /**
     * Returns the product name for display or string concatenation; the result is null when no
     * name has been set.
     */
    @Override
    public String toString() {
        return this.get_product_name();
    }

    private int _id_product;
    private String _product_code;
    private String _product_name;
    private BigDecimal _product_price;
    private BigDecimal _product_discount;
    private BigDecimal _product_tax;
    /**
     * A boxed Integer, so it can be null when no unit id is assigned. Setting this id does not
     * change _product_unit, and setting that object does not change this id; the two are
     * independent fields.
     */
    private Integer _product_id_product_unit;
    private Integer _product_id_product_category;
    private String _product_description;

    private Product_unit _product_unit;
    private Product_category _product_category;
    /**
     * The getter returns the stored list itself, not a copy, so callers that add or remove
     * barcodes change this product's list.
     */
    private List<Product_barcode> _product_barcode;

    public int get_id_product() {
        return _id_product;
    }

    public void set_id_product(int _id_product) {
        this._id_product = _id_product;
    }

    public String get_product_code() {
        return _product_code;
    }

    public void set_product_code(String _product_code) {
        this._product_code = _product_code;
    }

    public String get_product_name() {
        return _product_name;
    }

    public void set_product_name(String _product_name) {
        this._product_name = _product_name;
    }

    public BigDecimal get_product_price() {
        return _product_price;
    }

    public void set_product_price(BigDecimal _product_price) {
        this._product_price = _product_price;
    }

    public BigDecimal get_product_discount() {
        return _product_discount;
    }

    public void set_product_discount(BigDecimal _product_discount) {
        this._product_discount = _product_discount;
    }

    public BigDecimal get_product_tax() {
        return _product_tax;
    }

    public void set_product_tax(BigDecimal _product_tax) {
        this._product_tax = _product_tax;
    }

    public Integer get_product_id_product_unit() {
        return _product_id_product_unit;
    }

    public void set_product_id_product_unit(Integer _product_id_product_unit) {
        this._product_id_product_unit = _product_id_product_unit;
    }

    public Integer get_product_id_product_category() {
        return _product_id_product_category;
    }

    public void set_product_id_product_category(Integer _product_id_product_category) {
        this._product_id_product_category = _product_id_product_category;
    }

    public String get_product_description() {
        return _product_description;
    }

    public void set_product_description(String _product_description) {
        this._product_description = _product_description;
    }

    public Product_unit get_product_unit() {
        return _product_unit;
    }

    public void set_product_unit(Product_unit _product_unit) {
        this._product_unit = _product_unit;
    }

    public Product_category get_product_category() {
        return _product_category;
    }

    public void set_product_category(Product_category _product_category) {
        this._product_category = _product_category;
    }

    public List<Product_barcode> get_product_barcode() {
        return _product_barcode;
    }

    public void set_product_barcode(List<Product_barcode> _product_barcode) {
        this._product_barcode = _product_barcode;
    }

    public Product() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_product);
        dest.writeString(this._product_code);
        dest.writeString(this._product_name);
        // BigDecimal goes through Java serialization, which keeps both the unscaled value and the
        // scale, so 2.50 comes back as 2.50 and not 2.5. Null is allowed.
        dest.writeSerializable(this._product_price);
        dest.writeSerializable(this._product_discount);
        dest.writeSerializable(this._product_tax);
        // writeValue writes a type tag ahead of the value, so a null id survives and reads back as
        // null rather than 0.
        dest.writeValue(this._product_id_product_unit);
        dest.writeValue(this._product_id_product_category);
        dest.writeString(this._product_description);
        // Flags of 0 pass no special write options to the nested objects; a null unit or category
        // is written as a null marker and reads back as null.
        dest.writeParcelable(this._product_unit, 0);
        dest.writeParcelable(this._product_category, 0);
        // A null list round-trips as null: writeTypedList writes a -1 length for it, and
        // createTypedArrayList returns null when it reads that marker.
        dest.writeTypedList(this._product_barcode);
    }

    protected Product(Parcel in) {
        this._id_product = in.readInt();
        this._product_code = in.readString();
        this._product_name = in.readString();
        this._product_price = (BigDecimal) in.readSerializable();
        this._product_discount = (BigDecimal) in.readSerializable();
        this._product_tax = (BigDecimal) in.readSerializable();
        // The cast depends on writeValue having stored an Integer or null at exactly this
        // position.
        this._product_id_product_unit = (Integer) in.readValue(Integer.class.getClassLoader());
        this._product_id_product_category = (Integer) in.readValue(Integer.class.getClassLoader());
        this._product_description = in.readString();
        // The class loader lets the Parcel find the Product_unit class that was recorded in the
        // stream.
        this._product_unit = in.readParcelable(Product_unit.class.getClassLoader());
        this._product_category = in.readParcelable(Product_category.class.getClassLoader());
        // Each element is rebuilt through Product_barcode.CREATOR, and the elements are collected
        // into a new ArrayList.
        this._product_barcode = in.createTypedArrayList(Product_barcode.CREATOR);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
