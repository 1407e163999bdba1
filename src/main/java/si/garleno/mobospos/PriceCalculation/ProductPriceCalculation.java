/*
 * Returns a product's unit price after its percentage discount, rounded to two decimals. For
 * example, 12.50 at 20% gives a discount of 2.5000 and a result of 10.00. A null or zero discount
 * returns the stored price unchanged, without rounding and null if unset.
 */
package si.garleno.mobospos.PriceCalculation;

import java.math.BigDecimal;
import java.math.RoundingMode;

import si.garleno.mobospos.Domain.Product;

public class ProductPriceCalculation {

    public static BigDecimal getCalculatedProduct(Product product){


        BigDecimal return_price = BigDecimal.ZERO;

        // Discount
        if ((product.get_product_discount() != null) && product.get_product_discount().compareTo(BigDecimal.ZERO) != 0) {

            // Unit discount
            BigDecimal discount_factor = product.get_product_discount().divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = product.get_product_price().multiply(discount_factor).setScale(4, RoundingMode.HALF_UP);


            return_price = product.get_product_price().subtract(discountUnitAmount).setScale(2, RoundingMode.HALF_UP);

        } else {

            return_price = product.get_product_price();


        }

        return return_price;


    }


}
