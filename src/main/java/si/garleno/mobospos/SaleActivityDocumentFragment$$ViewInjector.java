/*
 * Copies six views from the sale document layout into the target fragment's fields, and clears
 * them again. inject looks up each id in source with findRequiredView, and castView then gives it
 * the field's declared type. The quoted text names the field in the error thrown when a view is
 * missing. reset nulls the same six fields.
 */
package si.garleno.mobospos;

import android.view.View;

import butterknife.ButterKnife;

public class SaleActivityDocumentFragment$$ViewInjector<T extends si.garleno.mobospos.SaleActivityDocumentFragment> implements ButterKnife.Injector<T> {
  /**
   * The local view is reused for each pair, so the lookup for a field must come directly before
   * its cast.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_sale_document_rv_position, "field 'rvPositions'");
    target.rvPositions = finder.castView(view, R.id.fragment_sale_document_rv_position, "field 'rvPositions'");
    view = finder.findRequiredView(source, R.id.fragment_sale_document_ib_new_document, "field 'ibNewDocument'");
    target.ibNewDocument = finder.castView(view, R.id.fragment_sale_document_ib_new_document, "field 'ibNewDocument'");
    view = finder.findRequiredView(source, R.id.fragment_sale_document_btn_pay, "field 'btnPay'");
    target.btnPay = finder.castView(view, R.id.fragment_sale_document_btn_pay, "field 'btnPay'");
    view = finder.findRequiredView(source, R.id.fragment_sale_document_ib_previous_document, "field 'ibPreviousDocument'");
    target.ibPreviousDocument = finder.castView(view, R.id.fragment_sale_document_ib_previous_document, "field 'ibPreviousDocument'");
    view = finder.findRequiredView(source, R.id.fragment_sale_document_tv_current_document, "field 'tvCurrentDocument'");
    target.tvCurrentDocument = finder.castView(view, R.id.fragment_sale_document_tv_current_document, "field 'tvCurrentDocument'");
    view = finder.findRequiredView(source, R.id.fragment_sale_document_ib_next_document, "field 'ibNextDocument'");
    target.ibNextDocument = finder.castView(view, R.id.fragment_sale_document_ib_next_document, "field 'ibNextDocument'");
  }

  /**
   * This list must match the fields set in inject; a field added there and not nulled here stays
   * pointing at the old view.
   */
  @Override public void reset(T target) {
    target.rvPositions = null;
    target.ibNewDocument = null;
    target.btnPay = null;
    target.ibPreviousDocument = null;
    target.tvCurrentDocument = null;
    target.ibNextDocument = null;
  }
}
