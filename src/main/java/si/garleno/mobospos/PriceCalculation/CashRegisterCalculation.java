/*
 * Computes a register's end cash balance as its start balance plus the totals of the given
 * documents, then writes it into the same register object and returns it. The start balance must
 * be set, because add is called on it.
 */
package si.garleno.mobospos.PriceCalculation;

import java.math.BigDecimal;
import java.util.List;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;

public class CashRegisterCalculation {


  public static Cash_register getOpenedCashRegisterState(Cash_register cash_register , List<Head> head_list){


      BigDecimal cash_register_sum = cash_register.get_cash_register_start_cash_balance();



      for (Head head: head_list){
          // Documents without a total are skipped rather than counted as zero.
          if(head.get_head_price_total()!=null){
              cash_register_sum = cash_register_sum.add(head.get_head_price_total());
          }
      }


      cash_register.set_cash_register_end_cash_balance(cash_register_sum);

      return cash_register;



  }




}
