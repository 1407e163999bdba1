package si.garleno.mobospos;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Company web service settings, including the unregister option.
 */
public class SettingsActivityServerFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_server_settings);
    }
}
