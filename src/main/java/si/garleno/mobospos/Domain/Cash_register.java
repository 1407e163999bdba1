/*
 * Holds one cash register record: its number, opening and closing times, start and end cash
 * balances, the ids of the workers who opened and closed it, a status code and its list of
 * Head_payment entries. The record is passed as a Parcelable. writeToParcel flattens every field
 * in a fixed order, and the protected Parcel constructor, called from CREATOR, reads them in that
 * same order, so adding or reordering a field means changing both together. Each value that may be
 * null uses a parcel encoding that can carry null.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Cash_register implements Parcelable {
    private int _id_cash_register;
    private String _cash_register_number;
    private Date _cash_register_creation_dt;
    private Date _cash_register_closing_dt;
    private BigDecimal _cash_register_start_cash_balance;
    private BigDecimal _cash_register_end_cash_balance;
    /**
     * A boxed Integer, so null can stand for no worker, and writeValue keeps that null through the
     * parcel.
     */
    private Integer _cash_register_id_worker_register_opened_by;
    private Integer _cash_register_id_worker_register_closed_by;

    /**
     * Copied through as a plain int; this class gives no meaning to its values.
     */
    private int _cash_register_status;
    /**
     * Parcelled as a typed list through Head_payment's CREATOR. A null list comes back as null and
     * an empty list comes back as an empty list.
     */
    private List<Head_payment> _cash_register_payments_list;

    public int get_id_cash_register() {
        return _id_cash_register;
    }

    public void set_id_cash_register(int _id_cash_register) {
        this._id_cash_register = _id_cash_register;
    }

    public String get_cash_register_number() {
        return _cash_register_number;
    }

    public void set_cash_register_number(String _cash_register_number) {
        this._cash_register_number = _cash_register_number;
    }

    public Date get_cash_register_creation_dt() {
        return _cash_register_creation_dt;
    }

    public void set_cash_register_creation_dt(Date _cash_register_creation_dt) {
        this._cash_register_creation_dt = _cash_register_creation_dt;
    }

    public Date get_cash_register_closing_dt() {
        return _cash_register_closing_dt;
    }

    public void set_cash_register_closing_dt(Date _cash_register_closing_dt) {
        this._cash_register_closing_dt = _cash_register_closing_dt;
    }

    public BigDecimal get_cash_register_start_cash_balance() {
        return _cash_register_start_cash_balance;
    }

    public void set_cash_register_start_cash_balance(BigDecimal _cash_register_start_cash_balance) {
        this._cash_register_start_cash_balance = _cash_register_start_cash_balance;
    }

    public BigDecimal get_cash_register_end_cash_balance() {
        return _cash_register_end_cash_balance;
    }

    public void set_cash_register_end_cash_balance(BigDecimal _cash_register_end_cash_balance) {
        this._cash_register_end_cash_balance = _cash_register_end_cash_balance;
    }

    public Integer get_cash_register_id_worker_register_opened_by() {
        return _cash_register_id_worker_register_opened_by;
    }

    public void set_cash_register_id_worker_register_opened_by(Integer _cash_register_id_worker_register_opened_by) {
        this._cash_register_id_worker_register_opened_by = _cash_register_id_worker_register_opened_by;
    }

    public Integer get_cash_register_id_worker_register_closed_by() {
        return _cash_register_id_worker_register_closed_by;
    }

    public void set_cash_register_id_worker_register_closed_by(Integer _cash_register_id_worker_register_closed_by) {
        this._cash_register_id_worker_register_closed_by = _cash_register_id_worker_register_closed_by;
    }

    public List<Head_payment> get_cash_register_payments_list() {
        return _cash_register_payments_list;
    }

    public void set_cash_register_payments_list(List<Head_payment> _cash_register_payments_list) {
        this._cash_register_payments_list = _cash_register_payments_list;
    }

    public int get_cash_register_status() {
        return _cash_register_status;
    }

    public void set_cash_register_status(int _cash_register_status) {
        this._cash_register_status = _cash_register_status;
    }

    public Cash_register() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_cash_register);
        dest.writeString(this._cash_register_number);
        // Dates are sent as epoch milliseconds, with -1 written in place of null because writeLong
        // cannot carry null. The constructor turns -1 back into null.
        dest.writeLong(this._cash_register_creation_dt != null ? this._cash_register_creation_dt.getTime() : -1);
        dest.writeLong(this._cash_register_closing_dt != null ? this._cash_register_closing_dt.getTime() : -1);
        dest.writeSerializable(this._cash_register_start_cash_balance);
        dest.writeSerializable(this._cash_register_end_cash_balance);
        // writeValue tags the value with its type, so readValue can return either an Integer or
        // null.
        dest.writeValue(this._cash_register_id_worker_register_opened_by);
        dest.writeValue(this._cash_register_id_worker_register_closed_by);
        dest.writeInt(this._cash_register_status);
        // writeTypedList writes the count and then each Head_payment's own fields, without class
        // names, which is why the read side must supply Head_payment.CREATOR.
        dest.writeTypedList(this._cash_register_payments_list);
    }

    public static final Creator<Cash_register> CREATOR = new Creator<Cash_register>() {
        public Cash_register createFromParcel(Parcel source) {
            return new Cash_register(source);
        }

        public Cash_register[] newArray(int size) {
            return new Cash_register[size];
        }
    };

    protected Cash_register(Parcel in) {
        this._id_cash_register = in.readInt();
        this._cash_register_number = in.readString();
        long tmp_cash_register_creation_dt = in.readLong();
        // For example, a stored -1 gives null, while 1000 gives a Date one second after the epoch.
        this._cash_register_creation_dt = tmp_cash_register_creation_dt == -1 ? null : new Date(tmp_cash_register_creation_dt);
        long tmp_cash_register_closing_dt = in.readLong();
        this._cash_register_closing_dt = tmp_cash_register_closing_dt != -1 ? new Date(tmp_cash_register_closing_dt) : null;
        this._cash_register_start_cash_balance = (BigDecimal) in.readSerializable();
        this._cash_register_end_cash_balance = (BigDecimal) in.readSerializable();
        this._cash_register_id_worker_register_opened_by = (Integer) in.readValue(Integer.class.getClassLoader());
        this._cash_register_id_worker_register_closed_by = (Integer) in.readValue(Integer.class.getClassLoader());
        this._cash_register_status = in.readInt();
        // createTypedArrayList returns a new ArrayList whatever List type was written.
        this._cash_register_payments_list = in.createTypedArrayList(Head_payment.CREATOR);
    }
}
