/*
 * Binds Head_position entries to RecyclerView rows inflated from vh_sale_document_position,
 * showing amount, unit, product name, total price and currency, plus a delete button. Taps on the
 * row, on the amount and on the delete button are passed, with the bound entry, to one of three
 * optional listeners. Each listener is read and null-checked at tap time, so a missing listener
 * makes that tap do nothing, and setListeners may be called after rows are bound. Rows slide in
 * from the left the first time an index higher than any earlier bound one is shown.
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

import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class HeadPositionRecyclerAdapter extends RecyclerView.Adapter<HeadPositionRecyclerAdapter.HeadPositionViewHolder> {


    public interface OnPositionClickListener {
        void onPositionClick(Head_position headPosition);
    }
    public interface OnPositionAmountClickListener {
        void onAmountClick(Head_position headPosition);
    }
    public interface OnPositionDeleteClickListener {
        void onPositionDeleteClick(Head_position headPosition);
    }

    /**
     * These stay null until setListeners runs; the click handlers read these fields when tapped,
     * not when bound.
     */
    private OnPositionClickListener mListener;
    private OnPositionAmountClickListener mAmountListener;
    private OnPositionDeleteClickListener mDeleteListener;

    /**
     * Kept by reference from the constructor, so changes to the caller's list reach the view once
     * RecyclerView is notified of them.
     */
    private List<Head_position> _originalList;
    private Activity _activity;

    /**
     * Highest index animated so far; starting at -1 lets index 0 animate on its first bind.
     */
    private int lastPosition = -1;


    public HeadPositionRecyclerAdapter(Activity activity, List<Head_position> positionList) {

        this._activity = activity;
        this._originalList = positionList;
    }

    public void setListeners(OnPositionClickListener onPositionClickListener, OnPositionAmountClickListener onAmountClickListener, OnPositionDeleteClickListener onPositionDeleteClickListener) {
        this.mListener = onPositionClickListener;
        this.mAmountListener = onAmountClickListener;
        this.mDeleteListener = onPositionDeleteClickListener;
    }

    @Override
    public HeadPositionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_sale_document_position, viewGroup, false);
        return new HeadPositionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HeadPositionViewHolder headPositionViewHolder, final int position) {

        // RecyclerView passes an index below getItemCount, so the list is non-null whenever this
        // runs.
        final Head_position currPos = _originalList.get(position);

        headPositionViewHolder.tvAmount.setText(String.valueOf(currPos.get_head_position_amount()));

        // Cleared first, so a reused row of a position without a product or unit shows neither.
        headPositionViewHolder.tvUnitName.setText("");
        headPositionViewHolder.tvProductName.setText("");
        if (currPos.get_product() != null) {

            if (currPos.get_product().get_product_unit() != null) {
                headPositionViewHolder.tvUnitName.setText(currPos.get_product().get_product_unit().get_product_unit_name());
            }

            headPositionViewHolder.tvProductName.setText(currPos.get_product().get_product_name());
        }

        if (currPos.get_price_position() != null && currPos.get_price_position().get_price_total() != null) {
            headPositionViewHolder.tvPrice.setText(String.valueOf(currPos.get_price_position().get_price_total()));
        } else {
            headPositionViewHolder.tvPrice.setText("");
        }

        headPositionViewHolder.tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));

        // Handlers are replaced on every bind and each captures currPos, so a tap on a recycled
        // row reports the entry now shown in it, not one bound earlier.
        headPositionViewHolder.trContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositionClick(currPos);
                }
            }
        });

        headPositionViewHolder.tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAmountListener != null) {
                    mAmountListener.onAmountClick(currPos);
                }
            }
        });

        headPositionViewHolder.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.onPositionDeleteClick(currPos);
                }
            }
        });

        // Animates only indices above lastPosition; see setAnimation.
        setAnimation(headPositionViewHolder.trContainer, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing in
        // onBindViewHolder.
        return this._originalList != null ? this._originalList.size() : 0;
    }


    /**
     * Finds the seven views once per created row, so each bind only sets text and listeners.
     */
    public class HeadPositionViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvAmount;
        protected TextView tvUnitName;
        protected TextView tvProductName;
        protected TextView tvPrice;
        protected TextView tvCurrency;
        protected ImageButton ibDelete;
        protected TableRow trContainer;

        public HeadPositionViewHolder(View view) {
            super(view);

            this.tvAmount = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_amount);
            this.tvUnitName = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_product_unit_name);
            this.tvProductName = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_product_name);
            this.tvPrice = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_price);
            this.tvCurrency = (TextView) view.findViewById(R.id.vh_sale_document_position_tv_currency);
            this.ibDelete = (ImageButton) view.findViewById(R.id.vh_sale_document_position_ib_delete);
            this.trContainer = (TableRow) view.findViewById(R.id.vh_payment_method_tr_container);
        }
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Example: binding indices 0, 1 and 2 animates each and leaves lastPosition at 2;
        // scrolling back to 1 does not animate, while 3 does. lastPosition is only ever raised, so
        // after the list changes, rows animate again only at indices above its old peak.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(_activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
