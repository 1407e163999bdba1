/*
 * Drives the app's background and network jobs under Robolectric against local servers: a
 * CompanyServer started for each test and prepared with Start.prepareDevice, plus a VatService for
 * the VAT lookup. Most tests register the device through the login and registration screens,
 * produce bills, register closings or pushes through the UI, then wait on the requests the server
 * recorded or on the database. Pushes are simulated by broadcasting the c2dm RECEIVE intent and
 * running the GcmIntentService it starts by hand. The database is reset before and after every
 * test.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import companyserver.CompanyServer;
import launcher.Start;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.SupportClasses.AutomaticSenderNotificationDetails;
import si.garleno.mobospos.SupportClasses.CashRegisterLogSender;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.DocumentLogSender;
import si.garleno.mobospos.SupportClasses.GCMDialog;
import si.garleno.mobospos.SupportClasses.GcmIntentService;
import si.garleno.mobospos.SupportClasses.IFC;
import vatservice.VatService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that run in the background or reach other servers: log upload, push messages, unregistering, the VAT lookup. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** A new product, as the company's back office adds it to the change feed. */
    private static final String TEA = "{\"_id_product\": 6, \"_product_code\": \"006\", \"_product_name\": \"Čaj\", \"_product_price\": \"1.30\","
            + " \"_product_discount\": \"0.00\", \"_product_tax\": \"22.00\", \"_product_id_product_unit\": 1, \"_product_id_product_category\": 1}";

    /**
     * Shared by all helpers: db reads what the app wrote, and paid is set by paidCoffee so a test
     * can open the bill's print preview from it later.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbComm db = new DbComm(app);
    private CompanyServer server;
    private PaymentActivity paid;

    @Before
    public void start() throws Exception {
        // Resetting before the server starts means no state from a previous test reaches
        // registration.
        Ui.resetDatabase();
        server = new CompanyServer(0);
        server.start();
        Start.prepareDevice(server);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Reset again after the server stops, so the next test class also starts from an empty
        // database.
        Ui.resetDatabase();
    }

    /** Registers the device with the stand-in company from the registration screen the login opened; waits for the full download. */
    private LoginActivity register(LoginActivity login, String deviceNumber) throws Exception {
        RegistrationActivity registration = Ui.next(login, RegistrationActivity.class);
        Ui.type(registration, R.id.registration_et_company_id, "10001");
        Ui.type(registration, R.id.registration_et_password, "mobos-test");
        registration.findViewById(R.id.registration_btn_login).performClick();
        AlertDialog done = Ui.waitForDialog();
        // The success dialog's message must end with the expected device number, for example "1"
        // on the first registration and "2" after unregistering.
        assertTrue(Ui.message(done), Ui.message(done).endsWith(deviceNumber));
        Ui.click(done, DialogInterface.BUTTON_POSITIVE);
        // Hands RESULT_OK back to the login screen, as RegistrationActivity does on success, so
        // the login goes on to download data.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        final Spinner workers = login.findViewById(R.id.login_spn_worker);
        // The download counts as finished once the worker spinner holds two entries.
        Ui.waitFor(() -> workers.getCount() == 2);
        return login;
    }

    private LoginActivity registeredLogin() throws Exception {
        return register(Robolectric.buildActivity(LoginActivity.class).setup().get(), "1");
    }

    private MainMenuActivity mainMenu(LoginActivity login) {
        // The login password used by every test that reaches the main menu.
        Ui.type(login, R.id.login_et_password, "1234");
        login.findViewById(R.id.login_btn_login).performClick();
        return Ui.next(login, MainMenuActivity.class);
    }

    private PreferenceFragment serverSettings(Intent intent) {
        // The extras make SettingsActivity open the server fragment directly, without its header
        // list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivityServerFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling the main looper lets the fragment transaction commit before getFragments() is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps "unregister" in the settings list and confirms its dialog. */
    private void unregister(PreferenceFragment settings) {
        DialogPreference unregister = (DialogPreference) settings.findPreference("unregister_option");
        ListView list = settings.getView().findViewById(android.R.id.list);
        // Clicks the list row whose adapter item is this exact preference object (matched by
        // identity), because a DialogPreference opens its dialog only through the list's item
        // click.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == unregister) list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        Ui.click((AlertDialog) unregister.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private Head head(int id) {
        // Returns null when no head with this id belongs to the last cash register.
        for (Head h : db.getHeadListForCashRegister(db.getLastCashRegister())) if (h.get_id_head() == id) return h;
        return null;
    }

    private Product product(int id) {
        // Searches every category group and returns null when the id is absent; product(6) != null
        // is used to detect an applied change.
        for (List<Product> products : db.getGroupedProducts().values())
            for (Product p : products) if (p.get_id_product() == id) return p;
        return null;
    }

    /** GCM's part: delivers a push to the app as the c2dm RECEIVE broadcast and runs the service it starts. */
    private void push(String... extras) throws Exception {
        // The category and package limit the broadcast to this app's receiver, which is
        // GcmBroadcastReceiver.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        // Extras come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // GcmBroadcastReceiver starts the service through startWakefulService; the test checks
        // that the intent is aimed at GcmIntentService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built and given
        // the start command here.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1);
    }

    /** Sells a coffee, pays it in cash and returns the paid bill; its print preview is not yet shown. */
    private Head paidCoffee(MainMenuActivity menu) throws Exception {
        SaleActivity sale = Ui.openRegisterAndSell(menu, "0");
        Ui.tapProduct(sale, "Kava");
        Head head = db.getLastSaleOpenedHead();
        sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
        // Kept in the field so the calling test decides when the print preview is opened.
        paid = Ui.next(sale, PaymentActivity.class);
        paid.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        paid.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        // The helper returns only after the payment screen has finished.
        Ui.waitFor(paid::isFinishing);
        return head;
    }

    @Test
    public void paidSaleAndClosedRegisterAreUploadedAndMarkedSent() throws Exception {
        MainMenuActivity menu = mainMenu(registeredLogin());
        Head head = paidCoffee(menu);
        // The upload is awaited only after the print preview opens; the failure test stops the
        // server just before this same step.
        Ui.next(paid, PrintPreviewActivity.class);

        // Exactly one document log must reach the server, and it must carry this bill's head id.
        Ui.waitFor(() -> server.getDocumentLogs().size() == 1);
        assertEquals(head.get_id_head(), server.getDocumentLogs().get(0).get("_document_log_id_head").getAsInt());
        // Going by this test's name, status 3 is how the app marks an uploaded bill as sent.
        Ui.waitFor(() -> head(head.get_id_head()).get_head_id_head_status() == 3);

        menu.findViewById(R.id.fragment_main_menu_btn_cash_register).performClick();
        CashRegisterActivity registerScreen = Ui.next(menu, CashRegisterActivity.class);
        registerScreen.findViewById(R.id.cash_register_btn_open_close_cash_register).performClick();
        // Confirms closing the register in the latest dialog, which produces the cash register log
        // waited for below.
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Ui.next(registerScreen, PrintPreviewActivity.class);

        Ui.waitFor(() -> server.getCashRegisterLogs().size() == 1);
        Ui.waitFor(() -> db.getLastCashRegister().get_cash_register_status() == 3);
        // The sender marks the register first and its log after it.
        Ui.waitFor(() -> db.getCashRegisterLog(db.getLastCashRegister()).get_cash_register_log_status() == 3);
    }

    @Test
    public void logsAskedForAgainWhileTheirSendersRunAreSentOnce() throws Exception {
        MainMenuActivity menu = mainMenu(registeredLogin());
        paidCoffee(menu);
        menu.findViewById(R.id.fragment_main_menu_btn_cash_register).performClick();
        Ui.next(menu, CashRegisterActivity.class).findViewById(R.id.cash_register_btn_open_close_cash_register).performClick();
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        List<Runnable> senders = new ArrayList<>();
        // From here AsyncTask work is collected in the list instead of being run, so both
        // sendAllLogs calls happen before any sender starts.
        ShadowPausedAsyncTask.overrideExecutor(senders::add);

        CommonFunctions.sendAllLogs(app, null, null);
        CommonFunctions.sendAllLogs(app, null, null);
        // Runs the queued senders only after both calls. One document upload and two queued tasks
        // mean the second call did not add another document upload.
        for (Runnable sender : senders) sender.run();
        assertEquals(1, server.getDocumentLogs().size());
        assertEquals(2, senders.size());
    }

    @Test
    public void failedUploadShowsTheSendersNotificationAndKeepsTheBillUnsent() throws Exception {
        Head head = paidCoffee(mainMenu(registeredLogin()));
        server.stop();
        Ui.next(paid, PrintPreviewActivity.class);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The stopped server makes the upload fail, and the test waits for exactly one
        // notification.
        Ui.waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals(app.getString(R.string.automatic_document_sender_notification_title),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
        // The bill keeps the CLOSED status and is not marked sent.
        assertEquals(IFC.HEAD_STATUS.CLOSED, head(head.get_id_head()).get_head_id_head_status());
    }

    @Test
    public void sendersErrorNotificationOpensItsDetailsWithTheErrorText() {
        new DocumentLogSender(app).showErrorNotification("Document refused");
        new CashRegisterLogSender(app).showErrorNotification("Cash register refused");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the saved intent behind the first listed notification's content intent, which is
        // what tapping it would start.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The test expects the details screen to show the cash register sender's title and text,
        // from the later of the two calls.
        Activity details = Robolectric.buildActivity(AutomaticSenderNotificationDetails.class, tapped).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.automatic_cash_register_sender_notification_title), shadowOf(dialog).getTitle().toString());
        assertEquals("Cash register refused", Ui.message(dialog));
        Ui.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog finishes the details activity.
        assertTrue(details.isFinishing());
    }

    @Test
    public void pushedMessageIsShownAndItsReadingConfirmed() throws Exception {
        registeredLogin();
        push("messageType", "1", "messageIdx", "7", "message", "Nov cenik velja od jutri.", "contentTitle", "Obvestilo");

        // The push starts an activity asynchronously, so the test waits until one is queued.
        Ui.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(GCMDialog.class.getName(), shown.getComponent().getClassName());
        GCMDialog dialog = Robolectric.buildActivity(GCMDialog.class, shown).setup().get();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nov cenik velja od jutri.", Ui.message(message));
        // The neutral button closes the message, finishes GCMDialog and leads to the read
        // confirmation awaited below.
        Ui.click(message, DialogInterface.BUTTON_NEUTRAL);

        assertTrue(dialog.isFinishing());
        // The confirmation carries the pushed messageIdx 7 and the device's Android ID.
        Ui.waitFor(() -> server.getConfirmations().size() == 1);
        JsonObject confirmation = server.getConfirmations().get(0);
        assertEquals(7, confirmation.get("id_message").getAsInt());
        assertEquals("android-device-1", confirmation.get("androidID").getAsString());
    }

    @Test
    public void pushedDatabaseUpdateAppliesTheNewChanges() throws Exception {
        registeredLogin();
        // Three changes are queued; addChange returns each change's id, and the last id is the
        // sync point expected after the push.
        server.addChange("product", TEA, 1);
        server.addChange("product", "{\"_id_product\": 2, \"_product_code\": \"002\", \"_product_name\": \"Mineralna voda 1 l\", \"_product_price\": \"1.90\","
                + " \"_product_discount\": \"0.00\", \"_product_tax\": \"22.00\", \"_product_id_product_unit\": 1, \"_product_id_product_category\": 1}", 2);
        // After the sync, the test expects the last sync id to equal this change's id and no
        // customer with id 3 to be stored.
        final int last = server.addChange("customer", "{\"_id_customer\": 3}", 3);
        // Cleared so the check on the "Crashlytics" tag sees only logs from this sync.
        ShadowLog.clear();

        push("messageType", "2");

        // Waits until the stored last sync id reaches the id of the final change.
        Ui.waitFor(() -> CommonFunctions.getLastSyncId(app) == last);
        assertEquals(0, ShadowLog.getLogsForTag("Crashlytics").size());
        assertEquals("Čaj", product(6).get_product_name());
        assertEquals("Mineralna voda 1 l", product(2).get_product_name());
        assertNull(db.getCustomerById(3));
    }

    @Test
    public void failedChangeStopsTheSyncSoItIsRequestedAgain() throws Exception {
        registeredLogin();
        // Only this change is complete; the next product change holds nothing but an id.
        final int applied = server.addChange("product", TEA, 1);
        server.addChange("product", "{\"_id_product\": 1}", 1);
        server.addChange("customer", "{\"_id_customer\": 3}", 3);

        push("messageType", "2");

        Ui.waitFor(() -> product(6) != null);
        // The sync id stops at the last change that was applied, so the failed change and
        // everything after it are requested again next time.
        assertEquals(applied, CommonFunctions.getLastSyncId(app));
    }

    @Test
    public void failedChangeRequestIsReported() throws Exception {
        registeredLogin();
        // A wrong web service password makes the change request fail.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("web_service_pass", "wrong").commit();
        ShadowLog.clear();

        push("messageType", "2");

        // The failure is expected to be logged under the "db changes" tag.
        Ui.waitFor(() -> ShadowLog.getLogsForTag("db changes").size() > 0);
    }

    @Test
    public void unregisteringIsRefusedWhileARegisterIsOpen() throws Exception {
        // Leaves a cash register open, which is the condition that blocks unregistering.
        Ui.openRegisterAndSell(Ui.mainMenu(), "0");
        unregister(serverSettings(new Intent(app, SettingsActivity.class)));
        assertEquals(app.getString(R.string.database_unregistration_not_allowed_reason_opened_cash_register),
                Ui.message(ShadowAlertDialog.getLatestAlertDialog()));
        // The refused unregistration leaves the web service user at "DEMO".
        assertEquals("DEMO", PreferenceManager.getDefaultSharedPreferences(app).getString("web_service_user", ""));
    }

    @Test
    public void unregisteredDeviceReturnsToTheRegistrationAndTheServerForgetsIt() throws Exception {
        LoginActivity login = registeredLogin();
        // The settings menu item starts activities on the login screen. The first queued one is
        // discarded, and the next is used as the settings intent.
        shadowOf(login).clickMenuItem(R.id.action_settings);
        shadowOf(login).getNextStartedActivityForResult();
        Intent settingsIntent = shadowOf(login).getNextStartedActivity();
        // A copy is passed because serverSettings adds extras to its intent; the untouched
        // original is returned to the login later.
        PreferenceFragment settings = serverSettings(new Intent(settingsIntent));
        unregister(settings);

        // The settings activity finishes once unregistering completes.
        Ui.waitFor(() -> settings.getActivity().isFinishing());
        // The default "x" shows the difference between an empty stored value and a missing key, so
        // the assertion proves the user was cleared.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("web_service_user", "x"));
        assertTrue(db.getWorkersForTerminal().isEmpty());
        // Returns RESULT_CANCELED from settings, after which the login opens the registration
        // screen again for register().
        shadowOf(login).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        // Registering again gives a new device number: the server no longer knows the device.
        register(login, "2");
    }

    @Test
    public void vatNumberFoundInTheEuRegisterIsSavedAndSetOnTheBill() throws Exception {
        // Runs the VAT lookup against a local VatService. The ksoap2.url. property for
        // VatService.URL is pointed at it, and the finally block clears it again for later tests.
        VatService vies = new VatService(0);
        vies.start();
        System.setProperty("ksoap2.url." + VatService.URL, vies.getUrl());
        try {
            SaleActivity sale = Ui.openRegisterAndSell(Ui.mainMenu(), "0");
            Ui.tapProduct(sale, "Kava");
            Head head = db.getLastSaleOpenedHead();
            sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
            PaymentActivity payment = Ui.next(sale, PaymentActivity.class);
            // The VAT member state is set only after the payment screen is open.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vat_member_state", "SI").commit();

            ((SearchView) payment.findViewById(R.id.search_customer_sv_search)).setQuery("SI24680133", true);
            AlertDialog found = Ui.waitForDialog();
            assertTrue(Ui.message(found), Ui.message(found).contains("Trgovina Novak d.o.o."));
            Ui.click(found, DialogInterface.BUTTON_POSITIVE);

            Customer saved = null;
            // Finds the saved customer by tax number; if none matches, saved stays null and the
            // next line fails.
            for (Customer c : db.getCustomers()) if ("SI24680133".equals(c.get_customer_tax_number())) saved = c;
            assertEquals("Slovenska cesta 1, 1000 Ljubljana", saved.get_customer_address());
            // Integer.valueOf boxes the id so it compares with the head's customer id, which must
            // be the newly saved customer.
            assertEquals(Integer.valueOf(saved.get_id_customer()), head(head.get_id_head()).get_head_id_customer());
        } finally {
            System.clearProperty("ksoap2.url." + VatService.URL);
            vies.stop();
        }
    }
}
