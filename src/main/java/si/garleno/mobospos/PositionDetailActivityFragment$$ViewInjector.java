/*
 * Binds the fourteen views of the position detail layout to the matching fields of
 * PositionDetailActivityFragment, and unbinds them again. inject looks up each id in the given
 * source, casts the view to the field's declared type and assigns it directly, which works because
 * the fields are package-private and this class is in the same package. reset sets the same fields
 * back to null. Any id added to the fragment with @InjectView needs a matching lookup here and a
 * matching null in reset.
 */
package si.garleno.mobospos;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class PositionDetailActivityFragment$$ViewInjector<T extends PositionDetailActivityFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is a required one, so the view must exist in source. The quoted text names the
   * field and is passed to the finder to describe it if the lookup or cast fails. Views are
   * assigned in declaration order, and every one is needed before the fragment registers its click
   * listeners.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Holds only the current lookup result. It is reused for every id before the cast stores it in
    // the target field.
    View view;
    view = finder.findRequiredView(source, R.id.position_detail_rl_amount, "field 'rlAmount'");
    target.rlAmount = finder.castView(view, R.id.position_detail_rl_amount, "field 'rlAmount'");
    view = finder.findRequiredView(source, R.id.position_detail_rl_price, "field 'rlPrice'");
    target.rlPrice = finder.castView(view, R.id.position_detail_rl_price, "field 'rlPrice'");
    view = finder.findRequiredView(source, R.id.position_detail_rl_discount, "field 'rlDiscount'");
    target.rlDiscount = finder.castView(view, R.id.position_detail_rl_discount, "field 'rlDiscount'");
    view = finder.findRequiredView(source, R.id.position_detail_btn_price, "field 'btnPrice'");
    target.btnPrice = finder.castView(view, R.id.position_detail_btn_price, "field 'btnPrice'");
    view = finder.findRequiredView(source, R.id.position_detail_btn_amount, "field 'btnAmount'");
    target.btnAmount = finder.castView(view, R.id.position_detail_btn_amount, "field 'btnAmount'");
    view = finder.findRequiredView(source, R.id.position_detail_btn_discount, "field 'btnDiscount'");
    target.btnDiscount = finder.castView(view, R.id.position_detail_btn_discount, "field 'btnDiscount'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_product_name, "field 'tvProductName'");
    target.tvProductName = finder.castView(view, R.id.position_detail_tv_product_name, "field 'tvProductName'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_price, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.position_detail_tv_price, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_price_unit, "field 'tvPriceUnit'");
    target.tvPriceUnit = finder.castView(view, R.id.position_detail_tv_price_unit, "field 'tvPriceUnit'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_amount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.position_detail_tv_amount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_product_unit, "field 'tvProductUnit'");
    target.tvProductUnit = finder.castView(view, R.id.position_detail_tv_product_unit, "field 'tvProductUnit'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_discount, "field 'tvDiscount'");
    target.tvDiscount = finder.castView(view, R.id.position_detail_tv_discount, "field 'tvDiscount'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_sum, "field 'tvSum'");
    target.tvSum = finder.castView(view, R.id.position_detail_tv_sum, "field 'tvSum'");
    view = finder.findRequiredView(source, R.id.position_detail_tv_sum_unit, "field 'tvSumUnit'");
    target.tvSumUnit = finder.castView(view, R.id.position_detail_tv_sum_unit, "field 'tvSumUnit'");
  }

  /**
   * Clears exactly the fields that inject set, so the target holds no references to views of a
   * destroyed layout.
   */
  @Override public void reset(T target) {
    target.rlAmount = null;
    target.rlPrice = null;
    target.rlDiscount = null;
    target.btnPrice = null;
    target.btnAmount = null;
    target.btnDiscount = null;
    target.tvProductName = null;
    target.tvPrice = null;
    target.tvPriceUnit = null;
    target.tvAmount = null;
    target.tvProductUnit = null;
    target.tvDiscount = null;
    target.tvSum = null;
    target.tvSumUnit = null;
  }
}
