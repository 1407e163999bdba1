/*
 * Drives the app's screens with Robolectric, as a user would, through the Ui helpers: login,
 * building and switching bills, a split payment with discount and customer, a rotation of the
 * payment screen, and adding a customer after a VAT lookup. Every test reaches the app through
 * Ui.demoLogin, either directly or through Ui.mainMenu, so each one works on the demo workers and
 * products. A click starts an intent, Ui.next builds the activity it names, and the outcome is
 * checked in view text or read back from the database through db. resetDatabase runs before and
 * after each test, so no test sees another's rows.
 */
package si.garleno.mobospos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import java.math.BigDecimal;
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

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.Domain.Worker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import vatservice.VatService;

/** The demo user's jobs from the login to a paid bill: login, building bills, paying. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    /**
     * Only reads back what the screens saved, through the same application context the activities
     * run in.
     */
    private final DbComm db = new DbComm(RuntimeEnvironment.getApplication());

    /**
     * Runs before each test so it never sees rows from an earlier one, and after so no open helper
     * or log sender is left for other test classes.
     */
    @Before
    @After
    public void resetDatabase() throws Exception {
        Ui.resetDatabase();
    }

    @Test
    public void workerLogsInWithTheirPasswordOnly() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_login).performClick();
        // With no worker chosen yet, the login button only shows an alert and starts nothing.
        assertEquals("No user selected.", Ui.message(ShadowAlertDialog.getLatestAlertDialog()));

        // The first demo worker's password is 1234, so 4321 is rejected.
        login = Ui.demoLogin();
        Ui.type(login, R.id.login_et_password, "4321");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("The password is incorrect.", Ui.message(ShadowAlertDialog.getLatestAlertDialog()));

        Ui.type(login, R.id.login_et_password, "1234");
        login.findViewById(R.id.login_btn_login).performClick();
        // The main menu gets the logged-in worker as the parcelable WORKER extra of its starting
        // intent.
        Worker worker = Ui.next(login, MainMenuActivity.class).getIntent().getParcelableExtra("WORKER");
        assertEquals("Blagajnik", worker.get_worker_name());
    }

    @Test
    public void billsAreBuiltFromTheProductListAndKeptApart() throws Exception {
        SaleActivity sale = Ui.openRegisterAndSell(Ui.mainMenu(), "0");
        assertEquals(2, ((ExpandableListView) sale.findViewById(R.id.fragment_sale_products_elv_products)).getExpandableListAdapter().getGroupCount());
        Ui.tapProduct(sale, "Kava");
        Ui.tapProduct(sale, "Kava");
        Ui.tapProduct(sale, "Sendvi\u010d");
        // The totals fit Kava at 1.20 and Sendvič at 3.50: both Kava taps land on one position of
        // amount 2, so 2×1.20 + 3.50 = 5.90.
        assertEquals("5.90 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));

        // Row 1 is Sendvič, and tapping its amount adds one unit: 5.90 + 3.50 = 9.40. Deleting row
        // 0 then drops the 2.40 of coffee, leaving 2×3.50 = 7.00.
        Ui.row(sale, R.id.fragment_sale_document_rv_position, 1, R.id.vh_sale_document_position_tv_amount).performClick();
        assertEquals("9.40 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));
        Ui.row(sale, R.id.fragment_sale_document_rv_position, 0, R.id.vh_sale_document_position_ib_delete).performClick();
        assertEquals("7.00 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));

        sale.findViewById(R.id.fragment_sale_document_ib_new_document).performClick();
        assertEquals("2/2", Ui.text(sale, R.id.fragment_sale_document_tv_current_document));
        ((SearchView) sale.findViewById(R.id.fragment_sale_products_sv_search_product)).setQuery("sir", false);
        // The search filter runs as queued main-thread work, so the looper is idled before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The flat count holds the matching group's row plus Sir itself.
        assertEquals(2, ((ExpandableListView) sale.findViewById(R.id.fragment_sale_products_elv_products)).getCount());
        Ui.tapProduct(sale, "Sir");
        // Sir at 12.00 is the new bill's only position, and the first bill's 7.00 is not carried
        // over.
        assertEquals("12.00 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));

        sale.findViewById(R.id.fragment_sale_document_ib_previous_document).performClick();
        assertEquals("1/2", Ui.text(sale, R.id.fragment_sale_document_tv_current_document));
        assertEquals("7.00 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));
        sale.findViewById(R.id.fragment_sale_document_ib_next_document).performClick();
        assertEquals("12.00 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));

        ((SearchView) sale.findViewById(R.id.fragment_sale_products_sv_search_product)).setQuery("", false);
        // The query is cleared first, or the search would still narrow the recent tab.
        sale.findViewById(R.id.fragment_sale_products_rb_product_tabs_recent).performClick();
        ExpandableListView products = sale.findViewById(R.id.fragment_sale_products_elv_products);
        assertEquals(3, products.getCount()); // "Hrana" with Sendvič and Sir, the products on bills

        // After the confirm dialog, the current second bill is deleted, so the counter drops to
        // one and bill 1 with its 7.00 is current again.
        shadowOf(sale).clickMenuItem(R.id.action_delete_bill);
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/1", Ui.text(sale, R.id.fragment_sale_document_tv_current_document));
        assertEquals("7.00 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));
    }

    @Test
    public void billIsPaidByCardAndCashWithDiscountCustomerAndChange() throws Exception {
        SaleActivity sale = Ui.openRegisterAndSell(Ui.mainMenu(), "0");
        Ui.tapProduct(sale, "Sir");
        // Read before paying, so its id can be matched against the closed head afterwards.
        Head head = db.getLastSaleOpenedHead();
        sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
        PaymentActivity payment = Ui.next(sale, PaymentActivity.class);

        // The discount is a percentage: 12.00 × 0.90 = 10.80.
        payment.findViewById(R.id.fragment_payment_main_tv_discount_value).performClick();
        Ui.keypad("10");
        assertEquals("10.80", Ui.text(payment, R.id.fragment_payment_main_tv_total_value));
        // Row indexes in the payment options list, not payment method ids.
        int card = 1, cash = 0;
        Ui.row(payment, R.id.fragment_payment_main_rv_payment_options, card, R.id.vh_payment_method_tr_container).performClick();
        Ui.keypad("5");
        assertEquals("5.80", Ui.text(payment, R.id.fragment_payment_main_tv_remainder_value));
        // Pay-remainder puts the open 5.80 on the card too, so the remainder is 0.00; clearing the
        // card row then restores the full 10.80.
        Ui.row(payment, R.id.fragment_payment_main_rv_payment_options, card, R.id.vh_payment_method_ib_pay_remainder).performClick();
        assertEquals("0.00", Ui.text(payment, R.id.fragment_payment_main_tv_remainder_value));
        Ui.row(payment, R.id.fragment_payment_main_rv_payment_options, card, R.id.vh_payment_method_ib_price_clear).performClick();
        assertEquals("10.80", Ui.text(payment, R.id.fragment_payment_main_tv_remainder_value));
        Ui.row(payment, R.id.fragment_payment_main_rv_payment_options, card, R.id.vh_payment_method_tr_container).performClick();
        Ui.keypad("5");
        Ui.row(payment, R.id.fragment_payment_main_rv_payment_options, cash, R.id.vh_payment_method_tr_container).performClick();
        Ui.keypad("10");
        // Card 5 plus cash 10 is 15.00 against 10.80, so the remainder goes negative: 4.20 of
        // change is due.
        assertEquals("-4.20", Ui.text(payment, R.id.fragment_payment_main_tv_remainder_value));

        // Selecting the first customer in the search list attaches it to the bill; the check below
        // expects id 2.
        Ui.row(payment, R.id.search_customer_rv_customer, 0, R.id.vh_customer_tl_container).performClick();
        payment.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        // Saving does not finish within the click, so the test polls until the payment screen
        // finishes.
        Ui.waitFor(payment::isFinishing);

        Head closed = db.getClosedOrSentHeadListForCashRegister(db.getLastCashRegister()).get(0);
        assertEquals(head.get_id_head(), closed.get_id_head());
        // compareTo ignores scale, so a stored 10.8 still matches 10.80 where equals would not.
        assertEquals(0, new BigDecimal("10.80").compareTo(closed.get_head_price_total()));
        assertEquals(Integer.valueOf(2), closed.get_head_id_customer());
        List<Head_payment> payments = db.getHeadPayments(closed);
        assertEquals(2, payments.size());
        for (Head_payment p : payments) {
            // Method id 1 is the payment that took the cash: of the 10 handed over, 5.80 covers
            // the bill and 4.20 is returned. The other payment, the card, paid 5.00.
            if (p.get_head_payment_id_payment_method() == 1) {
                assertEquals(0, new BigDecimal("5.80").compareTo(p.get_head_payment_amount_paid()));
                assertEquals(0, new BigDecimal("4.20").compareTo(p.get_head_payment_amount_returned()));
            } else {
                assertEquals(0, new BigDecimal("5.00").compareTo(p.get_head_payment_amount_paid()));
            }
        }
    }

    @Test
    public void amountsEnteredOnThePaymentScreenSurviveARotation() throws Exception {
        SaleActivity sale = Ui.openRegisterAndSell(Ui.mainMenu(), "0");
        Ui.tapProduct(sale, "Sir");
        sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
        // Kept as an ActivityController instead of going through Ui.next, so the same screen can
        // be recreated below.
        ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class, shadowOf(sale).getNextStartedActivity()).setup();
        Ui.row(screen.get(), R.id.fragment_payment_main_rv_payment_options, 1, R.id.vh_payment_method_tr_container).performClick();
        Ui.keypad("5");
        // recreate destroys and rebuilds the activity as a configuration change does, so the
        // entered 5 must come back from saved state.
        PaymentActivity rotated = screen.recreate().get();
        assertEquals("7.00", Ui.text(rotated, R.id.fragment_payment_main_tv_remainder_value));
        assertEquals("5.00", Ui.text(Ui.row(rotated, R.id.fragment_payment_main_rv_payment_options, 1, R.id.vh_sale_document_position_tv_price)));
    }

    @Test
    public void customerMissingFromTheEuRegisterIsAddedOnThePaymentScreen() throws Exception {
        // A local VatService answers the lookup. The system property keyed by its URL points to it
        // for this test only.
        VatService vies = new VatService(0);
        vies.start();
        System.setProperty("ksoap2.url." + VatService.URL, vies.getUrl());
        try {
            SaleActivity sale = Ui.openRegisterAndSell(Ui.mainMenu(), "0");
            Ui.tapProduct(sale, "Kava");
            sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
            PaymentActivity payment = Ui.next(sale, PaymentActivity.class);
            // commit writes the SI member state synchronously, before the search runs.
            PreferenceManager.getDefaultSharedPreferences(payment).edit().putString("vat_member_state", "SI").commit();

            ((SearchView) payment.findViewById(R.id.search_customer_sv_search)).setQuery("SI11111119", true);
            // waitForDialog skips progress dialogs and returns the next new alert; its positive
            // button leads to the add form.
            Ui.click(Ui.waitForDialog(), DialogInterface.BUTTON_POSITIVE);
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            // The form's first field takes the name, and the second is prefilled with the searched
            // tax number.
            LinearLayout fields = (LinearLayout) shadowOf(form).getView();
            ((EditText) fields.getChildAt(0)).setText("Kavarna Sonce");
            assertEquals("SI11111119", ((EditText) fields.getChildAt(1)).getText().toString());
            Ui.click(form, DialogInterface.BUTTON_POSITIVE);

            assertEquals("Kavarna Sonce", Ui.text(payment, R.id.search_customer_tv_current_customer));
            Customer added = db.getCustomerById(db.getLastSaleOpenedHead().get_head_id_customer());
            assertEquals("SI11111119", added.get_customer_tax_number());
        } finally {
            // Cleared in finally, even when an assertion fails, so neither the property nor the
            // server outlives this test.
            System.clearProperty("ksoap2.url." + VatService.URL);
            vies.stop();
        }
    }
}
