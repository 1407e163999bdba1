/*
 * Drives the app's screens under Robolectric to check cash-register work end to end: opening a
 * register from the main menu with a typed start balance, reading its totals, closing it into a
 * print preview, reversing a past document, and refusing database updates. A DbComm on the same
 * Robolectric application then checks what the screens stored. Screens are reached by clicking
 * buttons and taking the next started activity through the Ui helpers. Dialogs are answered
 * through the latest AlertDialog shadow, so the click order in each test decides which dialog is
 * being answered.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import companyserver.CompanyServer;
import launcher.Start;
import si.garleno.mobospos.Adapters.CashRegisterRecyclerAdapter;
import si.garleno.mobospos.Adapters.HeadRecyclerAdapter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.SupportClasses.IFC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The demo user's jobs around the cash register: opening, status, closing, past documents, storno. */
@RunWith(RobolectricTestRunner.class)
public class CashRegisterJobsTest {

    /**
     * Reads the same database the screens write; used only for assertions after the UI steps.
     */
    private final DbComm db = new DbComm(RuntimeEnvironment.getApplication());

    /**
     * Runs both before and after each test, so no test sees rows left by another and nothing a
     * test stored outlives it.
     */
    @Before
    @After
    public void resetDatabase() throws Exception {
        Ui.resetDatabase();
    }

    /**
     * Clicks the open/close button and confirms the first dialog, then returns whatever activity
     * the screen started next. That is null when a further dialog still waits, as the open-bill
     * case in the first test shows.
     */
    private static Intent closeRegister(CashRegisterActivity screen) {
        screen.findViewById(R.id.cash_register_btn_open_close_cash_register).performClick();
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void registerOpenedFromTheSaleButtonShowsItsTotalsAndClosesToItsReport() throws Exception {
        // The first sale is paid by card with Kava. A second sale is begun with Čaj and left
        // unpaid, so one bill stays open when the register is closed.
        MainMenuActivity menu = Ui.mainMenu();
        Ui.sellByCard(Ui.openRegisterAndSell(menu, "50"), "Kava");
        menu.findViewById(R.id.fragment_main_menu_btn_sale).performClick();
        Ui.tapProduct(Ui.next(menu, SaleActivity.class), "\u010caj");

        menu.findViewById(R.id.fragment_main_menu_btn_cash_register).performClick();
        CashRegisterActivity screen = Ui.next(menu, CashRegisterActivity.class);
        assertEquals("50.00 \u20ac", Ui.text(screen, R.id.cash_register_tv_start_cash_balance_value));
        // 50.00 start plus the 1.20 Kava card payment gives 51.20; the unpaid Čaj bill adds
        // nothing.
        assertEquals("51.20 \u20ac", Ui.text(screen, R.id.cash_register_tv_cash_register_balance_value));
        assertEquals("Kartica", Ui.text(Ui.row(screen, R.id.cash_register_status_rv_payment_methods_list, 0, R.id.vh_cash_register_payment_method_tv_payment_title111)));
        assertEquals("1.20", Ui.text(Ui.row(screen, R.id.cash_register_status_rv_payment_methods_list, 0, R.id.vh_cash_register_payment_method_tv_price111)));

        // The unpaid Čaj bill raises a second dialog, so no activity starts yet; confirming it
        // completes the close and starts the cash-register print preview.
        assertNull(closeRegister(screen));
        AlertDialog openBills = ShadowAlertDialog.getLatestAlertDialog();
        Ui.click(openBills, DialogInterface.BUTTON_POSITIVE);
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("PRINT_TYPE_CASH_REGISTER", report.getStringExtra("PRINT_DOCUMENT_TYPE"));
        // After closing, no register is open and no open sale head remains, so confirming the
        // dialog also dealt with the unpaid bill.
        assertFalse(db.isAnyCashRegisterOpened());
        assertNull(db.getLastSaleOpenedHead());
    }

    @Test
    public void startBalanceTypedDeletedAndBegunWithTheSeparatorOpensTheRegisterAtZero() {
        // Per the test's name, the keypad input types 5, deletes it and starts again with the
        // decimal separator; the register must open with 0.00 rather than fail to parse.
        Ui.openRegisterAndSell(Ui.mainMenu(), "5<.");
        assertEquals("0.00", db.getLastCashRegister().get_cash_register_start_cash_balance().toPlainString());
    }

    @Test
    public void closedRegisterShowsItsDocumentAndTheDocumentIsReversedWithAReason() throws Exception {
        MainMenuActivity menu = Ui.mainMenu();
        // The start balance is 0 and both products go on one card sale, so the closed register
        // holds a single document.
        Ui.sellByCard(Ui.openRegisterAndSell(menu, "0"), "Kava", "\u010caj");
        menu.findViewById(R.id.fragment_main_menu_btn_cash_register).performClick();
        CashRegisterActivity screen = Ui.next(menu, CashRegisterActivity.class);
        closeRegister(screen);

        // The list is the fragment's root view, so it carries the fragment's id.
        Ui.row(screen, R.id.fragment_cash_register_closed_list, 0, R.id.vh_cash_register_tr_container).performClick();
        ViewDocumentsActivity documents = Ui.next(screen, ViewDocumentsActivity.class);
        assertEquals("1/1", Ui.text(documents, R.id.view_documents_list_tv_current_cash_register));
        Ui.row(documents, R.id.view_documents_list_rv_documents_list, 0, R.id.lv_sale_document_position_tr_container).performClick();
        // 2.70 is the whole document: Kava's 1.20 plus 1.50 for Čaj, which is the second position
        // at index 1.
        assertEquals("2.70\u20ac", Ui.text(documents, R.id.view_documents_details_tv_document_sum));
        assertEquals("\u010caj", Ui.text(Ui.row(documents, R.id.view_documents_details_rv_document_position_list, 1, R.id.vh_simple_head_position_tv_product_name)));
        assertEquals("Kartica", Ui.text(Ui.row(documents, R.id.view_documents_details_rv_document_payment_list, 0, R.id.vh_head_payment_tv_payment_method_name)));

        // Storno asks for a reason in a dialog whose view is the EditText, then asks for a second
        // confirmation, then takes a keypad entry of 0 before printing.
        documents.findViewById(R.id.view_documents_details_btn_storno).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reason).getView()).setText("Napaka");
        Ui.click(reason, DialogInterface.BUTTON_POSITIVE);
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Ui.keypad("0");

