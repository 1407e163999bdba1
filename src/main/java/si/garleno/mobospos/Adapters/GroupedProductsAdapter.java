/*
 * Supplies an ExpandableListView with product categories as groups and their products as children.
 * Each child shows the product's name, its calculated price, the default currency and a sale badge
 * when its discount is above zero. The constructor copies the given map into two pairs.
 * _collection and _categoryList hold the full data, while _filteredCollection and
 * _filteredCategoryList are what every list callback reads. filterData rebuilds the filtered pair
 * from the full pair. Categories are first ordered by Arrays.sort, so Product_category must be
 * Comparable, or sorting throws ClassCastException.
 */
package si.garleno.mobospos.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Product_category;
import si.garleno.mobospos.PriceCalculation.ProductPriceCalculation;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class GroupedProductsAdapter extends BaseExpandableListAdapter {
    // Products keyed by the category they belong to
    private HashMap<Product_category, List<Product>> _collection = new HashMap<>();
    /**
     * Categories sorted as first shown. An empty filter query restores this order.
     */
    private List<Product_category> _categoryList = new ArrayList<>();

    /**
     * Working copy read by the group and child callbacks. Every category in _filteredCategoryList
     * has an entry here, because the constructor and filterData always add both together.
     */
    private HashMap<Product_category, List<Product>> _filteredCollection = new HashMap<>();
    private List<Product_category> _filteredCategoryList = new ArrayList<>();

    private Context _context;

    public GroupedProductsAdapter(Context context, HashMap<Product_category, List<Product>> collection) {
        this._context = context;

        // A null map leaves all four structures empty, so the list shows no groups.
        if (collection != null) {
            // Only the map is copied. The product lists inside it are shared between _collection
            // and _filteredCollection.
            _collection = new HashMap<>(collection);
            _categoryList.addAll(sortProductCategoryList(collection.keySet()));

            _filteredCollection = new HashMap<>(collection);
            _filteredCategoryList.addAll(sortProductCategoryList(collection.keySet()));
        }
    }

    /**
     * Copies the set into an array, sorts it by the categories' natural ordering and casts each
     * element back. The sort gives a fixed order, because iterating a HashMap key set does not.
     */
    private List<Product_category> sortProductCategoryList(Set<Product_category> productCategoryList) {
        Object[] tempList = productCategoryList.toArray();
        List<Product_category> sortedList = new ArrayList<>();

        //Sort categories
        Arrays.sort(tempList);
        for (Object temp : tempList) {
            sortedList.add((Product_category)temp);
        }

        return sortedList;
    }

    @Override
    public int getGroupCount() {
        return (_filteredCategoryList == null) ? 0 : _filteredCategoryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the group's category in the filtered map and counts its products. Only products
        // that matched the current filter are counted.
        return (_filteredCollection == null || _filteredCategoryList == null) ? 0 : _filteredCollection
                .get(_filteredCategoryList.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _filteredCategoryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _filteredCollection.get(_filteredCategoryList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false. Together these tell the list
        // that ids may point to different items after a filter change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Product_category tempCat = (Product_category) getGroup(groupPosition);

        // Inflates only when no recycled view is offered. The child views are still looked up by
        // id on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.elv_grouped_products_list_category, parent, false);
        }

        TextView tvCategoryName = (TextView) convertView.findViewById(R.id.elv_grouped_products_list_category_tv_category_name);
        tvCategoryName.setText(tempCat.get_product_category_name());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Product tempProd = (Product) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.elv_grouped_products_list_product, parent, false);
        }

        ImageView ivIsOnSale = (ImageView) convertView.findViewById(R.id.elv_grouped_products_list_product_iv_is_on_sale);
        TextView tvProductName = (TextView) convertView.findViewById(R.id.elv_grouped_products_list_product_tv_product_name);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.elv_grouped_products_list_product_tv_product_price);
        TextView tvCurrency = (TextView) convertView.findViewById(R.id.elv_grouped_products_list_product_tv_product_currency);


        //Set if product is on sale or no
        if (tempProd.get_product_discount() != null && tempProd.get_product_discount().compareTo(BigDecimal.ZERO) > 0) {
            ivIsOnSale.setVisibility(View.VISIBLE);
        } else {
            ivIsOnSale.setVisibility(View.INVISIBLE);
        }

        tvProductName.setText(tempProd.get_product_name());
        // The shown price comes from ProductPriceCalculation.getCalculatedProduct, not from a
        // stored field. It is rendered with String.valueOf.
        tvPrice.setText(String.valueOf(ProductPriceCalculation.getCalculatedProduct(tempProd)));
        tvCurrency.setText(CommonFunctions.getDefaultCurrency(_context));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A null query returns early, leaving the current filter and making no notify call. An empty
     * query restores the full data in sorted order. Any other query keeps the products whose
     * lowercased name contains it and drops categories with no match. For example, "cola" against
     * a Drinks category with "Coca Cola" and "Water" yields one Drinks group with one child.
     * Matching groups follow the HashMap's iteration order, not the sorted order.
     */
    public void filterData(String query){
        if(query != null) {
            query = query.toLowerCase();

            _filteredCollection.clear();
            _filteredCategoryList.clear();

            if(query.isEmpty()){
                // The full data's product lists are shared here, not copied. The non-empty branch
                // never adds to them, because it clears the map first and then only appends to
                // lists it creates itself.
                _filteredCollection.putAll(_collection);
                _filteredCategoryList.addAll(_categoryList);
            }
            else{
                for(Map.Entry<Product_category, List<Product>> entry : _collection.entrySet()){
                    String nameLC;
                    Product_category currCat = entry.getKey();

                    for(Product tempProd : entry.getValue()){
                        // Null product names become "" and so never match a non-empty query.
                        nameLC = (tempProd.get_product_name() != null) ? tempProd.get_product_name().toLowerCase() : "";

                        if(nameLC.contains(query) ){
                            // A linear search of the category list. When it finds the category,
                            // that category's list was created earlier in this same pass, so the
                            // get cannot return null.
                            if(_filteredCategoryList.contains(currCat)){
                                _filteredCollection.get(currCat).add(tempProd);
                            }
                            else{
                                _filteredCategoryList.add(currCat);

                                List<Product> newList = new ArrayList<>();
                                newList.add(tempProd);
                                _filteredCollection.put(currCat, newList);
                            }
                        }
                    }
                }
            }

            this.notifyDataSetChanged();
        }
    }
}
