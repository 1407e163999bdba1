/*
 * Plain id/name pair for a document type that can be passed between Android components as a
 * Parcelable.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Head_type implements Parcelable {
    private int _id_head_type;
    private String _head_type_name;

    public int get_id_head_type() {
        return _id_head_type;
    }

    public void set_id_head_type(int _id_head_type) {
        this._id_head_type = _id_head_type;
    }

    public String get_head_type_name() {
        return _head_type_name;
    }

    public void set_head_type_name(String _head_type_name) {
        this._head_type_name = _head_type_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first and the name second, and the Parcel constructor relies on this order.
        dest.writeInt(this._id_head_type);
        dest.writeString(this._head_type_name);
    }

    public Head_type() {
    }

    protected Head_type(Parcel in) {
        this._id_head_type = in.readInt();
        this._head_type_name = in.readString();
    }

    public static final Parcelable.Creator<Head_type> CREATOR = new Parcelable.Creator<Head_type>() {
        @Override
        public Head_type createFromParcel(Parcel source) {
            return new Head_type(source);
        }

        @Override
        public Head_type[] newArray(int size) {
            return new Head_type[size];
        }
    };
}
