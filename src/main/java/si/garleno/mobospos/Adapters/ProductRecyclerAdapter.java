/*
 * Shows a searchable list of products in a RecyclerView. The constructor keeps the caller's list
 * as the source and builds a separate working copy. filterData rebuilds that copy from the source
 * by a case-insensitive substring match and tells the view to redraw. getItemCount and
 * onBindViewHolder read only the copy, so a position always refers to the filtered results. Each
 * row is inflated in onCreateViewHolder, its text views are looked up once by ProductViewHolder,
 * and onBindViewHolder fills them with a product's code, name, money fields, unit, category and
 * description.
 */
package si.garleno.mobospos.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ProductViewHolder> {

    /**
     * Used only as the Context passed to CommonFunctions.getDefaultCurrency when a row is bound.
     */
    private Activity _activity;
    /**
     * Held by reference, not copied: it is the source every filter pass reads from, and when it is
     * null filterData does nothing.
     */
    private List<Product> _originalList;
    /**
     * Never null after construction; it is cleared and refilled in place, so filtering never
     * changes the caller's list.
     */
    private List<Product> _filteredList;

    public ProductRecyclerAdapter(Activity activity, List<Product> productList) {
        this._activity = activity;
        this._originalList = productList;
        // The copy lets filterData clear the working list while leaving the source intact; a null
        // input gives an empty list and a row count of zero.
        if (productList != null)
            this._filteredList = new ArrayList<>(productList);
        else this._filteredList = new ArrayList<>();
    }

    public void setListeners() {
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; passing
        // the parent still lets the row's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_product, parent, false);
        return new ProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        // The position indexes the filtered list, the same list getItemCount measures.
        Product currProd = this._filteredList.get(position);
        if (currProd != null) {
            holder.tvCode.setText(currProd.get_product_code());
            holder.tvName.setText(currProd.get_product_name());
            // A missing price, discount or tax shows as zero; toPlainString avoids exponent
            // notation, so a value of 1E+3 shows as 1000.
            holder.tvPrice.setText(currProd.get_product_price() != null ? currProd.get_product_price().toPlainString() : BigDecimal.ZERO.toPlainString());
            holder.tvPriceCurrency.setText(CommonFunctions.getDefaultCurrency(this._activity));
            holder.tvDiscount.setText(currProd.get_product_discount() != null ? currProd.get_product_discount().toPlainString() : BigDecimal.ZERO.toPlainString());
            holder.tvTax.setText(currProd.get_product_tax() != null ? currProd.get_product_tax().toPlainString() : BigDecimal.ZERO.toPlainString());
            // A missing unit or unit name clears the field, so a recycled row does not keep the
            // unit text of the product it showed before.
            if (currProd.get_product_unit() != null && currProd.get_product_unit().get_product_unit_name() != null) {
                holder.tvProductUnitName.setText(currProd.get_product_unit().get_product_unit_name());
            } else {
                holder.tvProductUnitName.setText("");
            }
            if (currProd.get_product_category() != null && currProd.get_product_category().get_product_category_name() != null) {
                holder.tvProductCategoryName.setText(currProd.get_product_category().get_product_category_name());
            } else {
                // Unlike the unit, a missing category shows a placeholder text from resources
                // instead of a blank.
                holder.tvProductCategoryName.setText(R.string.no_product_category_name);
            }
            holder.tvDescription.setText(currProd.get_product_description());
        }
    }

    @Override
    public int getItemCount() {
        return _filteredList != null ? _filteredList.size() : 0;
    }

    public void filterData(String query) {
        if (query != null && this._originalList != null) {
            // Lowercasing both the query and each field makes the match case-insensitive; for
            // example the query "Cof" becomes "cof" and matches a name "Coffee" or a code
            // "COF-01".
            query = query.toLowerCase();
            this._filteredList.clear();
            // An empty query restores every source product, including any null entries, which the
            // non-empty branch skips.
            if (query.isEmpty()) {
                this._filteredList.addAll(this._originalList);
            } else {
                String productName, productCode, productDescription;
                for (Product currProd : this._originalList) {
                    if (currProd != null) {
                        productName = currProd.get_product_name() != null ? currProd.get_product_name().toLowerCase() : "";
                        productCode = currProd.get_product_code() != null ? currProd.get_product_code().toLowerCase() : "";
                        productDescription = currProd.get_product_description() != null ? currProd.get_product_description().toLowerCase() : "";
                        // A product is kept if any one of name, code or description contains the
                        // query; missing fields count as empty strings, so they never match a
                        // non-empty query.
                        if (productName.contains(query) || productCode.contains(query) || productDescription.contains(query))
                            this._filteredList.add(currProd);
                    }
                }
            }
            // The whole list is refreshed because any number of rows may have been added or
            // removed; when the query or source is null this is skipped and the current results
            // stay on screen.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's text views so binding does not search the view tree each time a row is
     * reused.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvCode;
        protected TextView tvName;
        protected TextView tvPrice;
        protected TextView tvPriceCurrency;
        protected TextView tvDiscount;
        protected TextView tvTax;
        protected TextView tvProductUnitName;
        protected TextView tvProductCategoryName;
        protected TextView tvDescription;

        public ProductViewHolder(View view) {
            super(view);
            this.tvCode = (TextView) view.findViewById(R.id.vh_product_tv_code);
            this.tvName = (TextView) view.findViewById(R.id.vh_product_tv_name);
            this.tvPrice = (TextView) view.findViewById(R.id.vh_product_tv_price);
            this.tvPriceCurrency = (TextView) view.findViewById(R.id.vh_product_tv_price_currency);
            this.tvDiscount = (TextView) view.findViewById(R.id.vh_product_tv_discount);
            this.tvTax = (TextView) view.findViewById(R.id.vh_product_tv_tax);
            this.tvProductUnitName = (TextView) view.findViewById(R.id.vh_product_tv_product_unit_name);
            this.tvProductCategoryName = (TextView) view.findViewById(R.id.vh_product_tv_product_category_name);
            this.tvDescription = (TextView) view.findViewById(R.id.vh_product_tv_description);
        }

    }

}
