/*
 * Binds the print preview fragment's print button and web view fields to views in its inflated
 * layout, and nulls them again in reset; inject must run after inflation and before either field
 * is used.
 */
package si.garleno.mobospos;

import android.view.View;

import butterknife.ButterKnife;

public class PrintPreviewActivityFragment$$ViewInjector<T extends si.garleno.mobospos.PrintPreviewActivityFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name appears in the error raised when this id is absent from source.
    view = finder.findRequiredView(source, R.id.fragment_print_preview_btn_print, "field 'btnPrint'");
    target.btnPrint = finder.castView(view, R.id.fragment_print_preview_btn_print, "field 'btnPrint'");
    view = finder.findRequiredView(source, R.id.fragment_print_preview_wb_print_preview, "field 'wvPrintPreview'");
    target.wvPrintPreview = finder.castView(view, R.id.fragment_print_preview_wb_print_preview, "field 'wvPrintPreview'");
  }

  @Override
  public void reset(T target) {
    target.btnPrint = null;
    target.wvPrintPreview = null;
  }
}
