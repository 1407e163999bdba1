/*
 * Holds a product unit's id and name and makes it Parcelable. Product writes it as a nested
 * Parcelable and reads it back using this class's loader. writeToParcel and the Parcel constructor
 * both handle the id first and then the name, and must keep that order.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Product_unit implements Parcelable {

    private int _id_product_unit;
    private String _product_unit_name;

    public int get_id_product_unit() {
        return _id_product_unit;
    }

    public void set_id_product_unit(int _id_product_unit) {
        this._id_product_unit = _id_product_unit;
    }

    public String get_product_unit_name() {
        return _product_unit_name;
    }

    public void set_product_unit_name(String _product_unit_name) {
        this._product_unit_name = _product_unit_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_product_unit);
        dest.writeString(this._product_unit_name);
    }

    public Product_unit() {

    }

    protected Product_unit(Parcel in) {
        this._id_product_unit = in.readInt();
        // A null name written by writeString reads back as null.
        this._product_unit_name = in.readString();
    }

    /**
     * Rebuilds units from a Parcel; newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<Product_unit> CREATOR = new Parcelable.Creator<Product_unit>() {
        @Override
        public Product_unit createFromParcel(Parcel source) {
            return new Product_unit(source);
        }

        @Override
        public Product_unit[] newArray(int size) {
            return new Product_unit[size];
        }
    };
}
