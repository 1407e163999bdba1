/*
 * Binds the eight view fields of the cash register status fragment to the views found in a given
 * source, and clears them again. inject looks each id up with findRequiredView and then converts
 * the result to the field's declared type with castView. The quoted field name is passed along
 * only to label a failure. inject must run before the fragment touches any of these fields. reset
 * sets them all back to null.
 */
package si.garleno.mobospos;

import android.view.View;

import butterknife.ButterKnife;

public class CashRegisterActivityStatus$$ViewInjector<T extends si.garleno.mobospos.CashRegisterActivityStatus> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: findRequiredView locates the view by id inside source, and
   * castView converts it to the field's type. ButterKnife raises an error instead of leaving a
   * field null when a required id is missing from the inflated layout.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cash_register_btn_open_close_cash_register, "field 'btnOpenCloseCashRegister'");
    target.btnOpenCloseCashRegister = finder.castView(view, R.id.cash_register_btn_open_close_cash_register, "field 'btnOpenCloseCashRegister'");
    view = finder.findRequiredView(source, R.id.cash_register_tv_date_time_value, "field 'tvDateValue'");
    target.tvDateValue = finder.castView(view, R.id.cash_register_tv_date_time_value, "field 'tvDateValue'");
    view = finder.findRequiredView(source, R.id.cash_register_tv_date_time_title, "field 'tvDateTitle'");
    target.tvDateTitle = finder.castView(view, R.id.cash_register_tv_date_time_title, "field 'tvDateTitle'");
    view = finder.findRequiredView(source, R.id.cash_register_tv_start_cash_balance_value, "field 'tvStartCashBalanceValue'");
    target.tvStartCashBalanceValue = finder.castView(view, R.id.cash_register_tv_start_cash_balance_value, "field 'tvStartCashBalanceValue'");
    view = finder.findRequiredView(source, R.id.cash_register_tv_start_cash_balance_title, "field 'tvStartCashBalanceTitle'");
    target.tvStartCashBalanceTitle = finder.castView(view, R.id.cash_register_tv_start_cash_balance_title, "field 'tvStartCashBalanceTitle'");
    view = finder.findRequiredView(source, R.id.cash_register_tv_cash_register_balance_value, "field 'tvCashRegisterBalanceValue'");
    target.tvCashRegisterBalanceValue = finder.castView(view, R.id.cash_register_tv_cash_register_balance_value, "field 'tvCashRegisterBalanceValue'");
    view = finder.findRequiredView(source, R.id.cash_register_tv_cash_register_balance_title, "field 'tvCashRegisterBalanceTitle'");
    target.tvCashRegisterBalanceTitle = finder.castView(view, R.id.cash_register_tv_cash_register_balance_title, "field 'tvCashRegisterBalanceTitle'");
    view = finder.findRequiredView(source, R.id.cash_register_status_rv_payment_methods_list, "field 'rvPaymentMethods'");
    target.rvPaymentMethods = finder.castView(view, R.id.cash_register_status_rv_payment_methods_list, "field 'rvPaymentMethods'");
  }

  /**
   * Clears all eight fields that inject set. After this, the fragment must not use them until
   * inject runs again.
   */
  @Override public void reset(T target) {
    target.btnOpenCloseCashRegister = null;
    target.tvDateValue = null;
    target.tvDateTitle = null;
    target.tvStartCashBalanceValue = null;
    target.tvStartCashBalanceTitle = null;
    target.tvCashRegisterBalanceValue = null;
    target.tvCashRegisterBalanceTitle = null;
    target.rvPaymentMethods = null;
  }
}
