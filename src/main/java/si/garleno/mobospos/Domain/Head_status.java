/*
 * Plain id/name pair for a document status that can be passed between Android components as a
 * Parcelable.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Head_status implements Parcelable {
    private int _id_head_status;
    private String _head_status_name;

    public int get_id_head_status() {
        return _id_head_status;
    }

    public void set_id_head_status(int _id_head_status) {
        this._id_head_status = _id_head_status;
    }

    public String get_head_status_name() {
        return _head_status_name;
    }

    public void set_head_status_name(String _head_status_name) {
        this._head_status_name = _head_status_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_head_status);
        dest.writeString(this._head_status_name);
    }

    public Head_status() {
    }

    protected Head_status(Parcel in) {
        this._id_head_status = in.readInt();
        this._head_status_name = in.readString();
    }

    public static final Parcelable.Creator<Head_status> CREATOR = new Parcelable.Creator<Head_status>() {
        @Override
        public Head_status createFromParcel(Parcel source) {
            return new Head_status(source);
        }

        @Override
        public Head_status[] newArray(int size) {
            return new Head_status[size];
        }
    };
}
