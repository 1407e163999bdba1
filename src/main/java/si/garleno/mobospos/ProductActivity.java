/*
 * Hosts the product screen. On a fresh start it adds the main product fragment to the primary
 * container under a tag. It also sets up the options menu and makes the action bar's up button act
 * like the back button.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import si.garleno.mobospos.Database.DbComm;

public class ProductActivity extends Activity implements ProductActivityMainFragment.OnFragmentInteractionListener {

    DbComm db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);

        //Add the fragment; after recreation the fragment manager restores it
        if (savedInstanceState == null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            ProductActivityMainFragment paMainFragment = new ProductActivityMainFragment();

            trans.add(R.id.fragment_product_activity_primary, paMainFragment, "product_activity_main_fragment");
            trans.commit();
        }

        db = new DbComm(this);

        // getActionBar returns null when the theme has no action bar, so the up button is only set
        // when one exists.
        if (getActionBar() != null) {
            //Set up action bar to show the up button
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_product, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {

            // The up button goes back the same way as the back key, rather than to a parent
            // activity, and reports the item as handled.
            case android.R.id.home:

                onBackPressed();
                result = true;
                break;

            default:
                result =  super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
