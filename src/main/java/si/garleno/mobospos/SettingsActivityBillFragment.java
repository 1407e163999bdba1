/*
 * Shows and edits the bill settings from pref_bill_settings. While the fragment is resumed it
 * listens to the shared preferences, and every change rewrites all summaries from the stored
 * values. Clicking the certificate entry opens the system KeyChain picker, then stores the chosen
 * alias and the tax number read from that certificate. Clicking the business premise entry hands
 * the stored premise id to the host activity together with whether it should be opened or closed.
 * The host must implement OnFragmentInteractionListener.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import si.garleno.mobospos.FiscalSI.FiscalSchemaSI;
import si.garleno.mobospos.FiscalSI.SecuritySI;
import si.garleno.mobospos.FiscalSI.UtilFiscalSI;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Bill settings: currency, VAT member state and, for Slovenia, the fiscal certificate and the
 * business premise.
 */
public class SettingsActivityBillFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onAttach and cleared in onDetach, so a premise click while detached sends nothing.
     */
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        /**
         * The action is OPENING when no business premise id is stored and CLOSING when one is.
         */
        void onShowFiscalSiBusinessPremise(String currentBp, IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action);
    }

    public SettingsActivityBillFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_bill_settings);

        findPreference(IFC.PREFERENCES.FISCAL_SI_CERTIFICATE_ALIAS_S).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                chooseCertificate();
                return true;
            }
        });

        findPreference(IFC.PREFERENCES.FISCAL_SI_BUSINESS_PREMISE_ID_S).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Decides the action from the stored id: an empty id gives OPENING, and any
                // non-empty id gives CLOSING, so the host is asked to close the premise that is
                // currently stored.
                String currentBp = UtilFiscalSI.getBusinessPremiseId(getActivity());
                if (mListener != null) {
                    mListener.onShowFiscalSiBusinessPremise(currentBp, currentBp.isEmpty()
                            ? IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.OPENING : IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.CLOSING);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so summaries follow changes only while the
        // fragment is visible. The onResume call covers anything that changed while it was paused.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateSummaries();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every key triggers a refresh of all summaries, including the alias and tax number that
        // chooseCertificate writes.
        updateSummaries();
    }

    /**
     * The alias callback comes on a binder thread; reading the certificate starts on the UI thread.
     */
    private void chooseCertificate() {
        // Captured once, because the KeyChain callback runs later, when getActivity() might no
        // longer return this activity.
        final Activity activity = getActivity();
        KeyChain.choosePrivateKeyAlias(activity, new KeyChainAliasCallback() {
            @Override
            public void alias(final String alias) {
                // A null alias means no key was chosen in the picker, so the stored alias and tax
                // number are left as they were.
                if (alias == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The alias is stored first and the certificate read starts after it. The
                        // tax number is written only when certificate data come back.
                        UtilFiscalSI.setFiscalCertificateAlias(alias, activity);
                        new SecuritySI.GetCertData(activity, new SecuritySI.GetCertData.GetCertDataListener() {
                            @Override
                            public void onCertDataReceived(FiscalSchemaSI.CertData certData) {
                                // A null result leaves the previously stored tax number unchanged.
                                if (certData != null) {
                                    UtilFiscalSI.setFiscalCertificateTaxNumber(String.valueOf(certData.get_tax_number()), activity);
                                }
                            }
                        }).execute();
                    }
                });
            }
        }, null, null, null, -1, UtilFiscalSI.getFiscalCertificateAlias(activity));
    }

    private void updateSummaries() {
        Activity activity = getActivity();
        // Preference changes can arrive while detached; with no activity the preferences cannot be
        // read, so nothing is updated.
        if (activity == null) return;

        findPreference(IFC.PREFERENCES.CURRENCY_S).setSummary(CommonFunctions.getDefaultCurrency(activity));
        ListPreference vatMemberState = (ListPreference) findPreference(IFC.PREFERENCES.VAT_MEMBER_STATE_S);
        // getEntry() gives the label belonging to the stored value, not the stored code itself.
        vatMemberState.setSummary(vatMemberState.getEntry());

        // The whole Slovenian fiscal category stays visible but is disabled unless Slovenian
        // fiscalization is switched on.
        findPreference(IFC.PREFERENCES.PREF_CATEGORY_FISCAL_SI).setEnabled(CommonFunctions.isFiscalSloEnabled(activity));
        findPreference(IFC.PREFERENCES.FISCAL_SI_CERTIFICATE_ALIAS_S).setSummary(UtilFiscalSI.getFiscalCertificateAlias(activity));
        findPreference(IFC.PREFERENCES.FISCAL_SI_BUSINESS_PREMISE_ID_S).setSummary(UtilFiscalSI.getBusinessPremiseId(activity));
    }
}
