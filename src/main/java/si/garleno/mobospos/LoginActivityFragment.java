/*
 * Runs the login screen and reports the outcome to the hosting activity. onAttach binds that
 * activity as the listener. onCreateView injects the views and wires the button, and
 * onActivityCreated prepares the database and settings before filling the labels and the worker
 * spinner. A click runs loginClicked, which validates the selection, the password and the fiscal
 * settings, then either calls the listener or shows a dialog.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

public class LoginActivityFragment extends Fragment {

    DbComm db;
    List<Worker> workerList;

    @InjectView(R.id.login_spn_worker)                      Spinner spnWorker;
    @InjectView(R.id.login_et_password)                     EditText etPassword;
    @InjectView(R.id.login_btn_login)                       Button btnLogin;
    @InjectView(R.id.login_tv_version)                      TextView tvVersion;
    @InjectView(R.id.login_tv_device_consecutive_number)    TextView tvDeviceConsecutiveNumber;

    /**
     * Set in onAttach and cleared in onDetach, so code that can run after detach checks it for
     * null.
     */
    OnFragmentInteractionListener mListener;

    public LoginActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. onCreate runs once, while onCreateView
        // and onActivityCreated run again for each new activity and rebuild the views, the
        // database handle and the spinner.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.inject(this, v);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginClicked();
            }
        });

        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the database is opened and default settings are written before the
        // registration check and before fillWorkerSpinner reads workers from it.
        db = new DbComm(getActivity());
        DbComm.DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
        generateDefaultValues();
        // With readAgain false, defaults from pref_server_settings are applied only the first
        // time, so values the user has changed are not overwritten on later starts.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_server_settings, false);

        refreshRegistrationInfo();
        tvVersion.setText(CommonFunctions.getAppVersionName(getActivity()));
        fillWorkerSpinner();
    }

    private void generateDefaultValues() {
        db.generateDefaultSettings();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs after onAttach, so mListener is set here. An unregistered device requests the
     * registration screen, but the label is still filled; a number of 3 shows the label string
     * followed by 3.
     */
    public void refreshRegistrationInfo() {
        int _deviceConsecutiveNumber = CommonFunctions.getDeviceConsecutiveNumber(getActivity());
        if (!CommonFunctions.isDeviceRegistered(getActivity())) {
            mListener.onCallRegistrationActivity();
        }
        tvDeviceConsecutiveNumber.setText(String.format("%s%s", getString(R.string.login_device_consecutive_number), _deviceConsecutiveNumber));
    }

    // region fillWorkerSpinner - fills spinner with the workers of this terminal

    public void fillWorkerSpinner() {
        workerList = db.getWorkersForTerminal();
        fillSpinner();
    }

    private void fillSpinner() {
        if (getActivity() != null) {
            // A null result from the database is replaced by an empty list, so the adapter never
            // receives null.
            if (workerList == null) { workerList = new ArrayList<>(); }
            // ArrayAdapter shows each Worker through its toString text. getView and
            // getDropDownView are overridden only to center that text in the closed spinner and in
            // its drop-down.
            ArrayAdapter<Worker> adapter = new ArrayAdapter<Worker>(getActivity(), R.layout.vh_login_spn_user, workerList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getView(position, convertView, parent));
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getDropDownView(position, convertView, parent));
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnWorker.setAdapter(adapter);
        }
    }
    /**
     * Both row layouts need a TextView with id android.R.id.text1; otherwise the lookup returns
     * null and the cast or the setGravity call fails.
     */
    private View setCentered(View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
        return view;
    }

    // region loginClicked handle

    private void loginClicked() {
        String passwordText = "";

        // An empty worker list leaves no selected item, so this branch also runs when the terminal
        // has no workers.
        if ((spnWorker == null) || ((spnWorker != null) && (spnWorker.getSelectedItem() == null))) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.login_no_user_selected_message)).setCancelable(false).setPositiveButton(getString(R.string.ok), null).show();
            return;
        }
        Worker worker = (Worker) spnWorker.getSelectedItem();
        if (etPassword.getText() != null) { passwordText = etPassword.getText().toString();}
        if (this.checkPassword(worker, passwordText)) {
            // A correct password is not enough: the fiscal settings must also be valid before the
            // activity is told that the login succeeded.
            if (CommonFunctions.isFiscalSiSettingValid(getActivity())) {
                mListener.onLoginSuccess(worker);
            } else {
                // The dialog is non-cancelable, so the user must pick Cancel and stay here, or Set
                // to open the settings at BILL_SETTINGS.
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.login_fiscal_si_settings_not_valid_title))
                                                      .setMessage(getString(R.string.login_fiscal_si_settings_not_valid_message))
                                                      .setCancelable(false)
                                                      .setNegativeButton(R.string.cancel, null)
                                                      .setPositiveButton(R.string.set,
                                                                         new DialogInterface.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(DialogInterface dialog, int which) {
                                                                                 // The dialog can outlive the fragment's attachment,
                                                                                 // so the listener may already be null when the
                                                                                 // button is pressed.
                                                                                 if (mListener != null) {
                                                                                     mListener.onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT.BILL_SETTINGS);
                                                                                 }
                                                                             }
                                                                         })
                                                      .show();
            }
        } else {
            new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.login_password_incorrect)).setCancelable(false).setPositiveButton(getString(R.string.ok), null).show();
        }
    }

    /** Check password */
    private boolean checkPassword(Worker worker, String password) {
        // A worker with no stored password accepts only an empty entry: a null stored value with a
        // blank field passes, and typing anything fails. Otherwise the entered text is hashed and
        // compared with the upper-cased stored value.
        boolean result = false;
        if ((worker.get_worker_password() == null) || (worker.get_worker_password().isEmpty())) { // worker has no password set
            result = (password == null || password.isEmpty());
        } else {
            String passwordEncrypted = CommonFunctions.getMd5(password);                           // MD5 hash of the entered password
            result = (worker.get_worker_password().toUpperCase().equals(passwordEncrypted));// compare with the stored hash
        }
        return result;
    }

    //region interface - enables communication between this fragment and containing activity
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity. onCallRegistrationActivity comes from
         * refreshRegistrationInfo, and onCallSettingsActivity comes from the invalid-settings
         * dialog.
         */
        void onLoginSuccess(Worker worker);
        void onCallRegistrationActivity();
        void onCallSettingsActivity(IFC.TARGET_PREFERENCE_FRAGMENT target_preference_fragment);

    }
    //endregion
}
