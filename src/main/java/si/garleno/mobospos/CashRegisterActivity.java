/*
 * Reads a Worker from the launching intent and shows the cash register screen, with the up button
 * acting as back. It implements the listener interfaces of the closed-list and status fragments
 * and turns their callbacks into navigation: a tapped register opens ViewDocumentsActivity, and a
 * print request opens PrintPreviewActivity. An open or close event refreshes the closed-list
 * fragment found in this layout.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.IFC;

public class CashRegisterActivity extends Activity implements CashRegisterActivityClosedList.OnFragmentInteractionListener,
        CashRegisterActivityStatus.OnFragmentInteractionListener{
    /**
     * Stays null when the intent has no extras, and is then passed on as null to
     * ViewDocumentsActivity.
     */
    Worker worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_register);
        // The action bar can be missing under some themes, so the up arrow is enabled only when it
        // exists; its clicks arrive as android.R.id.home below.
        if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            worker = data.getParcelable("WORKER");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cash_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up is treated as back, so it returns to whatever screen started this one.
            case android.R.id.home:
                onBackPressed();
                return true;
            // The settings item is consumed with no action.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra accepts only that
     * type, so the receiver gets the tapped register plus every register shown.
     */
    @Override
    public void onCashRegisterClick(Cash_register cashRegister, List<Cash_register> cashRegisterList) {
        Intent intent = new Intent(this, ViewDocumentsActivity.class);
        intent.putExtra("WORKER", worker);
        intent.putExtra("CASH_REGISTER", cashRegister);
        intent.putParcelableArrayListExtra("CASH_REGISTER_LIST", new ArrayList<>(cashRegisterList));
        startActivity(intent);
    }

    @Override
    public void onOpenCloseCashRegister(Cash_register cashRegister) {
        CashRegisterActivityClosedList cashRegisterActivityClosedList =
                (CashRegisterActivityClosedList) getFragmentManager().findFragmentById(R.id.fragment_cash_register_closed_list);

        // The isAdded check skips the refresh when the fragment is missing from the layout or not
        // attached; a refresh reloads every register and its summed balance.
        if (cashRegisterActivityClosedList != null && cashRegisterActivityClosedList.isAdded()) {
            cashRegisterActivityClosedList.forceRefreshCashRegisterList();
        }
    }

    /**
     * Forwards the worker parameter rather than the field, and tags the intent with a
     * document-type string and this activity's IFC target value.
     */
    @Override
    public void showPrintPreview(PrintParams printParams, Cash_register cashRegister, Worker worker) {
        Intent intent = new Intent(this, PrintPreviewActivity.class);
        intent.putExtra("PRINT_PARAMS", printParams);
        intent.putExtra("CASH_REGISTER", cashRegister);
        intent.putExtra("WORKER", worker);
        intent.putExtra("PRINT_DOCUMENT_TYPE", "PRINT_TYPE_CASH_REGISTER");
        intent.putExtra("TARGET_ACTIVITY_TRIGER", IFC.TARGET_ACTIVITY.CASH_REGISTER_ACTIVITY);
        startActivity(intent);
    }
}
