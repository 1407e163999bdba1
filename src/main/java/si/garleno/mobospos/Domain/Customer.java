/*
 * Holds a customer's contact and tax details as a numeric id plus eight strings, and carries them
 * as a Parcelable. writeToParcel writes the id followed by the strings, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Any field that is
 * added or moved must be changed in both places.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Customer implements Parcelable {
    /**
     * A primitive int, so a customer that was never given an id parcels as 0.
     */
    private int _id_customer;
    private String _customer_name;
    private String _customer_tax_number;
    private String _customer_address;
    private String _customer_phone_number;
    private String _customer_email;
    private String _customer_city;
    /**
     * Held as text, not as a number, so leading zeros or letters are kept as given.
     */
    private String _customer_post_number;
    private String _customer_country;

    public int get_id_customer() {
        return _id_customer;
    }

    public void set_id_customer(int _id_customer) {
        this._id_customer = _id_customer;
    }

    public String get_customer_name() {
        return _customer_name;
    }

    public void set_customer_name(String _customer_name) {
        this._customer_name = _customer_name;
    }

    public String get_customer_tax_number() {
        return _customer_tax_number;
    }

    public void set_customer_tax_number(String _customer_tax_number) {
        this._customer_tax_number = _customer_tax_number;
    }

    public String get_customer_address() {
        return _customer_address;
    }

    public void set_customer_address(String _customer_address) {
        this._customer_address = _customer_address;
    }

    public String get_customer_phone_number() {
        return _customer_phone_number;
    }

    public void set_customer_phone_number(String _customer_phone_number) {
        this._customer_phone_number = _customer_phone_number;
    }

    public String get_customer_email() {
        return _customer_email;
    }

    public void set_customer_email(String _customer_email) {
        this._customer_email = _customer_email;
    }

    public String get_customer_city() {
        return _customer_city;
    }

    public void set_customer_city(String _customer_city) {
        this._customer_city = _customer_city;
    }

    public String get_customer_post_number() {
        return _customer_post_number;
    }

    public void set_customer_post_number(String _customer_post_number) {
        this._customer_post_number = _customer_post_number;
    }

    public String get_customer_country() {
        return _customer_country;
    }

    public void set_customer_country(String _customer_country) {
        this._customer_country = _customer_country;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors that need special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, which carries null, so any unset field reads back as
        // null rather than as an empty string.
        dest.writeInt(this._id_customer);
        dest.writeString(this._customer_name);
        dest.writeString(this._customer_tax_number);
        dest.writeString(this._customer_address);
        dest.writeString(this._customer_phone_number);
        dest.writeString(this._customer_email);
        dest.writeString(this._customer_city);
        dest.writeString(this._customer_post_number);
        dest.writeString(this._customer_country);
    }

    public Customer() {
    }

    protected Customer(Parcel in) {
        // Reads go by position. If this order drifts from writeToParcel, each string lands in a
        // neighbouring field, and no error is raised because every value after the id is a string.
        this._id_customer = in.readInt();
        this._customer_name = in.readString();
        this._customer_tax_number = in.readString();
        this._customer_address = in.readString();
        this._customer_phone_number = in.readString();
        this._customer_email = in.readString();
        this._customer_city = in.readString();
        this._customer_post_number = in.readString();
        this._customer_country = in.readString();
    }

    /**
     * The framework finds this public static field by name. createFromParcel defers to the
     * protected constructor, so the read order is kept in one place.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
