/*
 * Bundles a cash register with the workers who opened and closed it and a current cash balance,
 * and carries them as one Parcelable. writeToParcel writes the four fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The nested
 * Cash_register and Worker objects are written through their own Parcelable code.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class CashRegisterInfo implements Parcelable {
    private Cash_register _cash_register;
    private Worker _worker_opened_by;
    private Worker _worker_closed_by;
    /**
     * Parcelled through Java serialization rather than as a Parcelable, and a null balance comes
     * back as null.
     */
    private BigDecimal _current_cash_balance;

    public Cash_register get_cash_register() {
        return _cash_register;
    }

    public void set_cash_register(Cash_register _cash_register) {
        this._cash_register = _cash_register;
    }

    public Worker get_worker_opened_by() {
        return _worker_opened_by;
    }

    public void set_worker_opened_by(Worker _worker_opened_by) {
        this._worker_opened_by = _worker_opened_by;
    }

    public Worker get_worker_closed_by() {
        return _worker_closed_by;
    }

    public void set_worker_closed_by(Worker _worker_closed_by) {
        this._worker_closed_by = _worker_closed_by;
    }

    public CashRegisterInfo() {
    }

    public BigDecimal get_current_cash_balance() {
        return _current_cash_balance;
    }

    public void set_current_cash_balance(BigDecimal _current_cash_balance) {
        this._current_cash_balance = _current_cash_balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag 0 is handed on to each nested object's writeToParcel. The order of these four
        // writes must match the reads in the Parcel constructor.
        dest.writeParcelable(this._cash_register, 0);
        dest.writeParcelable(this._worker_opened_by, 0);
        dest.writeParcelable(this._worker_closed_by, 0);
        dest.writeSerializable(this._current_cash_balance);
    }

    public static final Creator<CashRegisterInfo> CREATOR = new Creator<CashRegisterInfo>() {
        public CashRegisterInfo createFromParcel(Parcel source) {
            return new CashRegisterInfo(source);
        }

        public CashRegisterInfo[] newArray(int size) {
            return new CashRegisterInfo[size];
        }
    };

    protected CashRegisterInfo(Parcel in) {
        // Each class loader lets readParcelable find the nested type's CREATOR, and a field
        // written as null reads back as null.
        this._cash_register = in.readParcelable(Cash_register.class.getClassLoader());
        this._worker_opened_by = in.readParcelable(Worker.class.getClassLoader());
        this._worker_closed_by = in.readParcelable(Worker.class.getClassLoader());
        this._current_cash_balance = (BigDecimal) in.readSerializable();
    }
}
