/*
 * Represents a product category by id and name. It can be sorted by name through Comparable, is
 * Parcelable for passing between components, and returns its name from toString for display.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Product_category implements Parcelable, Comparable<Product_category> {

    @Override
    public String toString() {
        return this.get_product_category_name();
    }

    private int _id_product_category;
    private String _product_category_name;

    public int get_id_product_category() {
        return _id_product_category;
    }

    public void set_id_product_category(int _id_product_category) {
        this._id_product_category = _id_product_category;
    }

    public String get_product_category_name() {
        return _product_category_name;
    }

    public void set_product_category_name(String _product_category_name) {
        this._product_category_name = _product_category_name;
    }

    /**
     * Compares names with String.compareTo, which is case-sensitive: "Bread" sorts before "apple"
     * because uppercase letters have lower code points.
     */
    @Override
    public int compareTo(Product_category o) {
        // A null argument returns -1, which places this category before the null.
        if (o == null) {
            return -1;
        }

        // The id is ignored, so two categories with the same name compare as 0 even when their ids
        // differ.
        return this._product_category_name.compareTo(o.get_product_category_name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_product_category);
        dest.writeString(this._product_category_name);
    }

    public Product_category() {

    }

    /**
     * Reads the id and then the name, mirroring the order in writeToParcel.
     */
    protected Product_category(Parcel in) {
        this._id_product_category = in.readInt();
        this._product_category_name = in.readString();
    }

    public static final Parcelable.Creator<Product_category> CREATOR = new Parcelable.Creator<Product_category>() {
        @Override
        public Product_category createFromParcel(Parcel source) {
            return new Product_category(source);
        }

        @Override
        public Product_category[] newArray(int size) {
            return new Product_category[size];
        }
    };
}
