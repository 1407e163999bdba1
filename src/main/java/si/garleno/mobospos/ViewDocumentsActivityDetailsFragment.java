/*
 * Shows one saved sale document, given as a head, with its payments, positions and total, and lets
 * the user reprint it or create a reversal (storno) of it. Worker and head come from the fragment
 * arguments or, failing that, from the host activity's intent; onActivityCreated then opens the
 * database and fills both lists from the stored document history. A storno goes through
 * cash-register checks, fiscal-setting checks, creation in the database, an optional asynchronous
 * fiscal send, and then a history log and a print request. Printing and opening settings are not
 * done here but forwarded to the host activity, which must implement
 * OnFragmentInteractionListener.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.mobospos.Adapters.HeadPaymentRecyclerAdapter;
import si.garleno.mobospos.Adapters.HeadPositionSimpleRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_fiscal_si;
import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.FiscalSI.FiscalSI;
import si.garleno.mobospos.FiscalSI.FiscalSchemaSI;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.CustomKeyboard;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ViewDocumentsActivityDetailsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ViewDocumentsActivityDetailsFragment extends Fragment {
    /**
     * Created only in onActivityCreated, so it is null before then; refreshHeadDetails and every
     * click handler below rely on it being set.
     */
    DbComm db;

    /**
     * Author of a created storno and of a cash register opened from the storno flow; stays null
     * when neither the arguments nor the intent carried it.
     */
    Worker worker;
    /**
     * The document on display; null means nothing is selected, which disables both buttons and
     * shows the not-selected text instead of a number.
     */
    Head head;

    @InjectView(R.id.view_documents_details_btn_print_document) Button btnPrintDocument;
    @InjectView(R.id.view_documents_details_btn_storno) Button btnStorno;
    @InjectView(R.id.view_documents_details_tv_document_number) TextView tvDocumentNumber;
    @InjectView(R.id.view_documents_details_rv_document_payment_list) RecyclerView rvHeadPayments;
    @InjectView(R.id.view_documents_details_v_payments_positions_divider) View vPaymentsPositionsDivider;
    @InjectView(R.id.view_documents_details_rv_document_position_list) RecyclerView rvPositions;
    @InjectView(R.id.view_documents_details_tv_document_sum) TextView tvDocumentSum;

    /**
     * Rebuilt on every refreshHeadDetails and replaced by an empty list when the history yields
     * null, so the adapter always receives a list.
     */
    List<Head_position> positionList;
    HeadPositionSimpleRecyclerAdapter positionListAdapter;

    List<Head_payment> headPaymentList;
    HeadPaymentRecyclerAdapter headPaymentListAdapter;

    /**
     * Assigned in onAttach and cleared in onDetach; the two forwarding methods drop their call
     * silently while it is null.
     */
    private OnFragmentInteractionListener mListener;

    public ViewDocumentsActivityDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ViewDocumentsActivityDetailsFragment.
     */
    public static ViewDocumentsActivityDetailsFragment newInstance(Worker worker, Head head) {
        // The keys "WORKER" and "HEAD" must match the ones read back in onCreate.
        ViewDocumentsActivityDetailsFragment fragment = new ViewDocumentsActivityDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("WORKER", worker);
        args.putParcelable("HEAD", head);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence; only when the fragment has none is the host activity's intent
        // read with the same keys, and if that has none too, worker and head both stay null.
        Bundle extras = getArguments();
        if(extras != null) {
            this.worker = extras.getParcelable("WORKER");
            this.head = extras.getParcelable("HEAD");
        } else {
            extras = this.getActivity().getIntent().getExtras();
            if(extras != null) {
                this.worker = extras.getParcelable("WORKER");
                this.head = extras.getParcelable("HEAD");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_view_documents_details, container, false);

        // Must run before the listeners are attached, because the two buttons are only assigned by
        // this injection.
        ButterKnife.inject(this, v);

        btnPrintDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintDocumentClicked();
            }
        });

        btnStorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStornoClicked();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the injected views already exist when setRecyclerView and
        // refreshHeadDetails use them.
        super.onActivityCreated(savedInstanceState);

        // Initialize class database
        db = new DbComm(getActivity());

        setRecyclerView();
        refreshHeadDetails();
    }

    /**
     * Hands the print parameters to the host activity; nothing is printed if the fragment is
     * currently detached.
     */
    public void onPrintDocument(PrintParams printParams) {
        if (mListener != null) {
            mListener.onPrintDocument(printParams);
        }
    }

    public void onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT fragmentToShow) {
        if (mListener != null) {
            mListener.onCallSettingsActivity(fragmentToShow);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener is rejected at attach time, with a
            // message naming the activity, rather than failing later on a click.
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

    public interface OnFragmentInteractionListener {
        void onPrintDocument(PrintParams printParams);
        void onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT fragmentToShow);
    }

    /**
     * Gives both lists a vertical layout manager; it is set once, while refreshHeadDetails
     * replaces the adapters on every call.
     */
    public void setRecyclerView() {
        rvPositions.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvHeadPayments.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Rebuilds the whole panel from the current head, starting both lists empty so that a null
     * head still ends with empty adapters and a zero sum.
     */
    public void refreshHeadDetails() {
        positionList = new ArrayList<>();
        headPaymentList = new ArrayList<>();

        if (head == null) {
            btnPrintDocument.setEnabled(false);
            btnStorno.setEnabled(false);
            tvDocumentNumber.setText(R.string.view_documents_details_head_not_selected_text);
            vPaymentsPositionsDivider.setVisibility(View.GONE);
        } else {
            btnPrintDocument.setEnabled(true);
            // Print is always possible for a selected head, while storno is enabled only when the
            // database reports that a reversal is allowed for it.
            btnStorno.setEnabled(db.isCreateStornoAllowed(head));
            tvDocumentNumber.setText(head.get_head_number());

            Document document = CommonFunctions.getDocumentFromHistory(head, db);
            // With no history entry yet, the document is rebuilt from the head, written to the log
            // and read back; only when that second read also fails is the user warned and the
            // error reported.
            if (document == null) {
                CommonFunctions.writeDocumentLog(CommonFunctions.getDocument(head, db), db);
                document = CommonFunctions.getDocumentFromHistory(head, db);
            }

            if (document != null) {
                positionList = document.get_positionList();
                headPaymentList = document.get_paymentList();
            } else {
                Toast.makeText(getActivity(), "Manjka zgodovina dokumenta", Toast.LENGTH_SHORT).show();
                CommonFunctions.crashlyticsLog(
                        new Exception(
                                "Manjka zgodovina dokumenta."
                                        + " Uporabnik: "
                                        + (worker != null ? worker.get_worker_name() : "")
                        ),
                        "Head_details"
                );
            }

            vPaymentsPositionsDivider.setVisibility(View.VISIBLE);
        }

        // The document's lists can be null, so each is replaced by an empty list before it is
        // handed to an adapter.
        if (positionList == null) {
            positionList = new ArrayList<>();
        }

        if (headPaymentList == null) {
            headPaymentList = new ArrayList<>();
        }

        positionListAdapter = new HeadPositionSimpleRecyclerAdapter(getActivity(), positionList);
        rvPositions.setAdapter(positionListAdapter);

        headPaymentListAdapter = new HeadPaymentRecyclerAdapter(getActivity(), headPaymentList);
        rvHeadPayments.setAdapter(headPaymentListAdapter);

        // Document sum
        BigDecimal sum = BigDecimal.ZERO;
        // A null head or a null total leaves the sum at zero; a total of 12.50 shows as "12.50"
        // followed by the default currency, and toPlainString keeps a value such as 1E+2 from
        // being shown as "1E+2".
        if (head != null && head.get_head_price_total() != null)
            sum = head.get_head_price_total();

        tvDocumentSum.setText(sum.toPlainString() + CommonFunctions.getDefaultCurrency((getActivity())));
    }

    /**
     * Rereads the document from history and prints it with the cash register recorded on that
     * document's own head, not with the register open now; without a history entry nothing
     * happens.
     */
    public void onPrintDocumentClicked() {
        if (head != null) {
            Document document = CommonFunctions.getDocumentFromHistory(head, db);
            if (document != null && document.get_head() != null) {
                Cash_register headCashRegister = db.getCashRegisterById(document.get_head().get_head_id_cash_register());
                onPrintDocument(CommonFunctions.getSalePrintParams(document, headCashRegister, getActivity()));
            }
        }
    }

    /**
     * Asks for an optional reason in a confirmation dialog; choosing cancel creates nothing, and
     * only the create button starts the storno flow.
     */
    public void onStornoClicked() {
        if (head != null) {
            final EditText etReason = new EditText(getActivity());
            etReason.setHint(R.string.alert_box_create_storno_et_reason_hint);

            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.view_documents_details_create_storno_message)
                    .setView(etReason)
                    .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty reason is passed on as null
                            String stornoReason = etReason.getText() != null && !etReason.getText().toString().trim().isEmpty() ? etReason.getText().toString().trim() : null;
                            startCreateAndPrintStorno(stornoReason);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * When some register is open, the last register is used, and if that one is not open nothing
     * happens at all. When none is open, the user is asked for an amount, a register is opened
     * with it and reloaded, and the storno continues only if it is now open.
     */
    public void startCreateAndPrintStorno(final String stornoReason) {
        if (head != null) {
            if (db.isAnyCashRegisterOpened()) {
                final Cash_register cashRegister = db.getLastCashRegister();
                if (CommonFunctions.isCashRegisterOpened(cashRegister)) {
                    createStorno(cashRegister, stornoReason);
                }
            } else {
                CommonFunctions.showAlertNoCashRegisterOpened(getActivity(),
                        getString(R.string.view_documents_details_reversal_cash_register_not_opened),
                        new CustomKeyboard.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClickListener(BigDecimal value) {
                                // Open cash register
                                CommonFunctions.openCashRegister(worker, value, db);

                                // Load the newly opened cash register
                                Cash_register cashRegister = db.getLastCashRegister();
                                if (CommonFunctions.isCashRegisterOpened(cashRegister)) {
                                    createStorno(cashRegister, stornoReason);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Checks come in a fixed order: a fiscally registered original with fiscal validation turned
     * off, then fiscal validation turned on with invalid settings. Either case offers the bill
     * settings screen and returns before anything is written to the database.
     */
    private void createStorno(Cash_register cashRegister, final String stornoReason) {
        final Document originalDocument = CommonFunctions.getDocumentFromHistory(head, db);

        if (originalDocument != null && originalDocument.get_head_fiscal_si() != null) {
            if (!CommonFunctions.isFiscalSloEnabled(getActivity())) {
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.view_documents_fiscal_si_invoice_reversal_enable_fiscal_validation_title)
                    .setMessage(R.string.view_documents_fiscal_si_invoice_reversal_enable_fiscal_validation_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT.BILL_SETTINGS);
                        }
                    })
                    .show();
                return;
            }
        }
        if (CommonFunctions.isFiscalSloEnabled(getActivity()) && !CommonFunctions.isFiscalSiSettingValid(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.view_documents_fiscal_si_settings_not_valid_title))
                    .setMessage(getString(R.string.view_documents_fiscal_si_settings_not_valid_message))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT.BILL_SETTINGS);
                        }
                    })
                    .show();
            return;
        }

        // The storno is sent for fiscal confirmation only when validation is on and its head
        // carries a fiscal identifier; otherwise it is logged and printed at once. The original's
        // fiscal record goes along as the reference invoice.
        final Document stornoDocument = db.createStorno(originalDocument, worker, cashRegister, stornoReason);
        if (stornoDocument != null && originalDocument != null) {
            if (CommonFunctions.isFiscalSloEnabled(getActivity()) && stornoDocument.get_head().get_fiscal_si_identifier() != null) {
                sendInvoiceToFiscalSi(stornoDocument, cashRegister, originalDocument.get_head_fiscal_si());
            } else {
                createLogAndPrintDocument(stornoDocument, cashRegister);
            }
        }
    }

    /**
     * The send runs asynchronously: SendInvoice is given the progress dialog and the listener, and
     * the result arrives later in onFiscalSiSendInvoiceFinish, so logging and printing happen only
     * after the response.
     */
    private void sendInvoiceToFiscalSi(final Document stornoDocument, final Cash_register cashRegister, Head_fiscal_si referenceInvoice) {
        FiscalSI.SendInvoice.SendInvoiceListener listener = new FiscalSI.SendInvoice.SendInvoiceListener() {
            @Override
            public void onSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse response) {
                onFiscalSiSendInvoiceFinish(response, stornoDocument, cashRegister);
            }
        };

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.view_documents_fiscal_send_reversal_invoice_dialog_message));
        progressDialog.setCanceledOnTouchOutside(false);

        FiscalSI.SendInvoice sendInvoice = new FiscalSI.SendInvoice(getActivity(), listener, progressDialog);
        sendInvoice.setFiscalSiReferenceInvoice(referenceInvoice);
        sendInvoice.execute(stornoDocument);
    }

    /**
     * An error response removes the storno that was already stored, so no unconfirmed reversal
     * remains, and shows the returned message. On success the returned unique invoice id is stored
     * as the EOR, and the document number is updated from the fiscal invoice number, which
     * Integer.parseInt requires to be a plain integer string.
     */
    private void onFiscalSiSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse response, Document stornoDocument, Cash_register cashRegister) {
        if (response.Error != null) {
            onFiscalSiErrorResponse(stornoDocument.get_head());
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.view_documents_fiscal_reversal_invoice_sent_not_successful_title)
                    .setMessage(response.Error.ErrorMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            stornoDocument.get_head_fiscal_si().set_head_fiscal_si_eor(response.UniqueInvoiceID);
            db.updateHeadFiscalSi(stornoDocument.get_head_fiscal_si());
            db.updateDocumentNumber(Integer.parseInt(stornoDocument.get_head().get_fiscal_si_identifier().InvoiceNumber));

            createLogAndPrintDocument(stornoDocument, cashRegister);
        }
    }

    /**
     * Removes the storno link first, then payments and positions, and the head itself last, so
     * that no rows still point to a head that has been deleted.
     */
    private void onFiscalSiErrorResponse(Head stornoHead) {
        db.deleteHeadStorno(db.getHeadStornoByStorno(stornoHead.get_id_head()));
        db.deleteHeadPayments(stornoHead);
        db.deleteHeadPositions(stornoHead);
        db.deleteHead(stornoHead);
    }

    /**
     * The history log is written before the print request, so the storno is in history even when
     * no listener is attached and the print request goes nowhere.
     */
    private void createLogAndPrintDocument(Document stornoDocument, Cash_register cashRegister) {
        CommonFunctions.writeDocumentLog(stornoDocument, db);
        onPrintDocument(CommonFunctions.getSalePrintParams(stornoDocument, cashRegister, getActivity()));
    }
}
