package si.garleno.mobospos;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.SearchView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashMap;
import java.util.List;

import si.garleno.mobospos.Adapters.GroupedProductsAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Product_category;

/**
 * Lists products grouped by category in an expandable list, with a search filter and tabs for all
 * or recently sold products. Product clicks are forwarded to the host activity.
 */
public class SaleActivityProductsFragment extends Fragment {

    DbComm db;

    /**
     * Replaced on every tab change. The adapter is rebuilt from it each time.
     */
    HashMap<Product_category, List<Product>> groupedProductsMap;
    GroupedProductsAdapter gpAdapter;

    @InjectView(R.id.fragment_sale_products_elv_products) ExpandableListView elvProducts;
    @InjectView(R.id.fragment_sale_products_sv_search_product) SearchView svSearch;
    @InjectView(R.id.fragment_sale_products_rb_product_tabs) RadioGroup rgProducts;

    private OnFragmentInteractionListener mListener;

    public SaleActivityProductsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the framework to try to keep this fragment around
        // during a configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sale_products, container, false);
        ButterKnife.inject(this, v);

        elvProducts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returns false, so the list does not treat the click as consumed.
                Product tempProd = (Product) gpAdapter.getChild(groupPosition, childPosition);
                if (tempProd != null) {
                    // We send the clicked product to our listener
                    mListener.onProductClick(tempProd);
                }
                return false;
            }
        });

        // Listener for changes in search field
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Needs gpAdapter, which is first created in onActivityCreated. Groups are expanded
            // after filtering so matches are visible.
            @Override
            public boolean onQueryTextSubmit(String query) {
                refreshFilter();
                expandAllGroups();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                refreshFilter();
                expandAllGroups();
                return false;
            }
        });

        // Listener for selection of products view
        rgProducts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every tab change reloads from the database and stores the choice.
                refreshProductsList(checkedId);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup database for reading and writing.
        db = new DbComm(getActivity());

        // Get the beforehand selected Product radio button tab
        // If no preference, then we get All button (R.id.fragment_sale_products_rb_product_tabs_all)
        int checkedId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("fragment_sale_products_rb_product_tabs", R.id.fragment_sale_products_rb_product_tabs_all);
        refreshProductsList(checkedId);

        // Select the correct products view button
        if (rgProducts.findViewById(checkedId) != null) {
            // check() fires onCheckedChanged, so when the id differs from the current selection
            // the list is loaded a second time.
            rgProducts.check(checkedId);
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // UI FUNCTIONS
    private void fillGroupedProducts() {
        // Does nothing before the views are injected or before any data is loaded.
        if (elvProducts != null && groupedProductsMap != null) {
            gpAdapter = new GroupedProductsAdapter(getActivity(), groupedProductsMap);
            elvProducts.setAdapter(gpAdapter);
        }
    }

    // METHODS APPLIED AFTER A USER ACTION
    private void refreshFilter() {
        gpAdapter.filterData(
                svSearch.getQuery().toString());
    }

    private void expandAllGroups() {
        if (gpAdapter != null && elvProducts != null) {
            for (int i = 0; i<gpAdapter.getGroupCount(); i++) {
                elvProducts.expandGroup(i);
            }
        }
    }

    /**
     * Any id other than the recent tab, including -1 when no button is checked, shows all
     * products.
     */
    private void refreshProductsList(int checkedId) {
        switch (checkedId) {
            // Recent sold
            case R.id.fragment_sale_products_rb_product_tabs_recent:
                groupedProductsMap = db.getGroupedProductsRecent();
                break;
            // All products
            case R.id.fragment_sale_products_rb_product_tabs_all:
                groupedProductsMap = db.getGroupedProducts();
                break;
            // Anything else displays all products
            default:
                groupedProductsMap = db.getGroupedProducts();
                break;
        }

        // Save the selected view in preferences in order to remember the state
        saveSelectedProductsViewToPreferences(checkedId);

        // and now refresh the listView as the data has changed, keeping a typed search
        fillGroupedProducts();
        if (svSearch.getQuery().length() > 0)
            refreshFilter();
        // All items are expanded by default
        expandAllGroups();
    }

    private void saveSelectedProductsViewToPreferences(int checkedId) {
        // Save the selected tab for the products view to shared preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();
        // Save the R id
        editor.putInt("fragment_sale_products_rb_product_tabs", checkedId);
        // apply() writes in the background, and the value can be read back at once.
        editor.apply();
    }

    // ****************************************************************
    // CONTAINER ACTIVITY MUST IMPLEMENT THIS INTERFACE SO THAT WE CAN
    // GET CLICK EVENTS FROM THIS FRAGMENT
    public interface OnFragmentInteractionListener {
        void onProductClick(Product product);
    }

}
