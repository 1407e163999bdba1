/*
 * Settings screen built from preference headers. It limits which preference fragments may be
 * loaded, turns the Home button into back navigation, and hosts the bill-settings and
 * business-premise fragments. A request from the bill fragment pushes a BusinessPremiseFragment. A
 * successful send stores or clears the premise id and pops back to the previous screen.
 */
package si.garleno.mobospos;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import java.util.List;

import si.garleno.mobospos.FiscalSI.UtilFiscalSI;
import si.garleno.mobospos.SupportClasses.IFC;

public class SettingsActivity extends PreferenceActivity implements SettingsActivityBillFragment.OnFragmentInteractionListener, BusinessPremiseFragment.OnFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these four fragment class names may be loaded by PreferenceActivity; any other
        // name, for example one passed in an intent, is refused.
        return SettingsActivityServerFragment.class.getName().equals(fragmentName)
                || SettingsActivityBillFragment.class.getName().equals(fragmentName)
                || SettingsActivityPrinterFragment.class.getName().equals(fragmentName)
                || BusinessPremiseFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Headers come from the pref_headers resource; the up arrow is enabled only when an action
        // bar exists.
        loadHeadersFromResource(R.xml.pref_headers, target);

        // Enable up navigation
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The Home (up) button behaves like the back key; every other item falls through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onShowFiscalSiBusinessPremise(String currentBp, IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action) {
        // Passing true pushes the fragment onto the back stack, so back returns to the screen that
        // asked for it.
        BusinessPremiseFragment bpFragment = BusinessPremiseFragment.newInstance(currentBp, action);
        startPreferenceFragment(bpFragment, true);
    }

    @Override
    public void onSendBusinessPremiseSuccess(String businessPremiseId, IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action) {
        // Only an OPENING action stores the returned id; any other action stores an empty string,
        // which clears the saved premise id.
        UtilFiscalSI.setBusinessPremiseId(action == IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.OPENING ? businessPremiseId : "", this);

        // Pops the business premise fragment that onShowFiscalSiBusinessPremise pushed.
        getFragmentManager().popBackStack();
    }
}
