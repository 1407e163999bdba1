/*
 * Holds document-level price totals (base, total and discount) and a map from BigDecimal keys to
 * Price_tax breakdowns, and is passed between components as a Parcelable. The map is sent whole
 * through Java serialization, which is why Price_tax implements Serializable.
 */
package si.garleno.mobospos.Domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.HashMap;

public class Price_head implements Parcelable {
    private BigDecimal _price_base;
    private BigDecimal _price_total;
    private BigDecimal _discount_total;
    /**
     * BigDecimal equality includes scale, so keys such as 22 and 22.0 count as two separate
     * entries in this map.
     */
    private HashMap<BigDecimal, Price_tax> _price_tax_hashMap;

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

    public BigDecimal get_discount_total() {
        return _discount_total;
    }

    public void set_discount_total(BigDecimal _discount_total) {
        this._discount_total = _discount_total;
    }

    public HashMap<BigDecimal, Price_tax> get_price_tax_hashMap() {
        return _price_tax_hashMap;
    }

    public void set_price_tax_hashMap(HashMap<BigDecimal, Price_tax> _price_tax_hashMap) {
        this._price_tax_hashMap = _price_tax_hashMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is discount, total, base, then the tax map, which differs from the field
        // order; the Parcel constructor reads in this same order.
        dest.writeSerializable(this._discount_total);
        dest.writeSerializable(this._price_total);
        dest.writeSerializable(this._price_base);
        dest.writeSerializable(this._price_tax_hashMap);
    }

    public Price_head() {
    }


    protected Price_head(Parcel in) {
        this._discount_total = (BigDecimal) in.readSerializable();
        this._price_total = (BigDecimal) in.readSerializable();
        this._price_base = (BigDecimal) in.readSerializable();
        // readSerializable returns Object, so the cast to the map type is unchecked.
        this._price_tax_hashMap = (HashMap<BigDecimal, Price_tax>) in.readSerializable();
    }

    public static final Parcelable.Creator<Price_head> CREATOR = new Parcelable.Creator<Price_head>() {
        @Override
        public Price_head createFromParcel(Parcel source) {
            return new Price_head(source);
        }

        @Override
        public Price_head[] newArray(int size) {
            return new Price_head[size];
        }
    };
}
