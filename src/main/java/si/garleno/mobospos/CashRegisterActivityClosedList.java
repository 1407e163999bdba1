/*
 * Fragment that lists all cash registers from the database in a RecyclerView, each shown with its
 * end balance replaced by the register's summed documents. onCreate takes the worker from the
 * arguments or, failing that, from the host intent. onCreateView binds the RecyclerView and builds
 * the click listener, and onActivityCreated creates the DbComm, configures the list and does the
 * first load. onResume and the host activity reload the list later. Taps go to the host through
 * OnFragmentInteractionListener, which onAttach requires the host to implement.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.mobospos.Adapters.CashRegisterRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Worker;

public class CashRegisterActivityClosedList extends Fragment {
    /**
     * Has the same value as the intent extra key read in onCreate's fallback, so both sources use
     * the key "WORKER".
     */
    public static final String ARG_WORKER = "WORKER";
    Worker worker;

    @InjectView(R.id.cash_register_closed_list_rv_cash_register_list) RecyclerView rvCashRegisterList;

    DbComm db;
    /**
     * Replaced on every refresh; the click listener reads this field when a tap happens, so it
     * always passes the latest list.
     */
    List<Cash_register> cashRegisterList;
    CashRegisterRecyclerAdapter cashRegisterAdapter;

    private OnFragmentInteractionListener mListener;
    private CashRegisterRecyclerAdapter.OnCashRegisterClickListener mOnCashRegisterClickListener;

    /**
     * The worker is stored in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static CashRegisterActivityClosedList newInstance(Worker worker) {
        CashRegisterActivityClosedList fragment = new CashRegisterActivityClosedList();
        Bundle args = new Bundle();
        args.putParcelable(ARG_WORKER, worker);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why data
     * travels in arguments.
     */
    public CashRegisterActivityClosedList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();

        if (data != null) {
            worker = data.getParcelable(ARG_WORKER);
        }
        else {  // no arguments: fall back to the hosting activity's intent extras
            // Taken when the fragment is created from a layout with no arguments; the activity is
            // already attached here, so getActivity is non-null.
            data = getActivity().getIntent().getExtras();

            if (data != null) {
                worker = data.getParcelable("WORKER");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cash_register_closed_list, container, false);
        // Must run before onActivityCreated, which uses rvCashRegisterList.
        ButterKnife.inject(this, v);

        // Created before the first refresh so the adapter receives it; it adds the full current
        // list to the single tapped register.
        mOnCashRegisterClickListener = new CashRegisterRecyclerAdapter.OnCashRegisterClickListener() {
            @Override
            public void onCashRegisterClick(Cash_register cashRegister) {
                mListener.onCashRegisterClick(cashRegister, cashRegisterList);
            }
        };

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // forceRefreshCashRegisterList needs db and the bound RecyclerView, and both are ready
        // from this point on.
        db = new DbComm(getActivity());

        rvCashRegisterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add, change and remove animations each last 500 ms.
        itemAnimator.setAddDuration(500);
        itemAnimator.setChangeDuration(500);
        itemAnimator.setRemoveDuration(500);
        rvCashRegisterList.setItemAnimator(itemAnimator);

        // On first start both this call and the one in onResume run, so the list loads twice.
        forceRefreshCashRegisterList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads when the user comes back from another screen, so balances reflect documents
        // added there.
        forceRefreshCashRegisterList();
    }

    public void onButtonPressed(Cash_register cashRegister) {
        if (mListener != null) {
            mListener.onCashRegisterClick(cashRegister, cashRegisterList);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the interface; a failed cast is rethrown with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    public void forceRefreshCashRegisterList() {
        cashRegisterList = db.getCashRegisters();

        if (cashRegisterList == null) {
            // A null result becomes an empty list, so the adapter never receives null.
            cashRegisterList = new ArrayList<>();
        }
        else {
            // here we need to calculate SUM of all cash register documents inside each cash register object
            for (Cash_register cash_register : cashRegisterList){
                // Each register costs one sum query, so three registers make three
                // getCashRegisterSum calls; the result overwrites the end balance on the in-memory
                // object only.
                BigDecimal cashRegisterSum = db.getCashRegisterSum(cash_register);
                cash_register.set_cash_register_end_cash_balance(cashRegisterSum);
            }
        }

        // A new adapter is built on every refresh and replaces the whole list instead of updating
        // the old one.
        cashRegisterAdapter = new CashRegisterRecyclerAdapter(getActivity(), cashRegisterList, mOnCashRegisterClickListener);
        rvCashRegisterList.setAdapter(cashRegisterAdapter);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the tapped register together with every register currently shown.
         */
        public void onCashRegisterClick(Cash_register cashRegister, List<Cash_register> cashRegisterList);
    }

}
