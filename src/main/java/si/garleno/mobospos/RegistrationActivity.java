package si.garleno.mobospos;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.Tracker;

import si.garleno.mobospos.SupportClasses.CommonFunctions;

/**
 * Hosts RegistrationActivityFragment. RESULT_OK means the device is registered; leaving without
 * registering gives RESULT_CANCELED, which closes the login screen. Settings are offered here
 * because the server address may need fixing before registration can succeed.
 */
public class RegistrationActivity extends Activity implements RegistrationActivityFragment.OnFragmentInteractionListener {

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        mTracker = ((App) getApplication()).getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu holds only action_settings.
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                CommonFunctions.callSettingsActivityForResult(RegistrationActivity.this, mTracker, null, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRegistrationSuccess(String result) {
        setResult(RESULT_OK);
        finish();
    }
}
