/*
 * Lists Payment_method entries in rows inflated from vh_payment_options, showing the method name,
 * paid amount and currency, with buttons to fill the remainder and to clear the value. Taps on the
 * row and on each button go, with the bound method, to one of three listeners given in the
 * constructor, and any of these may be null. On each bind, the amount text shown before is
 * compared with the new text, and the amount fades in only when the two differ. Rows slide in from
 * the left the first time an index higher than all earlier ones is bound.
 */
package si.garleno.mobospos.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import si.garleno.mobospos.Domain.Payment_method;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class PaymentMethodRecyclerAdapter extends RecyclerView.Adapter<PaymentMethodRecyclerAdapter.PaymentMethodViewHolder> {


    public interface OnPaymentMethodClickListener {
        void onPaymentMethodClick(Payment_method paymentMethod);
    }
    public interface OnAutomaticRemainderFillClickListener {
        void onAutomaticRemainderFillClickListener(Payment_method paymentMethod);
    }
    public interface OnClearValueClickListener {
        void onClearValueClickListener(Payment_method paymentMethod);
    }

    private OnPaymentMethodClickListener mListenerPaymentMethodClick;
    private OnAutomaticRemainderFillClickListener mListenerAutomaticFill;
    private OnClearValueClickListener mListenerClearValue;

    /**
     * Kept by reference from the constructor, so amounts updated in the caller's list appear when
     * RecyclerView rebinds the row.
     */
    private List<Payment_method> _originalList;
    private Activity _activity;

    /**
     * Highest index animated so far; -1 lets index 0 animate on its first bind.
     */
    private int lastPosition = -1;


    public PaymentMethodRecyclerAdapter(Activity activity, List<Payment_method> paymentMethodList, OnPaymentMethodClickListener onPaymentMethodClickListener, OnAutomaticRemainderFillClickListener onAutomaticRemainderFillClickListener, OnClearValueClickListener onClearValueClickListener) {

        this._activity = activity;
        this._originalList = paymentMethodList;
        this.mListenerPaymentMethodClick = onPaymentMethodClickListener;
        this.mListenerAutomaticFill = onAutomaticRemainderFillClickListener;
        this.mListenerClearValue = onClearValueClickListener;
    }


    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_payment_options, viewGroup, false);
        return new PaymentMethodViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PaymentMethodViewHolder paymentMethodViewHolder, final int position) {

        final Payment_method currMethod = _originalList.get(position);
        // Stays empty when no earlier text can be read, so any new amount then counts as changed.
        String previousPriceText = "";

        paymentMethodViewHolder.tvPaymentTitle.setText(String.valueOf(currMethod.get_payment_method_name()));

        // Reads what the holder displayed before it is overwritten. Because RecyclerView reuses
        // holders across indices, this text may belong to a different method.
        if(paymentMethodViewHolder.tvPrice != null && paymentMethodViewHolder.tvPrice.getText() != null) {
            previousPriceText = paymentMethodViewHolder.tvPrice.getText().toString();
        }
        // String.valueOf gives the amount in Java's default text for its type, so the comparison
        // below is between strings, not numbers.
        paymentMethodViewHolder.tvPrice.setText(String.valueOf(currMethod.get_paid_amount()));

        // Fade in the amount only when it changed since the last bind
        if(previousPriceText.compareTo(paymentMethodViewHolder.tvPrice.getText().toString()) != 0) {
            // Example: a holder that showed "10" and now gets "15" fades in, while rebinding the
            // same method with "15" again compares equal and does not.
            paymentMethodViewHolder.tvPrice.startAnimation(AnimationUtils.loadAnimation(_activity, android.R.anim.fade_in));
        }
        paymentMethodViewHolder.tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));

        // All three handlers are replaced on every bind and capture currMethod, so a tap always
        // reports the method now shown in that row.
        paymentMethodViewHolder.trContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerPaymentMethodClick != null) {
                    mListenerPaymentMethodClick.onPaymentMethodClick(currMethod);
                }
            }
        });

        // Only passes the method on; working out and applying the remainder is left to the
        // listener.
        paymentMethodViewHolder.ibPayRemainder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerAutomaticFill != null) {
                    mListenerAutomaticFill.onAutomaticRemainderFillClickListener(currMethod);
                }
            }
        });

        // Likewise only forwards the method; clearing the value is done by the listener.
        paymentMethodViewHolder.ibPriceClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerClearValue != null) {
                    mListenerClearValue.onClearValueClickListener(currMethod);
                }
            }
        });

        setAnimation(paymentMethodViewHolder.trContainer, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return this._originalList != null ? this._originalList.size() : 0;
    }


    public class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvPaymentTitle;
        /**
         * Public, unlike the other fields, so code outside the adapter can reach the price view
         * through a holder.
         */
        public TextView tvPrice;
        protected TextView tvCurrency;
        protected TableRow trContainer;
        protected ImageButton ibPayRemainder;
        protected ImageButton ibPriceClear;

        public PaymentMethodViewHolder(View view) {
            super(view);

            // Several ids follow the sale-document row naming but are looked up in
            // vh_payment_options, which has to define them for these fields to be non-null.
            this.ibPriceClear = (ImageButton) view.findViewById(R.id.vh_payment_method_ib_price_clear);
            this.tvPrice = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_price);
            this.tvCurrency = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_currency);
            this.tvPaymentTitle = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_product_name);
            this.ibPayRemainder = (ImageButton) view.findViewById(R.id.vh_payment_method_ib_pay_remainder);
            this.trContainer = (TableRow) view.findViewById(R.id.vh_payment_method_tr_container);
        }
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Example: binding indices 0 and 1 animates both; a later rebind of 0, for instance after
        // an amount update, does not slide again, because 0 is not above lastPosition.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(_activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