        assertEquals("PRINT_TYPE_SALE", shadowOf(documents).getNextStartedActivity().getStringExtra("PRINT_DOCUMENT_TYPE"));
        // The first register is closed, so the storno lands in a second register opened during the
        // steps above; the last register is the one at index 1 of the list.
        Cash_register opened = db.getLastCashRegister();
        assertEquals(opened.get_id_cash_register(), db.getCashRegisters().get(1).get_id_cash_register());
        List<Head> storno = db.getClosedOrSentHeadListForCashRegister(opened);
        assertEquals(1, storno.size());
        // The storno total is the negated sum of the original, -2.70; compareTo ignores BigDecimal
        // scale.
        assertEquals(0, new BigDecimal("-2.70").compareTo(storno.get(0).get_head_price_total()));
        assertEquals("Napaka", db.getHeadStornoByStorno(storno.get(0).get_id_head()).get_head_storno_reason());
    }

    /** The text colour of the given view in a row bound to position 0 and then reused for position 1. */
    private static int reusedRowColour(Activity activity, RecyclerView.Adapter adapter, int id) {
        // Binds one holder to position 0 and then 1, as RecyclerView does when it recycles a row.
        // Any colour set for row 0 and not reset for row 1 stays in the returned value.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        return ((TextView) holder.itemView.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void rowsReusedForAClosedRegisterOrAReversibleDocumentAreNotGrey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The opened register has no closing date and sits at position 0; the closed one is at
        // position 1, the position whose reused row is checked.
        Cash_register opened = new Cash_register(), closed = new Cash_register();
        opened.set_cash_register_creation_dt(new Date());
        closed.set_cash_register_creation_dt(new Date());
        closed.set_cash_register_closing_dt(new Date());
        int grey = activity.getResources().getColor(R.color.primary_gray);
        assertNotEquals(grey, reusedRowColour(activity, new CashRegisterRecyclerAdapter(activity, Arrays.asList(opened, closed), null), R.id.vh_cash_register_tv_price));
        Head active = new Head(), sold = new Head();
        // The ACTIVE head is bound first and the CLOSED one second; a closed, reversible
        // document's row must not keep the grey colour.
        active.set_head_id_head_status(IFC.HEAD_STATUS.ACTIVE);
        sold.set_head_id_head_status(IFC.HEAD_STATUS.CLOSED);
        assertNotEquals(grey, reusedRowColour(activity, new HeadRecyclerAdapter(activity, Arrays.asList(active, sold), null), R.id.vh_view_documents_list_tv_head_number));
    }

    /**
     * Opens the login menu's database update and returns the text of the dialog it shows.
     */
    private static String refusal(LoginActivity login) {
        shadowOf(login).clickMenuItem(R.id.action_update_db);
        return Ui.message(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void demoDatabaseIsNotUpdatedFromTheServer() {
        assertEquals("The database cannot be updated in demo mode.", refusal(Ui.demoLogin()));
    }

    @Test
    public void fullUpdateFromTheLoginMenuRefillsTheDatabaseUnlessARegisterIsOpenOrDocumentsAreUnsent() throws Exception {
        CompanyServer server = new CompanyServer(0);
        server.start();
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            Start.prepareDevice(server);
            ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity login = screen.get();
            // Registration is done through the UI with the test company id and password, then the
            // confirming dialog is accepted.
            RegistrationActivity registration = Ui.next(login, RegistrationActivity.class);
            Ui.type(registration, R.id.registration_et_company_id, "10001");
            Ui.type(registration, R.id.registration_et_password, "mobos-test");
            registration.findViewById(R.id.registration_btn_login).performClick();
            Ui.click(Ui.waitForDialog(), DialogInterface.BUTTON_POSITIVE);
            // Robolectric does not return a finished activity's result on its own, so the
            // registration's result code is handed to login here.
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(registration).getResultCode(), null);
            Spinner workers = login.findViewById(R.id.login_spn_worker);
            // The worker list fills after registration, so the test waits until the spinner holds
            // the two workers.
            Ui.waitFor(() -> workers.getCount() == 2);

            // The server queues one new worker, so after the update the spinner should hold three,
            // with the new name at index 2.
            server.addChange("worker", "{\"_id_worker\": 3, \"_worker_name\": \"Cvetka Zupan\"}", 1);
            shadowOf(login).clickMenuItem(R.id.action_update_db);
            screen.pause(); // the update still lands while the screen is in the background
            Ui.waitFor(() -> workers.getCount() == 3);
            screen.resume();
            assertEquals("Cvetka Zupan", workers.getItemAtPosition(2).toString());

            MainMenuActivity menu = Ui.mainMenu(login);
            Ui.sellByCard(Ui.openRegisterAndSell(menu, "0"), "Kava");
            // A card sale is closed but its register is still open, and that alone blocks the
            // update.
            assertEquals("The database cannot be updated while a cash register is open.", refusal(login));
            menu.findViewById(R.id.fragment_main_menu_btn_cash_register).performClick();
            closeRegister(Ui.next(menu, CashRegisterActivity.class));
            // With the register closed, its documents have not yet been sent to the server, which
            // now blocks the update.
            assertEquals("The database cannot be updated while there are unsent documents.", refusal(login));
        } finally {
            server.stop();
        }
    }
}
