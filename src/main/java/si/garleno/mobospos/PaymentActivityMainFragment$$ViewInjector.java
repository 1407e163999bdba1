/*
 * Binds the payment fragment's view fields in a fixed order. For each field, inject looks up the
 * required view by its resource id inside the given source, casts it to the field's type, and
 * assigns it to the target. reset sets the same eight fields back to null.
 */
package si.garleno.mobospos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PaymentActivityMainFragment$$ViewInjector<T extends si.garleno.mobospos.PaymentActivityMainFragment>
        implements ButterKnife.Injector<T> {
    /**
     * Each field follows the same two steps: findRequiredView fails with the quoted field
     * description if the id is absent, then castView converts the view to the field's declared
     * type. A layout missing any of these ids therefore stops injection at that field.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_payment_main_tv_total_value, "field 'tvTotal'");
        target.tvTotal = finder.castView(view, R.id.fragment_payment_main_tv_total_value, "field 'tvTotal'");
        view = finder.findRequiredView(source, R.id.fragment_payment_main_tv_total_currency, "field 'tvTotalCurrency'");
        target.tvTotalCurrency = finder.castView(view, R.id.fragment_payment_main_tv_total_currency, "field 'tvTotalCurrency'");
        view = finder.findRequiredView(source, R.id.fragment_payment_main_tv_remainder_value, "field 'tvRemainder'");
        target.tvRemainder = finder.castView(view, R.id.fragment_payment_main_tv_remainder_value, "field 'tvRemainder'");
        view = finder.findRequiredView(source, R.id.fragment_payment_main_tv_remainder_currency, "field 'tvRemainderCurrency'");
        target.tvRemainderCurrency = finder.castView(view, R.id.fragment_payment_main_tv_remainder_currency, "field 'tvRemainderCurrency'");
        view = finder.findRequiredView(source, R.id.fragment_payment_main_tv_discount_value, "field 'tvDiscount'");
        target.tvDiscount = finder.castView(view, R.id.fragment_payment_main_tv_discount_value, "field 'tvDiscount'");
        view = finder.findRequiredView(source, R.id.vh_payment_method_ib_pay_remainder, "field 'ibDiscount'");
        target.ibDiscount = finder.castView(view, R.id.vh_payment_method_ib_pay_remainder, "field 'ibDiscount'");
        view = finder.findRequiredView(source, R.id.fragment_payment_main_rv_payment_options, "field 'rvPaymentOptions'");
        target.rvPaymentOptions = finder.castView(view, R.id.fragment_payment_main_rv_payment_options, "field 'rvPaymentOptions'");
        view = finder.findRequiredView(source, R.id.fragment_payment_main_btn_pay, "field 'btnPay'");
        target.btnPay = finder.castView(view, R.id.fragment_payment_main_btn_pay, "field 'btnPay'");
    }

    /**
     * Mirrors inject field for field, so a field added to inject needs a matching null assignment
     * here or the target keeps a reference to a view that is no longer used.
     */
    @Override
    public void reset(T target) {
        target.tvTotal = null;
        target.tvTotalCurrency = null;
        target.tvRemainder = null;
        target.tvRemainderCurrency = null;
        target.tvDiscount = null;
        target.ibDiscount = null;
        target.rvPaymentOptions = null;
        target.btnPay = null;
    }
}
