/*
 * Binds the document detail fragment's view fields to views looked up by id in an inflated layout,
 * and clears them again on reset. Each view is fetched as required, cast to its field's declared
 * type and assigned; the divider field is a plain View, so it is assigned without a cast.
 */
package si.garleno.mobospos;

import android.view.View;

import butterknife.ButterKnife;

public class ViewDocumentsActivityDetailsFragment$$ViewInjector<T extends si.garleno.mobospos.ViewDocumentsActivityDetailsFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout lacking any of these ids fails during
   * injection instead of leaving a null field behind. The quoted field name is only the label used
   * in that failure's message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_documents_details_btn_print_document, "field 'btnPrintDocument'");
    target.btnPrintDocument = finder.castView(view, R.id.view_documents_details_btn_print_document, "field 'btnPrintDocument'");
    view = finder.findRequiredView(source, R.id.view_documents_details_btn_storno, "field 'btnStorno'");
    target.btnStorno = finder.castView(view, R.id.view_documents_details_btn_storno, "field 'btnStorno'");
    view = finder.findRequiredView(source, R.id.view_documents_details_tv_document_number, "field 'tvDocumentNumber'");
    target.tvDocumentNumber = finder.castView(view, R.id.view_documents_details_tv_document_number, "field 'tvDocumentNumber'");
    view = finder.findRequiredView(source, R.id.view_documents_details_rv_document_payment_list, "field 'rvHeadPayments'");
    target.rvHeadPayments = finder.castView(view, R.id.view_documents_details_rv_document_payment_list, "field 'rvHeadPayments'");
    view = finder.findRequiredView(source, R.id.view_documents_details_v_payments_positions_divider, "field 'vPaymentsPositionsDivider'");
    // The divider is declared as View, so the found view fits as is and needs no castView step.
    target.vPaymentsPositionsDivider = view;
    view = finder.findRequiredView(source, R.id.view_documents_details_rv_document_position_list, "field 'rvPositions'");
    target.rvPositions = finder.castView(view, R.id.view_documents_details_rv_document_position_list, "field 'rvPositions'");
    view = finder.findRequiredView(source, R.id.view_documents_details_tv_document_sum, "field 'tvDocumentSum'");
    target.tvDocumentSum = finder.castView(view, R.id.view_documents_details_tv_document_sum, "field 'tvDocumentSum'");
  }

  /**
   * Nulls exactly the seven fields that inject assigns, so the target keeps no references into a
   * discarded view hierarchy; any field added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.btnPrintDocument = null;
    target.btnStorno = null;
    target.tvDocumentNumber = null;
    target.rvHeadPayments = null;
    target.vPaymentsPositionsDivider = null;
    target.rvPositions = null;
    target.tvDocumentSum = null;
  }
}
