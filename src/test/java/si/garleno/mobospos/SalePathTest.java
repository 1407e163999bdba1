/*
 * Tests the sale path while building single screens directly. Demo data is written straight into
 * the database, and the register is opened through CommonFunctions instead of the main menu. The
 * tests cover registration up to the login's worker list, editing a bill position on the detail
 * screen (checking both the saved row and the sale total), and the product catalogue's search and
 * fragment count after recreation. The database helper is dropped before and after each test, so
 * each one opens a new helper.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sale path: demo registration, editing a position, paying in cash, the product catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SalePathTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetDatabaseHelper() throws Exception {
        // Closing and nulling the private static sInstance by reflection drops the previous test's
        // helper. Unlike Ui.resetDatabase, this leaves the log sender fields as they are.
        Field instance = DbComm.DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DbComm.DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    private DbComm demoDb() {
        DbComm.DatabaseHelper helper = DbComm.DatabaseHelper.getInstance(context);
        // Writes the demo workers and products directly, without the registration screens.
        helper.createDemoDBContent(helper.getWritableDatabase());
        return new DbComm(context);
    }

    /**
     * Searches every category group; a missing name fails the test with that name as the message.
     */
    private Product product(DbComm db, String name) {
        for (List<Product> products : db.getGroupedProducts().values())
            for (Product p : products)
                if (p.get_product_name().equals(name)) return p;
        throw new AssertionError(name);
    }

    /** A sale screen with an open register and one coffee on the bill. */
    private SaleActivity saleWithCoffee(DbComm db) {
        Worker worker = db.getWorkersForTerminal().get(0);
        // Opens the register with a start balance of 10 directly, skipping the main menu's
        // dialogs. The worker and register go in as the extras the sale screen reads.
        Cash_register register = CommonFunctions.openCashRegister(worker, BigDecimal.TEN, db);
        Intent intent = new Intent(context, SaleActivity.class).putExtra("WORKER", worker).putExtra("CASH_REGISTER", register);
        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, intent).setup().get();
        // Calls the click handler instead of tapping the product list.
        sale.onProductClick(product(db, "Kava"));
        return sale;
    }

    private SaleActivityDocumentFragment document(SaleActivity sale) {
        // The document fragment holds the bill's head, which the test compares with database rows.
        return (SaleActivityDocumentFragment) sale.getFragmentManager().findFragmentById(R.id.fragment_sale_activity_document);
    }

    @Test
    public void demoRegistrationReachesTheLoginWithTheDemoWorkers() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistrationActivity registration = Ui.next(login, RegistrationActivity.class);
        registration.findViewById(R.id.registration_btn_login).performClick();
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(registration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // Handing the registration's result to the login makes it load the demo workers.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Spinner workers = login.findViewById(R.id.login_spn_worker);
        assertEquals(2, workers.getCount());
        assertEquals("Blagajnik", workers.getItemAtPosition(0).toString());
        assertEquals("Demo", workers.getItemAtPosition(1).toString());
    }

    @Test
    public void editingThePositionOnTheKeypadSavesItAndTheSaleListShowsIt() throws Exception {
        DbComm db = demoDb();
        SaleActivity sale = saleWithCoffee(db);
        Head head = document(sale).head;
        Ui.row(sale, R.id.fragment_sale_document_rv_position, 0, R.id.vh_payment_method_tr_container).performClick();
        PositionDetailActivity detail = Ui.next(sale, PositionDetailActivity.class);

        detail.findViewById(R.id.position_detail_rl_amount).performClick();
        // Each keypad OK is stored at once: amount 3, price 2, discount 10.
        Ui.keypad("3");
        detail.findViewById(R.id.position_detail_rl_price).performClick();
        Ui.keypad("2");
        detail.findViewById(R.id.position_detail_rl_discount).performClick();
        Ui.keypad("10");

        // The database already holds all three edits, and the result is already set, while the
        // detail screen is still open.
        Head_position saved = db.getHeadPositions(head).get(0);
        assertEquals(0, new BigDecimal("3").compareTo(saved.get_head_position_amount()));
        assertEquals(0, new BigDecimal("2").compareTo(saved.get_head_position_price()));
        assertEquals(0, new BigDecimal("10").compareTo(saved.get_head_position_discount()));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Head_position returned = shadowOf(detail).getResultIntent().getParcelableExtra("HEAD_POSITION");
        assertEquals(0, new BigDecimal("10").compareTo(returned.get_head_position_discount()));
        // Delivering the detail result to the sale screen updates its total: 3 × 2.00 × 0.90 =
        // 5.40.
        shadowOf(sale).receiveResult(shadowOf(sale).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("5.40 \u20ac", Ui.text(sale, R.id.fragment_sale_document_btn_pay));
    }

    @Test
    public void theCatalogueFiltersProductsByName() {
        demoDb();
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class).setup().get();
        RecyclerView list = products.findViewById(R.id.fragment_product_activity_main_rv_products);
        assertEquals(6, list.getAdapter().getItemCount());

        ((SearchView) products.findViewById(R.id.fragment_product_activity_main_sv_search)).setQuery("kava", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Lower-case kava still finds Kava, so the filter ignores case.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theCatalogueKeepsOneProductListWhenRecreated() {
        demoDb();
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class).setup().recreate().get();
        // Recreation must not stack a second product list fragment on the restored one.
        assertEquals(1, products.getFragmentManager().getFragments().size());
    }
}
