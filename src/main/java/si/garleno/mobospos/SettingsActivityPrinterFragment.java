/*
 * Shows the printer settings from pref_printer_settings and keeps their summaries in step with the
 * stored values while the fragment is resumed. onCreate fills the paired-device list once from the
 * Bluetooth bonded devices and wires the test-print entry. A test print builds an empty sale
 * document and opens PrintPreviewActivity with it, so it goes through the same preview as a real
 * sale.
 */
package si.garleno.mobospos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Printer settings: print or preview, printer model, code page, number of copies, the paired
 * Bluetooth printer (stored by MAC address) and a test print.
 */
public class SettingsActivityPrinterFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SettingsActivityPrinterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_printer_settings);

        // The device list is built only here, so a printer paired while this screen is open shows
        // up only after the fragment is recreated.
        setPairedDevices();

        findPreference(IFC.PREFERENCES.TEST_PRINT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                testPrint();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateSummaries();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /**
     * Entries are the bonded devices' names, values their MAC addresses (PrinterConnection.print
     * matches addresses). Without Bluetooth the list stays empty and disabled.
     */
    private void setPairedDevices() {
        List<String> names = new ArrayList<>();
        List<String> addresses = new ArrayList<>();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The launching intent's BluetoothOn extra defaults to false. Without it the list stays
        // empty even if the adapter is on.
        boolean bluetoothOn = getActivity().getIntent().getBooleanExtra("BluetoothOn", false);
        if (adapter != null && bluetoothOn && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // A device with no name is labelled by its address, so every entry has a visible
                // label.
                names.add(device.getName() != null ? device.getName() : device.getAddress());
                addresses.add(device.getAddress());
            }
        }

        ListPreference pairedDevices = (ListPreference) findPreference(IFC.PREFERENCES.PAIRED_DEVICES);
        // Entries and values are added in the same loop, so they stay index-aligned; names[i] is
        // the label for addresses[i].
        pairedDevices.setEntries(names.toArray(new CharSequence[names.size()]));
        pairedDevices.setEntryValues(addresses.toArray(new CharSequence[addresses.size()]));
        // Disabled when there are no addresses, which also covers a device with no Bluetooth
        // adapter.
        pairedDevices.setEnabled(!addresses.isEmpty());
    }

    private void updateSummaries() {
        findPreference(IFC.PREFERENCES.PRINTING_PRINTER).setSummary(((ListPreference) findPreference(IFC.PREFERENCES.PRINTING_PRINTER)).getEntry());
        findPreference(IFC.PREFERENCES.PRINTING_CODE_PAGE).setSummary(((ListPreference) findPreference(IFC.PREFERENCES.PRINTING_CODE_PAGE)).getEntry());
        // The copy count is stored as text, and the summary shows "1" when no value has been saved
        // yet.
        findPreference(IFC.PREFERENCES.PRINTING_N_TIMES).setSummary(getPreferenceManager().getSharedPreferences().getString(IFC.PREFERENCES.PRINTING_N_TIMES, "1"));

        ListPreference pairedDevices = (ListPreference) findPreference(IFC.PREFERENCES.PAIRED_DEVICES);
        // If the stored MAC address is not among the listed bonded devices, getEntry() is null and
        // the raw address is shown instead. When nothing is stored, both are null and no summary
        // is shown.
        pairedDevices.setSummary(pairedDevices.getEntry() != null ? pairedDevices.getEntry() : pairedDevices.getValue());
    }

    /**
     * Prints an empty sample sale through the print preview, as a sale would be printed.
     */
    private void testPrint() {
        // The head carries only a creation date, and the position list is empty, so the preview
        // prints a sale with no lines.
        Head head = new Head();
        head.set_head_creation_dt(new Date());

        Document document = new Document();
        document.set_head(head);
        document.set_positionList(new ArrayList<Head_position>());

        // A fresh Cash_register is passed, so the print parameters are built without any register
        // that actually exists.
        PrintParams printParams = CommonFunctions.getTestSalePrintParams(document, new Cash_register(), getActivity());

        Intent intent = new Intent(getActivity(), PrintPreviewActivity.class);
        intent.putExtra(IFC.EXTRAKEYS.PRINT_PARAMS, printParams);
        // These extras mark the print as a test sale and name the printer preferences as the
        // screen the preview returns to.
        intent.putExtra(IFC.EXTRAKEYS.PRINT_DOCUMENT_TYPE, IFC.PRINTING.PRINT_TYPE_TEST_SALE);
        intent.putExtra(IFC.EXTRAKEYS.TARGET_ACTIVITY_TRIGER, IFC.TARGET_ACTIVITY.PRINT_PREFERENCES);
        startActivity(intent);
    }
}
