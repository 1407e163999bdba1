/*
 * Lists Head records in rows inflated from vh_view_documents_list, showing the head number,
 * last-print time, total price and currency. A tapped record is handed to the listener given in
 * the constructor. The number turns gray when DbComm's isCreateStornoAllowed returns false for
 * that record, and otherwise gets back the colour the layout gave it. Rows slide in from the left
 * only when an index higher than all earlier ones is bound for the first time.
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class HeadRecyclerAdapter extends RecyclerView.Adapter<HeadRecyclerAdapter.HeadViewHolder> {


    public interface OnPositionClickListener {
        void onHeadClick(Head head);
    }

    private OnPositionClickListener mListener;

    private List<Head> _originalList;
    private Activity _activity;
    /**
     * Created from the activity in the constructor and queried once per bind to pick the number
     * colour.
     */
    private DbComm _db;

    private int lastPosition = -1;


    /**
     * The listener may be null; the row's click handler checks it at tap time.
     */
    public HeadRecyclerAdapter(Activity activity, List<Head> headList, OnPositionClickListener onPositionClickListener) {

        this._activity = activity;
        this._db = new DbComm(_activity);
        this._originalList = headList;
        this.mListener = onPositionClickListener;
    }


    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_view_documents_list, viewGroup, false);
        return new HeadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HeadViewHolder headViewHolder, final int position) {

        // The index comes from RecyclerView and is below getItemCount, so the list is non-null
        // here.
        final Head currHead = _originalList.get(position);

        headViewHolder.tvHeadNumber.setText(String.valueOf(currHead.get_head_number()));

        // A head for which isCreateStornoAllowed returns false has its number drawn in
        // primary_gray, any other in the layout's own colour.
        if(_db != null && !_db.isCreateStornoAllowed(currHead)) {
            headViewHolder.tvHeadNumber.setTextColor(_activity.getResources().getColor(R.color.primary_gray));
        } else {
            // Restoring the saved colours matters because holders are reused: without this branch,
            // a row that once showed a gray number would stay gray for any record bound to it
            // later.
            headViewHolder.tvHeadNumber.setTextColor(headViewHolder.defaultTextColors);
        }

        // String.valueOf gives the total in Java's default text for its type, with no locale
        // formatting.
        headViewHolder.tvPrice.setText(String.valueOf(currHead.get_head_price_total()));
        headViewHolder.tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));

        // The time text is the last-print time, and is cleared when that timestamp is null.
        if (currHead.get_head_last_print_dt() != null) {

            // HH is the 24-hour clock, so a print at five past two in the afternoon shows as
            // 14:05:09, with no date. Locale.US keeps the digits ASCII whatever the device locale
            // is. A new formatter is built on each bind.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            headViewHolder.tvDateTime.setText(timeFormat.format(currHead.get_head_last_print_dt()));
        } else {
            headViewHolder.tvDateTime.setText("");
        }

        // Replaced on every bind and capturing currHead, so a tap on a recycled row reports the
        // record now shown in it.
        headViewHolder.trContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHeadClick(currHead);
                }
            }
        });

        setAnimation(headViewHolder.trContainer, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return this._originalList != null ? this._originalList.size() : 0;
    }


    public class HeadViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvHeadNumber;
        /**
         * Read right after lookup, before any bind can recolour the number, so it keeps the
         * layout's own colours for restoring.
         */
        protected ColorStateList defaultTextColors;
        protected TextView tvDateTime;
        protected TextView tvPrice;
        protected TextView tvCurrency;
        protected TableRow trContainer;

        public HeadViewHolder(View view) {
            super(view);

            this.tvHeadNumber = (TextView) view.findViewById(R.id.vh_view_documents_list_tv_head_number);
            this.defaultTextColors = this.tvHeadNumber.getTextColors();
            this.tvDateTime = (TextView) view.findViewById(R.id.vh_view_documents_list_tv_head_date_time);
            this.tvPrice = (TextView) view.findViewById(R.id.vh_view_documents_list_tv_price);
            this.tvCurrency = (TextView) view.findViewById(R.id.vh_view_documents_list_tv_currency);
            this.trContainer = (TableRow) view.findViewById(R.id.lv_sale_document_position_tr_container);
        }
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Example: with lastPosition at 3, binding index 4 animates and sets it to 4, while
        // binding 2 again does nothing.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(_activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
