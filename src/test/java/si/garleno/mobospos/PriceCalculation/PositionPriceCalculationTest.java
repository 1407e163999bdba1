/*
 * Checks price arithmetic on positions built in memory, with no database. Prices include tax:
 * discount and tax are taken out of the gross line amount, and the document totals are summed from
 * the positions and grouped by tax rate.
 */
package si.garleno.mobospos.PriceCalculation;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Price_tax;
import si.garleno.mobospos.Domain.Product;

public class PositionPriceCalculationTest {

    private static Head_position position(String price, String discount, String amount, String tax) {
        Product product = new Product();
        product.set_product_tax(new BigDecimal(tax));
        Head_position position = new Head_position();
        position.set_product(product);
        position.set_head_position_price(new BigDecimal(price));
        position.set_head_position_discount(new BigDecimal(discount));
        position.set_head_position_amount(new BigDecimal(amount));
        return position;
    }

    @Test
    public void discountedPositionExtractsTaxFromTheInclusivePrice() {
        // 12.20 × 3 = 36.60 gross. The 10% discount is 3.66, leaving 32.94. That is divided by
        // 1.22, giving a base of 27.00 and 5.94 of tax.
        Head_position p = PositionPriceCalculation.getPriceValuesForPosition(position("12.20", "10", "3", "22"));
        assertEquals(new BigDecimal("32.94"), p.get_price_position().get_price_total());
        assertEquals(new BigDecimal("3.66"), p.get_price_position().get_discount_total());
        assertEquals(new BigDecimal("27.00"), p.get_price_position().get_tax_base());
        assertEquals(new BigDecimal("5.94"), p.get_price_position().get_tax_total());
    }

    @Test
    public void headTotalsAreGroupedPerTaxRate() {
        Head head = new Head();
        PositionPriceCalculation.getPositionPricesForDocument(Arrays.asList(
                position("12.20", "10", "3", "22"), position("1.00", "0", "2", "22"), position("9.50", "0", "1", "9.5")), head);
        // Totals are 32.94 + 2.00 + 9.50 = 44.44. The base before discount is 36.60 + 2.00 + 9.50
        // = 48.10.
        assertEquals(new BigDecimal("44.44"), head.get_head_price_total());
        assertEquals(new BigDecimal("48.10"), head.get_price_head().get_price_base());
        Price_tax full = (Price_tax) head.get_price_head().get_price_tax_hashMap().get(new BigDecimal("22"));
        // The 22% group holds the first two positions: 32.94 + 2.00 = 34.94. Rates 22 and 9.5 give
        // two groups.
        assertEquals(new BigDecimal("34.94"), full.get_price_total());
        assertEquals(2, head.get_price_head().get_price_tax_hashMap().size());
    }

    @Test
    public void productDiscountRoundsTheUnitPriceToCents() {
        Product product = new Product();
        product.set_product_price(new BigDecimal("9.99"));
        product.set_product_discount(new BigDecimal("15"));
        // 9.99 × 0.85 = 8.4915, which rounds to 8.49.
        assertEquals(new BigDecimal("8.49"), ProductPriceCalculation.getCalculatedProduct(product));
    }
}
