/*
 * Hosts the sale screen and relays events between its products fragment and its document fragment.
 * A clicked product is passed to the document fragment. A clicked position opens
 * PositionDetailActivity for a result, and the return refreshes the document's position list.
 * Payment opens PaymentActivity with the head, the total, the worker and the cash register as
 * extras. The delete-bill menu action asks for confirmation, deletes the head through DbComm and
 * resets the document fragment. Google Analytics events are sent when the activity is created and
 * when a product is selected.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.IFC;

public class SaleActivity extends Activity implements SaleActivityProductsFragment.OnFragmentInteractionListener, SaleActivityDocumentFragment.OnFragmentInteractionListener {

    /**
     * Created in onCreate; the delete-bill confirmation is its only user here.
     */
    private DbComm db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true); //Allows us to actually click the return button in the action bar



        // The cast requires the application class to be App, and the tracker is assigned here
        // before its first send.
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App")
                        .setAction("SaleActivity Created")
                        .build()
        );

        db = new DbComm(this);
    }

    /**
     * Declared after onCreate, but field order has no effect; onProductClick relies on it having
     * been set in onCreate.
     */
    private Tracker mTracker; //Google Analytics tracker

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sale, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean retVal = true;
        int id = item.getItemId();

        // The action bar's up button goes through onBackPressed, so it behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_delete_bill){
            onActionDeleteBill();
        } else {
            // Unhandled items are passed to the superclass and its answer is returned; the two
            // handled items return true.
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled, and the result code is not checked, so the list is
        // refreshed even when the detail screen returns without a change.
        if (requestCode == IFC.ACTIVITY_RESULT.POSITION_DETAIL) { //In case of returning from PositionDetailActivity
            // here we update the List of Head_positions in SaleActivityDocumentFragment
            SaleActivityDocumentFragment docFragment = (SaleActivityDocumentFragment) getFragmentManager().findFragmentById(R.id.fragment_sale_activity_document);
            // findFragmentById can return null, and a fragment that is not added has no views to
            // refresh.
            if (docFragment != null && docFragment.isAdded())
                docFragment.forceRefreshPositionList();
        }
    }

    /********************************* Interface methods **************************************************************************************/
    /****************************Methods for interaction between fragments*******************************************************************/

    @Override
    public void onProductClick(Product product) { //This is when a product is clicked in SaleActivityProductsFragment, so we can insert it into a document in SaleActivityDocumentFragment
        // If the document fragment is absent or not added, the click is dropped and no analytics
        // event is sent.
        SaleActivityDocumentFragment docFragment = (SaleActivityDocumentFragment) getFragmentManager().findFragmentById(R.id.fragment_sale_activity_document);
        if (docFragment != null && docFragment.isAdded()) {
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Product")
                            .setAction("Product selected")
                            .setLabel(product.get_product_name())
                            .build()
            );
            //Google Analytics Signaling - product selected
            docFragment.onProductClicked(product);
        }
    }

    @Override
    public void onPositionClick(Head_position pos, Head head) { //This is when a position is clicked in SaleActivityDocumentFragment
        // Head and position travel as extras, so their types must be ones that putExtra accepts.
        Intent intent = new Intent(SaleActivity.this, PositionDetailActivity.class);
        intent.putExtra("HEAD_POSITION", pos);
        intent.putExtra("HEAD", head);
        // This request code is what onActivityResult matches to trigger the position list refresh.
        this.startActivityForResult(intent, IFC.ACTIVITY_RESULT.POSITION_DETAIL); //request code as 1 to signal that we want to return with this action
    }

    @Override
    public void onPayment(Head head, BigDecimal sumAmount, Worker worker, Cash_register cashRegister) {
        // Started with plain startActivity, so no result comes back to onActivityResult for
        // payments.
        Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
        intent.putExtra("HEAD", head);
        intent.putExtra("TOTAL", sumAmount);
        intent.putExtra("WORKER", worker);
        intent.putExtra("CASH_REGISTER", cashRegister);
        startActivity(intent);
    }

    /*****************************Methods for interaction between fragments*******************************************************************/
    /********************************* Interface methods **************************************************************************************/

    /***************************************** Delete bill procedure ***************************************************************************/


    public void onActionDeleteBill() {
        // Nothing is deleted unless Delete is pressed; Cancel has a null listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage (R.string.sale_document_delete_bill_message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment is looked up when the button is pressed, not when the
                        // dialog is built, so its current head is used.
                        SaleActivityDocumentFragment docFragment = (SaleActivityDocumentFragment) getFragmentManager().findFragmentById(R.id.fragment_sale_activity_document);
                        if (docFragment != null && docFragment.isAdded()) {
                            // With no open bill there is nothing to delete, and the dialog just
                            // closes.
                            if (docFragment.head != null) {
                                // The head is cleared and the starting values reset only when
                                // deleteHead returns true; if the delete fails, the document stays
                                // as it was and no message is shown.
                                if (db.deleteHead(docFragment.head)) {
                                    docFragment.head = null;
                                    docFragment.setStartingValues();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /***************************************** Delete bill procedure ***************************************************************************/

}
