/*
 * Shows Head_position entries read-only in rows inflated from vh_simple_head_position, with
 * amount, product name, unit name, total price and currency, and no click handling. Each bind
 * rewrites every text field from the entry at that index, using empty text wherever the product,
 * unit, price position or total is null. Rows slide in from the left only the first time an index
 * higher than all earlier ones is bound.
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

import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class HeadPositionSimpleRecyclerAdapter extends RecyclerView.Adapter<HeadPositionSimpleRecyclerAdapter.SimpleHeadPositionViewHolder> {


    private List<Head_position> _originalList;
    private Activity _activity;

    /**
     * Highest index animated so far; -1 lets index 0 animate on its first bind.
     */
    private int lastPosition = -1;


    public HeadPositionSimpleRecyclerAdapter(Activity activity, List<Head_position> positionList) {

        this._activity = activity;
        this._originalList = positionList;
    }

    @Override
    public SimpleHeadPositionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_simple_head_position, viewGroup, false);
        return new SimpleHeadPositionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SimpleHeadPositionViewHolder headPositionViewHolder, final int position) {

        // The index comes from RecyclerView and is below getItemCount, so the list is non-null
        // here.
        final Head_position currPos = _originalList.get(position);

        headPositionViewHolder.tvAmount.setText(String.valueOf(currPos.get_head_position_amount()));

        // Product and unit are checked separately. An entry with no product blanks both fields,
        // and one with a product but no unit shows the name with an empty unit.
        headPositionViewHolder.tvProductName.setText(currPos.get_product() != null ? currPos.get_product().get_product_name() : "");
        headPositionViewHolder.tvUnitName.setText(currPos.get_product() != null && currPos.get_product().get_product_unit() != null? currPos.get_product().get_product_unit().get_product_unit_name() : "");

        // A missing price position or a null total both give empty text, so a recycled row never
        // keeps another entry's price.
        if (currPos.get_price_position() != null && currPos.get_price_position().get_price_total() != null) {
            headPositionViewHolder.tvPrice.setText(String.valueOf(currPos.get_price_position().get_price_total()));
        } else {
            headPositionViewHolder.tvPrice.setText("");
        }

        // The currency is looked up through CommonFunctions, not taken from the entry.
        headPositionViewHolder.tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));

        setAnimation(headPositionViewHolder.trContainer, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound against it.
        return this._originalList != null ? this._originalList.size() : 0;
    }


    public class SimpleHeadPositionViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvAmount;
        protected TextView tvUnitName;
        protected TextView tvProductName;
        protected TextView tvPrice;
        protected TextView tvCurrency;
        protected TableRow trContainer;

        /**
         * Looks up the six views once per created row; the container is kept only as the target of
         * the slide-in animation.
         */
        public SimpleHeadPositionViewHolder(View view) {
            super(view);

            this.tvAmount = (TextView) view.findViewById(R.id.vh_simple_head_position_tv_amount);
            this.tvUnitName = (TextView) view.findViewById(R.id.vh_simple_head_position_tv_product_unit_name);
            this.tvProductName = (TextView) view.findViewById(R.id.vh_simple_head_position_tv_product_name);
            this.tvPrice = (TextView) view.findViewById(R.id.vh_simple_head_position_tv_price);
            this.tvCurrency = (TextView) view.findViewById(R.id.vh_simple_head_position_tv_currency);
            this.trContainer = (TableRow) view.findViewById(R.id.vh_simple_head_position_tr_container);
        }
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Example: after indices 0 to 4 have been bound, lastPosition is 4, so rebinding 2 shows
        // no animation, while 5 slides in and raises lastPosition to 5.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(_activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
