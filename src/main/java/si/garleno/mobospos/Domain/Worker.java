/*
 * Represents a worker with an id, name, password and tax number. It displays as its name through
 * toString and is Parcelable so it can be passed between components. The write and read methods
 * handle the four fields in the order id, name, password, tax number. Changing one side without
 * the other would put values into the wrong fields.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Worker implements Parcelable {

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return this.get_worker_name();
    }

    private int _id_worker;
    private String _worker_name;
    private String _worker_password;
    private String _worker_tax_number;

    public int get_id_worker() {
        return _id_worker;
    }

    public void set_id_worker(int _id_worker) {
        this._id_worker = _id_worker;
    }

    public String get_worker_name() {
        return _worker_name;
    }

    public void set_worker_name(String _worker_name) {
        this._worker_name = _worker_name;
    }

    public String get_worker_password() {
        return _worker_password;
    }

    public void set_worker_password(String _worker_password) {
        this._worker_password = _worker_password;
    }

    public String get_worker_tax_number() {
        return _worker_tax_number;
    }

    public void set_worker_tax_number(String _worker_tax_number) {
        this._worker_tax_number = _worker_tax_number;
    }

    public Worker() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_worker);
        // Each string is written with writeString, which accepts null; the matching readString
        // returns null for it.
        dest.writeString(this._worker_name);
        dest.writeString(this._worker_password);
        dest.writeString(this._worker_tax_number);
    }

    protected Worker(Parcel in) {
        this._id_worker = in.readInt();
        this._worker_name = in.readString();
        this._worker_password = in.readString();
        this._worker_tax_number = in.readString();
    }

    /**
     * The framework uses createFromParcel to rebuild a worker; newArray only allocates an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<Worker> CREATOR = new Parcelable.Creator<Worker>() {
        @Override
        public Worker createFromParcel(Parcel source) {
            return new Worker(source);
        }

        @Override
        public Worker[] newArray(int size) {
            return new Worker[size];
        }
    };
}
