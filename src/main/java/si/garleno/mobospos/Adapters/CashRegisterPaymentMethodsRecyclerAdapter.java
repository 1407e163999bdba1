/*
 * Shows a list of Head_payment entries as RecyclerView rows, each with the payment method's name,
 * the amount paid and the app's default currency. onCreateViewHolder inflates the row layout, and
 * the view holder looks up its views once. onBindViewHolder fills those views from the list entry
 * at the bound position and slides the row in from the left the first time that position is shown.
 * The list is kept by reference, so the caller's later changes appear once the adapter is
 * notified.
 */
package si.garleno.mobospos.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class CashRegisterPaymentMethodsRecyclerAdapter extends RecyclerView.Adapter<CashRegisterPaymentMethodsRecyclerAdapter.PaymentMethodsViewHolder> {
    private Activity _activity;
    private List<Head_payment> _originalList;

    /**
     * Highest position animated so far. -1 means none yet, so the first bind at position 0
     * animates. It is never reset, so after the data changes only positions beyond the old maximum
     * animate.
     */
    private int lastPosition = -1;

    public CashRegisterPaymentMethodsRecyclerAdapter(Activity activity, List<Head_payment> paymentsList) {
        _activity = activity;
        _originalList = paymentsList;
    }

    @Override
    public PaymentMethodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_cash_register_payment_method, viewGroup, false);
        return new PaymentMethodsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PaymentMethodsViewHolder paymentMethodsViewHolder, int position) {
        // The position indexes _originalList directly. getItemCount reports 0 for a null list, so
        // binding only happens when a list is present.
        final Head_payment payment = _originalList.get(position);

        paymentMethodsViewHolder.tvPaymentTitle.setText(payment.getPaymentMethod().get_payment_method_name());
        paymentMethodsViewHolder.tvPrice.setText(String.valueOf(payment.get_head_payment_amount_paid()));
        paymentMethodsViewHolder.tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));

        setAnimation(paymentMethodsViewHolder.trContainer, position);
    }

    @Override
    public int getItemCount() {
        return (_originalList != null ? _originalList.size() : 0);
    }

    /**
     * Animates a row only when its position is beyond every position animated before, then records
     * it. For example, binding 0, 1 and 2 animates all three, but scrolling back to 1 does not.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Uses the platform's built-in slide_in_left animation, loaded fresh for each row that
            // qualifies.
            Animation animation = AnimationUtils.loadAnimation(_activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Holds the row's three text views and its TableRow container, found once by id so that
     * rebinding a recycled row skips the lookups.
     */
    public class PaymentMethodsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvPaymentTitle;
        protected TextView tvPrice;
        protected TextView tvCurrency;

        protected TableRow trContainer;

        public PaymentMethodsViewHolder(View view) {
            super(view);

            tvPaymentTitle = (TextView) view.findViewById(R.id.vh_cash_register_payment_method_tv_payment_title111);
            tvPrice = (TextView) view.findViewById(R.id.vh_cash_register_payment_method_tv_price111);
            tvCurrency = (TextView) view.findViewById(R.id.vh_cash_register_payment_method_tv_currency111);

            trContainer = (TableRow) view.findViewById(R.id.vh_cash_register_payment_method_tr_container111);
        }
    }
}
