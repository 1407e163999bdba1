/*
 * Builds the read-only product catalogue screen. onCreateView inflates the search box and the list
 * and wires both query callbacks to refreshFilter. onActivityCreated then opens DbComm, flattens
 * the grouped products into one ProductRecyclerAdapter and applies whatever query is already
 * typed. The host activity must implement OnFragmentInteractionListener or attaching throws.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.mobospos.Adapters.ProductRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Product;

/**
 * Read-only product catalogue: every product in one list, narrowed by the search text (name, code
 * or description).
 */
public class ProductActivityMainFragment extends Fragment {

    SearchView svSearch;
    RecyclerView rvProducts;

    /**
     * Created in onActivityCreated, so refreshProductList can only run after that callback.
     */
    DbComm db;
    /**
     * Replaced by each refreshProductList call, and refreshFilter always filters the adapter that
     * is current at the time.
     */
    ProductRecyclerAdapter productAdapter;

    private OnFragmentInteractionListener mListener;

    public ProductActivityMainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_activity_main, container, false);
        svSearch = (SearchView) v.findViewById(R.id.fragment_product_activity_main_sv_search);
        rvProducts = (RecyclerView) v.findViewById(R.id.fragment_product_activity_main_rv_products);

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                refreshFilter();
                svSearch.clearFocus(); // hide keyboard
                // Returning false leaves SearchView's own default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                refreshFilter();
                return false;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = new DbComm(getActivity());

        rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list must be built before the filter is applied, because refreshFilter calls
        // filterData on productAdapter. A rebuilt adapter starts unfiltered, so the query is
        // applied again right after.
        refreshProductList();
        refreshFilter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails unless the activity implements the listener, and it is rethrown with
            // a message naming the activity.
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

    public void refreshProductList() {
        // The products come grouped by category; the catalogue shows them in one list.
        List<Product> productList = new ArrayList<>();
        // Products are appended group by group in the order the map's values iterate, so that
        // order decides the list order.
        for (List<Product> products : db.getGroupedProducts().values()) {
            productList.addAll(products);
        }
        productAdapter = new ProductRecyclerAdapter(getActivity(), productList);
        rvProducts.setAdapter(productAdapter);
    }

    public void refreshFilter() {
        // An empty query is still passed on as "" to filterData. Only a missing view or a null
        // query skips filtering.
        if (svSearch != null && svSearch.getQuery() != null) {
            productAdapter.filterData(svSearch.getQuery().toString());
        }
    }

    /**
     * Implemented by the host activity; the catalogue sends it nothing yet.
     */
    public interface OnFragmentInteractionListener {
    }
}
