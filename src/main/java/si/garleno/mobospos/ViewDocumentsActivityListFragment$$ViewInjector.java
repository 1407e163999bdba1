/*
 * Binds the fragment's annotated view fields to an inflated layout, and clears them again. inject
 * looks up each view id in the source, casts the view to the field's type and stores it on the
 * target. reset nulls the same nine fields. ButterKnife.inject on the fragment drives inject, so
 * the ids here must stay in step with the @InjectView annotations and with the layout.
 */
package si.garleno.mobospos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ViewDocumentsActivityListFragment$$ViewInjector<T extends ViewDocumentsActivityListFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls first requires the view to exist, failing with the quoted field description
   * in the message when the id is absent from the layout. It then casts the view to the declared
   * field type. The single view local is reused for every lookup.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_documents_details_btn_print_cash_register, "field 'btnPrintCashRegister'");
    target.btnPrintCashRegister = finder.castView(view, R.id.view_documents_details_btn_print_cash_register, "field 'btnPrintCashRegister'");
    view = finder.findRequiredView(source, R.id.view_documents_tv_cash_register_start_balance_amount, "field 'tvCashRegisterStartBalanceAmount'");
    target.tvCashRegisterStartBalanceAmount = finder.castView(view, R.id.view_documents_tv_cash_register_start_balance_amount, "field 'tvCashRegisterStartBalanceAmount'");
    view = finder.findRequiredView(source, R.id.view_documents_tv_cash_register_start_balance_currency, "field 'tvCashRegisterStartBalanceCurrency'");
    target.tvCashRegisterStartBalanceCurrency = finder.castView(view, R.id.view_documents_tv_cash_register_start_balance_currency, "field 'tvCashRegisterStartBalanceCurrency'");
    view = finder.findRequiredView(source, R.id.view_documents_list_tv_day, "field 'tvDay'");
    target.tvDay = finder.castView(view, R.id.view_documents_list_tv_day, "field 'tvDay'");
    view = finder.findRequiredView(source, R.id.view_documents_list_tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.view_documents_list_tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.view_documents_list_rv_documents_list, "field 'rvDocumentsList'");
    target.rvDocumentsList = finder.castView(view, R.id.view_documents_list_rv_documents_list, "field 'rvDocumentsList'");
    view = finder.findRequiredView(source, R.id.view_documents_list_ib_previous_cash_register, "field 'ibPrevious'");
    target.ibPrevious = finder.castView(view, R.id.view_documents_list_ib_previous_cash_register, "field 'ibPrevious'");
    view = finder.findRequiredView(source, R.id.view_documents_list_tv_current_cash_register, "field 'tvCurrent'");
    target.tvCurrent = finder.castView(view, R.id.view_documents_list_tv_current_cash_register, "field 'tvCurrent'");
    view = finder.findRequiredView(source, R.id.view_documents_list_ib_next_cash_register, "field 'ibNext'");
    target.ibNext = finder.castView(view, R.id.view_documents_list_ib_next_cash_register, "field 'ibNext'");
  }

  /**
   * Clears exactly the fields set in inject, so the target keeps no references to views from a
   * discarded layout.
   */
  @Override public void reset(T target) {
    target.btnPrintCashRegister = null;
    target.tvCashRegisterStartBalanceAmount = null;
    target.tvCashRegisterStartBalanceCurrency = null;
    target.tvDay = null;
    target.tvDate = null;
    target.rvDocumentsList = null;
    target.ibPrevious = null;
    target.tvCurrent = null;
    target.ibNext = null;
  }
}
