/*
 * Links a barcode string to a product through a nullable product id, and also carries its own
 * numeric id. It supports Parcel round trips, which Product relies on for its typed barcode list.
 * Fields are written and read in the same order: id, product id, barcode. Changing one side alone
 * would misplace values.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Product_barcode implements Parcelable {

    private int _id_product_barcode;
    /**
     * A boxed Integer so it can be null; writeValue and readValue keep that null through a Parcel
     * instead of turning it into 0.
     */
    private Integer _product_barcode_id_product;
    private String _product_barcode;

    public int get_id_product_barcode() {
        return _id_product_barcode;
    }

    public void set_id_product_barcode(int _id_product_barcode) {
        this._id_product_barcode = _id_product_barcode;
    }

    public Integer get_product_barcode_id_product() {
        return _product_barcode_id_product;
    }

    public void set_product_barcode_id_product(Integer _product_barcode_id_product) {
        this._product_barcode_id_product = _product_barcode_id_product;
    }

    public String get_product_barcode() {
        return _product_barcode;
    }

    public void set_product_barcode(String _product_barcode) {
        this._product_barcode = _product_barcode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_product_barcode);
        dest.writeValue(this._product_barcode_id_product);
        dest.writeString(this._product_barcode);
    }

    public Product_barcode() {

    }

    protected Product_barcode(Parcel in) {
        this._id_product_barcode = in.readInt();
        this._product_barcode_id_product = (Integer) in.readValue(Integer.class.getClassLoader());
        // A null barcode string written by writeString reads back as null.
        this._product_barcode = in.readString();
    }

    /**
     * Product's Parcel constructor passes this CREATOR to createTypedArrayList, which uses it to
     * rebuild each barcode in the list.
     */
    public static final Parcelable.Creator<Product_barcode> CREATOR = new Parcelable.Creator<Product_barcode>() {
        @Override
        public Product_barcode createFromParcel(Parcel source) {
            return new Product_barcode(source);
        }

        @Override
        public Product_barcode[] newArray(int size) {
            return new Product_barcode[size];
        }
    };
}
