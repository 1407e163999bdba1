/*
 * Links an original document to the document that cancels it, by their ids, together with a text
 * reason, and can be passed between components as a Parcelable. All ids are primitive ints, so an
 * unset id reads as 0 rather than null, both in memory and after a parcel round trip.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Head_storno implements Parcelable {
    private int _id_head_storno;
    /**
     * Id of the document being cancelled; paired with the next field, which holds the id of the
     * cancelling document.
     */
    private int _head_storno_id_head_original_document;
    private int _head_storno_id_head_storno_document;
    private String _head_storno_reason;

    public int get_id_head_storno() {
        return _id_head_storno;
    }

    public void set_id_head_storno(int _id_head_storno) {
        this._id_head_storno = _id_head_storno;
    }

    public int get_head_storno_id_head_original_document() {
        return _head_storno_id_head_original_document;
    }

    public void set_head_storno_id_head_original_document(int _head_storno_id_head_original_document) {
        this._head_storno_id_head_original_document = _head_storno_id_head_original_document;
    }

    public int get_head_storno_id_head_storno_document() {
        return _head_storno_id_head_storno_document;
    }

    public void set_head_storno_id_head_storno_document(int _head_storno_id_head_storno_document) {
        this._head_storno_id_head_storno_document = _head_storno_id_head_storno_document;
    }

    public String get_head_storno_reason() {
        return _head_storno_reason;
    }

    public void set_head_storno_reason(String _head_storno_reason) {
        this._head_storno_reason = _head_storno_reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is the storno id, the original id, the storno document id, then the reason;
        // the Parcel constructor reads the same four values in this order.
        dest.writeInt(this._id_head_storno);
        dest.writeInt(this._head_storno_id_head_original_document);
        dest.writeInt(this._head_storno_id_head_storno_document);
        dest.writeString(this._head_storno_reason);
    }

    public Head_storno() {
    }

    protected Head_storno(Parcel in) {
        this._id_head_storno = in.readInt();
        this._head_storno_id_head_original_document = in.readInt();
        this._head_storno_id_head_storno_document = in.readInt();
        this._head_storno_reason = in.readString();
    }

    public static final Parcelable.Creator<Head_storno> CREATOR = new Parcelable.Creator<Head_storno>() {
        @Override
        public Head_storno createFromParcel(Parcel source) {
            return new Head_storno(source);
        }

        @Override
        public Head_storno[] newArray(int size) {
            return new Head_storno[size];
        }
    };
}
