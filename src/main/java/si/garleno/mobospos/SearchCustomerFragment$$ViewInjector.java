/*
 * Binds six views from a SearchCustomerFragment layout into the fragment's fields and later clears
 * them. inject looks up each id in the source with findRequiredView, which fails when the view is
 * missing, then casts the view to the field's declared type through castView. reset nulls the same
 * six fields, so it undoes exactly what inject set. inject has to run before the fragment touches
 * any of these fields, and reset leaves them null again.
 */
package si.garleno.mobospos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class SearchCustomerFragment$$ViewInjector<T extends si.garleno.mobospos.SearchCustomerFragment> implements ButterKnife.Injector<T> {
  /**
   * The quoted description passed with each id names the target field, so a lookup or cast failure
   * points at the field that could not be bound.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_customer_ll_current_customer_container, "field 'llCurrentCustomerContainer'");
    target.llCurrentCustomerContainer = finder.castView(view, R.id.search_customer_ll_current_customer_container, "field 'llCurrentCustomerContainer'");
    view = finder.findRequiredView(source, R.id.search_customer_tv_current_customer, "field 'tvCurrentCustomer'");
    target.tvCurrentCustomer = finder.castView(view, R.id.search_customer_tv_current_customer, "field 'tvCurrentCustomer'");
    view = finder.findRequiredView(source, R.id.search_customer_ib_remove_customer, "field 'ibRemoveCustomer'");
    target.ibRemoveCustomer = finder.castView(view, R.id.search_customer_ib_remove_customer, "field 'ibRemoveCustomer'");
    view = finder.findRequiredView(source, R.id.search_customer_sv_search, "field 'svSearch'");
    target.svSearch = finder.castView(view, R.id.search_customer_sv_search, "field 'svSearch'");
    view = finder.findRequiredView(source, R.id.search_customer_pb_status, "field 'pbStatus'");
    target.pbStatus = finder.castView(view, R.id.search_customer_pb_status, "field 'pbStatus'");
    view = finder.findRequiredView(source, R.id.search_customer_rv_customer, "field 'rvCustomer'");
    target.rvCustomer = finder.castView(view, R.id.search_customer_rv_customer, "field 'rvCustomer'");
  }

  /**
   * Clears every field that inject assigned, so the fragment keeps no references to a view tree it
   * no longer shows.
   */
  @Override public void reset(T target) {
    target.llCurrentCustomerContainer = null;
    target.tvCurrentCustomer = null;
    target.ibRemoveCustomer = null;
    target.svSearch = null;
    target.pbStatus = null;
    target.rvCustomer = null;
  }
}
