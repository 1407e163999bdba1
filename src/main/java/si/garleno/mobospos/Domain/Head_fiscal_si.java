/*
 * Holds the fiscal record attached to one head. It stores its own id, the head id, issue time,
 * business premise, device, invoice number, the zoi and eor strings, a subsequent-submit flag and
 * an optional reference-invoice id. It also stores the _printCode, _companyTaxNumber and
 * _numberExtraString strings. Apart from getters and setters, its only logic is Parcelable
 * support: writeToParcel and the Parcel constructor must keep the same field order so that CREATOR
 * can rebuild the object.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Head_fiscal_si implements Parcelable {
    private int _id_head_fiscal_si;
    private int _head_fiscal_si_id_head;
    private Date _head_fiscal_si_issue_dt;
    private String _head_fiscal_si_business_premise;
    private String _head_fiscal_si_electronic_device;
    private String _head_fiscal_si_invoice_number;
    private String _head_fiscal_si_zoi;
    private String _head_fiscal_si_eor;
    /**
     * Boolean rather than boolean, so an unset flag stays null, and code that unboxes it directly
     * throws NullPointerException in that case.
     */
    private Boolean _head_fiscal_si_subsequent_submit;
    /**
     * Integer rather than int, so the reference can be null when no value is set.
     */
    private Integer _head_fiscal_si_id_head_fiscal_si_reference_invoice;

    /**
     * These three strings do not share the head_fiscal_si prefix, but they are still parcelled
     * after all the other fields, so they survive being passed in a parcel.
     */
    private String _printCode;
    private String _companyTaxNumber;
    private String _numberExtraString;

    public String get_printCode() {
        return _printCode;
    }

    public void set_printCode(String _printCode) {
        this._printCode = _printCode;
    }

    public String get_companyTaxNumber() {
        return _companyTaxNumber;
    }

    public void set_companyTaxNumber(String _companyTaxNumber) {
        this._companyTaxNumber = _companyTaxNumber;
    }

    public String get_numberExtraString() {
        return _numberExtraString;
    }

    public void set_numberExtraString(String _numberExtraString) {
        this._numberExtraString = _numberExtraString;
    }

    public int get_id_head_fiscal_si() {
        return _id_head_fiscal_si;
    }

    public void set_id_head_fiscal_si(int _id_head_fiscal_si) {
        this._id_head_fiscal_si = _id_head_fiscal_si;
    }

    public int get_head_fiscal_si_id_head() {
        return _head_fiscal_si_id_head;
    }

    public void set_head_fiscal_si_id_head(int _head_fiscal_si_id_head) {
        this._head_fiscal_si_id_head = _head_fiscal_si_id_head;
    }

    public Date get_head_fiscal_si_issue_dt() {
        return _head_fiscal_si_issue_dt;
    }

    public void set_head_fiscal_si_issue_dt(Date _head_fiscal_si_issue_dt) {
        this._head_fiscal_si_issue_dt = _head_fiscal_si_issue_dt;
    }

    public String get_head_fiscal_si_business_premise() {
        return _head_fiscal_si_business_premise;
    }

    public void set_head_fiscal_si_business_premise(String _head_fiscal_si_business_premise) {
        this._head_fiscal_si_business_premise = _head_fiscal_si_business_premise;
    }

    public String get_head_fiscal_si_electronic_device() {
        return _head_fiscal_si_electronic_device;
    }

    public void set_head_fiscal_si_electronic_device(String _head_fiscal_si_electronic_device) {
        this._head_fiscal_si_electronic_device = _head_fiscal_si_electronic_device;
    }

    public String get_head_fiscal_si_invoice_number() {
        return _head_fiscal_si_invoice_number;
    }

    public void set_head_fiscal_si_invoice_number(String _head_fiscal_si_invoice_number) {
        this._head_fiscal_si_invoice_number = _head_fiscal_si_invoice_number;
    }

    public String get_head_fiscal_si_zoi() {
        return _head_fiscal_si_zoi;
    }

    public void set_head_fiscal_si_zoi(String _head_fiscal_si_zoi) {
        this._head_fiscal_si_zoi = _head_fiscal_si_zoi;
    }

    public String get_head_fiscal_si_eor() {
        return _head_fiscal_si_eor;
    }

    public void set_head_fiscal_si_eor(String _head_fiscal_si_eor) {
        this._head_fiscal_si_eor = _head_fiscal_si_eor;
    }

    public Boolean get_head_fiscal_si_subsequent_submit() {
        return _head_fiscal_si_subsequent_submit;
    }

    public void set_head_fiscal_si_subsequent_submit(Boolean _head_fiscal_si_subsequent_submit) {
        this._head_fiscal_si_subsequent_submit = _head_fiscal_si_subsequent_submit;
    }

    public Integer get_head_fiscal_si_id_head_fiscal_si_reference_invoice() {
        return _head_fiscal_si_id_head_fiscal_si_reference_invoice;
    }

    public void set_head_fiscal_si_id_head_fiscal_si_reference_invoice(Integer _head_fiscal_si_id_head_fiscal_si_reference_invoice) {
        this._head_fiscal_si_id_head_fiscal_si_reference_invoice = _head_fiscal_si_id_head_fiscal_si_reference_invoice;
    }

    public Head_fiscal_si() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_head_fiscal_si);
        dest.writeInt(this._head_fiscal_si_id_head);
        // The issue time is sent as epoch milliseconds, with -1 meaning null; getTime() 2500
        // becomes 2500 and reads back as new Date(2500).
        dest.writeLong(this._head_fiscal_si_issue_dt != null ? this._head_fiscal_si_issue_dt.getTime() : -1);
        dest.writeString(this._head_fiscal_si_business_premise);
        dest.writeString(this._head_fiscal_si_electronic_device);
        dest.writeString(this._head_fiscal_si_invoice_number);
        dest.writeString(this._head_fiscal_si_zoi);
        dest.writeString(this._head_fiscal_si_eor);
        // writeValue tags each value with its type, so both the nullable Boolean and the nullable
        // Integer round-trip, with null read back as null.
        dest.writeValue(this._head_fiscal_si_subsequent_submit);
        dest.writeValue(this._head_fiscal_si_id_head_fiscal_si_reference_invoice);
        dest.writeString(this._printCode);
        dest.writeString(this._companyTaxNumber);
        dest.writeString(this._numberExtraString);
    }

    /**
     * Reads in the same order writeToParcel writes; a field inserted into only one of the two
     * shifts every later read onto the wrong field.
     */
    protected Head_fiscal_si(Parcel in) {
        this._id_head_fiscal_si = in.readInt();
        this._head_fiscal_si_id_head = in.readInt();
        long tmp_head_fiscal_si_issue_dt = in.readLong();
        // As in writeToParcel, -1 is the null marker, so a real time of exactly -1 ms also comes
        // back as null.
        this._head_fiscal_si_issue_dt = tmp_head_fiscal_si_issue_dt == -1 ? null : new Date(tmp_head_fiscal_si_issue_dt);
        this._head_fiscal_si_business_premise = in.readString();
        this._head_fiscal_si_electronic_device = in.readString();
        this._head_fiscal_si_invoice_number = in.readString();
        this._head_fiscal_si_zoi = in.readString();
        this._head_fiscal_si_eor = in.readString();
        // readValue returns Object; the casts hold only because the matching writeValue calls
        // stored a Boolean and an Integer at these positions.
        this._head_fiscal_si_subsequent_submit = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this._head_fiscal_si_id_head_fiscal_si_reference_invoice = (Integer) in.readValue(Integer.class.getClassLoader());
        this._printCode = in.readString();
        this._companyTaxNumber = in.readString();
        this._numberExtraString = in.readString();
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray allocates an empty
     * typed array of the given length.
     */
    public static final Parcelable.Creator<Head_fiscal_si> CREATOR = new Parcelable.Creator<Head_fiscal_si>() {
        @Override
        public Head_fiscal_si createFromParcel(Parcel source) {
            return new Head_fiscal_si(source);
        }

        @Override
        public Head_fiscal_si[] newArray(int size) {
            return new Head_fiscal_si[size];
        }
    };
}
