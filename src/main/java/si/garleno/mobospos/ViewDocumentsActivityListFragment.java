/*
 * Shows the closed or sent document heads of one cash register in a list, together with the
 * register's start balance, its creation day and date, and its position among a list of registers.
 * Setup runs in order: onCreate reads the register and list from the arguments or the activity's
 * intent, onCreateView binds views and listeners, and onActivityCreated opens the database and
 * calls forceRefreshHeadList, which loads the heads and refreshes every label. Clicks never change
 * the shown register directly. Head, previous, next and print actions go to the host activity
 * through OnFragmentInteractionListener, which onAttach requires.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.garleno.mobospos.Adapters.HeadRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class ViewDocumentsActivityListFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	/**
	 * The register whose documents are shown, and the ordered list used for previous/next
	 * navigation. Either may be null until forceRefreshHeadList fills it from the activity.
	 */
	Cash_register cashRegister;
	List<Cash_register> cashRegisterList;
	ViewDocumentsActivity viewDocumentsActivity;
	DbComm db;

	HeadRecyclerAdapter headAdapter;
	List<Head> headList;

	@InjectView(R.id.view_documents_details_btn_print_cash_register)
	Button btnPrintCashRegister;
	@InjectView(R.id.view_documents_tv_cash_register_start_balance_amount)
	TextView tvCashRegisterStartBalanceAmount;
	@InjectView(R.id.view_documents_tv_cash_register_start_balance_currency)
	TextView tvCashRegisterStartBalanceCurrency;
	@InjectView(R.id.view_documents_list_tv_day)
	TextView tvDay;
	@InjectView(R.id.view_documents_list_tv_date)
	TextView tvDate;
	@InjectView(R.id.view_documents_list_rv_documents_list)
	RecyclerView rvDocumentsList;
	@InjectView(R.id.view_documents_list_ib_previous_cash_register)
	ImageButton ibPrevious;
	@InjectView(R.id.view_documents_list_tv_current_cash_register)
	TextView tvCurrent;
	@InjectView(R.id.view_documents_list_ib_next_cash_register)
	ImageButton ibNext;

	/**
	 * Packs both values under the keys that onCreate reads. The list is copied into an ArrayList
	 * because putParcelableArrayList takes only that type.
	 */
	public static ViewDocumentsActivityListFragment newInstance(Cash_register cash_register, List<Cash_register> cashRegisterList) {
		ViewDocumentsActivityListFragment fragment = new ViewDocumentsActivityListFragment();
		Bundle args = new Bundle();
		args.putParcelable("CASH_REGISTER", cash_register);
		args.putParcelableArrayList("CASH_REGISTER_LIST", new ArrayList<Cash_register>(cashRegisterList));
		fragment.setArguments(args);
		return fragment;
	}

	public ViewDocumentsActivityListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When arguments exist but lack a key, that field stays null and is taken later from the
		// activity in forceRefreshHeadList.
		Bundle extras = getArguments();
		if (extras != null) {
			this.cashRegister = extras.getParcelable("CASH_REGISTER");
			this.cashRegisterList = extras.getParcelableArrayList("CASH_REGISTER_LIST");
		}
		else {
			// Fall back to the activity's intent extras when there are no arguments
			extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				cashRegister = extras.getParcelable("CASH_REGISTER");
				this.cashRegisterList = extras.getParcelableArrayList("CASH_REGISTER_LIST");
			}
		}
	}

	// This event is triggered soon after onCreate().
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_view_documents_list, container, false);
		ButterKnife.inject(this, v);
		this.viewDocumentsActivity = (ViewDocumentsActivity) getActivity();

		/**
		 * Bind listeners
		 */

		// Catches clicks on positions(heads)
		mOnHeadClickListener = new HeadRecyclerAdapter.OnPositionClickListener() {
			@Override
			public void onHeadClick(Head head) {
				mListener.onHeadClick(head);
			}
		};

		// Print cash register button click
		btnPrintCashRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrintCashRegisterClick();
			}
		});

		// Previous cash register button click
		ibPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPreviousCloseCashRegisterClick();
			}
		});

		// Next cash register button click
		ibNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextCloseCashRegisterClick();
			}
		});

		return v;
	}

	// This event is triggered soon after onCreateView().
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Init Database
		db = new DbComm(getActivity());

		// Set the layout manager and item animator
		rvDocumentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
		rvDocumentsList.setItemAnimator(defaultItemAnimator);

		// Init lists
		forceRefreshHeadList();
	}

	public void onCashRegisterChange(Cash_register cash_register) {
		if (mListener != null) {
			mListener.onCashRegisterChange(cash_register);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails at attach time with a message
			// naming it, rather than later at the first click.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that the null checks in onCashRegisterChange and onPrintCashRegisterClick
		// skip their calls after detach.
		mListener = null;
	}

	/**
	 * Rebuilds the adapter from a new database query rather than changing the existing one, then
	 * refreshes all three label groups. It needs db and the bound views, so it works only after
	 * onActivityCreated.
	 */
	public void forceRefreshHeadList() {
		if (this.cashRegister == null && this.viewDocumentsActivity != null) {
			this.cashRegister = this.viewDocumentsActivity.getCurrentCashRegister();
		}
		if (this.cashRegisterList == null && this.viewDocumentsActivity != null) {
			this.cashRegisterList = this.viewDocumentsActivity.getCurrentCashRegisterList();
		}
		this.headList = this.db.getClosedOrSentHeadListForCashRegister(this.cashRegister);

		headAdapter = new HeadRecyclerAdapter(this.getActivity(), headList, mOnHeadClickListener);
		rvDocumentsList.setAdapter(headAdapter);

		refreshCashRegisterStartAmount();
		refreshDayAndDate();
		refreshClosedRegisterCount();
	}

	public void refreshCashRegisterStartAmount() {
		// Shows the start balance with a euro sign. With no register or no balance, both labels
		// are blanked so that values from an earlier register do not remain.
		if ((this.cashRegister != null) && (this.cashRegister.get_cash_register_start_cash_balance() != null)) {
			tvCashRegisterStartBalanceAmount.setText(this.cashRegister.get_cash_register_start_cash_balance().toString());
			tvCashRegisterStartBalanceCurrency.setText("\u20ac");
		}
		else {
			tvCashRegisterStartBalanceAmount.setText("");
			tvCashRegisterStartBalanceCurrency.setText("");
		}
	}

	public void refreshDayAndDate() {
		if ((this.cashRegister != null) && (this.cashRegister.get_cash_register_creation_dt() != null)) {
			// EEEE gives the full weekday name in the device locale, while the second label uses
			// the locale's medium date style.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
			tvDay.setText(simpleDateFormat.format(this.cashRegister.get_cash_register_creation_dt()));
			tvDate.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(this.cashRegister.get_cash_register_creation_dt()));
		}
		else {
			tvDay.setText("");
			tvDate.setText("");
		}
	}

	public void refreshClosedRegisterCount() {
		// The position is shown one-based: with five registers and the current one at index 2, the
		// label reads 3/5. A register missing from the list shows 1/1, and no register shows 0/
		// followed by the list size, or 0 when there is no list.
		int currentIndex = getCurrentCashRegisterIndex();
		if (currentIndex != -1) {
			tvCurrent.setText(String.valueOf(currentIndex + 1) + "/" + String.valueOf(this.cashRegisterList.size()));
		}
		else if (this.cashRegister != null) {
			tvCurrent.setText("1/1");
		}
		else {
			tvCurrent.setText("0/" + (this.cashRegisterList == null ? "0" : String.valueOf(this.cashRegisterList.size())));
		}
	}

	public int getCurrentCashRegisterIndex() {
		// Matches by register id rather than by reference, returning the first match. It returns
		// -1 when either value is missing or no id matches.
		if ((this.cashRegister == null) || (this.cashRegisterList == null)) return -1;

		// Find current closed cash register
		for (int i = 0; i < this.cashRegisterList.size(); i++) {
			if (this.cashRegisterList.get(i).get_id_cash_register() == this.cashRegister.get_id_cash_register()) {
				return i;
			}
		}

		return -1;
	}

	public void onPreviousCloseCashRegisterClick() {
		int currentIndex = getCurrentCashRegisterIndex();

		// At index 0, or when the register is not in the list, nothing happens. Otherwise the
		// earlier entry is passed to the host through onCashRegisterChange.
		if (currentIndex != -1) {
			if (currentIndex > 0) {
				this.onCashRegisterChange(this.cashRegisterList.get(currentIndex - 1));
			}
		}
	}

	public void onNextCloseCashRegisterClick() {
		int currentIndex = getCurrentCashRegisterIndex();

		if (currentIndex != -1) {
			// The last index is the upper bound: with five registers, index 4 does nothing, and
			// index 3 passes the entry at index 4 to the host.
			if (currentIndex < this.cashRegisterList.size() - 1) {
				this.onCashRegisterChange(this.cashRegisterList.get(currentIndex + 1));
			}
		}
	}

	public void onPrintCashRegisterClick() {
		// A null result from the print parameter builder skips printing, as does a detached
		// fragment with no listener.
		PrintParams printParams = CommonFunctions.getCashRegisterPrintParams(this.cashRegister, this.getActivity());

		// Print if no errors
		if ((printParams != null) && (mListener != null)) {
			mListener.onPrintCashRegister(printParams);
		}
	}

	/**
	 * Forwards head clicks to the host. It is created in onCreateView and passed to each new
	 * adapter.
	 */
	private HeadRecyclerAdapter.OnPositionClickListener mOnHeadClickListener;

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * Called from head taps, from previous/next navigation and from the print button, in that
		 * order of the three methods.
		 */
		public void onHeadClick(Head head);
		public void onCashRegisterChange(Cash_register cash_register);
		public void onPrintCashRegister(PrintParams printParams);
	}
}
