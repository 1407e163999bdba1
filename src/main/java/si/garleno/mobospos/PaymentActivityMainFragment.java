/*
 * Fragment that settles payment for a document head. It shows the total, the remainder and the
 * discount, plus a list of payment methods whose entered amounts live on the Payment_method
 * objects in paymentOptionsList. Every entry, clear, auto-fill or discount change rewrites those
 * amounts and recomputes remainder as the total minus their sum. The Pay button then closes the
 * document in the database with one Head_payment per paid method and records the GPS location.
 * After that it either sends the invoice to the Slovenian fiscal service, reopening the document
 * on error, or goes straight to preparing print data, which is handed to the host activity. The
 * call order matters: onCreate reads the arguments, onCreateView injects views and builds the
 * listeners, and onActivityCreated creates db, ensures prices exist and builds the adapter from
 * those listeners.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.location.Location;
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

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import si.garleno.mobospos.Adapters.PaymentMethodRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.Domain.Payment_method;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.FiscalSI.FiscalSI;
import si.garleno.mobospos.FiscalSI.FiscalSchemaSI;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.Printing.PreparePrintData;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.CustomKeyboard;
import si.garleno.mobospos.SupportClasses.IFC;

public class PaymentActivityMainFragment extends Fragment {
    // Params
    private static final String PARAM_TOTAL = "TOTAL";
    /**
     * These keys are read from the fragment arguments and, as a fallback, from the host activity's
     * intent extras, so both senders must use the same names.
     */
    private static final String PARAM_HEAD = "HEAD";
    private static final String PARAM_WORKER = "WORKER";
    private static final String PARAM_CASH_REGISTER = "CASH_REGISTER";

    // Injects
    @InjectView(R.id.fragment_payment_main_tv_total_value) TextView tvTotal;
    @InjectView(R.id.fragment_payment_main_tv_total_currency) TextView tvTotalCurrency;
    @InjectView(R.id.fragment_payment_main_tv_remainder_value) TextView tvRemainder;
    @InjectView(R.id.fragment_payment_main_tv_remainder_currency) TextView tvRemainderCurrency;
    @InjectView(R.id.fragment_payment_main_tv_discount_value) TextView tvDiscount;
    @InjectView(R.id.vh_payment_method_ib_pay_remainder) ImageButton  ibDiscount;
    @InjectView(R.id.fragment_payment_main_rv_payment_options) RecyclerView rvPaymentOptions;
    @InjectView(R.id.fragment_payment_main_btn_pay) Button btnPay;

    // Local variables
    DbComm db;
    /**
     * Loaded from the database only once. Each element carries the amount entered for that method,
     * and the sum of those amounts is what counts as paid. The adapter is given this list and is
     * notified after every change to it.
     */
    List<Payment_method> paymentOptionsList;
    PaymentMethodRecyclerAdapter listAdapter;
    Head head;
    Worker worker;
    Cash_register cashRegister;
    /**
     * Total minus the sum of entered amounts. A negative value means more was entered than owed,
     * and the cash change is taken from that excess. It stays null until onActivityCreated sets
     * it.
     */
    BigDecimal remainder;
    /**
     * The method whose amount keyboard is open; the keyboard's positive listener applies the typed
     * amount to it.
     */
    Payment_method currPaymentMethod = null;
    private OnFragmentInteractionListener mListener;

    // Listeners
    PreparePrintData.Prepare.PrinterDataPrepearedListener printerDataPrepearedListener;
    private CustomKeyboard.OnPositiveClickListener mOnCustomKeyboardDiscountPositiveClickListener;
    private CustomKeyboard.OnNegativeClickListener mOnCustomKeyboardDiscountNegativeClickListener;
    private CustomKeyboard.OnPositiveClickListener mOnCustomKeyboardPaymentMethodClickListener;
    private PaymentMethodRecyclerAdapter.OnPaymentMethodClickListener mOnPaymentOptionClickListener;
    private PaymentMethodRecyclerAdapter.OnClearValueClickListener mOnClearValueClickListener;
    private PaymentMethodRecyclerAdapter.OnAutomaticRemainderFillClickListener mOnAutomaticRemainderFillClickListener;

    // Variables
    Document document;


    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     *
     * @param total total amount of the document.
     * @param head head of the document.
     * @param worker worker.
     * @param cashRegister cash register.
     * @return A new instance of fragment PaymentActivityMainFragment.
     */
    public static PaymentActivityMainFragment newInstance(BigDecimal total, Head head, Worker worker,
                                                          Cash_register cashRegister) {
        // Values go into the argument bundle rather than fields, so they survive when the system
        // recreates the fragment.
        PaymentActivityMainFragment fragment = new PaymentActivityMainFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(PARAM_TOTAL, total);
        extras.putParcelable(PARAM_HEAD, head);
        extras.putParcelable(PARAM_WORKER, worker);
        extras.putParcelable(PARAM_CASH_REGISTER, cashRegister);
        fragment.setArguments(extras);
        return fragment;
    }
    public PaymentActivityMainFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps head, the entered amounts and remainder across configuration
        // changes. This is why onActivityCreated only fills paymentOptionsList and remainder when
        // they are still null.
        setRetainInstance(true);
        Bundle extras = getArguments();
        if(extras != null) {
            head = extras.getParcelable (PARAM_HEAD);
            worker = extras.getParcelable(PARAM_WORKER);
            cashRegister = extras.getParcelable(PARAM_CASH_REGISTER);
        }else {
            // Used when the fragment has no arguments; the same keys are then read from the
            // activity's launching intent.
            extras = getActivity().getIntent().getExtras();
            if(extras != null) {
                head = extras.getParcelable (PARAM_HEAD);
                worker = extras.getParcelable(PARAM_WORKER);
                cashRegister = extras.getParcelable(PARAM_CASH_REGISTER);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment_main, container, false);
        // Must run before the listener setup below, because those listeners and click handlers
        // reference the injected views.
        ButterKnife.inject(this, v);

        // The adapter listeners are created here but only used when forceRefreshPaymentMethodsList
        // builds the adapter in onActivityCreated, which runs after this method.
        mOnPaymentOptionClickListener = new PaymentMethodRecyclerAdapter.OnPaymentMethodClickListener() {
            @Override
            public void onPaymentMethodClick(Payment_method payment_method) {
                selectedPaymentMethodValueInput(payment_method);
            }
        };
        mOnClearValueClickListener = new PaymentMethodRecyclerAdapter.OnClearValueClickListener() {
            @Override
            public void onClearValueClickListener(Payment_method payment_method) {
                // Clearing goes through onValueInput with zero so that the remainder and the
                // document details are refreshed as well.
                onValueInput(payment_method, BigDecimal.ZERO);
            }
        };
        mOnAutomaticRemainderFillClickListener = new PaymentMethodRecyclerAdapter.OnAutomaticRemainderFillClickListener() {
            @Override
            public void onAutomaticRemainderFillClickListener(Payment_method payment_method) {
                onAutomaticFillRemainder(payment_method);
            }
        };
        // Applies the typed amount to currPaymentMethod, which selectedPaymentMethodValueInput
        // sets just before showing the keyboard.
        mOnCustomKeyboardPaymentMethodClickListener = new CustomKeyboard.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListener(BigDecimal amount) {
                onValueInput(currPaymentMethod, amount);
            }
        };
        mOnCustomKeyboardDiscountPositiveClickListener = new CustomKeyboard.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListener(BigDecimal amount) {
                // Re-enables the discount views that onChangeDiscountClicked disabled, so only one
                // discount keyboard can be open at a time.
                tvDiscount.setClickable(true);
                ibDiscount.setClickable(true);
                onDiscountInput(amount);
            }
        };
        // This cancel listener is also passed to the payment-method keyboard, so cancelling that
        // keyboard re-enables the discount views too.
        mOnCustomKeyboardDiscountNegativeClickListener = new CustomKeyboard.OnNegativeClickListener() {
            @Override
            public void onNegativeClickListener() {
                tvDiscount.setClickable(true);
                ibDiscount.setClickable(true);
            }
        };

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });
        ibDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeDiscountClicked();
            }
        });
        tvDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeDiscountClicked();
            }
        });

        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // db only exists from this point on, so every database-backed method requires
        // onActivityCreated to have run first.
        db = new DbComm(getActivity());

        // Create and attach layout manager to recyclerview
        rvPaymentOptions.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Configure item animation in recycler view
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(500);
        animator.setChangeDuration(500);
        animator.setRemoveDuration(500);
        rvPaymentOptions.setItemAnimator(animator);

        // When the head has no price data yet, position prices are calculated from its stored
        // positions. The code below reads get_price_head without checking it for null.
        if(head.get_price_head() == null) {
            PositionPriceCalculation.getPositionPricesForDocument(db.getHeadPositions(head), head);
        }

        // Nothing is paid yet, so the remainder starts as the full total. A retained instance
        // keeps its remainder and entered amounts after a rotation.
        if (remainder == null)
            remainder = head.get_price_head().get_price_total();

        // Refresh widgets:
        refreshViewValues();
        // Called on every run because the views are new after recreation. The list itself is only
        // fetched when null, so amounts entered before a rotation are kept.
        forceRefreshPaymentMethodsList();

        printerDataPrepearedListener = new PreparePrintData.Prepare.PrinterDataPrepearedListener() {
            @Override
            public void onPrinterDataPrepearedListener(PrintParams printParams) {
                onShowPrintPreview(printParams);
            }
        };
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip the activity calls guarded by
        // mListener != null.
        mListener = null;
    }

    /**
     * Both currency labels use the same default currency from settings. The discount shows the
     * literal "00.00" when the head or its discount is null.
     */
    public void refreshViewValues() {
        tvTotal.setText(head.get_price_head().get_price_total().toPlainString());
        tvTotalCurrency.setText(CommonFunctions.getDefaultCurrency(getActivity()));
        tvRemainder.setText(remainder.toPlainString());
        tvRemainderCurrency.setText(CommonFunctions.getDefaultCurrency(getActivity()));
        tvDiscount.setText(String.valueOf(head != null ? (head.get_head_discount() != null ? head.get_head_discount() : "00.00") : "00.00"));
    }
    public void forceRefreshPaymentMethodsList() {

        // Only the first call queries the database; later calls reuse the list, keeping the
        // entered paid amounts.
        if (paymentOptionsList == null)
            paymentOptionsList = db.getPaymentMethods();

        listAdapter = new PaymentMethodRecyclerAdapter(getActivity(), paymentOptionsList, mOnPaymentOptionClickListener, mOnAutomaticRemainderFillClickListener, mOnClearValueClickListener);
        rvPaymentOptions.setAdapter(listAdapter);
    }

    /**
     * Both discount views stay unclickable until the keyboard's positive or negative listener
     * re-enables them.
     */
    private void onChangeDiscountClicked() {
        tvDiscount.setClickable(false);
        ibDiscount.setClickable(false);
        CustomKeyboard discountInputKeyboardPopup = new CustomKeyboard(getString(R.string.payment_activity_main_fragment_discount),
                getActivity(), false,
                mOnCustomKeyboardDiscountPositiveClickListener,
                mOnCustomKeyboardDiscountNegativeClickListener);
        if(head != null) {
            // Pre-fills the keyboard with the current discount so the user edits it rather than
            // retyping it.
            discountInputKeyboardPopup.setStartAmount(head.get_head_discount());
        }
        discountInputKeyboardPopup.show();
    }

    /**
     * Works in two phases. While the entered amounts are below the total, a click only tops up
     * cash and returns; once the amounts cover the total, a click closes the document. Any
     * exception is logged and the screen is left as it is.
     */
    public void onPayClick() {
        try {
            // Close data, and update button clicks:
            if (paymentOptionsList != null && paymentOptionsList.size() > 0) {

                BigDecimal sumPayed = getSumPaidTotal();
                BigDecimal payedInCash = getSumPaidInCash();

                // Check if remainder not paid:
                if (sumPayed.compareTo(head.get_price_head().get_price_total()) < 0) {

                    // If not given, pay in cash:
                    Payment_method paymentMethod = null;
                    // Picks the first cash method. If the list has none, paymentMethod stays null
                    // and onValueInput ignores the call, so the click does nothing.
                    for (Payment_method method : paymentOptionsList) {
                        if (method.get_id_payment_method() == IFC.PAYMENT_METHOD.CASH) {
                            paymentMethod = method;
                            break;
                        }
                    }
                    // Sets cash to the total minus the non-cash amounts. For example, with total
                    // 50, card 20 and cash 10, sumPayed is 30 and cash becomes 50 - (30 - 10) =
                    // 30, leaving remainder 0. The next click then closes the document.
                    onValueInput(paymentMethod, head.get_price_head().get_price_total().subtract(sumPayed.subtract(payedInCash)));
                    return;
                }

                // The payment list is built before the head is updated; it comes back null if
                // building it threw. The worker id and final total are written onto the head
                // before it is closed.
                List<Head_payment> headPayments = generateHeadPaymentList();
                head.set_head_id_worker(worker.get_id_worker());
                head.set_head_price_total(head.get_price_head().get_price_total());
                String closedDocument = db.closeDocument(head, headPayments);
                // A null result from closeDocument leaves everything as it was, including the
                // clickable Pay button.
                if (closedDocument != null) {
                    // Update gps location:
                    updateGpsLocation();

                    // Disable from further clicking:
                    btnPay.setClickable(false);

                    // Selects the fiscal path or the direct print path. On the fiscal path,
                    // printing only happens after a successful response.
                    if(CommonFunctions.isFiscalSloEnabled(getActivity())){
                        startFiscalSi();
                    }else {
                        printAfterClose();
                    }
                }
            }
        }catch (Exception e){
            CommonFunctions.crashlyticsLog(e, "onPayClick");
        }
    }

    // Fiscal Slovenia implementation
    private void startFiscalSi(){
        // Builds the document from the head that was just closed. Its fiscal head is updated in
        // place when the response arrives.
        document = CommonFunctions.getDocument(head, db);

        FiscalSI.SendInvoice.SendInvoiceListener sendListener = new FiscalSI.SendInvoice.SendInvoiceListener() {
            @Override
            public void onSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse invoiceResponse) {
                onFiscalSiSendInvoiceFinish(invoiceResponse);
            }
        };
        ProgressDialog fiscalDialog = new ProgressDialog(getActivity());
        fiscalDialog.setCanceledOnTouchOutside(false);
        fiscalDialog.setMessage(getString(R.string.payment_main_fiscal_send_invoice_dialog_message));
        FiscalSI.SendInvoice sendInvoiceTask = new FiscalSI.SendInvoice(getActivity(), sendListener,  fiscalDialog);
        // The send runs with a progress dialog that cannot be dismissed by touching outside. Its
        // result comes back through sendListener to onFiscalSiSendInvoiceFinish.
        sendInvoiceTask.execute(document);
    }
    private void onFiscalSiSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse invoiceResponse){
        // On error the document is reopened, the fiscal error message is shown, and Pay is
        // clickable again so the user can retry.
        if(invoiceResponse.Error != null){
            onFiscalSiErrorResponse();
            // error to see:
            new AlertDialog.Builder(getActivity()).setTitle(R.string.payment_main_fiscal_invoice_sent_not_successful_title).setMessage(invoiceResponse.Error.ErrorMessage).setPositiveButton(R.string.ok, null).show();
            btnPay.setClickable(true);
        }else{
            // Update db:
            document.get_head_fiscal_si().set_head_fiscal_si_eor(invoiceResponse.UniqueInvoiceID);
            // Saves the service's unique invoice id on the fiscal head record.
            db.updateHeadFiscalSi(document.get_head_fiscal_si());

            // Update internal doc number pattern:
            db.updateDocumentNumber(Integer.parseInt(document.get_head().get_fiscal_si_identifier().InvoiceNumber));

            // Print:
            printAfterClose();
        }
    }
    /**
     * Payments are deleted and the payment info undone only when the status change to ACTIVE
     * succeeds; otherwise the closed state and its payments remain.
     */
    private void onFiscalSiErrorResponse(){
        // Reopen the document and undo its payments
        if(db.updateHeadStatus(document.get_head(), IFC.HEAD_STATUS.ACTIVE)){
            db.deleteHeadPayments(document.get_head());
            db.undoHeadPaymentInfo(document.get_head());
        }
    }

    private void printAfterClose(){
        try {
            // Get data for print:
            PreparePrintData.Prepare prepPrintData = new PreparePrintData.Prepare(getActivity(), head, document, cashRegister, printerDataPrepearedListener);
            // Preparation finishes through printerDataPrepearedListener, which forwards the result
            // to onShowPrintPreview and from there to the activity.
            prepPrintData.execute();
        }catch (Exception e){
            CommonFunctions.crashlyticsLog(e, "printAfterClose");
        }
    }
    /**
     * Passes the prepared print data, together with the register and worker, to the host; nothing
     * happens while detached.
     */
    public void onShowPrintPreview(PrintParams printParams) {
        if (mListener != null) {
            mListener.showPrintPreview(printParams, cashRegister, worker);
        }
    }

    public void refreshDocumentDetails() {
        if (mListener != null) {
            mListener.onRefreshDocumentDetails(head);
        }
    }

    /**
     * Produces one Head_payment per method with a non-zero amount. If anything throws, for example
     * a null paid amount, the error is logged and null is returned instead of a partial list.
     */
    private List<Head_payment> generateHeadPaymentList() {
        List<Head_payment> list = new LinkedList<>();
        Head_payment currHeadPayment;
        try {
            for (Payment_method paymentMethod : paymentOptionsList) {
                currHeadPayment = new Head_payment();

                // Skip this payment method if 0 payed:
                if (paymentMethod.get_paid_amount().compareTo(BigDecimal.ZERO) == 0)
                    continue;

                currHeadPayment.set_head_payment_id_payment_method(paymentMethod.get_id_payment_method());
                currHeadPayment.setPaymentMethod(paymentMethod);
                currHeadPayment.set_head_payment_id_head(head.get_id_head());

                // For cash, the paid amount is the entered amount plus remainder, and remainder is
                // negative when overpaid. For example, with total 50, card 20 and cash 40,
                // remainder is -10. Cash paid is then 40 + (-10) = 30, received is 40, and
                // returned is 10. When remainder is zero or positive, received does not exceed
                // paid and returned is zero.
                if (paymentMethod.get_id_payment_method() == IFC.PAYMENT_METHOD.CASH) {

                    // Payment method paid amount (cash):
                    currHeadPayment.set_head_payment_amount_paid(paymentMethod.get_paid_amount().add(remainder));

                    currHeadPayment.set_head_payment_amount_received(paymentMethod.get_paid_amount());

                    if (currHeadPayment.get_head_payment_amount_received().compareTo(currHeadPayment.get_head_payment_amount_paid()) > 0) {
                        currHeadPayment.set_head_payment_amount_returned(currHeadPayment.get_head_payment_amount_received().subtract(currHeadPayment.get_head_payment_amount_paid()));
                    } else {
                        currHeadPayment.set_head_payment_amount_returned(BigDecimal.ZERO);
                    }
                } else {
                    // Non-cash methods never give change, so received equals paid and no returned
                    // amount is set.
                    currHeadPayment.set_head_payment_amount_paid(paymentMethod.get_paid_amount());
                    currHeadPayment.set_head_payment_amount_received(paymentMethod.get_paid_amount());
                }
                list.add(currHeadPayment);
            }
        }catch (Exception e){

            CommonFunctions.crashlyticsLog(e, "generateHeadPaymentList");
            list = null;
        }
        return list;
    }
    /**
     * A null method is ignored, for example when no cash method was found. The amount is written
     * onto the matching list entry, then the remainder, its label and the activity's document
     * details are refreshed.
     */
    private void onValueInput(Payment_method method,BigDecimal value) {
        if(method == null)
            return;

        BigDecimal sumPayed = getSumPaidTotal();
        BigDecimal sumPayedinCash = getSumPaidInCash();

        // Cash is stored as entered with no cap, because overpaying in cash produces change. Every
        // entry with the cash id receives the value.
        if(method.get_id_payment_method() == IFC.PAYMENT_METHOD.CASH) {
            for (Payment_method paymentMethod : paymentOptionsList) {
                if(paymentMethod.get_id_payment_method() == IFC.PAYMENT_METHOD.CASH) {
                    paymentMethod.set_paid_amount(value);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }else {
            // Non-cash amounts are capped so they never cover more than what is still owed.
            for (Payment_method paymentMethod : paymentOptionsList) {
                if ((paymentMethod.get_id_payment_method() == method.get_id_payment_method()) ) {
                    BigDecimal paymentMethodPriorPayed = paymentMethod.get_paid_amount() != null? paymentMethod.get_paid_amount() : BigDecimal.ZERO;
                    // The increase over this method's prior amount is compared with total minus
                    // sumPayed. For example, with total 50, cash 10, card prior 0 and 70 entered,
                    // 70 > 40, so card becomes 50 - 10 + 0 = 40.
                    if (value.subtract(paymentMethodPriorPayed).compareTo(head.get_price_head().get_price_total().subtract(sumPayed)) > 0) {

                        // Check if sum of total payed in cash bigger than total price:
                        if(sumPayedinCash.compareTo(head.get_price_head().get_price_total()) > 0)
                            value = BigDecimal.ZERO;
                        else {
                            value = head.get_price_head().get_price_total().subtract(sumPayed).add(paymentMethodPriorPayed);
                        }
                    }
                    paymentMethod.set_paid_amount(value);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
        sumPayed = getSumPaidTotal();
        // The sum is recomputed after the change; a negative remainder is shown as the change
        // still due.
        remainder = head.get_price_head().get_price_total().subtract(sumPayed);
        tvRemainder.setText(String.valueOf(remainder));

        refreshDocumentDetails();
    }
    /**
     * Opens the amount keyboard for the tapped method. The result arrives through
     * mOnCustomKeyboardPaymentMethodClickListener, which reads currPaymentMethod.
     */
    public void selectedPaymentMethodValueInput(Payment_method paymentMethod) {
        getSumPaidTotal();

        // Show payment method value input popup:
        currPaymentMethod = paymentMethod;
        CustomKeyboard keyboard = new CustomKeyboard(paymentMethod.get_payment_method_name(), getActivity(), true, mOnCustomKeyboardPaymentMethodClickListener, mOnCustomKeyboardDiscountNegativeClickListener);
        // The keyboard is pre-filled with the amount that would settle the document by this
        // method, its current amount plus remainder. For example, remainder 15 with 5 already on
        // the method gives 20. When overpaid there is no pre-fill.
        if(remainder != null && remainder.compareTo(BigDecimal.ZERO) >= 0) {
            BigDecimal currentMethodPreviousPayed = currPaymentMethod != null? (currPaymentMethod.get_paid_amount() != null? currPaymentMethod.get_paid_amount() : BigDecimal.ZERO) : BigDecimal.ZERO ;
            keyboard.setStartAmount(currentMethodPreviousPayed.add(remainder));
        }
        keyboard.show();
    }

    /**
     * Every paid amount must be non-null, because BigDecimal.add throws NullPointerException on
     * null.
     */
    public BigDecimal getSumPaidTotal() {
        BigDecimal sumPayed = BigDecimal.ZERO;
        for (Payment_method paymentMethod : paymentOptionsList) {
            sumPayed = sumPayed.add(paymentMethod.get_paid_amount());
        }
        return sumPayed;
    }
    /**
     * Only the first cash entry is counted, because the loop breaks there; an empty list or no
     * cash method gives zero.
     */
    public BigDecimal getSumPaidInCash() {
        BigDecimal sumPayed = BigDecimal.ZERO;
        for (Payment_method paymentMethod : paymentOptionsList) {
            if(paymentMethod.get_id_payment_method() == IFC.PAYMENT_METHOD.CASH) {
                sumPayed = sumPayed.add(paymentMethod.get_paid_amount());
                break;
            }
        }
        return sumPayed;
    }
    /**
     * Values above 100 are clamped to 100. The discount is written to the positions and the head,
     * then prices are recomputed from the stored positions before the total label is refreshed.
     */
    private void onDiscountInput(BigDecimal discount) {
        if(discount.compareTo(new BigDecimal(100)) > 0)
            discount = new BigDecimal(100);

        db.updateHeadPositionsDiscount(head, discount);
        head.set_head_discount(discount);
        db.updateHead(head);
        PositionPriceCalculation.getPositionPricesForDocument(db.getHeadPositions(head), head);

        tvTotal.setText(head.get_price_head().get_price_total().toPlainString());
        tvDiscount.setText(head.get_head_discount() != null ? head.get_head_discount().toPlainString() : BigDecimal.ZERO.toPlainString());

        // Calls the Head overload so the host activity learns about the new discount.
        onDiscountInput(head);

        // Entered amounts were based on the old total, so all of them are reset and the remainder
        // becomes the new total.
        clearPaymentMethods();

        refreshDocumentDetails();
    }
    public void onDiscountInput(Head head) {
        if (mListener != null) {
            mListener.onDiscountInput(head);
        }
    }

    /**
     * Sets every method to zero rather than null, which keeps getSumPaidTotal and
     * generateHeadPaymentList working.
     */
    private void clearPaymentMethods() {
        for (Payment_method paymentMethod : paymentOptionsList) {
            paymentMethod.set_paid_amount(BigDecimal.ZERO);
        }
        listAdapter.notifyDataSetChanged();
        remainder = head.get_price_head().get_price_total();
        tvRemainder.setText(String.valueOf(remainder));
    }
    /**
     * Works only while underpaid. It adds the shortfall to the first matching method's existing
     * amount; for example, with total 50, paid 30 and card 10, card becomes 30 and remainder 0.
     * When paid is at least the total, nothing changes.
     */
    private void onAutomaticFillRemainder(Payment_method method) {
        BigDecimal sumPayed = getSumPaidTotal();
        if (sumPayed.compareTo(head.get_price_head().get_price_total()) < 0) {
            BigDecimal diffAmount = head.get_price_head().get_price_total().subtract(sumPayed);
            for (Payment_method paymentMethod : paymentOptionsList) {
                if (paymentMethod.get_id_payment_method() == method.get_id_payment_method()) {
                    paymentMethod.set_paid_amount(paymentMethod.get_paid_amount().add(diffAmount));
                    listAdapter.notifyDataSetChanged();
                    remainder = head.get_price_head().get_price_total().subtract(getSumPaidTotal());
                    tvRemainder.setText(String.valueOf(remainder));
                    return;
                }
            }
        }
    }

    /**
     * A null customer clears the customer id on the head; the change is saved immediately and the
     * labels are refreshed.
     */
    public void updateCustomer(Customer customer) {
        // Update current document with first customer:
        if(head != null){
            head.set_head_id_customer(customer == null ? null : customer.get_id_customer());
            db.updateHead(head);
            refreshViewValues();
        }
    }
    /**
     * Assumes the host is a PaymentActivity. Any exception, including a failed cast, is logged and
     * the location is simply not stored.
     */
    public void updateGpsLocation(){
        try {
            if(head != null && getActivity() != null){
                // Update gps location:
                Location gpsLocation = ((PaymentActivity) getActivity()).getLastKnownLocation();
                if(gpsLocation != null)
                    db.updateHeadGpsLocation(head, gpsLocation);
            }
        }catch(Exception e){

            CommonFunctions.crashlyticsLog(e, "updateGpsLocation");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFinishDocumentAndReturn(Worker worker, Cash_register cashRegister);
        /**
         * Called with the data prepared after the document closes; the cash register and worker
         * are passed along for printing.
         */
        public void showPrintPreview(PrintParams printParams, Cash_register cashRegister, Worker worker);
        /**
         * Receives the head after its discount has been saved and its prices recalculated.
         */
        public void onDiscountInput(Head headWithNewDiscount);
        /**
         * Called after every amount change and every discount change so the host can redraw the
         * document.
         */
        public void onRefreshDocumentDetails(Head head);
    }
}
