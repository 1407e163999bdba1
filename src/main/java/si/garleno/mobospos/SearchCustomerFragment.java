/*
 * Lets the user pick a customer from the local database, clear the current one, or look one up
 * online by VAT number when the search text matches no local customer. newInstance puts the
 * current customer in the arguments and onCreate reads it back. onCreateView binds views and
 * listeners, and onActivityCreated opens DbComm, builds the list adapter, shows the current
 * customer and applies the search filter. Submitting a query with no local match starts
 * AsyncSearchCustomer, whose result goes to onSearchCustomerFound; from there the user can save
 * and select the found customer or ask to add a new one. Selections and add requests reach the
 * host activity through OnFragmentInteractionListener.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import si.garleno.mobospos.Adapters.CustomerRecyclerAdapter;
import si.garleno.mobospos.Database.CheckVatService;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class SearchCustomerFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the current customer and onCreate reads it back.
     */
    private static final String ARG_CUSTOMER = "CUSTOMER";

    /**
     * Customer shown in the current-customer bar; null means none. It is set from the arguments or
     * by onCustomerSelected.
     */
    Customer currentCustomer;

    /**
     * Created in onActivityCreated, so refreshCustomerList and insertCustomer only work after that
     * callback has run.
     */
    DbComm db;

    /**
     * These views are filled by ButterKnife.inject in onCreateView and stay null before it.
     */
    @InjectView(R.id.search_customer_ll_current_customer_container) LinearLayout llCurrentCustomerContainer;
    @InjectView(R.id.search_customer_tv_current_customer) TextView tvCurrentCustomer;
    @InjectView(R.id.search_customer_ib_remove_customer) ImageButton ibRemoveCustomer;
    @InjectView(R.id.search_customer_sv_search) SearchView svSearch;
    @InjectView(R.id.search_customer_pb_status) ProgressBar pbStatus;
    @InjectView(R.id.search_customer_rv_customer) RecyclerView rvCustomer;

    /**
     * Replaced by a new adapter on every refreshCustomerList. refreshFilter dereferences it, so
     * the list must be loaded before any filter is applied.
     */
    CustomerRecyclerAdapter customerAdapter;

    List<Customer> customerList;

    /**
     * Host activity, set in onAttach and cleared in onDetach; every forward to it is skipped while
     * it is null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The customer travels as a Parcelable in the arguments, so it is restored when the framework
     * recreates the fragment. Passing null results in no current customer being shown.
     */
    public static SearchCustomerFragment newInstance(Customer currentCustomer) {
        SearchCustomerFragment fragment = new SearchCustomerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CUSTOMER, currentCustomer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the framework uses to recreate the fragment; state comes only
     * from the arguments set in newInstance.
     */
    public SearchCustomerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null if the fragment was built with the constructor instead of
        // newInstance, and then no current customer is set.
        Bundle extras = getArguments();
        if (extras != null) {
            currentCustomer = extras.getParcelable(ARG_CUSTOMER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_search_customer, container, false);
        // Must come before the listeners below, which use the injected views.
        ButterKnife.inject(this, v);

        ibRemoveCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing sends null as the selection, so the host is told that no customer is
                // chosen.
                onCustomerSelected(null);
            }
        });

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering first makes getItemCount below reflect the submitted text.
                refreshFilter();
                svSearch.clearFocus(); // hide keyboard
                // The text is treated as a VAT number only when no local customer matches it; a
                // query matching a stored name never triggers an online search.
                if (customerAdapter.getItemCount() == 0) {
                    //search online
                    if (CommonFunctions.isVatValid(getActivity(), svSearch.getQuery().toString())) {
                        // The country code comes from CommonFunctions.getVatMemberState, and the
                        // typed query is the number.
                        onSearchCustomerOnline(CommonFunctions.getVatMemberState(getActivity()), svSearch.getQuery().toString());
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.search_customer_vat_not_valid_message)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
                // Returning false leaves the SearchView free to do its own default submit
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change of the text re-filters the local list right away.
                refreshFilter();
                return false;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because DbComm needs the activity as its context.
        db = new DbComm(getActivity());

        // The layout manager is set before refreshCustomerList attaches an adapter, so the list
        // can lay out its rows.
        prepareRecycledView();
        refreshCustomerList();
        // The bar is only made visible when a customer came in the arguments; otherwise the
        // layout's own visibility stays.
        if (currentCustomer != null) {
            llCurrentCustomerContainer.setVisibility(View.VISIBLE);
            tvCurrentCustomer.setText(currentCustomer.get_customer_name() != null ? currentCustomer.get_customer_name() : "");
        }

        // Reapplies any text the SearchView already holds to the newly created adapter.
        refreshFilter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // activity, instead of failing later on first use.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late callback, such as a finished lookup, does not reach an activity the
        // fragment has left.
        mListener = null;
    }

    /**
     * Stores the selection and, for a non-null customer, shows its name, or an empty text when the
     * name is null. It then forwards the selection, including null, to the host if one is
     * attached.
     */
    public void onCustomerSelected(Customer customer) {
        this.currentCustomer = customer;
        if (currentCustomer != null) {
            llCurrentCustomerContainer.setVisibility(View.VISIBLE);
            tvCurrentCustomer.setText(currentCustomer.get_customer_name() != null ? currentCustomer.get_customer_name() : "");
        }
        if (mListener != null) {
            mListener.onCustomerSelected(customer);
        }
    }

    /**
     * Forwards the tax number to the host, which handles creating the new customer.
     */
    public void onCallAddNewCustomer(String taxNumber) {
        if (mListener != null) {
            mListener.onCallAddNewCustomer(taxNumber);
        }
    }

    public void prepareRecycledView() {
        rvCustomer.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Reloads all customers from the database and installs a new adapter whose row clicks go to
     * onCustomerSelected. The new adapter starts unfiltered until refreshFilter is called.
     */
    public void refreshCustomerList() {
        customerList = db.getCustomers(); // get list of customers from db
        customerAdapter = new CustomerRecyclerAdapter(customerList, new CustomerRecyclerAdapter.OnCustomerClickListener() {
            @Override
            public void onCustomerClick(Customer customer) {
                onCustomerSelected(customer);
            }
        });
        rvCustomer.setAdapter(customerAdapter);
    }

    /**
     * svSearch is null before the view is bound. The current query text is handed to the adapter's
     * setFilter.
     */
    public void refreshFilter() {
        if (svSearch != null && svSearch.getQuery() != null) {
            customerAdapter.setFilter(svSearch.getQuery().toString());
        }
    }

    /**
     * A null customer means the online lookup returned nothing; the dialog then offers to add a
     * customer using the searched number. Otherwise the dialog shows the found name and address
     * and, on Yes, stores the customer locally.
     */
    public void onSearchCustomerFound(final Customer customer) {
        if (customer == null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.search_customer_not_found_title)
                    .setMessage(String.format(getString(R.string.search_customer_not_found_message), getString(R.string.add)))
                    .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The query is read when the button is clicked, and that text becomes
                            // the tax number for the new customer.
                            if (svSearch.getQuery() != null) {
                                onCallAddNewCustomer(svSearch.getQuery().toString());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.search_customer_found_title)
                    .setMessage(String.format(
                            getString(R.string.search_customer_found_message),
                            customer.get_customer_name(),
                            customer.get_customer_address()))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The customer is selected only if the database insert reports
                            // success.
                            if (insertCustomer(customer)) {
                                onCustomerSelected(customer);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Returns false for null without touching the database; otherwise it returns whatever
     * db.insertCustomer reports.
     */
    public boolean insertCustomer(Customer customer) {
        if (customer != null) {
            return db.insertCustomer(customer);
        }
        return false;
    }

    /**
     * The progress bar doubles as a busy flag: while it is shown, another submit starts no second
     * lookup.
     */
    public void onSearchCustomerOnline(String countryCode, String vatNumber) {
        // enable async search
        if (!pbStatus.isShown()) {
            pbStatus.setVisibility(View.VISIBLE);
            AsyncSearchCustomer async = new AsyncSearchCustomer(getActivity());
            async.execute(countryCode, vatNumber);
        }
    }

    //Async
    public class AsyncSearchCustomer extends AsyncTask<String, Integer, Customer> {

        Activity _activity;

        public AsyncSearchCustomer(Activity activity) {
            this._activity = activity;
        }

        @Override
        protected Customer doInBackground(String... params) {
            Customer customer = null;
            if (params != null && params.length == 2) {
                CheckVatService vatService = new CheckVatService();
                customer = vatService.getCustomer(params[0], params[1]);
            }
            return customer;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            super.onPostExecute(customer);
            // The result is only shown while the fragment is attached, because building the
            // dialogs needs getActivity and getString.
            if (SearchCustomerFragment.this.isAdded()) {
                onSearchCustomerFound(customer);
            }
            // Hidden whatever the outcome, which allows the next online search to start.
            pbStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Contract the host activity must implement. onCustomerSelected can receive null when the
     * current customer is removed.
     */
    public interface OnFragmentInteractionListener {
        void onCustomerSelected(Customer customer);
        void onCallAddNewCustomer(String vat_number);
    }

}
