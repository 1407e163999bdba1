/*
 * Lists head payments as RecyclerView rows with the payment method's name, the amount paid and the
 * default currency. A row slides in from the left the first time its position is bound. A missing
 * payment method shows as empty text, and a missing amount shows as 0. The list is held by
 * reference, and a null list counts as empty.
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

import java.math.BigDecimal;
import java.util.List;

import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class HeadPaymentRecyclerAdapter extends RecyclerView.Adapter<HeadPaymentRecyclerAdapter.HeadPaymentViewHolder> {
    private List<Head_payment> _originalList;
    private Activity _activity;

    /**
     * Highest position animated so far. The start value of -1 lets position 0 animate, and earlier
     * positions are not animated again when revisited.
     */
    private int lastPosition = -1;

    public HeadPaymentRecyclerAdapter(Activity activity, List<Head_payment> headPaymentList){
        _activity = activity;
        _originalList = headPaymentList;
    }

    @Override
    public HeadPaymentRecyclerAdapter.HeadPaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_head_payment, viewGroup, false);
        return new HeadPaymentRecyclerAdapter.HeadPaymentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HeadPaymentViewHolder headPaymentViewHolder, final int position) {
        // Both parameters are final but are not used by any inner class in this method.
        final Head_payment currPayment = _originalList.get(position);

        if(currPayment.getPaymentMethod() != null) {
            headPaymentViewHolder.tvPaymentMethodName.setText(currPayment.getPaymentMethod().get_payment_method_name());
        }
        else {
            // Clearing the text matters because rows are recycled. Otherwise a payment without a
            // method would show the previous row's method name.
            headPaymentViewHolder.tvPaymentMethodName.setText("");
        }

        // toPlainString avoids exponent notation, so an amount stored as 1E+2 shows as "100". A
        // null amount shows as "0".
        headPaymentViewHolder.tvAmountPaid.setText(currPayment.get_head_payment_amount_paid() == null ? BigDecimal.ZERO.toPlainString() : currPayment.get_head_payment_amount_paid().toPlainString());
        headPaymentViewHolder.tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));

        setAnimation(headPaymentViewHolder.trContainer, position);
    }

    @Override
    public int getItemCount() {
        return _originalList != null ? _originalList.size() : 0;
    }

    /**
     * Starts the platform slide_in_left animation only when the position exceeds every one
     * animated before, then records that position. For example, after rows 0 to 3 have animated,
     * rebinding row 2 does nothing.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(_activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Caches the three text views and the TableRow container that setAnimation moves, all found
     * once by id.
     */
    public class HeadPaymentViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvPaymentMethodName;
        protected TextView tvAmountPaid;
        protected TextView tvCurrency;

        protected TableRow trContainer;

        public HeadPaymentViewHolder(View view) {
            super(view);

            tvPaymentMethodName = (TextView) view.findViewById(R.id.vh_head_payment_tv_payment_method_name);
            tvAmountPaid = (TextView) view.findViewById(R.id.vh_head_payment_tv_amount_paid);
            tvCurrency = (TextView) view.findViewById(R.id.vh_head_payment_tv_currency);

            trContainer = (TableRow) view.findViewById(R.id.vh_head_payment_tr_container);
        }
    }
}
