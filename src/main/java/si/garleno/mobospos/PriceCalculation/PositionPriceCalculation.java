/*
 * Prices each document line and rolls the lines up into document totals.
 * getPositionPricesForDocument runs getPriceValuesForPosition on every position, then sums line
 * totals and discounts and groups tax base, tax and gross total per tax rate into a Price_head
 * attached to the head. Line prices are tax-inclusive, so the tax base is found by dividing the
 * rate out. The boolean result is always true.
 */
package si.garleno.mobospos.PriceCalculation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Price_head;
import si.garleno.mobospos.Domain.Price_position;
import si.garleno.mobospos.Domain.Price_tax;

public class PositionPriceCalculation {



    public static boolean getPositionPricesForDocument(List<Head_position> head_position_list, Head head)
    {


        if (head_position_list == null){

            // With a null or empty list, the head still gets zero totals and an empty tax map.
            head_position_list = new ArrayList<>();
        }


        for (int i = 0; i < head_position_list.size(); i++) {


            Head_position head_position = head_position_list.get(i);


            head_position = getPriceValuesForPosition(head_position);

            // getPriceValuesForPosition returns the same object it was given, so this set keeps
            // each entry in place and only the object's fields change.
            head_position_list.set(i, head_position);




        }

        BigDecimal _totalPrice = BigDecimal.ZERO;
        BigDecimal _totalDiscount = BigDecimal.ZERO;




        Price_head price_head = new Price_head();
        price_head.set_price_tax_hashMap(new HashMap<BigDecimal, Price_tax>());

        for (Head_position head_position: head_position_list) {

            _totalPrice = _totalPrice.add(head_position.get_price_position().get_price_total());
            _totalDiscount = _totalDiscount.add(head_position.get_price_position().get_discount_total());
            // Tax groups are keyed by the product's rate as a BigDecimal; equals compares scale,
            // so 22 and 22.00 would form separate groups.
            Price_tax _price_tax = price_head.get_price_tax_hashMap().get(head_position.get_product().get_product_tax());
            if(_price_tax == null) {
                _price_tax = new Price_tax();
                _price_tax.set_tax_percent(head_position.get_product().get_product_tax());
            }


            _price_tax.set_price_total(_price_tax.get_price_total().add(head_position.get_price_position().get_price_total()));
            _price_tax.set_tax_base(_price_tax.get_tax_base().add(head_position.get_price_position().get_tax_base()));
            _price_tax.set_tax_total(_price_tax.get_tax_total().add(head_position.get_price_position().get_tax_total()));


            price_head.get_price_tax_hashMap().put(head_position.get_product().get_product_tax(), _price_tax);




        }

        price_head.set_price_total(_totalPrice);
        price_head.set_discount_total(_totalDiscount);
        // The base is the gross amount before discount; for example, total 18.00 plus discount
        // 2.00 gives 20.00.
        price_head.set_price_base(price_head.get_price_total().add(price_head.get_discount_total()));

        head.set_head_price_total(_totalPrice);

        head.set_price_head(price_head);


        return true;
    }

    /**
     * Worked example: price 10.00, 10% discount, amount 2, 22% tax gives unit discount 1.0000,
     * unit price 9.0000, discount total 2.00, price total 18.0000, unit base 9/1.22 = 7.3770, tax
     * base 14.7540, unit tax 1.6229, tax total 3.2458, and after final rounding 18.00, 14.75 and
     * 3.25.
     */
    public static Head_position getPriceValuesForPosition(Head_position head_position){


        Price_position price_position = new Price_position();


        // A missing line price counts as zero and is also copied onto the product, overwriting its
        // own price.
        price_position.set_price_base((head_position.get_head_position_price() != null) ?  head_position.get_head_position_price() : BigDecimal.ZERO);
        if(head_position.get_product() != null) {
            head_position.get_product().set_product_price(price_position.get_price_base());
        }

        price_position.set_discount_percent((head_position.get_head_position_discount() != null) ?  head_position.get_head_position_discount() : BigDecimal.ZERO);
        price_position.set_amount((head_position.get_head_position_amount() != null) ?  head_position.get_head_position_amount() : BigDecimal.ZERO);


        // The product is dereferenced here without the check above, so every position needs a
        // product.
        price_position.set_tax_percent((head_position.get_product().get_product_tax() != null) ?  head_position.get_product().get_product_tax() : BigDecimal.ZERO);



        BigDecimal price_per_unit = price_position.get_price_base();


        // equals is scale-sensitive, so a discount of 0.00 takes this branch too, but it still
        // produces a zero discount.
        if (!BigDecimal.ZERO.equals(price_position.get_discount_percent())) {


            // Calculate % to decimal number
            BigDecimal discount_factor = price_position.get_discount_percent().divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
            // Calculate discount amount
            BigDecimal discountUnitAmount = price_position.get_price_base().multiply(discount_factor).setScale(4, RoundingMode.HALF_UP);
            price_per_unit = price_per_unit.subtract(discountUnitAmount);
            // Sum to total amounts
            price_position.set_discount_total(discountUnitAmount.multiply(price_position.get_amount()).setScale(2, RoundingMode.HALF_UP));


        } else {
            price_position.set_discount_total(BigDecimal.ZERO);
        }


        // Calculate and sum total price
        price_position.set_price_total(price_per_unit.multiply(price_position.get_amount()).setScale(4, RoundingMode.HALF_UP));



        // Because the price is tax-inclusive, the base comes from price / (1 + rate), not from
        // price minus price × rate.
        if (!BigDecimal.ZERO.equals(price_position.get_tax_percent())) {


            // Decimal tax factor
            BigDecimal tax_factor = price_position.get_tax_percent().divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);


            // Get unit price before tax
            BigDecimal tax_unit_base = price_per_unit.divide(BigDecimal.ONE.add(tax_factor), 4, RoundingMode.HALF_UP);

            // Sum to total base
            price_position.set_tax_base(tax_unit_base.multiply(price_position.get_amount()).setScale(4, RoundingMode.HALF_UP));



            // Get unit tax value
            BigDecimal tax_unit = tax_unit_base.multiply(tax_factor).setScale(4, RoundingMode.HALF_UP);

            // Sum to total tax
            price_position.set_tax_total(tax_unit.multiply(price_position.get_amount()).setScale(4, RoundingMode.HALF_UP));


        }else {

            // Untaxed lines report zero base and zero tax, not a base equal to the price.
            price_position.set_tax_total(BigDecimal.ZERO);
            price_position.set_tax_base(BigDecimal.ZERO);
        }



        // Intermediates are kept at four decimals and rounded to two only here, so per-unit
        // rounding does not add up before the final amounts.
        price_position.set_price_total(price_position.get_price_total().setScale(2, RoundingMode.HALF_UP));
        price_position.set_tax_base(price_position.get_tax_base().setScale(2, RoundingMode.HALF_UP));
        price_position.set_tax_total(price_position.get_tax_total().setScale(2, RoundingMode.HALF_UP));



        head_position.set_price_position(price_position);


        return head_position;



    }

}
