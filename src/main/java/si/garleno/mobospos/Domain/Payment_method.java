/*
 * Describes a payment method by id and name and carries the amount paid with it; it can be passed
 * between Android components as a Parcelable.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Payment_method implements Parcelable {
    private int _id_payment_method;
    private String _payment_method_name;
    private BigDecimal _paid_amount;

    public int get_id_payment_method() {
        return _id_payment_method;
    }

    public void set_id_payment_method(int _id_payment_method) {
        this._id_payment_method = _id_payment_method;
    }

    public String get_payment_method_name() {
        return _payment_method_name;
    }

    public void set_payment_method_name(String _payment_method_name) {
        this._payment_method_name = _payment_method_name;
    }

    public BigDecimal get_paid_amount() {
        // Never returns null: an unset amount reads as BigDecimal.ZERO, so callers can add amounts
        // without null checks.
        return _paid_amount==null ? BigDecimal.ZERO : _paid_amount;
    }

    public void set_paid_amount(BigDecimal _paid_amount) {
        this._paid_amount = _paid_amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_payment_method);
        dest.writeString(this._payment_method_name);
        // The raw field is parcelled, not the getter's value, so a null amount stays null after a
        // round trip and still reads as ZERO through the getter.
        dest.writeSerializable(this._paid_amount);
    }

    public Payment_method() {
    }

    protected Payment_method(Parcel in) {
        this._id_payment_method = in.readInt();
        this._payment_method_name = in.readString();
        this._paid_amount = (BigDecimal) in.readSerializable();
    }

    public static final Parcelable.Creator<Payment_method> CREATOR = new Parcelable.Creator<Payment_method>() {
        @Override
        public Payment_method createFromParcel(Parcel source) {
            return new Payment_method(source);
        }

        @Override
        public Payment_method[] newArray(int size) {
            return new Payment_method[size];
        }
    };
}
