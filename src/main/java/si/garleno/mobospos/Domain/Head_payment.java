/*
 * Records one payment against a head: its id, the head id, the payment method id, the received,
 * paid and returned amounts, and an optional attached Payment_method object. Getters and setters
 * hold the state. For Parcelable support, writeToParcel writes the fields in a fixed order, and
 * the Parcel constructor reads them back in that same order for CREATOR.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Head_payment implements Parcelable{
    private int _id_head_payment;
    private int _head_payment_id_head;
    /**
     * The method id and the paymentMethod object are set independently, so nothing in this class
     * keeps them in agreement.
     */
    private int _head_payment_id_payment_method;
    private BigDecimal _head_payment_amount_received;
    private BigDecimal _head_payment_amount_paid;
    private BigDecimal _head_payment_amount_returned;

    private Payment_method paymentMethod;

    public int get_id_head_payment() {
        return _id_head_payment;
    }

    public void set_id_head_payment(int _id_head_payment) {
        this._id_head_payment = _id_head_payment;
    }

    public int get_head_payment_id_head() {
        return _head_payment_id_head;
    }

    public void set_head_payment_id_head(int _head_payment_id_head) {
        this._head_payment_id_head = _head_payment_id_head;
    }

    public int get_head_payment_id_payment_method() {
        return _head_payment_id_payment_method;
    }

    public void set_head_payment_id_payment_method(int _head_payment_id_payment_method) {
        this._head_payment_id_payment_method = _head_payment_id_payment_method;
    }

    public BigDecimal get_head_payment_amount_received() {
        return _head_payment_amount_received;
    }

    public void set_head_payment_amount_received(BigDecimal _head_payment_amount_received) {
        this._head_payment_amount_received = _head_payment_amount_received;
    }

    public BigDecimal get_head_payment_amount_paid() {
        return _head_payment_amount_paid;
    }

    public void set_head_payment_amount_paid(BigDecimal _head_payment_amount_paid) {
        this._head_payment_amount_paid = _head_payment_amount_paid;
    }

    public Payment_method getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Payment_method paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal get_head_payment_amount_returned() {
        return _head_payment_amount_returned;
    }

    public void set_head_payment_amount_returned(BigDecimal _head_payment_amount_returned) {
        this._head_payment_amount_returned = _head_payment_amount_returned;
    }

    public Head_payment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id_head_payment);
        dest.writeInt(this._head_payment_id_head);
        dest.writeInt(this._head_payment_id_payment_method);
        // The BigDecimal amounts go through Java serialization, which keeps both value and scale
        // and also carries null.
        dest.writeSerializable(this._head_payment_amount_received);
        dest.writeSerializable(this._head_payment_amount_paid);
        dest.writeSerializable(this._head_payment_amount_returned);
        // Passes the incoming flags on to the nested object. writeParcelable stores its class
        // name, and a null paymentMethod is written as null and read back as null.
        dest.writeParcelable(paymentMethod, flags);
    }

    /**
     * Mirrors writeToParcel: three ints, three serialized amounts, then the nested parcelable read
     * with Payment_method's class loader. Any reorder in one method must also be made in the
     * other.
     */
    protected Head_payment(Parcel in) {
        this._id_head_payment = in.readInt();
        this._head_payment_id_head = in.readInt();
        this._head_payment_id_payment_method = in.readInt();
        this._head_payment_amount_received = (BigDecimal) in.readSerializable();
        this._head_payment_amount_paid = (BigDecimal) in.readSerializable();
        this._head_payment_amount_returned = (BigDecimal) in.readSerializable();
        this.paymentMethod = in.readParcelable(Payment_method.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild a payment; newArray allocates an empty array of
     * the requested length.
     */
    public static final Parcelable.Creator<Head_payment> CREATOR = new Parcelable.Creator<Head_payment>() {
        @Override
        public Head_payment createFromParcel(Parcel source) {
            return new Head_payment(source);
        }

        @Override
        public Head_payment[] newArray(int size) {
            return new Head_payment[size];
        }
    };
}
