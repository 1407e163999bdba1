/*
 * A login screen activity that hosts LoginActivityFragment and routes its callbacks. A successful
 * login opens the main menu with the worker under "WORKER". The registration screen is started
 * with request code 2, and result code 3 is treated as a return from settings. The database update
 * menu item and successful registration both start a full database update. The update result comes
 * back as a "si.GARLENO.db_update_full" broadcast to onComplete, which shows an error or
 * regenerates default settings and refills the worker spinner. When the web service user and
 * password are both "DEMO", the full update is refused from the menu, and after registration a
 * local demo database is rebuilt instead. Analytics events are sent at start and on login.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

public class LoginActivity extends Activity implements LoginActivityFragment.OnFragmentInteractionListener {

    /**
     * Taken from the App instance in onCreate and used for the start, settings and login events.
     */
    private Tracker mTracker;
    /**
     * It unregisters itself on the first broadcast it receives, so each registration of it handles
     * exactly one update result.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            unregisterReceiver(onComplete);

            String action = intent.getAction();
            // Only the full-update action is handled. No extras at all means success. Extras
            // without ERROR_MESSAGE lead to neither a message nor a refresh.
            if ("si.GARLENO.db_update_full".equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String errorMessage = extras.getString("ERROR_MESSAGE");
                    if (errorMessage != null) {
                        new AlertDialog.Builder(ctx)
                                .setMessage(errorMessage)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                } else {//update done
                    // Success: default settings are regenerated before the worker list is
                    // reloaded; the last sync id stays as the full update stored it.
                    DbComm db = new DbComm(getApplicationContext());
                    db.generateDefaultSettings();

                    //refresh login form
                    LoginActivityFragment loginFragment = (LoginActivityFragment) getFragmentManager().findFragmentById(R.id.fragment_login);
                    // The broadcast can arrive while the login fragment is gone or detached, so
                    // the spinner is refilled only when it is attached.
                    if (loginFragment != null && loginFragment.isAdded()) {
                        loginFragment.fillWorkerSpinner();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Obtain the shared Tracker instance.
        App application = (App) getApplication();
        // The cast requires the application class to be App.
        mTracker = application.getDefaultTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("App start")
                .setAction("Starting MOBOS POS")
                .build());

        //set input state for editText
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == R.id.action_settings) {   //settings button
            // Opens settings with no target preference section.
            CommonFunctions.callSettingsActivityForResult(LoginActivity.this, mTracker, null, false);
            result = true;
        } else if (id == R.id.action_update_db) {   //update db menu button
            // Missing preferences default to "", which cannot match the demo credentials.
            String webserviceUser = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("web_service_user", "");
            String webservicePass = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("web_service_pass", "");
            // In demo mode the full update is refused with a message instead of being started.
            if ("DEMO".equals(webserviceUser) && "DEMO".equals(webservicePass)) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage(R.string.login_database_update_full_not_allowed_reason_in_demo_mode)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else {
                CommonFunctions.callFullDbUpdate(LoginActivity.this, onComplete);
            }
            // Both known items report the selection as handled, even when the update was refused.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerReceiver(onComplete, new IntentFilter("si.GARLENO.db_update_full"));
        unregisterReceiver(onComplete);
    }

    @Override
    public void onLoginSuccess(Worker worker) {
        callMainMenuActivity(worker);
    }

    @Override
    public void onCallRegistrationActivity() {
        Intent registrationIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
        // Request code 2 is matched in onActivityResult to refresh the login view or finish.
        startActivityForResult(registrationIntent, 2);
    }

    @Override
    public void onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT pref) {
        CommonFunctions.callSettingsActivityForResult(LoginActivity.this, mTracker, pref, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success with the fragment attached, registration info is refreshed and the database
        // is prepared. Demo credentials rebuild the tables locally by dropping them, creating them
        // and filling demo content. Any other credentials start a full update, whose broadcast
        // refills the spinner again when it finishes.
        if (requestCode == 2) { //registration activity result
            if (resultCode == RESULT_OK) {
                //registration went ok, refresh login view
                LoginActivityFragment loginFragment = (LoginActivityFragment) getFragmentManager().findFragmentById(R.id.fragment_login);
                if (loginFragment != null && loginFragment.isAdded()) {
                    //refresh registration info
                    loginFragment.refreshRegistrationInfo();

                    //create db
                    SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(LoginActivity.this).getWritableDatabase();
                    String user = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("web_service_user", "");
                    String pass = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("web_service_pass", "");
                    if ("DEMO".equals(user) && "DEMO".equals(pass)) {
                        DbComm.DatabaseHelper.getInstance(LoginActivity.this).dropAllTables(db);
                        DbComm.DatabaseHelper.getInstance(LoginActivity.this).createNewDb(db);
                        DbComm.DatabaseHelper.getInstance(LoginActivity.this).createDemoDBContent(db);
                    } else {
                        //full database update
                        CommonFunctions.callFullDbUpdate(LoginActivity.this, onComplete);
                    }

                    //refill spinnerWorker with workers
                    loginFragment.fillWorkerSpinner();
                }
            }
            // Cancelling registration closes the login screen, since the device is left
            // unregistered. Any other result leaves it open.
            if (resultCode == RESULT_CANCELED) {
                //end activity since device is not registered
                finish();
            }
        } else if (requestCode == 3) { //settings clicked
            //if registration is still not OK, request registration again
            if (!CommonFunctions.isDeviceRegistered(LoginActivity.this)) {
                // Returning from settings on an unregistered device reopens registration, so the
                // user stays in this loop until registering or cancelling.
                onCallRegistrationActivity();
            }
        }
    }

    /**
     * Logs the login event and then starts the main menu with the worker under "WORKER". The cash
     * register status fragment reads that same key from its activity intent when it has no
     * arguments.
     */
    public void callMainMenuActivity(Worker worker) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("App")
                .setAction("Login Clicked")
                .build());
        Intent intent = new Intent(LoginActivity.this, MainMenuActivity.class);
        intent.putExtra("WORKER", worker);
        startActivity(intent);
    }
}
