/*
 * Hosts the main menu and turns the fragment's callbacks into activity launches. It passes the
 * worker and, for a sale, the open cash register as intent extras under the keys WORKER and
 * CASH_REGISTER. The action bar's Up arrow is routed to onBackPressed, so it behaves like the back
 * key.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Worker;

public class MainMenuActivity extends Activity
    implements MainMenuActivityFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean result;
        switch (id) {
            // The settings item is consumed without starting anything.
            case R.id.action_settings:
                result = true;
                break;
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onShoppingCartClicked(Worker worker, Cash_register cashRegister) {
        // Both objects travel as extras, so the receiving activity must read them under the same
        // key strings, just as MainMenuActivityFragment reads WORKER from this activity's intent.
        Intent intent = new Intent(this, SaleActivity.class);
        intent.putExtra("WORKER", worker);
        intent.putExtra("CASH_REGISTER", cashRegister);
        startActivity(intent);
    }

    @Override
    public void onCashRegisterClicked(Worker worker) {
        Intent intent = new Intent(this, CashRegisterActivity.class);
        intent.putExtra("WORKER", worker);
        startActivity(intent);
    }

    @Override
    public void onProductsClicked() {
        // Products need neither a worker nor a register, so no extras are added.
        Intent intent = new Intent(this, ProductActivity.class);
        startActivity(intent);
    }
}
