/*
 * Groups the parts of one document: its Head, the Worker, lists of Head_position and Head_payment
 * entries, a Customer and a Head_fiscal_si record. writeToParcel sends the single objects with
 * writeParcelable and the two lists with writeTypedList. The Parcel constructor reads them in the
 * same order using the matching calls.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Document implements Parcelable {
    private Head _head;
    private Worker _worker;
    private List<Head_position> _positionList;
    private List<Head_payment> _paymentList;
    private Customer _customer;
    private Head_fiscal_si _head_fiscal_si;

    public Head get_head() {
        return _head;
    }

    public void set_head(Head _head) {
        this._head = _head;
    }

    public Worker get_worker() {
        return _worker;
    }

    public void set_worker(Worker _worker) {
        this._worker = _worker;
    }

    public List<Head_position> get_positionList() {
        return _positionList;
    }

    public void set_positionList(List<Head_position> _positionList) {
        this._positionList = _positionList;
    }

    public List<Head_payment> get_paymentList() {
        return _paymentList;
    }

    public void set_paymentList(List<Head_payment> _paymentList) {
        this._paymentList = _paymentList;
    }

    public Customer get_customer() {
        return _customer;
    }

    public void set_customer(Customer _customer) {
        this._customer = _customer;
    }

    public Head_fiscal_si get_head_fiscal_si() {
        return _head_fiscal_si;
    }

    public void set_head_fiscal_si(Head_fiscal_si _head_fiscal_si) {
        this._head_fiscal_si = _head_fiscal_si;
    }

    public Document() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each object's class name before its fields, so readParcelable can
        // rebuild the object, or return null when null was written. The flag 0 is passed on to
        // each object.
        dest.writeParcelable(this._head, 0);
        dest.writeParcelable(this._worker, 0);
        // Typed lists leave out class names, so the reader must use the exact CREATOR of the
        // element type, and a null list reads back as null.
        dest.writeTypedList(this._positionList);
        dest.writeTypedList(this._paymentList);
        dest.writeParcelable(this._customer, 0);
        dest.writeParcelable(this._head_fiscal_si, 0);
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        public Document createFromParcel(Parcel source) {
            return new Document(source);
        }

        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    protected Document(Parcel in) {
        // Each class loader lets readParcelable resolve the named class and its CREATOR.
        this._head = in.readParcelable(Head.class.getClassLoader());
        this._worker = in.readParcelable(Worker.class.getClassLoader());
        this._positionList = in.createTypedArrayList(Head_position.CREATOR);
        this._paymentList = in.createTypedArrayList(Head_payment.CREATOR);
        this._customer = in.readParcelable(Customer.class.getClassLoader());
        this._head_fiscal_si = in.readParcelable(Head_fiscal_si.class.getClassLoader());
    }
}
