package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Database.WebService;
import si.garleno.mobospos.Domain.WebServiceResponse;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

/**
 * Login screen. It checks the company ID and password with the web service, then registers the
 * device with Google Cloud Messaging and asks the backend for a device consecutive number. On
 * success that number and the credentials go to the default shared preferences.
 */
public class RegistrationActivityFragment extends Fragment {

    OnFragmentInteractionListener mListener;
    @InjectView(R.id.registration_et_company_id)
    EditText etCompanyId;
    @InjectView(R.id.registration_et_password)
    EditText etPassword;
    @InjectView(R.id.registration_btn_login)
    Button btnRegistration;
    @InjectView(R.id.registration_tv_version)
    TextView tvVersion;

    DbComm db;

    private static GoogleCloudMessaging gcm;
    private static String regid; //GoogleCloudMessaging registration ID
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "YOUR_API_KEY";
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static String TAG = "GCM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_registration, container, false);
        ButterKnife.inject(this, v);
        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerClicked();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = new DbComm(getActivity());
        generateDefaultValues();

        tvVersion.setText(CommonFunctions.getAppVersionName(getActivity()));
    }

    private void generateDefaultValues() {
        db.generateDefaultSettings(); //Generates settings if that first time application runs
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mListener = null;
    }

    private void registerClicked() {

        // Only the company ID is required; a missing password is sent as an empty string.
        if (etCompanyId.getText().length() != 0) { //if user field is populated
            final String companyID = etCompanyId.getText().toString();
            final String companyPass = etPassword.getText() != null ? etPassword.getText().toString() : "";

            //unregister GoogleCloudMessaging, will be registered again in yet
            // to come AsyncRegistrationCheck if credentials are ok
            unregisterGoogleCloudMessaging();

            // The check starts on the activity captured now. Its success callback chains into
            // registerGoogleCloudMessagingAndSendToBackend.
            AsyncRegistrationCheck asyncTerm = new AsyncRegistrationCheck(getActivity(), companyID, companyPass);
            asyncTerm.execute();

        } else { //no user selected
            // With an empty company ID, confirming OK switches the app to the demo account.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.registration_no_user_selected_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = settings.edit();

                            // Demo mode stores DEMO/DEMO and device consecutive number 0. It skips
                            // web-service verification and GCM registration, and it finishes with
                            // RESULT_OK just like a real registration.
                            editor.putString("web_service_user", "DEMO");
                            editor.putString("web_service_pass", "DEMO");
                            editor.putInt("web_service_device_consecutive_number_i", 0);
                            editor.apply();

                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null);
            alertDialogBuilder.create().show();
        }
    }

