/*
 * Holds printer settings (name, model, code page string and one boolean flag) as a Parcelable so
 * they can be passed between components. The write and read sides go through the fields in the
 * same order, with the flag last. Any field that is added must sit at the same position on both
 * sides.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

public class PrinterInfo implements Parcelable {

    public PrinterInfo() {}

    private String _printerName;
    private String _printerModel;
    private String _codePage;
    private boolean _printOrPreview;

    public String get_printerName() {
        return _printerName;
    }

    public void set_printerName(String _printerName) {
        this._printerName = _printerName;
    }

    public String get_printerModel() {
        return _printerModel;
    }

    public void set_printerModel(String _printerModel) {
        this._printerModel = _printerModel;
    }

    public String get_codePage() {
        return _codePage;
    }

    public void set_codePage(String _codePage) {
        this._codePage = _codePage;
    }

    public boolean is_printOrPreview() {
        return _printOrPreview;
    }

    public void set_printOrPreview(boolean _printOrPreview) {
        this._printOrPreview = _printOrPreview;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._printerName);
        dest.writeString(this._printerModel);
        dest.writeString(this._codePage);
        // The flag is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this._printOrPreview ? (byte) 1 : (byte) 0);
    }

    protected PrinterInfo(Parcel in) {
        this._printerName = in.readString();
        this._printerModel = in.readString();
        this._codePage = in.readString();
        // Any nonzero byte reads back as true, so only a stored 0 gives false.
        this._printOrPreview = in.readByte() != 0;
    }

    /**
     * The framework calls createFromParcel to rebuild an instance; newArray only allocates an
     * empty array of the given size.
     */
    public static final Parcelable.Creator<PrinterInfo> CREATOR = new Parcelable.Creator<PrinterInfo>() {
        @Override
        public PrinterInfo createFromParcel(Parcel source) {
            return new PrinterInfo(source);
        }

        @Override
        public PrinterInfo[] newArray(int size) {
            return new PrinterInfo[size];
        }
    };
}
