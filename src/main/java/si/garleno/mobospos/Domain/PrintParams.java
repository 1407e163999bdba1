/*
 * Bundles everything needed for one print job: the document, printer and cash-register info, the
 * template text, a preview string and a string-to-string encoding map. It is passed between
 * components as a Parcelable, so writeToParcel and the Parcel constructor must agree on order.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PrintParams implements Parcelable {

    public PrintParams() {
    }

    private Document _document;
    private PrinterInfo _printerInfo;
    private String _printTemplate;
    private String _printPreview;
    /**
     * A HashMap with String keys and values, carried through Java serialization rather than as a
     * Parcel bundle.
     */
    private HashMap<String, String> _templateEncoding;
    private CashRegisterInfo _cashRegisterInfo;

    public Document get_document() {
        return _document;
    }

    public void set_document(Document _document) {
        this._document = _document;
    }

    public PrinterInfo get_printerInfo() {
        return _printerInfo;
    }

    public void set_printerInfo(PrinterInfo _printerInfo) {
        this._printerInfo = _printerInfo;
    }

    public String get_printTemplate() {
        return _printTemplate;
    }

    public void set_printTemplate(String _printTemplate) {
        this._printTemplate = _printTemplate;
    }

    public String get_printPreview() {
        return _printPreview;
    }

    public void set_printPreview(String _printPreview) {
        this._printPreview = _printPreview;
    }

    public HashMap<String, String> get_templateEncoding() {
        return _templateEncoding;
    }

    public void set_templateEncoding(HashMap<String, String> templateEncoding) {
        this._templateEncoding = templateEncoding;
    }

    public CashRegisterInfo get_cashRegisterInfo() {
        return _cashRegisterInfo;
    }

    public void set_cashRegisterInfo(CashRegisterInfo _cashRegisterInfo) {
        this._cashRegisterInfo = _cashRegisterInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is cash register info, document, printer info, template, preview, then the
        // encoding map, which differs from the field order; all three nested Parcelables are
        // written with flags 0.
        dest.writeParcelable(this._cashRegisterInfo, 0);
        dest.writeParcelable(this._document, 0);
        dest.writeParcelable(this._printerInfo, 0);
        dest.writeString(this._printTemplate);
        dest.writeString(this._printPreview);
        dest.writeSerializable(this._templateEncoding);
    }

    protected PrintParams(Parcel in) {
        this._cashRegisterInfo = in.readParcelable(CashRegisterInfo.class.getClassLoader());
        this._document = in.readParcelable(Document.class.getClassLoader());
        this._printerInfo = in.readParcelable(PrinterInfo.class.getClassLoader());
        this._printTemplate = in.readString();
        this._printPreview = in.readString();
        // The cast is unchecked, because readSerializable returns Object.
        this._templateEncoding = (HashMap<String, String>) in.readSerializable();
    }

    public static final Parcelable.Creator<PrintParams> CREATOR = new Parcelable.Creator<PrintParams>() {
        @Override
        public PrintParams createFromParcel(Parcel source) {
            return new PrintParams(source);
        }

        @Override
        public PrintParams[] newArray(int size) {
            return new PrintParams[size];
        }
    };
}
