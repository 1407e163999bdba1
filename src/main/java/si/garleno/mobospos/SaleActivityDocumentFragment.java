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

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import si.garleno.mobospos.Adapters.HeadPositionRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

/**
 * Shows the positions of the currently selected open sale document (head), with arrows to step
 * between open documents and a pay button. The host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
public class SaleActivityDocumentFragment extends Fragment {

    DbComm db;

    Worker worker;
    Cash_register cashRegister;
    /**
     * The document on screen. Null means setStartingHead must pick the last opened sale head or
     * create a new one. Every position operation reads it.
     */
    Head head;
    /**
     * This is the same list instance handed to listAdapter. Positions are added and removed here
     * and the adapter is notified by index, so it must stay the adapter's backing list.
     */
    List<Head_position> positionList;
    HeadPositionRecyclerAdapter listAdapter;

    // Listeners for clicks on the position list
    private HeadPositionRecyclerAdapter.OnPositionClickListener mOnPositionClickListener;
    private HeadPositionRecyclerAdapter.OnPositionAmountClickListener mOnPositionAmountClickListener;
    private HeadPositionRecyclerAdapter.OnPositionDeleteClickListener mOnPositionDeleteClickListener;

    @InjectView(R.id.fragment_sale_document_rv_position) RecyclerView rvPositions;
    @InjectView(R.id.fragment_sale_document_ib_new_document) ImageButton ibNewDocument;
    @InjectView(R.id.fragment_sale_document_btn_pay) Button btnPay;
    @InjectView(R.id.fragment_sale_document_ib_previous_document) ImageButton ibPreviousDocument;
    @InjectView(R.id.fragment_sale_document_tv_current_document) TextView tvCurrentDocument;
    @InjectView(R.id.fragment_sale_document_ib_next_document) ImageButton ibNextDocument;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public SaleActivityDocumentFragment() {
        // Required empty public constructor
    }

    public static SaleActivityDocumentFragment newInstance() {
        return new SaleActivityDocumentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the framework to try to keep this fragment around
        // during a configuration change.
        setRetainInstance(true);

        // Get variables from parent activity
        Bundle extras = getActivity().getIntent().getExtras();
        // Without extras, worker and cashRegister stay null and are passed as null to head
        // creation and to the document counts.
        if (extras != null) {
            worker = extras.getParcelable("WORKER");
            cashRegister = extras.getParcelable("CASH_REGISTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sale_document, container, false);
        // The injected views are null until this call, so listeners can only be attached after it.
        ButterKnife.inject(this, v);

        // SET THE ON CLICK LISTENERS FOR BUTTONS ON POSITION LIST
        mOnPositionClickListener = new HeadPositionRecyclerAdapter.OnPositionClickListener() {
            // Forwards to mListener, which is set only between onAttach and onDetach.
            @Override
            public void onPositionClick(Head_position currPosition) {
                // Override the fragment method and send it to our listener
                mListener.onPositionClick(currPosition, head);
            }
        };
        // Each tap on the amount adds exactly one unit. Nothing in this fragment lowers an amount.
        mOnPositionAmountClickListener = new HeadPositionRecyclerAdapter.OnPositionAmountClickListener() {
            @Override
            public void onAmountClick(Head_position currPosition) {
                // Add default amount of 1
                addAmountOnPosition(currPosition, BigDecimal.ONE);
                refreshAmountForPay();
            }
        };
        // The row leaves the list only after the database delete succeeds.
        mOnPositionDeleteClickListener = new HeadPositionRecyclerAdapter.OnPositionDeleteClickListener() {
            @Override
            public void onPositionDeleteClick(Head_position currPosition) {
                deletePosition(currPosition);
            }
        };

        // SET THE ON CLICK LISTENERS FOR BUTTONS ON DOCUMENT STEPPER
        ibNewDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewDocumentClick();
            }
        });

        ibPreviousDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousDocumentClick();
            }
        });

        ibNextDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextDocumentClick();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPaymentClick();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // db is created here, not in onCreate. setStartingValues and every position operation
        // depend on it, so nothing that touches db may run before this point.
        super.onActivityCreated(savedInstanceState);

        // Setup database for reading and writing.
        db = new DbComm(getActivity());

        // Setup list
        rvPositions.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Setup list animations
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // All three animations run for 500 ms, so added, changed and removed positions stay
        // visible.
        defaultItemAnimator.setAddDuration(500);
        defaultItemAnimator.setChangeDuration(500);
        defaultItemAnimator.setRemoveDuration(500);
        rvPositions.setItemAnimator(defaultItemAnimator);


        // Fill all places for starters
        setStartingValues();
    }

    @Override
    public void onAttach(Activity activity) {
        // A failed cast is rethrown with a message naming the activity.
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
        // Cleared so the detached fragment no longer holds the activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing head makes every resume re-read the document from the database, picking the
        // last opened one. onResume follows onActivityCreated, so on first show setStartingValues
        // runs twice.
        head = null;
        // Refresh the data to display
        setStartingValues();
    }

    // COMMON FUNCTIONS
    public void setStartingValues() {
        // Delete all heads with no products in them
        db.cleanEmptyBills();

        // Set the starting head if null
        setStartingHead();

        // Full refresh
        forceRefreshPositionList();
    }

    /**
     * Keeps a non-null head as it is. setStartingValues deletes empty heads before calling this,
     * so a head created here while empty survives only until the next clean.
     */
    public void setStartingHead() {
        // Either set the last opened head or create a new head
        if (head == null) {
            // Get the last sale opened head first
            head = db.getLastSaleOpenedHead();
            // If nothing is returned, create a new one
            if (head == null) {
                // worker and cashRegister may be null here if the intent carried no extras.
                head = db.createAndInsertNewSaleHead(worker, cashRegister);
            }
        }
    }

    /**
     * Reloads positions for head before pricing, because refreshAmountForPay iterates
     * positionList. It then builds a fresh adapter. Call it after every change of head.
     */
    public void forceRefreshPositionList() {
        // Refresh position list
        positionList = db.getHeadPositions(head);

        // Refresh document count
        refreshDocumentCount();

        // Refresh pay button amount
        refreshAmountForPay();

        // Refresh adapter responsible for the positions
        listAdapter = new HeadPositionRecyclerAdapter(getActivity(), positionList);
        // Each adapter is new, so the click listeners must be attached again every time.
        listAdapter.setListeners(mOnPositionClickListener, mOnPositionAmountClickListener, mOnPositionDeleteClickListener);
        rvPositions.setAdapter(listAdapter);
    }

    /**
     * Prices each position one by one. It must follow getPositionPricesForDocument, which computes
     * the document-level values first.
     */
    private void refreshPricePosition() {
        // Calculate the position pricing
        for (int i = 0; i<positionList.size(); i++) {
            Head_position tempPos = positionList.get(i);
            PositionPriceCalculation.getPriceValuesForPosition(tempPos);
        }
    }

    /**
     * Shows "current/total" among the register's opened heads, e.g. "2/5". The view is null before
     * injection and after reset.
     */
    private void refreshDocumentCount() {
        // Refresh document count
        if (tvCurrentDocument != null) {
            tvCurrentDocument.setText(
                    String.format("%s/%s",
                            db.getCurrentOpenedHeadNumber(head, cashRegister),
                            db.getAllOpenedHeadCount(cashRegister)));
        }
    }

    /**
     * Recalculates and stores prices on head and on every position, then shows the total followed
     * by a space and the default currency. It returns that total, or null when btnPay is not
     * bound.
     */
    private BigDecimal refreshAmountForPay() {
        BigDecimal newTotal = null;
        if (btnPay != null) {
            // Calculate the document prices first, so each position has it's prices calculated
            PositionPriceCalculation.getPositionPricesForDocument(positionList, head);
            refreshPricePosition();
            // Get the current opened document and refresh
            btnPay.setText(
                    String.valueOf(
                            head.get_price_head().get_price_total() + " " +
                                    CommonFunctions.getDefaultCurrency(getActivity())));
            // We are done here
            newTotal = head.get_price_head().get_price_total();
        }
        return newTotal;
    }

    /**
     * The percent is truncated to two decimals of a fraction, then the result is truncated to
     * cents. Example: 12.5 gives 0.1250, then 0.12. A total of 19.99 becomes 19.99 - 2.3988 =
     * 17.5912, then 17.59.
     */
    private BigDecimal calculateTotalWithDocumentDiscount(BigDecimal discountInPercents, BigDecimal totalOriginal){
        BigDecimal discountInDecimals = discountInPercents.divide(new BigDecimal(100), 4, BigDecimal.ROUND_DOWN).setScale(2, BigDecimal.ROUND_DOWN);
        return totalOriginal.subtract(totalOriginal.multiply(discountInDecimals)).setScale(2, BigDecimal.ROUND_DOWN);
    }


    // PRODUCT CLICK FUNCTIONS

    public void onProductClicked(Product product) {
        // Here we just check if the position exists - if so, we increase the amount by 1
        // If not, we get all the values, and make a new POS position

        // First search if the product is on the current position list
        Head_position currPos = searchForProduct(product);
        // If the position has not been found, we create and insert a new one
        if (currPos == null) {
            // We did not find anything on the list, so we create a new position for the product
            currPos = createNewPosition(product);
            // As this is a new position, we know we have just one amount of something
            currPos.set_head_position_amount(BigDecimal.ONE);
            // and we insert it in the database and in our list
            insertPosition(currPos);
        } else {
            // Add one amount to the position and update it
            addAmountOnPosition(currPos, BigDecimal.ONE);
        }
        // Just in case, let's refresh the payment button
        refreshAmountForPay();
    }

    // POSITION CHANGE FUNCTIONS AND PRODUCT SEARCH
    private void addAmountOnPosition(Head_position position, BigDecimal addAmount) {
        position.set_head_position_amount(position.get_head_position_amount().add(addAmount));
        updatePosition(position);
    }

    /**
     * Matches by product id and returns the first hit. onProductClicked raises the amount instead
     * of adding a second row, so each product appears at most once per document. A null list gives
     * null, which means create a new position.
     */
    private Head_position searchForProduct(Product product) {
        Head_position foundPosition;
        // Check if this the first item added within this document
        if (positionList != null) {
            // For each position, we check if it contains the product we are looking for
            Iterator<Head_position> iterator = positionList.iterator();
            while (iterator.hasNext()) {
                foundPosition = iterator.next();
                if (foundPosition.get_head_position_id_product() == product.get_id_product()) {
                    return foundPosition;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds a position that is not yet saved. The number comes from the database's next number
     * for head. Price and discount are copied from the product at this moment, then the head
     * discount is applied. The caller must set the amount.
     */
    private Head_position createNewPosition(Product product) {
        Head_position currPos;
        // Create new position object and prepare values for the DB
        currPos = new Head_position();

        // Copy values from product object
        currPos.set_head_position_id_head(head.get_id_head());
        currPos.set_head_position_number(db.getNextHeadPositionNumber(head));
        currPos.set_head_position_id_product(product.get_id_product());
        currPos.set_product(product);

        currPos.set_head_position_price(product.get_product_price());
        currPos.set_head_position_discount(product.get_product_discount());
        // Copy the header discount to the value
        CommonFunctions.setPositionDiscount(currPos, head.get_head_discount());

        // Calendar
        currPos.set_head_position_creation_dt(Calendar.getInstance().getTime());
        currPos.set_head_position_change_dt(Calendar.getInstance().getTime());
        return currPos;
    }

    /**
     * The list gains the row only if the database insert succeeds, so the screen mirrors the
     * stored rows.
     */
    private void insertPosition(Head_position position) {
        // Insert product into database, and on success add it to list
        if (db.insertHeadPosition(position)) {
            addPositionOnView(position);
        }
    }

    private void addPositionOnView(Head_position position) {
        positionList.add(position);
        listAdapter.notifyItemInserted(positionList.size() - 1);
        // Scroll to the just entered item
        int index = positionList.indexOf(position);
        rvPositions.scrollToPosition(index);
    }

    private void updatePosition(Head_position position) {
        // Update position in the database and on the screen
        if (db.updateHeadPosition(position)) {
            updatePositionOnView(position);
        }
    }

    /**
     * position must be an element of positionList, otherwise indexOf returns -1.
     */
    private void updatePositionOnView(Head_position position) {
        int index = positionList.indexOf(position);
        positionList.set(index, position);
        listAdapter.notifyItemChanged(index);
        // Scroll to the just changed item
        rvPositions.scrollToPosition(index);
    }

    private void deletePosition(Head_position position) {
        // Delete position on click on database and on the screen
        if (db.deleteHeadPosition(position)) {
            deletePositionOnView(position);
        }
    }

    /**
     * The index is read before removal, because indexOf returns -1 once the element is gone.
     */
    private void deletePositionOnView(Head_position position) {
        int index = positionList.indexOf(position);
        positionList.remove(position);
        listAdapter.notifyItemRemoved(index);
        // Recalculate payment amount
        PositionPriceCalculation.getPositionPricesForDocument(positionList, head);
        refreshAmountForPay();
    }

    // DOCUMENT MANIPULATION FUNCTIONS
    private void onNewDocumentClick() {
        // Check if the list is empty -> if so, do nothing
        Head newHead = null;
        // A new document is created only when the current one has positions, so empty documents do
        // not pile up.
        if (positionList != null) {
            if (positionList.size() > 0) {
                // Create a new head, if successful, change our global head value
                newHead = db.createAndInsertNewSaleHead(worker, cashRegister);
                if (newHead != null) {
                    head = newHead;
                    forceRefreshPositionList();
                }
            }
        }
    }

    /**
     * A null result, for example at the first document, leaves the current head unchanged.
     */
    private void onPreviousDocumentClick() {
        Head previousHead;
        previousHead = db.getPreviousHead(head);
        // If we really get something back, we have found the head to switch to
        if (previousHead != null) {
            head = previousHead;
            forceRefreshPositionList();
        }
    }

    /**
     * A null result, for example at the last document, leaves the current head unchanged.
     */
    private void onNextDocumentClick() {
        Head nextHead;
        nextHead = db.getNextHead(head);
        // If we really get something back, we have found the head to switch to
        if (nextHead != null) {
            head = nextHead;
            forceRefreshPositionList();
        }
    }

    /**
     * Recomputes the total first. A null total (view not bound) or zero total never reaches the
     * listener.
     */
    private void onPaymentClick() {
        BigDecimal sumAmount = refreshAmountForPay();
        // Check if we have at least one product selected
        if (sumAmount != null && !sumAmount.equals(BigDecimal.ZERO)) {
            // Notify the parent of the button press
            mListener.onPayment(head, sumAmount, worker, cashRegister);
        }
    }



    // ****************************************************************
    // CONTAINER ACTIVITY MUST IMPLEMENT THIS INTERFACE SO THAT WE CAN
    // GET CLICK EVENTS FROM THIS FRAGMENT
    public interface OnFragmentInteractionListener {
        /**
         * sumAmount is the total refreshAmountForPay computed for head.
         */
        void onPayment(Head head, BigDecimal sumAmount, Worker worker, Cash_register cashRegister);
        void onPositionClick(Head_position currentPos, Head head);
    }

}
