/*
 * Shows a print preview by placing PrintPreviewActivityFragment, built from the print params and
 * document type taken from the intent. The worker, cash register and target activity also come
 * from the intent, and are used only when leaving. Back and the action bar Up button then return
 * to a chosen screen with those values, or fall back to normal back navigation.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.IFC;

public class PrintPreviewActivity extends Activity {

    /**
     * Worker and cash register are only carried forward into the intent built in onBackPressed.
     */
    Worker worker;
    Cash_register cashRegister;
    /**
     * Read from the extra "TARGET_ACTIVITY_TRIGER", so callers must use that exact key. When it is
     * null, back navigation behaves normally.
     */
    IFC.TARGET_ACTIVITY targetActivity;
    PrintParams printParams;
    String printDocumentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_preview);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            worker = extras.getParcelable("WORKER");
            cashRegister = extras.getParcelable("CASH_REGISTER");
            targetActivity = (IFC.TARGET_ACTIVITY) extras.getSerializable("TARGET_ACTIVITY_TRIGER");
            printParams = extras.getParcelable("PRINT_PARAMS");
            printDocumentType = extras.getString("PRINT_DOCUMENT_TYPE");
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it under the same tag, and adding it again would stack a second preview.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_print_preview_activity_primary,
                    PrintPreviewActivityFragment.newInstance(printParams, printDocumentType), "print_preview_fragment");
            fragmentTransaction.commit();
        }

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_print_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up is routed through onBackPressed so both ways out share the same target logic.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Chooses the exit: a null target uses normal back. SALE_ACTIVITY opens SaleActivity with
     * worker and cash register. CASH_REGISTER_ACTIVITY opens CashRegisterActivity with the worker
     * only. Any other value uses normal back and returns before the unassigned intent is used.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (targetActivity == null)
            super.onBackPressed();
        else {
            switch (targetActivity) {
                case SALE_ACTIVITY: {
                    intent = new Intent(this, SaleActivity.class);
                    intent.putExtra("WORKER", worker);
                    intent.putExtra("CASH_REGISTER", cashRegister);
                    break;
                }
                case CASH_REGISTER_ACTIVITY: {
                    intent = new Intent(this, CashRegisterActivity.class);
                    intent.putExtra("WORKER", worker);
                    break;
                }
                default:
                    super.onBackPressed();
                    return;
            }

            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it, this preview included, are removed instead of a new copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
