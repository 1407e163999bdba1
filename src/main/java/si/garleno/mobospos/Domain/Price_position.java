/*
 * Holds the computed figures for one position: base and total price, tax percent, base and total,
 * discount percent and total, and amount. It is passed between components as a Parcelable. Every
 * field starts as null and has no default, so readers must check for null before doing arithmetic.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Price_position implements Parcelable {
    /**
     * Each of the eight values below is a BigDecimal, and each is parcelled through Java
     * serialization.
     */
    private BigDecimal _price_base;
    private BigDecimal _price_total;
    private BigDecimal _tax_percent;
    private BigDecimal _tax_base;
    private BigDecimal _tax_total;
    private BigDecimal _discount_percent;
    private BigDecimal _discount_total;
    /**
     * This is the position's quantity as copied into the price figures, kept alongside the money
     * values.
     */
    private BigDecimal _amount;

    public BigDecimal get_price_base() {
        return _price_base;
    }

    public void set_price_base(BigDecimal _price_base) {
        this._price_base = _price_base;
    }

    public BigDecimal get_price_total() {
        return _price_total;
    }

    public void set_price_total(BigDecimal _price_total) {
        this._price_total = _price_total;
    }

    public BigDecimal get_tax_percent() {
        return _tax_percent;
    }

    public void set_tax_percent(BigDecimal _tax_percent) {
        this._tax_percent = _tax_percent;
    }

    public BigDecimal get_tax_base() {
        return _tax_base;
    }

    public void set_tax_base(BigDecimal _tax_base) {
        this._tax_base = _tax_base;
    }

    public BigDecimal get_tax_total() {
        return _tax_total;
    }

    public void set_tax_total(BigDecimal _tax_total) {
        this._tax_total = _tax_total;
    }

    public BigDecimal get_discount_percent() {
        return _discount_percent;
    }

    public void set_discount_percent(BigDecimal _discount_percent) {
        this._discount_percent = _discount_percent;
    }

    public BigDecimal get_discount_total() {
        return _discount_total;
    }

    public void set_discount_total(BigDecimal _discount_total) {
        this._discount_total = _discount_total;
    }

    public BigDecimal get_amount() {
        return _amount;
    }

    public void set_amount(BigDecimal _amount) {
        this._amount = _amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eight values are written in declaration order, and the Parcel constructor reads them
        // back in exactly this order.
        dest.writeSerializable(this._price_base);
        dest.writeSerializable(this._price_total);
        dest.writeSerializable(this._tax_percent);
        dest.writeSerializable(this._tax_base);
        dest.writeSerializable(this._tax_total);
        dest.writeSerializable(this._discount_percent);
        dest.writeSerializable(this._discount_total);
        dest.writeSerializable(this._amount);
    }

    public Price_position() {
    }

    /**
     * Rebuilds a position's price figures from a Parcel produced by writeToParcel; every read has
     * to match the write sequence one for one.
     */
    protected Price_position(Parcel in) {
        this._price_base = (BigDecimal) in.readSerializable();
        this._price_total = (BigDecimal) in.readSerializable();
        this._tax_percent = (BigDecimal) in.readSerializable();
        this._tax_base = (BigDecimal) in.readSerializable();
        this._tax_total = (BigDecimal) in.readSerializable();
        this._discount_percent = (BigDecimal) in.readSerializable();
        this._discount_total = (BigDecimal) in.readSerializable();
        this._amount = (BigDecimal) in.readSerializable();
    }

    public static final Parcelable.Creator<Price_position> CREATOR = new Parcelable.Creator<Price_position>() {
        @Override
        public Price_position createFromParcel(Parcel source) {
            return new Price_position(source);
        }

        @Override
        public Price_position[] newArray(int size) {
            return new Price_position[size];
        }
    };
}
