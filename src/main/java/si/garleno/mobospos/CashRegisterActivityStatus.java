/*
 * A fragment that shows the state of the currently opened cash register and lets the worker open a
 * new register or close the open one. The state shown is the opening time, start cash balance,
 * current balance and per payment-method list. The worker comes from the fragment arguments or,
 * failing that, from the host activity's intent. The database helper is created in
 * onActivityCreated, and forceRefreshControls reloads everything from it then and on every resume.
 * Opening goes through a numeric keyboard dialog. Closing goes through a confirmation dialog and a
 * check for opened bills, then the host is asked to show the balance print preview. The host
 * activity must implement OnFragmentInteractionListener and is told about every open and
 * successful close.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.garleno.mobospos.Adapters.CashRegisterPaymentMethodsRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.PriceCalculation.CashRegisterCalculation;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.CustomKeyboard;
import si.garleno.mobospos.SupportClasses.IFC;

public class CashRegisterActivityStatus extends Fragment {
    //start binding views
    @InjectView(R.id.cash_register_tv_date_time_value)
    TextView tvDateValue;
    @InjectView(R.id.cash_register_tv_date_time_title)
    TextView tvDateTitle;
    @InjectView(R.id.cash_register_tv_start_cash_balance_value)
    TextView tvStartCashBalanceValue;
    @InjectView(R.id.cash_register_tv_start_cash_balance_title)
    TextView tvStartCashBalanceTitle;
    @InjectView(R.id.cash_register_tv_cash_register_balance_value)
    TextView tvCashRegisterBalanceValue;
    @InjectView(R.id.cash_register_tv_cash_register_balance_title)
    TextView tvCashRegisterBalanceTitle;
    @InjectView(R.id.cash_register_btn_open_close_cash_register)
    Button btnOpenCloseCashRegister;
    @InjectView(R.id.cash_register_status_rv_payment_methods_list)
    RecyclerView rvPaymentMethods;
    //end binding views

    DbComm db;
    /**
     * Rebuilt on each refresh from the open register's payment list, so it is replaced rather than
     * updated in place.
     */
    CashRegisterPaymentMethodsRecyclerAdapter paymentMethodsAdapter;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Shared by the click handler, the close flow and printing. It is reassigned from the database
     * on refresh, on a close click and on opening, so the close flow acts on the register loaded
     * last.
     */
    Cash_register cashRegister;
    Worker worker;
    /**
     * Set in onAttach and cleared in onDetach, which is why every callback checks it for null
     * first.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Stores the worker under the "WORKER" key, which onCreate reads back.
     */
    public static CashRegisterActivityStatus newInstance(Worker worker) {
        CashRegisterActivityStatus fragment = new CashRegisterActivityStatus();
        Bundle args = new Bundle();
        args.putParcelable("WORKER", worker);
        fragment.setArguments(args);
        return fragment;
    }

    public CashRegisterActivityStatus() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment was created without arguments, the worker is taken from the activity
        // intent under the same key. If neither source has it, worker stays null.
        Bundle args = this.getArguments();
        if (args != null) {
            worker = args.getParcelable("WORKER");
        } else {
            Bundle extras = this.getActivity().getIntent().getExtras();
            if (extras != null) {
                worker = extras.getParcelable("WORKER");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cash_register_status, container, false);
        // Injection has to come before the listener is attached, because btnOpenCloseCashRegister
        // is null until then.
        ButterKnife.inject(this, v);

        //set click listener for open/close button
        btnOpenCloseCashRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made from the database state at click time, not from the button
                // label, so a stale label cannot open a second register.
                if (db.isAnyCashRegisterOpened()) { //request close cash register
                    // Reloads the register so the confirmation and close steps work on the most
                    // recent one.
                    cashRegister = db.getLastCashRegister();
                    showAlertCloseCashRegister();
                } else { //open new cash register
                    showAlertOpenCashRegister();
                }
            }
        });
        return v;
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // db must exist before forceRefreshControls runs. onResume also refreshes, and it comes
        // after this callback, so db is set by then.
        db = new DbComm(getActivity());

        rvPaymentMethods.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add, change and remove animations on the payment list each last 500 ms.
        itemAnimator.setAddDuration(500);
        itemAnimator.setChangeDuration(500);
        itemAnimator.setRemoveDuration(500);
        rvPaymentMethods.setItemAnimator(itemAnimator);

        forceRefreshControls();
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity, rather than later at the first callback.
            this.mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    public void onResume() {
        super.onResume();
        forceRefreshControls();
    }

    //region cash register opening/closing logic
    public void onCashRegisterClose() {

        //check for opened bills
        db.cleanEmptyBills();
        // Empty bills are cleaned first, so the count that decides between the alert and closing
        // directly sees only the bills that remain. For example, a count of 0 closes at once,
        // while 1 or more shows the list of opened bills.
        int openBills = db.getAllOpenedHeadCount(cashRegister);
        if (openBills > 0) {
            showOpenedBillsAlert();
        } else {
            closeCashRegister();
        }
    }

    /**
     * Closes in the database. Printing, notifying the host and refreshing happen only when that
     * succeeds. On failure nothing changes and no message is shown.
     */
    public void closeCashRegister() {
        //close cash register
        if (db.closeCashRegister(cashRegister, worker)) {
            // Printing uses cashRegister before forceRefreshControls reloads it, so the preview
            // gets the register that was just closed.
            sendBalanceToPrinting();

            if (this.mListener != null) {
                mListener.onOpenCloseCashRegister(cashRegister);
            }
            forceRefreshControls();
        }
    }

    public void showOpenedBillsAlert() {
        // Builds one line per active head: its id, then the creation time if present, then its
        // total and the default currency. For example, a head 12 with no creation time and a null
        // total gives "12; 0 " followed by the currency and a newline.
        List<Head> headList = db.getHeadListForCashRegister(cashRegister);
        String openedHeadList = "";
        for (Head currHead : headList) {
            if (currHead.get_head_id_head_status() == IFC.HEAD_STATUS.ACTIVE) { // opened doc
                // Called for its effect on currHead; its return value is unused. It runs before
                // get_head_price_total is read for the line.
                PositionPriceCalculation.getPositionPricesForDocument(db.getHeadPositions(currHead), currHead);

                openedHeadList = openedHeadList + currHead.get_id_head();
                if (currHead.get_head_creation_dt() != null) {
                    openedHeadList = openedHeadList + "; " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currHead.get_head_creation_dt());
                }
                // A null total is shown as 0 rather than failing.
                openedHeadList = openedHeadList + "; " + (currHead.get_head_price_total() == null ? BigDecimal.ZERO.toPlainString() : currHead.get_head_price_total().toPlainString()) + " " + CommonFunctions.getDefaultCurrency(getActivity());
                openedHeadList = openedHeadList + "\n";
            }
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cash_register_status_opened_bills_exist_title)
                .setMessage(String.format(getString(R.string.cash_register_status_opened_bills_exist_message), openedHeadList))
                .setPositiveButton(R.string.delete_bills, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes only the active heads from the list built above. The register is
                        // closed only if every deletion succeeded; otherwise the heads that failed
                        // are listed, joined by ",\n" through their string form.
                        List<Head> notDeletedHeads = deleteOpenedHeads(headList);
                        if (notDeletedHeads.size() == 0) {
                            closeCashRegister();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.cash_register_status_opened_bills_delete_unsuccessfull_title)
                                    .setMessage(String.format(getString(R.string.cash_register_status_opened_bills_delete_unsuccessfull_message), TextUtils.join(",\n", notDeletedHeads)))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Returns the active heads that deleteHead could not remove. A null list gives an empty
     * result, which the caller treats as everything deleted.
     */
    public List<Head> deleteOpenedHeads(List<Head> headList) {
        List<Head> notDeletedHeads = new ArrayList<Head>();
        if (headList != null) {
            for (Head currHead : headList) {
                if (currHead.get_head_id_head_status() == IFC.HEAD_STATUS.ACTIVE) {
                    if (!db.deleteHead(currHead)) {
                        notDeletedHeads.add(currHead);
                    }
                }
            }
        }
        return notDeletedHeads;
    }

    /**
     * When a register is open, the last one is loaded and, if it is itself open, its balances and
     * payment totals are recomputed and shown; the button then reads close and the texts are
     * visible. Otherwise the button reads open and the texts are hidden.
     */
    public void forceRefreshControls() {
        if (db.isAnyCashRegisterOpened()) {
            cashRegister = db.getLastCashRegister();
            if (CommonFunctions.isCashRegisterOpened(cashRegister) && cashRegister != null) {
                // The state is computed from closed or sent heads only, so bills still active do
                // not count toward the balances shown.
                cashRegister = CashRegisterCalculation.getOpenedCashRegisterState(cashRegister, db.getClosedOrSentHeadListForCashRegister(cashRegister));
                tvDateValue.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(cashRegister.get_cash_register_creation_dt()));
                tvStartCashBalanceValue.setText(cashRegister.get_cash_register_start_cash_balance().toString().concat(" " + CommonFunctions.getDefaultCurrency(getActivity())));
                tvCashRegisterBalanceValue.setText(cashRegister.get_cash_register_end_cash_balance() + " " + CommonFunctions.getDefaultCurrency(getActivity()));
                paymentMethodsAdapter = new CashRegisterPaymentMethodsRecyclerAdapter(getActivity(), cashRegister.get_cash_register_payments_list());
                rvPaymentMethods.setAdapter(paymentMethodsAdapter);

            }
            btnOpenCloseCashRegister.setText(getString(R.string.cash_register_status_btn_close_cash_register));
            setControlsVisibility(View.VISIBLE);
        } else {
            btnOpenCloseCashRegister.setText(getString(R.string.cash_register_status_btn_open_cash_register));
            setControlsVisibility(View.GONE);
        }
    }

    /**
     * Only the six date and balance texts follow vis. The button and the payment list are left as
     * they are.
     */
    private void setControlsVisibility(int vis) {
        tvDateValue.setVisibility(vis);
        tvDateTitle.setVisibility(vis);
        tvStartCashBalanceValue.setVisibility(vis);
        tvStartCashBalanceTitle.setVisibility(vis);
        tvCashRegisterBalanceValue.setVisibility(vis);
        tvCashRegisterBalanceTitle.setVisibility(vis);
    }

    /**
     * The print parameters are built from the current cashRegister and passed to the host through
     * onShowPrintPreview.
     */
    public void sendBalanceToPrinting() {
        PrintParams printParams = CommonFunctions.getCashRegisterPrintParams(cashRegister, getActivity());
        onShowPrintPreview(printParams);

    }

    /**
     * Confirming runs onCashRegisterClose, which may still stop at the opened-bills alert.
     * Cancelling only dismisses the dialog.
     */
    public void showAlertCloseCashRegister() {
        AlertDialog.Builder alertCloseCashRegister = new AlertDialog.Builder(getActivity());
        alertCloseCashRegister.setTitle(getString(R.string.cash_register_status_btn_close_cash_register_title));
        alertCloseCashRegister.setMessage(getString(R.string.cash_register_status_btn_close_cash_register_message));

        //if OK clicked
        alertCloseCashRegister.setPositiveButton(R.string.action_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onCashRegisterClose();
                        return;
                    }
                });

        //if CANCEL clicked
        alertCloseCashRegister.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        return;
                    }
                });
        alertCloseCashRegister.show();
    }

    /**
     * The host receives the parameters together with the register and worker. The call is skipped
     * while the fragment is detached.
     */
    public void onShowPrintPreview(PrintParams printParams) {
        if (this.mListener != null) {
            mListener.showPrintPreview(printParams, cashRegister, worker);
        }
    }

    /**
     * The keyboard starts at 0. The confirmed amount becomes the new register's start cash
     * balance, and cancelling does nothing.
     */
    public void showAlertOpenCashRegister() {
        CustomKeyboard customKeyboard = new CustomKeyboard(String.format(getString(R.string.cash_register_status_btn_open_cash_register_message), CommonFunctions.getDefaultCurrency(getActivity())), getActivity(), true,
                new CustomKeyboard.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListener(BigDecimal cashRegisterCashStartBalance) {
                        //open new cash register
                        cashRegister = CommonFunctions.openCashRegister(worker, cashRegisterCashStartBalance, db);

                        if (mListener != null) {
                            mListener.onOpenCloseCashRegister(cashRegister);
                        }
                        forceRefreshControls();
                    }
                },
                new CustomKeyboard.OnNegativeClickListener() {
                    @Override
                    public void onNegativeClickListener() {
                    }
                });
        // Starting from zero means confirming without typing opens the register with a zero start
        // balance.
        customKeyboard.setStartAmount(BigDecimal.ZERO);
        customKeyboard.show();
    }
    //endregion cash register opening/closing logic

    public interface OnFragmentInteractionListener {
        /**
         * Called after a register is opened or successfully closed, with that register.
         */
        public void onOpenCloseCashRegister(Cash_register cashRegister);

        /**
         * Called from the close flow with the balance print parameters.
         */
        public void showPrintPreview(PrintParams printParams, Cash_register cashRegister, Worker worker);
    }
}
