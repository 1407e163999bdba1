/*
 * Copies the product list, search view and radio group from the products layout into the target
 * fragment's fields. inject looks up each id and casts it. reset nulls the same three fields.
 */
package si.garleno.mobospos;

import android.view.View;

import butterknife.ButterKnife;

public class SaleActivityProductsFragment$$ViewInjector<T extends si.garleno.mobospos.SaleActivityProductsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_sale_products_elv_products, "field 'elvProducts'");
    target.elvProducts = finder.castView(view, R.id.fragment_sale_products_elv_products, "field 'elvProducts'");
    view = finder.findRequiredView(source, R.id.fragment_sale_products_sv_search_product, "field 'svSearch'");
    target.svSearch = finder.castView(view, R.id.fragment_sale_products_sv_search_product, "field 'svSearch'");
    view = finder.findRequiredView(source, R.id.fragment_sale_products_rb_product_tabs, "field 'rgProducts'");
    target.rgProducts = finder.castView(view, R.id.fragment_sale_products_rb_product_tabs, "field 'rgProducts'");
  }

  /**
   * These are the same three fields that inject sets, so the two lists must change together.
   */
  @Override public void reset(T target) {
    target.elvProducts = null;
    target.svSearch = null;
    target.rgProducts = null;
  }
}
