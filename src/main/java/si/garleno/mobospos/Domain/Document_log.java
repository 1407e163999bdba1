/*
 * Holds one logged document row: two int ids, device and number strings, two timestamps and two
 * raw byte payloads, with getters, setters and Android Parcelable support. A Parcel carries no
 * field names, so writeToParcel and the Parcel constructor must handle the fields in the same
 * order with matching calls. CREATOR is the hook Android uses to rebuild instances from that
 * stream.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Document_log implements Parcelable {
    private int _id_document_log;
    private int _document_log_id_head;
    private String _document_log_id_device;
    private String _document_log_head_number;
    private Date _document_log_creation_dt;
    private Date _document_log_received_dt;
    private byte[] _document_log_data;
    private byte[] _document_log_print_data;

    public int get_id_document_log() {
        return _id_document_log;
    }

    public void set_id_document_log(int _id_document_log) {
        this._id_document_log = _id_document_log;
    }

    public int get_document_log_id_head() {
        return _document_log_id_head;
    }

    public void set_document_log_id_head(int _document_log_id_head) {
        this._document_log_id_head = _document_log_id_head;
    }

    public String get_document_log_id_device() {
        return _document_log_id_device;
    }

    public void set_document_log_id_device(String _document_log_id_device) {
        this._document_log_id_device = _document_log_id_device;
    }

    public String get_document_log_head_number() {
        return _document_log_head_number;
    }

    public void set_document_log_head_number(String _document_log_head_number) {
        this._document_log_head_number = _document_log_head_number;
    }

    public Date get_document_log_creation_dt() {
        return _document_log_creation_dt;
    }

    public void set_document_log_creation_dt(Date _document_log_creation_dt) {
        this._document_log_creation_dt = _document_log_creation_dt;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits it also changes this
     * object's data; the same holds for the setter and for the print data.
     */
    public byte[] get_document_log_data() {
        return _document_log_data;
    }

    public void set_document_log_data(byte[] _document_log_data) {
        this._document_log_data = _document_log_data;
    }

    public Document_log() {
    }

    public Date get_document_log_received_dt() {
        return _document_log_received_dt;
    }

    public void set_document_log_received_dt(Date _document_log_received_dt) {
        this._document_log_received_dt = _document_log_received_dt;
    }

    public byte[] get_document_log_print_data() {
        return _document_log_print_data;
    }

    public void set_document_log_print_data(byte[] _document_log_print_data) {
        this._document_log_print_data = _document_log_print_data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_document_log);
        dest.writeInt(this._document_log_id_head);
        dest.writeString(this._document_log_id_device);
        dest.writeString(this._document_log_head_number);
        // Dates travel as epoch milliseconds, with -1 standing for null; for example getTime()
        // 1000 is written as 1000, and a null received date is written as -1.
        dest.writeLong(this._document_log_creation_dt != null ? this._document_log_creation_dt.getTime() : -1);
        dest.writeLong(this._document_log_received_dt != null ? this._document_log_received_dt.getTime() : -1);
        // writeByteArray accepts null, and createByteArray in the constructor then returns null,
        // while an empty array comes back empty.
        dest.writeByteArray(this._document_log_data);
        dest.writeByteArray(this._document_log_print_data);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, so a field added or
     * moved in only one of the two shifts every later read. The -1 check turns the marker back
     * into null, so a date stored at exactly -1 ms also comes back as null.
     */
    protected Document_log(Parcel in) {
        this._id_document_log = in.readInt();
        this._document_log_id_head = in.readInt();
        this._document_log_id_device = in.readString();
        this._document_log_head_number = in.readString();
        long tmp_document_log_creation_dt = in.readLong();
        this._document_log_creation_dt = tmp_document_log_creation_dt == -1 ? null : new Date(tmp_document_log_creation_dt);
        long tmp_document_log_received_dt = in.readLong();
        this._document_log_received_dt = tmp_document_log_received_dt == -1 ? null : new Date(tmp_document_log_received_dt);
        this._document_log_data = in.createByteArray();
        this._document_log_print_data = in.createByteArray();
    }

    /**
     * createFromParcel delegates to the protected constructor; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<Document_log> CREATOR = new Parcelable.Creator<Document_log>() {
        @Override
        public Document_log createFromParcel(Parcel source) {
            return new Document_log(source);
        }

        @Override
        public Document_log[] newArray(int size) {
            return new Document_log[size];
        }
    };
}
