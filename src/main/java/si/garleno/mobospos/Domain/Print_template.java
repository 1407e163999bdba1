/*
 * Holds one print template record (a numeric id, raw template bytes, a name and a printer type)
 * and lets it move between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the four fields in the same order: id, data, name, type. A Parcel is
 * read back by position, so reordering either side would shift every later field into the wrong
 * slot.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Print_template implements Parcelable {
    private int _id_print_template;
    /**
     * The getter and setter pass the same array reference in and out, so a caller's changes to
     * that array are seen here.
     */
    private byte[] _print_template_data;
    private String _print_template_name;
    private String _print_template_printer_type;

    public int get_id_print_template() {
        return _id_print_template;
    }

    public void set_id_print_template(int _id_print_template) {
        this._id_print_template = _id_print_template;
    }

    public byte[] get_print_template_data() {
        return _print_template_data;
    }

    public void set_print_template_data(byte[] _print_template_data) {
        this._print_template_data = _print_template_data;
    }

    public String get_print_template_name() {
        return _print_template_name;
    }

    public void set_print_template_name(String _print_template_name) {
        this._print_template_name = _print_template_name;
    }

    public String get_print_template_printer_type() {
        return _print_template_printer_type;
    }

    public void set_print_template_printer_type(String _print_template_printer_type) {
        this._print_template_printer_type = _print_template_printer_type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public Print_template() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_print_template);
        // A null array survives the round trip: writeByteArray writes a length marker for null,
        // and createByteArray returns null when it reads that marker.
        dest.writeByteArray(this._print_template_data);
        dest.writeString(this._print_template_name);
        dest.writeString(this._print_template_printer_type);
    }

    protected Print_template(Parcel in) {
        this._id_print_template = in.readInt();
        this._print_template_data = in.createByteArray();
        this._print_template_name = in.readString();
        this._print_template_printer_type = in.readString();
    }

    /**
     * The framework uses this to rebuild instances from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<Print_template> CREATOR = new Parcelable.Creator<Print_template>() {
        @Override
        public Print_template createFromParcel(Parcel source) {
            return new Print_template(source);
        }

        @Override
        public Print_template[] newArray(int size) {
            return new Print_template[size];
        }
    };
}
