/*
 * Holds one tax group's figures: tax percent, tax base, tax total and price total. It implements
 * Serializable so that a HashMap of these objects can be parcelled whole inside Price_head.
 */
package si.garleno.mobospos.Domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class Price_tax implements Serializable {
    private BigDecimal _tax_percent;
    private BigDecimal _tax_base;
    private BigDecimal _tax_total;
    private BigDecimal _price_total;

    /**
     * Every figure starts at ZERO rather than null, so running totals can be added onto a fresh
     * instance straight away.
     */
    public Price_tax() {
        set_tax_percent(BigDecimal.ZERO);
        set_tax_base(BigDecimal.ZERO);
        set_tax_total(BigDecimal.ZERO);
        set_price_total(BigDecimal.ZERO);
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

    public BigDecimal get_price_total() {
        return _price_total;
    }

    public void set_price_total(BigDecimal _price_total) {
        this._price_total = _price_total;
    }
}
