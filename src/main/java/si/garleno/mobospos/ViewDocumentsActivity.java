/*
 * Shows a list of documents (heads) and the details of a selected one through a list fragment and
 * a details fragment. Worker, cash register and register list arrive as intent extras and are
 * passed on to fragments and print preview. When the layout holds both fragments, a click updates
 * the details pane in place; otherwise a details fragment replaces the list on the back stack. A
 * cash register change or a return from print preview reloads the list and clears the details.
 * Printing opens PrintPreviewActivity with this screen's worker and register.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

public class ViewDocumentsActivity extends Activity implements ViewDocumentsActivityListFragment.OnFragmentInteractionListener, ViewDocumentsActivityDetailsFragment.OnFragmentInteractionListener {

    /**
     * These fields stay null when the launching intent carries no extras.
     */
    private Worker worker;
    private Cash_register cashRegister;
    /**
     * Exposed to the fragments through getCurrentCashRegisterList.
     */
    private List<Cash_register> cashRegisterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_documents);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            worker = extras.getParcelable("WORKER");
            cashRegister = extras.getParcelable("CASH_REGISTER");
            cashRegisterList = extras.getParcelableArrayList("CASH_REGISTER_LIST");
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_document_detail, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result;
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            result = true;
        }
        else if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Only print preview results are handled, whatever their result code. The list
            // reloads, and the details are emptied by nulling head before the refresh.
            case IFC.ACTIVITY_RESULT.PRINT_PREVIEW:
                ViewDocumentsActivityListFragment listFragment = (ViewDocumentsActivityListFragment) getFragmentManager().findFragmentById(R.id.fragment_view_documents_list);
                if (listFragment != null && listFragment.isAdded()) {
                    listFragment.forceRefreshHeadList();
                }
                ViewDocumentsActivityDetailsFragment detailsFragment = (ViewDocumentsActivityDetailsFragment) getFragmentManager().findFragmentById(R.id.fragment_view_documents_details);
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    detailsFragment.head = null;
                    detailsFragment.refreshHeadDetails();
                }
                break;
        }
    }

    //LISTENER - ViewDocumentsActivityListFragment
    @Override
    public void onHeadClick(Head head) {
        ViewDocumentsActivityDetailsFragment newFragment;

        // Check if second fragment is created
        ViewDocumentsActivityDetailsFragment detailsFragment = (ViewDocumentsActivityDetailsFragment) getFragmentManager().findFragmentById(R.id.fragment_view_documents_details);
        // Two-pane layout: the existing details fragment is reused and simply shown the new head.
        if (detailsFragment != null && detailsFragment.isAdded()) {
            detailsFragment.head = head;
            detailsFragment.refreshHeadDetails();
        } else {
            // Single-pane layout: the details replace the list in the same container, and the back
            // stack entry lets back return to the list.
            newFragment = ViewDocumentsActivityDetailsFragment.newInstance(worker, head);

            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.fragment_view_documents_list, newFragment);
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        }
    }

    @Override
    public void onCashRegisterChange(Cash_register cash_register) {
        ViewDocumentsActivityListFragment listFragment = (ViewDocumentsActivityListFragment) getFragmentManager().findFragmentById(R.id.fragment_view_documents_list);
        if (listFragment != null && listFragment.isAdded()) {
            // The new register is set before the reload, so the list is read for that register.
            listFragment.cashRegister = cash_register;
            listFragment.forceRefreshHeadList();
        }
        ViewDocumentsActivityDetailsFragment detailsFragment = (ViewDocumentsActivityDetailsFragment) getFragmentManager().findFragmentById(R.id.fragment_view_documents_details);
        if (detailsFragment != null && detailsFragment.isAdded()) {
            detailsFragment.head = null;
            detailsFragment.refreshHeadDetails();
        }
    }

    @Override
    public void onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT fragmentToShow) {
        // Opens the settings screen at the bill settings page through
        // CommonFunctions.callSettingsActivityForResult.
        CommonFunctions.callSettingsActivityForResult(this, null, IFC.TARGET_PREFERENCE_FRAGMENT.BILL_SETTINGS, false);
    }

    @Override
    public void onPrintDocument(PrintParams printParams) {
        Intent preview = new Intent(this, PrintPreviewActivity.class);

        preview.putExtra("PRINT_PARAMS", printParams);
        preview.putExtra("CASH_REGISTER", cashRegister);
        preview.putExtra("WORKER", worker);
        preview.putExtra("PRINT_DOCUMENT_TYPE", "PRINT_TYPE_SALE");

        // Started for a result so that onActivityResult refreshes the list and details once the
        // preview closes.
        startActivityForResult(preview, IFC.ACTIVITY_RESULT.PRINT_PREVIEW);
    }

    @Override
    public void onPrintCashRegister(PrintParams printParams) {
        Intent preview = new Intent(this, PrintPreviewActivity.class);

        preview.putExtra("PRINT_PARAMS", printParams);
        preview.putExtra("CASH_REGISTER", cashRegister);
        preview.putExtra("WORKER", worker);
        preview.putExtra("PRINT_DOCUMENT_TYPE", "PRINT_TYPE_CASH_REGISTER");
        // Unlike document printing, this preview gets a target activity extra and is started
        // without a result, so this screen is not refreshed afterwards.
        preview.putExtra("TARGET_ACTIVITY_TRIGER", IFC.TARGET_ACTIVITY.CASH_REGISTER_ACTIVITY);

        startActivity(preview);
    }

    /**
     * The fragments read the register given at launch from the host through this getter.
     */
    public Cash_register getCurrentCashRegister() {
        return this.cashRegister;
    }

    public List<Cash_register> getCurrentCashRegisterList() {
        return this.cashRegisterList;
    }
}
