/*
 * Opens one preference fragment of SettingsActivity at a time and drives its dialogs the way a
 * user taps them. The tests then check what lands in the default SharedPreferences and whether
 * preferences are enabled. open shows a single fragment without headers and tells it whether
 * Bluetooth is on; tap clicks a preference's row so its dialog opens; pref reads a stored string
 * back. The four tests cover the server domain field, choosing a bonded printer, the printer list
 * with Bluetooth off, and the certificate setting that the VAT member state enables.
 */
package si.garleno.mobospos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.garleno.mobospos.SupportClasses.CommonFunctions;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static PreferenceFragment open(Class<?> fragment, boolean bluetoothOn) {
        // EXTRA_SHOW_FRAGMENT with EXTRA_NO_HEADERS shows just that fragment, and BluetoothOn is
        // the app's own extra read by the printer screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)
                .putExtra("BluetoothOn", bluetoothOn);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment transaction is posted, so the looper is idled before the fragment is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(PreferenceFragment fragment, Preference preference) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity. Every row holding this preference is clicked, which opens a
            // dialog preference's dialog.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // Lets the click's posted work, such as showing the dialog, finish before the caller uses
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pref(String key) {
        // Returns null when nothing is stored under the key.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void serverDomainTypedInItsDialogIsStored() {
        PreferenceFragment fragment = open(SettingsActivityServerFragment.class, false);
        EditTextPreference domain = (EditTextPreference) fragment.findPreference("web_service_domain");

        tap(fragment, domain);
        // The value is persisted only when the dialog's OK is pressed.
        domain.getEditText().setText("pos.company.test");
        ((AlertDialog) domain.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("pos.company.test", pref("web_service_domain"));
    }

    @Test
    public void pairedPrinterIsChosenByNameAndStoredByAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Zebra ZQ110");
        // The shadowed adapter reports this named device as the only bonded one.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        PreferenceFragment fragment = open(SettingsActivityPrinterFragment.class, true);
        ListPreference paired = (ListPreference) fragment.findPreference("paired_devices");
        // Entries show device names, and the entry values hold the addresses.
        assertArrayEquals(new CharSequence[]{"Zebra ZQ110"}, paired.getEntries());
        assertArrayEquals(new CharSequence[]{"00:11:22:33:44:55"}, paired.getEntryValues());

        tap(fragment, paired);
        ((AlertDialog) paired.getDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The stored printer preference holds the address, while the summary shows the readable
        // name.
        assertEquals("00:11:22:33:44:55", CommonFunctions.getPrinterPreferences(RuntimeEnvironment.getApplication()).get_printerName());
        assertEquals("Zebra ZQ110", paired.getSummary().toString());
    }

    @Test
    public void pairedPrinterListIsDisabledWhenBluetoothIsOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));

        // A bonded device exists, yet with BluetoothOn false the list stays disabled and empty.
        ListPreference paired = (ListPreference) open(SettingsActivityPrinterFragment.class, false).findPreference("paired_devices");

        assertFalse(paired.isEnabled());
        assertEquals(0, paired.getEntryValues().length);
    }

    @Test
    public void fiscalCategoryIsEnabledOnlyForSlovenia() {
        PreferenceFragment fragment = open(SettingsActivityBillFragment.class, false);
        ListPreference vatMemberState = (ListPreference) fragment.findPreference("vat_member_state");
        Preference certificate = fragment.findPreference("fiscal_si_certificate_alias");
        assertFalse(certificate.isEnabled());

        tap(fragment, vatMemberState);
        ((AlertDialog) vatMemberState.getDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SI", pref("vat_member_state"));
        assertTrue(certificate.isEnabled());
    }
}
