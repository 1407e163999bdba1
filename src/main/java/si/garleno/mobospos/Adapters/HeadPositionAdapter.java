/*
 * Supplies ListView rows for a list of Head_position entries, each row showing the amount, product
 * unit and name, total price and currency. getView inflates vh_sale_document_position for a new
 * row, looks up its views and caches them in a HeadPositionViewHolder stored as the row's tag. A
 * recycled row gets its views back from that tag instead of searching the layout again. Every call
 * then rewrites all fields from the entry at that index, so no text from a previously shown item
 * survives reuse.
 */
package si.garleno.mobospos.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class HeadPositionAdapter extends ArrayAdapter<Head_position> {

    private LayoutInflater _inflater;
    /**
     * Used on each call to look up the currency label; the inflater is built once from the same
     * activity in the constructor.
     */
    private Activity _activity;

    public HeadPositionAdapter(Activity activity, List<Head_position> positionList) {
        // The layout given to the superclass is the one getView inflates itself, because the
        // overridden getView never calls the base implementation.
        super(activity, R.layout.vh_sale_document_position, positionList);
        this._inflater = LayoutInflater.from(activity);
        this._activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem reads from the list passed to the constructor, at an index the list view
        // supplies within getCount.
        Head_position currPos = getItem(position);
        final TextView tvAmount;
        final TextView tvUnitName;
        final TextView tvProductName;
        final TextView tvPrice;
        final TextView tvCurrency;
        final TableRow trContainer;

        if (convertView == null) {

            // attachToRoot is false, so the parent only supplies layout parameters, and the list
            // view adds the returned row itself.
            convertView = _inflater.inflate(R.layout.vh_sale_document_position, parent, false);

            tvAmount = (TextView) convertView.findViewById(R.id.vh_sale_document_position_tv_amount);
            tvUnitName = (TextView) convertView.findViewById(R.id.vh_sale_document_position_tv_product_unit_name);
            tvProductName = (TextView) convertView.findViewById(R.id.vh_sale_document_position_tv_product_name);
            tvPrice = (TextView) convertView.findViewById(R.id.vh_sale_document_position_tv_price);
            tvCurrency = (TextView) convertView.findViewById(R.id.vh_sale_document_position_tv_currency);
            trContainer = (TableRow) convertView.findViewById(R.id.vh_payment_method_tr_container);

            HeadPositionViewHolder viewHolder = new HeadPositionViewHolder();
            viewHolder.setTvAmount(tvAmount);
            viewHolder.setTvUnitName(tvUnitName);
            viewHolder.setTvProductName(tvProductName);
            viewHolder.setTvPrice(tvPrice);
            viewHolder.setTvCurrency(tvCurrency);
            viewHolder.setTrContainer(trContainer);

            // The else branch reads the holder back from this tag and casts it, so any convertView
            // handed back must be a row built by this method.
            convertView.setTag(viewHolder);

        } else {

            HeadPositionViewHolder viewHolder = (HeadPositionViewHolder) convertView.getTag();

            tvAmount = viewHolder.getTvAmount();
            tvUnitName = viewHolder.getTvUnitName();
            tvProductName = viewHolder.getTvProductName();
            tvPrice = viewHolder.getTvPrice();
            tvCurrency = viewHolder.getTvCurrency();
            trContainer = viewHolder.getTrContainer();
        }

        // String.valueOf gives the amount in Java's default text for its type, with no locale
        // formatting.
        tvAmount.setText(String.valueOf(currPos.get_head_position_amount()));

        // Cleared first, so a reused row of a position without a product or unit shows neither.
        tvUnitName.setText("");
        tvProductName.setText("");
        if (currPos.get_product() != null) {

            if (currPos.get_product().get_product_unit() != null) {
                tvUnitName.setText(currPos.get_product().get_product_unit().get_product_unit_name());
            }

            tvProductName.setText(currPos.get_product().get_product_name());
        }

        // Either a missing price position or a null total blanks the price, so a recycled row
        // never keeps an earlier item's price.
        if (currPos.get_price_position() != null && currPos.get_price_position().get_price_total() != null) {
            tvPrice.setText(String.valueOf(currPos.get_price_position().get_price_total()));
        } else {
            tvPrice.setText("");
        }

        // The currency is looked up through CommonFunctions with the activity, not taken from the
        // position.
        tvCurrency.setText(CommonFunctions.getDefaultCurrency(_activity));
        // Stores the entry now shown on the row container, so code that reads that tag gets the
        // item bound last rather than the one the row was first built for.
        trContainer.setTag(currPos);

        return convertView;
    }

    /**
     * Holds the six views looked up once per inflated row; getView fills it on creation and reads
     * it back on reuse.
     */
    private class HeadPositionViewHolder {
        private TextView tvAmount;
        private TextView tvUnitName;
        private TextView tvProductName;
        private TextView tvPrice;
        private TextView tvCurrency;
        private TableRow trContainer;


        public HeadPositionViewHolder() {

        }

        public TextView getTvAmount() {
            return tvAmount;
        }

        public void setTvAmount(TextView tvAmount) {
            this.tvAmount = tvAmount;
        }

        public TextView getTvUnitName() {
            return tvUnitName;
        }

        public void setTvUnitName(TextView tvUnitName) {
            this.tvUnitName = tvUnitName;
        }

        public TextView getTvProductName() {
            return tvProductName;
        }

        public void setTvProductName(TextView tvProductName) {
            this.tvProductName = tvProductName;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public void setTvPrice(TextView tvPrice) {
            this.tvPrice = tvPrice;
        }

        public TextView getTvCurrency() {
            return tvCurrency;
        }

        public void setTvCurrency(TextView tvCurrency) {
            this.tvCurrency = tvCurrency;
        }

        public TableRow getTrContainer() {
            return trContainer;
        }

        public void setTrContainer(TableRow trContainer) {
            this.trContainer = trContainer;
        }
    }
}
