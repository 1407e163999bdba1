/*
 * Checks Slovenian fiscalisation from end to end through the app's own screens, with a
 * CompanyServer and a FiscalServer started fresh for each test. start wires the fiscal server's
 * URL into the company server, prepares the device and writes the registration preferences. The
 * helpers then build on that state: billSettings and tap drive the bill preference screen,
 * sendPremiseForm fills and submits the premise form, fiscalSettings marks a premise open, and
 * payCoffee sells and pays one coffee. The assertions read the database, the shared preferences,
 * the invoices the fiscal server recorded and the PrintParams handed to the next activity.
 */
package si.garleno.mobospos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import companyserver.CompanyServer;
import fiscalserver.FiscalServer;
import launcher.Start;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_fiscal_si;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Slovenian fiscalisation against the tax authority's stand-in: certificate, premise, invoice, storno, refusal. */
@RunWith(RobolectricTestRunner.class)
public class FiscalTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DbComm db = new DbComm(context);
    private CompanyServer server;
    private FiscalServer fiscal;
    /**
     * Both are set only by payCoffee; the storno test reuses them to open the document list for
     * the same worker and register.
     */
    private Worker worker;
    private Cash_register register;

    @Before
    public void start() throws Exception {
        Ui.resetDatabase();
        server = new CompanyServer(0);
        server.start();
        fiscal = new FiscalServer(0);
        // The fiscal URL is set before Start.prepareDevice, so the device is prepared against a
        // company server that already knows where the fiscal server is.
        server.setFiscalUrl(fiscal.getBaseUrl());
        Start.prepareDevice(server);
        // What registering the device as company 10001 stores; SI as the VAT member state.
        prefs().edit().putString("web_service_user", "10001").putString("web_service_pass", "mobos-test")
                .putInt("web_service_device_consecutive_number_i", 1).putString("vat_member_state", "SI").commit();
    }

    /**
     * Stops the servers in the reverse order of starting them, then resets the database again so
     * nothing carries into the next test.
     */
    @After
    public void stop() throws Exception {
        fiscal.stop();
        server.stop();
        Ui.resetDatabase();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Opens SettingsActivity on the bill fragment alone, with no headers, and idles the main
     * looper so the fragment is attached before it is read. The fragment is taken as the first one
     * in the activity's fragment manager.
     */
    private PreferenceFragment billSettings() {
        Intent intent = new Intent(context, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivityBillFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, not by key text, and every
            // matching row is clicked.
            if (adapter.getItem(i) == fragment.findPreference(key)) list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        }
        // Idling runs whatever the click posted to the main looper, such as a dialog or a fragment
        // transaction, before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the premise item, fills the form as a user would (closing, too, sends the whole premise) and taps its button. */
    private static void sendPremiseForm(PreferenceFragment bill, String premiseId) {
        // Pairs of field hint and text to type, read two at a time below; a null premiseId leaves
        // the ID field empty, as the closing call needs.
        String[] hintsAndTexts = {"Business premise ID", premiseId, "Cadastral number", "365", "Building number", "12", "Building section number", "3",
                "Street", "Trg republike", "House number", "3", "Community", "Ljubljana", "City", "Ljubljana", "Postal code", "1000"};
        tap(bill, "fiscal_si_business_premise_id");
        ViewGroup form = null;
        // The form is the BusinessPremiseFragment the tap opened. Its view is a ScrollView whose
        // first child holds the fields and, last, the button; if no such fragment exists, form
        // stays null and the loops below throw.
        for (android.app.Fragment f : bill.getActivity().getFragmentManager().getFragments())
            if (f instanceof BusinessPremiseFragment) form = (ViewGroup) ((ScrollView) f.getView()).getChildAt(0);
        for (int i = 0; i < hintsAndTexts.length; i += 2) {
            for (int c = 0; c < form.getChildCount(); c++) {
                View v = form.getChildAt(c);
                // Only enabled fields whose hint equals the label get text, so a disabled ID field
                // keeps its value.
                if (v instanceof EditText && v.isEnabled() && hintsAndTexts[i].equals(String.valueOf(((EditText) v).getHint()))) ((EditText) v).setText(hintsAndTexts[i + 1]);
            }
        }
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    /** The certificate chosen in the settings and premise PP1 open at the authority. */
    private void fiscalSettings(String premiseId) {
        prefs().edit().putString("fiscal_si_certificate_alias", "client").putString("fiscal_si_certificate_tax_number", "12345678")
                .putString("fiscal_si_business_premise_id", premiseId).commit();
        // Always marks 12345678/PP1 open, whatever premiseId is. Passing PP9, as the refusal test
        // does, therefore names a premise the fiscal server does not hold open.
        fiscal.getPremises().put("12345678/PP1", true);
    }

    /** Demo content, an open register, a coffee on the bill, and two taps on Pay (cash, then close). */
    private PaymentActivity payCoffee() {
        // Builds demo content first so that a worker exists; the first terminal worker opens a
        // register with 10 in it, and SaleActivity gets both through its intent.
        DbComm.DatabaseHelper helper = DbComm.DatabaseHelper.getInstance(context);
        helper.createDemoDBContent(helper.getWritableDatabase());
        worker = db.getWorkersForTerminal().get(0);
        register = CommonFunctions.openCashRegister(worker, BigDecimal.TEN, db);
        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class,
                new Intent(context, SaleActivity.class).putExtra("WORKER", worker).putExtra("CASH_REGISTER", register)).setup().get();
        Ui.tapProduct(sale, "Kava");
        sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
        PaymentActivity payment = Ui.next(sale, PaymentActivity.class);
        payment.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        payment.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        return payment;
    }

    @Test
    public void choosingTheCertificateStoresItsTaxNumber() throws Exception {
        PreferenceFragment bill = billSettings();
        tap(bill, "fiscal_si_certificate_alias");

        Ui.waitFor(() -> "12345678".equals(prefs().getString("fiscal_si_certificate_tax_number", "")));
        assertEquals("client", prefs().getString("fiscal_si_certificate_alias", ""));
        assertEquals("client", bill.findPreference("fiscal_si_certificate_alias").getSummary());
    }

    @Test
    public void premiseIsRegisteredFromTheFormAndClosed() throws Exception {
        prefs().edit().putString("fiscal_si_certificate_alias", "client").commit();
        PreferenceFragment bill = billSettings();
        sendPremiseForm(bill, "PP1");
        Ui.waitFor(() -> "PP1".equals(prefs().getString("fiscal_si_business_premise_id", "")));
        assertEquals(Boolean.TRUE, fiscal.getPremises().get("12345678/PP1"));

        sendPremiseForm(bill, null);
        Ui.waitFor(() -> prefs().getString("fiscal_si_business_premise_id", "x").isEmpty());
        assertEquals(Boolean.FALSE, fiscal.getPremises().get("12345678/PP1"));
    }

    @Test
    public void paidSaleIsFiscalisedNumberedAndPrintedWithZoiAndEor() throws Exception {
        fiscalSettings("PP1");
        PaymentActivity payment = payCoffee();
        // Fiscalisation finishes asynchronously, so the test waits for the payment screen to close
        // before reading any results.
        Ui.waitFor(payment::isFinishing);

        Head head = db.getClosedOrSentHeadListForCashRegister(register).get(0);
        Head_fiscal_si stored = db.getHeadFiscalSi(head);
        // The ZOI is stored as 32 lowercase hex characters and must match the ProtectedID the
        // server received. The EOR is the key under which the server filed the invoice.
        assertTrue(stored.get_head_fiscal_si_zoi().matches("[0-9a-f]{32}"));
        JsonObject invoice = fiscal.getInvoices().get(stored.get_head_fiscal_si_eor());
        assertEquals(stored.get_head_fiscal_si_zoi(), invoice.get("ProtectedID").getAsString());
        assertEquals("1", invoice.getAsJsonObject("InvoiceIdentifier").get("InvoiceNumber").getAsString());
        assertEquals("1", head.get_head_number());
        // The first paid sale gets number 1 in three places: the fiscal invoice, the head and the
        // last-used counter in the preferences.
        assertEquals(1, (int) CommonFunctions.getLastUsedDocumentNumberFromSharedPreferences(context));

        PrintParams print = shadowOf(payment).getNextStartedActivity().getParcelableExtra("PRINT_PARAMS");
        // The receipt label ends in the invoice number; in the storno test the second invoice
        // prints as PP1-1-2.
        assertTrue(print.get_printPreview(), print.get_printPreview().contains("PP1-1-1"));
        assertTrue(print.get_printPreview().contains("ZOI: " + stored.get_head_fiscal_si_zoi()));
        assertTrue(print.get_printPreview().contains("EOR: " + stored.get_head_fiscal_si_eor()));
    }

    @Test
    public void stornoIsSentWithItsReferenceInvoice() throws Exception {
        fiscalSettings("PP1");
        PaymentActivity payment = payCoffee();
        Ui.waitFor(payment::isFinishing);
        ViewDocumentsActivity documents = Robolectric.buildActivity(ViewDocumentsActivity.class,
                new Intent(context, ViewDocumentsActivity.class).putExtra("WORKER", worker).putExtra("CASH_REGISTER", register)).setup().get();

        Ui.row(documents, R.id.view_documents_list_rv_documents_list, 0, R.id.lv_sale_document_position_tr_container).performClick();
        while (shadowOf(documents).getNextStartedActivityForResult() != null) ;
        documents.findViewById(R.id.view_documents_details_btn_storno).performClick();
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor(() -> shadowOf(documents).peekNextStartedActivityForResult() != null);
        PrintParams print = shadowOf(documents).getNextStartedActivityForResult().intent.getParcelableExtra("PRINT_PARAMS");

        String eor = null;
        // The storno is the only invoice that carries ReferenceInvoice, which is how it is told
        // apart from the sale.
        for (Map.Entry<String, JsonObject> invoice : fiscal.getInvoices().entrySet()) if (invoice.getValue().has("ReferenceInvoice")) eor = invoice.getKey();
        JsonObject storno = fiscal.getInvoices().get(eor);
        JsonObject reference = storno.getAsJsonArray("ReferenceInvoice").get(0).getAsJsonObject().getAsJsonObject("ReferenceInvoiceIdentifier");
        assertEquals("PP1", reference.get("BusinessPremiseID").getAsString());
        assertEquals("1", reference.get("InvoiceNumber").getAsString());
        assertEquals("2", storno.getAsJsonObject("InvoiceIdentifier").get("InvoiceNumber").getAsString());
        // A storno of the sale has a negative amount that is paid in full (payment equals amount),
        // and it uses the next number, 2.
        assertEquals(-1, storno.get("InvoiceAmount").getAsBigDecimal().signum());
        assertEquals(storno.get("PaymentAmount"), storno.get("InvoiceAmount"));
        assertEquals(2, (int) CommonFunctions.getLastUsedDocumentNumberFromSharedPreferences(context));
        assertTrue(print.get_printPreview().contains("PP1-1-2"));
        assertTrue(print.get_printPreview().contains("EOR: " + eor));
    }

    @Test
    public void refusedInvoiceReopensTheDocumentAndUndoesItsPayments() throws Exception {
        // PP9 is not open at the fiscal server, so the invoice is refused.
        fiscalSettings("PP9");
        PaymentActivity payment = payCoffee();

        AlertDialog refused = Ui.waitForDialog();
        // The refusal message names the tax number and premise the server refused.
        assertTrue(Ui.message(refused), Ui.message(refused).contains("12345678/PP9"));
        Head head = db.getLastSaleOpenedHead();
        assertEquals(IFC.HEAD_STATUS.ACTIVE, head.get_head_id_head_status());
        assertNull(head.get_head_number());
        assertTrue(db.getHeadPayments(head).isEmpty());
        assertTrue(fiscal.getInvoices().isEmpty());
        // After the refusal the document is active again, with no number and no payments; the
        // server holds no invoice, the counter is still 0 and the payment screen stays open.
        assertEquals(0, (int) CommonFunctions.getLastUsedDocumentNumberFromSharedPreferences(context));
        assertFalse(payment.isFinishing());
    }
}
