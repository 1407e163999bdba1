/*
 * Lists cash registers as RecyclerView rows showing the creation date and time, the end cash
 * balance and the default currency. Registers that are still open are drawn in gray. A tap on a
 * row hands its Cash_register to the listener given to the constructor. Each row also slides in
 * from the left the first time its position is bound. The list is held by reference, and
 * getItemCount treats a null list as empty.
 */
package si.garleno.mobospos.Adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class CashRegisterRecyclerAdapter extends RecyclerView.Adapter<CashRegisterRecyclerAdapter.CashRegisterViewHolder> {
    private Activity _activity;
    private List<Cash_register> _originalList;
    /**
     * Receives the register of a tapped row. The click handler set in onBindViewHolder calls it
     * directly.
     */
    private OnCashRegisterClickListener mListener;

    /**
     * Highest position animated so far, starting at -1 so that position 0 animates. Positions at
     * or below it are bound without animation.
     */
    private int lastPosition = -1;

    public CashRegisterRecyclerAdapter(Activity activity, List<Cash_register> cashRegisterList, OnCashRegisterClickListener onCashRegisterClickListener) {
        _activity = activity;
        _originalList = cashRegisterList;
        mListener = onCashRegisterClickListener;
    }

    @Override
    public CashRegisterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_cash_register, viewGroup, false);
        return new CashRegisterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CashRegisterViewHolder cashRegisterViewHolder, int position) {
        final Cash_register cashRegister = _originalList.get(position);

        // Both formatters are built on every bind from the activity's context. They follow the
        // device's locale and its 12/24-hour setting.
        java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(_activity);
        java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(_activity);

        // The same creation timestamp feeds two views: the date part goes to tvDayOfWeek and the
        // time part to tvCreationDate.
        cashRegisterViewHolder.tvDayOfWeek.setText(dateFormatter.format(cashRegister.get_cash_register_creation_dt()));
        cashRegisterViewHolder.tvCreationDate.setText(timeFormatter.format(cashRegister.get_cash_register_creation_dt()));
        cashRegisterViewHolder.tvPrice.setText(String.valueOf(cashRegister.get_cash_register_end_cash_balance()));
        cashRegisterViewHolder.tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));

        // A new listener is attached on each bind and captures this position's register, so a
        // recycled row always reports the register it currently shows.
        cashRegisterViewHolder.trContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onCashRegisterClick(cashRegister);
            }
        });

        //Gray out the cash register if it is still opened
        if (CommonFunctions.isCashRegisterOpened(cashRegister)) {
            cashRegisterViewHolder.tvDayOfWeek.setTextColor(_activity.getResources().getColor(R.color.primary_gray));
            cashRegisterViewHolder.tvCreationDate.setTextColor(_activity.getResources().getColor(R.color.primary_gray));
            cashRegisterViewHolder.tvPrice.setTextColor(_activity.getResources().getColor(R.color.primary_gray));
            cashRegisterViewHolder.tvCurrency.setTextColor(_activity.getResources().getColor(R.color.primary_gray));
        } else {
            // The else branch is required because rows are recycled. A row that once showed an
            // open register would otherwise keep its gray text after being rebound to a closed
            // one.
            cashRegisterViewHolder.tvDayOfWeek.setTextColor(cashRegisterViewHolder.defaultTextColors);
            cashRegisterViewHolder.tvCreationDate.setTextColor(cashRegisterViewHolder.defaultTextColors);
            cashRegisterViewHolder.tvPrice.setTextColor(cashRegisterViewHolder.defaultTextColors);
            cashRegisterViewHolder.tvCurrency.setTextColor(cashRegisterViewHolder.defaultTextColors);
        }

        setAnimation(cashRegisterViewHolder.trContainer, position);
    }

    @Override
    public int getItemCount() {
        return (_originalList != null ? _originalList.size() : 0);
    }

    /**
     * Starts the platform slide_in_left animation only for positions beyond lastPosition, then
     * moves lastPosition forward. Binding 0 to 4 animates five rows, and scrolling back up
     * animates none.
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
     * Caches the row's four text views, its TableRow and the layout's default text colours.
     */
    public class CashRegisterViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvDayOfWeek;
        protected TextView tvCreationDate;
        protected TextView tvPrice;
        protected TextView tvCurrency;
        // The layout's own text colours, given back to a reused row of a closed register.
        protected ColorStateList defaultTextColors;

        protected TableRow trContainer;

        public CashRegisterViewHolder(View view) {
            super(view);

            tvDayOfWeek = (TextView) view.findViewById(R.id.vh_cash_register_tv_day_of_week);
            tvCreationDate = (TextView) view.findViewById(R.id.vh_cash_register_tv_creation_date);
            tvPrice = (TextView) view.findViewById(R.id.vh_cash_register_tv_price);
            tvCurrency = (TextView) view.findViewById(R.id.vh_cash_register_tv_currency);
            // The colours are read from tvPrice while it still has its layout colours, before any
            // bind can gray it. The else branch in onBindViewHolder reapplies them to all four
            // text views.
            defaultTextColors = tvPrice.getTextColors();

            trContainer = (TableRow) view.findViewById(R.id.vh_cash_register_tr_container);
        }
    }

    /**
     * Implemented by the screen that owns the list. It is called once per tap with the
     * Cash_register bound to that row.
     */
    public interface OnCashRegisterClickListener {
        void onCashRegisterClick(Cash_register cashRegister);
    }
}