/****************************GoogleCloudMessaging specific methods*******************************************************************/

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context, String propertyAppVersion) {
        // Returns "" both when nothing is stored and when the stored app version differs from the
        // current one. Callers treat either case as not registered.
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; the existing regID is not guaranteed
        // to work with the new app version.
        int registeredVersion = prefs.getInt(propertyAppVersion, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            // This looks up the app's own package; a lookup failure is rethrown unchecked.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameException) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + nameException);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences() {
        // GCM data lives in a private preferences file named after MainMenuActivity, separate from
        // the default preferences that hold the credentials.
        return getActivity().getSharedPreferences(MainMenuActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServicesForUnregistration() {
        // Unlike checkPlayServices this shows no dialog, so unregistration is silently skipped
        // when Play Services are unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        return (resultCode == ConnectionResult.SUCCESS);
    }

    /**
     * Registers the application with GCM servers asynchronously and sends
     * the registration ID to the backend.
     * <p/>
     * On success stores the company credentials and the device consecutive number
     * in the default shared preferences.
     */
    private void registerInBackground(final String companyID, final String companyPass) {
        // The result type is declared Object, but doInBackground always returns a
        // WebServiceResponse, which onPostExecute casts back.
        new AsyncTask<Object, Void, Object>() {
            ProgressDialog _pDialog;
            Activity _activity = getActivity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                _pDialog = new ProgressDialog(getActivity()); //show loading progress dialog
                _pDialog.setMessage(getActivity().getString(R.string.loading_with_dots));
                _pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _pDialog.setCancelable(false);
                _pDialog.setCanceledOnTouchOutside(false);
                _pDialog.show();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (_pDialog != null)
                    _pDialog.dismiss();
            }

            @Override
            protected WebServiceResponse doInBackground(Object[] params) {
                WebServiceResponse response;
                try {
                    // gcm is static, shared by every instance and both background tasks, and
                    // created here only if not yet set.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getActivity());
                    }
                    regid = gcm.register(SENDER_ID);

                    response = sendRegistrationIdToBackendAndGetDeviceConsecutiveNumber(regid, companyID, companyPass);
                } catch (IOException ex) {
                    // A failed GCM registration is passed on as an "Error:"-prefixed string. The
                    // send method recognises it and returns a -1 response without calling the web
                    // service.
                    response = sendRegistrationIdToBackendAndGetDeviceConsecutiveNumber("Error:" + ex.getMessage(), companyID, companyPass);
                    // If there is an error, don't just keep trying to register.
                    // Require the user to click a button again, or perform
                    // exponential back-off.
                }
                return response;
            }

            @Override
            protected void onPostExecute(final Object o) {
                // A rotation destroyed the activity and its progress dialog with it.
                if (_pDialog != null && !_activity.isDestroyed())
                    _pDialog.dismiss();

                // -1 is the failure marker set by
                // sendRegistrationIdToBackendAndGetDeviceConsecutiveNumber; any other value is the
                // device consecutive number.
                if (((WebServiceResponse) o).get_device_consecutive_number() == -1) { //error has occurred
                    new AlertDialog.Builder(getActivity()).setMessage(((WebServiceResponse) o).get_error_message())
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.registration_successful_response) + ((WebServiceResponse) o).get_device_consecutive_number())
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Credentials and number are saved only when OK is pressed.
                                    // Closing the dialog another way leaves the previous settings
                                    // in place.
                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    SharedPreferences.Editor editor = settings.edit();

                                    editor.putString("web_service_user", companyID);
                                    editor.putString("web_service_pass", companyPass);
                                    editor.putInt("web_service_device_consecutive_number_i", ((WebServiceResponse) o).get_device_consecutive_number());
                                    editor.apply();

                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            })
                            .show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * The outcome is only logged. IO errors become a message string instead of being thrown.
     */
    private void unregisterInBackground() {
        new AsyncTask<Object, Void, Object>() {
            ProgressDialog _pDialog;
            Activity _activity = getActivity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                _pDialog = new ProgressDialog(getActivity()); //show loading progress dialog
                _pDialog.setMessage(getActivity().getString(R.string.loading_with_dots));
                _pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _pDialog.setCancelable(false);
                _pDialog.setCanceledOnTouchOutside(false);
                _pDialog.show();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (_pDialog != null)
                    _pDialog.dismiss();
            }

            @Override
            protected String doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getActivity());
                    }
                    gcm.unregister();
                    //send a request to cloud to delete registered id

                    msg = "Device unregistered.";
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(final Object o) {
                if (_pDialog != null && !_activity.isDestroyed())
                    _pDialog.dismiss();

                Log.e(TAG, o.toString());
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the registration ID(GoogleCloudMessaging generated ID) to the backend server
     * and gets the device consecutive number for the company ID trying to log in.
     *
     * @param GCMRegistrationID GoogleCloudMessaging generated registration ID. passed to backend.
     * @param companyID         company trying to log-in
     * @param companyPass       password that in MoboSPOS backend database is stored for selected company
     * @return response holding the device_consecutive_number that is used to ID device registered by its registration ID,
     * or -1 and an error message if registration was not successful.
     */
    private WebServiceResponse sendRegistrationIdToBackendAndGetDeviceConsecutiveNumber(String GCMRegistrationID, String companyID, String companyPass) {
        WebServiceResponse response = new WebServiceResponse();
        // Any ID containing "ERROR" in any letter case counts as a failed GCM registration, and
        // then the web service is not called.
        if (!GCMRegistrationID.toUpperCase().contains("ERROR")) {
            WebService webService = new WebService(getActivity());

            // The backend receives the device's ANDROID_ID, the GCM registration ID and the
            // company credentials. It returns -1 on failure.
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            int _deviceConsecutiveNumber = webService.getDeviceConsecutiveNumber(companyID, companyPass, android_id, GCMRegistrationID);

            if (_deviceConsecutiveNumber != -1) {
                response.set_device_consecutive_number(_deviceConsecutiveNumber);
                response.set_error_message("");
            } else {
                response.set_device_consecutive_number(-1);
                response.set_error_message("Registration not successful!\r\nCould not get device consecutive number !");
            }
        } else {
            response.set_device_consecutive_number(-1);
            response.set_error_message("Google Cloud Registration not successful!\r\n Message:" + GCMRegistrationID);
        }
        return response;
    }

    /**
     * Called after the company credentials were verified. Without Play Services it only shows a
     * warning and registers nothing.
     */
    public void registerGoogleCloudMessagingAndSendToBackend(final String companyID, final String companyPass) {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration, else display a dialog.
        if (!checkPlayServices()) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage("No google play services available or device not supported!")
                    .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setTitle(getString(R.string.warning));

            alertDialogBuilder.show();
        } else {
            gcm = GoogleCloudMessaging.getInstance(getActivity());
            // get package manager instance
            PackageManager packageManager;
            PackageInfo pi;
            String packageName;
            String version = null;

            try {
                packageManager = getActivity().getPackageManager();
                packageName = getActivity().getPackageName();
                if (packageManager != null) {
                    pi = packageManager.getPackageInfo(packageName, 0);
                    version = pi.versionName;

                    // The value read from preferences here is replaced by gcm.register in
                    // registerInBackground.
                    regid = getRegistrationId(getActivity(), version);
                }
            } catch (PackageManager.NameNotFoundException nnfException) {
                // On lookup failure regid keeps its previous value and registration still
                // proceeds.
                Log.e(TAG, nnfException.getMessage());
            }

            registerInBackground(companyID, companyPass);
        }
    }

    public void unregisterGoogleCloudMessaging() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM unregistration.
        if (checkPlayServicesForUnregistration()) {
            gcm = GoogleCloudMessaging.getInstance(getActivity());
            // get package manager instance
            PackageManager packageManager;
            PackageInfo pi;
            String packageName;
            String version = null;

            try {
                packageManager = getActivity().getPackageManager();
                packageName = getActivity().getPackageName();
                if (packageManager != null) {
                    pi = packageManager.getPackageInfo(packageName, 0);
                    version = pi.versionName;

                    regid = getRegistrationId(getActivity(), version);
                }
            } catch (PackageManager.NameNotFoundException nnfException) {
                Log.e(TAG, nnfException.getMessage());
            }

            // Background unregistration starts only when getRegistrationId found no usable stored
            // ID (none stored or version changed).
            if (regid.isEmpty()) {
                unregisterInBackground();
            }
        }
    }

    /*****************************************************************************************************************/

    public interface OnFragmentInteractionListener {
        public void onRegistrationSuccess(String result);
    }

    /**
     * Verifies company ID and password with the web service before any GCM work, using the
     * activity passed in at creation and, for the result, the fragment's current one.
     */
    public class AsyncRegistrationCheck extends AsyncTask<Void, Integer, String> {
        Activity _activity;
        String _companyID;
        String _companyPass;
        ProgressDialog _pDialog;

        public AsyncRegistrationCheck(Activity activity, String companyID, String companyPass) {
            _activity = activity;
            _companyID = companyID;
            _companyPass = companyPass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _pDialog = new ProgressDialog(_activity); //show loading progress dialog
            _pDialog.setMessage(_activity.getString(R.string.loading_with_dots));
            _pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _pDialog.setCancelable(false);
            _pDialog.setCanceledOnTouchOutside(false);
            _pDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (_pDialog != null)
                _pDialog.dismiss();
        }

        @Override
        protected String doInBackground(Void... params) {
            WebService webService = new WebService(_activity);
            return webService.verifyCompanyRegistration(_companyID, _companyPass);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // After a rotation the captured activity is destroyed and its progress dialog gone
            // with it; the retained fragment's new activity shows the result.
            if (_pDialog != null && !_activity.isDestroyed())
                _pDialog.dismiss();
            _activity = getActivity();

            // Only "OK", in any letter case, counts as success.
            if ("OK".equals(result.toUpperCase())) {
                //launch registration just when company code and password are okay !
                registerGoogleCloudMessagingAndSendToBackend(_companyID, _companyPass); //registrationCheckOK
            } else {
                String response = result;
                // Known failure texts are matched by substring, first match wins, and replaced
                // with localized messages. Any other text is shown as returned.
                if (result.contains("HTTP request failed")) {
                    response = getString(R.string.registration_not_successful_response_http_request_failed); //not successful- notify user
                } else if (result.contains("SocketTimeoutException")) {
                    response = getString(R.string.registration_not_successful_response_wrong_web_service_path);
                } else if (result.contains("No address associated with hostname")) {
                    response = getString(R.string.registration_not_successful_response_no_address_associated_with_hostname);
                } else if (result.contains("There is no database routing")) {
                    response = getString(R.string.registration_not_successful_response_no_db_routing_info_for_user);
                }

                new AlertDialog.Builder(_activity)
                        .setMessage(getString(R.string.registration_not_successful) + "\r\n" + response)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    }
}
