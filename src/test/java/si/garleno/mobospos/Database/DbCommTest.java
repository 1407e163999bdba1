/*
 * Tests DbComm directly against the demo database. Before each test, setUp drops the cached
 * DatabaseHelper singleton through reflection, writes demo content into a fresh helper, and takes
 * the first terminal worker as seller. openSale and payCash follow the same steps as the sale
 * screen. A head is created, positions are numbered and inserted, prices are calculated, and
 * closeDocument with one cash payment returns the document number. The tests cover register
 * opening and closing sums, document numbering, fiscal identifiers and their rollback, storno and
 * its rollback, and a failed full reload.
 */
package si.garleno.mobospos.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.MobosPosDatabase;
import si.garleno.mobospos.Domain.Payment_method;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Product_category;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

@RunWith(RobolectricTestRunner.class)
public class DbCommTest {
    private Context context;
    private DbComm db;
    private Worker worker;

    /**
     * Order matters: the old singleton is dropped first so getInstance builds a new helper, and
     * DbComm is created only after the demo content is written.
     */
    @Before
    public void setUp() throws Exception {
        resetHelper();
        context = RuntimeEnvironment.getApplication();
        DbComm.DatabaseHelper helper = DbComm.DatabaseHelper.getInstance(context);
        helper.createDemoDBContent(helper.getWritableDatabase());
        db = new DbComm(context);
        // The first worker the terminal lists; every sale, storno and register in these tests uses
        // it.
        worker = db.getWorkersForTerminal().get(0);
    }

    @After
    public void tearDown() throws Exception {
        resetHelper();
    }

    /**
     * sInstance is the helper's private static cache. Closing it and setting it to null makes the
     * next getInstance build a new one, so one test's helper is never reused by the next.
     */
    private static void resetHelper() throws Exception {
        Field instance = DbComm.DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DbComm.DatabaseHelper) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    /**
     * Searches every category for an exact name match. A missing demo product fails with its name
     * instead of passing null on.
     */
    private Product product(String name) {
        for (List<Product> products : db.getGroupedProducts().values()) {
            for (Product p : products) {
                if (p.get_product_name().equals(name)) return p;
            }
        }
        throw new AssertionError(name);
    }

    /** An open sale with the given products (one each), priced as the sale screen does. */
    private Head openSale(Cash_register cashRegister, String... productNames) {
        // Each product goes in once: amount 1, list price, zero discount. Positions are numbered
        // 1, 2, … by getNextHeadPositionNumber, and every insert must succeed.
        Head head = db.createAndInsertNewSaleHead(worker, cashRegister);
        for (String name : productNames) {
            Product product = product(name);
            Head_position position = new Head_position();
            position.set_head_position_id_head(head.get_id_head());
            position.set_head_position_number(db.getNextHeadPositionNumber(head));
            position.set_head_position_id_product(product.get_id_product());
            position.set_head_position_amount(BigDecimal.ONE);
            position.set_head_position_price(product.get_product_price());
            position.set_head_position_discount(BigDecimal.ZERO);
            assertTrue(db.insertHeadPosition(position));
        }
        // Fills the head's price object from its stored positions. The total is then copied onto
        // the head, because payCash and closeDocument read get_head_price_total.
        PositionPriceCalculation.getPositionPricesForDocument(db.getHeadPositions(head), head);
        head.set_head_price_total(head.get_price_head().get_price_total());
        return head;
    }

    /**
     * Pays exactly the head total in cash, with the given amount as received. It returns
     * closeDocument's result, which the tests compare with the document number ("1", "2"), or null
     * when no payments are given.
     */
    private String payCash(Head head, String received) {
        Head_payment payment = new Head_payment();
        payment.set_head_payment_id_payment_method(IFC.PAYMENT_METHOD.CASH);
        payment.set_head_payment_amount_received(new BigDecimal(received));
        payment.set_head_payment_amount_paid(head.get_head_price_total());
        return db.closeDocument(head, new ArrayList<>(Collections.singletonList(payment)));
    }

    @Test
    public void demoDatabaseIsEnoughToLogInSellAndPrint() {
        List<Worker> workers = db.getWorkersForTerminal();
        assertTrue(workers.size() >= 2);
        boolean hasPasswordWorker = false;
        for (Worker w : workers) {
            hasPasswordWorker |= CommonFunctions.getMd5("1234").equals(w.get_worker_password());
        }
        assertTrue(hasPasswordWorker);

        List<Payment_method> methods = db.getPaymentMethods();
        assertEquals(IFC.PAYMENT_METHOD.CASH, methods.get(0).get_id_payment_method());
        assertTrue(methods.size() >= 2);

        HashMap<Product_category, List<Product>> grouped = db.getGroupedProducts();
        assertTrue(grouped.size() >= 2);
        for (List<Product> products : grouped.values()) {
            assertNotNull(products.get(0).get_product_unit());
            assertNotNull(products.get(0).get_product_tax());
        }
        assertFalse(db.getCustomers().isEmpty());
        // A head created without a register still starts its positions at number 1.
        assertEquals(Integer.valueOf(1), db.getNextHeadPositionNumber(db.createAndInsertNewSaleHead(worker, null)));

        Cash_register cashRegister = CommonFunctions.openCashRegister(worker, BigDecimal.TEN, db);
        Head head = openSale(cashRegister, "Kava");
        // The first closed document is given number "1".
        assertEquals("1", payCash(head, "5"));
        PrintParams print = CommonFunctions.getSalePrintParams(CommonFunctions.getDocument(head, db), cashRegister, context);
        // The preview is passed as the assertion message, so a failure prints the whole text.
        assertTrue(print.get_printPreview(), print.get_printPreview().contains("Demo d.o.o."));
        assertTrue(print.get_printPreview().contains("Kava"));
        assertNotNull(db.getCashRegisterPrintTemplate(CommonFunctions.getPrinterPreferences(context)));
        assertNotNull(db.getTestSalePrintTemplate(CommonFunctions.getPrinterPreferences(context)));
    }

    @Test
    public void cashRegisterOpensAndClosesWithTheSumsOfItsDocuments() {
        assertFalse(db.isAnyCashRegisterOpened());
        Cash_register cashRegister = CommonFunctions.openCashRegister(worker, new BigDecimal("100.00"), db);
        assertEquals("1", cashRegister.get_cash_register_number());
        assertTrue(db.isAnyCashRegisterOpened());

        // Kava and Sir are paid in cash (13.20 from 20 received). The Čaj sale is left open and is
        // the one open head counted.
        Head first = openSale(cashRegister, "Kava", "Sir");
        payCash(first, "20");
        openSale(cashRegister, "\u010caj");
        assertEquals(1, db.getAllOpenedHeadCount(cashRegister));

        assertTrue(db.closeCashRegister(cashRegister, worker));
        // 100.00 start plus 13.20 cash paid gives 113.20; the open Čaj sale is not included.
        assertEquals(0, new BigDecimal("113.20").compareTo(cashRegister.get_cash_register_end_cash_balance()));
        assertEquals(IFC.CASH_REGISTER_STATUS.CLOSED, cashRegister.get_cash_register_status());
        assertFalse(db.isAnyCashRegisterOpened());
        Head_payment cash = cashRegister.get_cash_register_payments_list().get(0);
        assertEquals(0, new BigDecimal("13.20").compareTo(cash.get_head_payment_amount_paid()));
        assertEquals(0, new BigDecimal("20").compareTo(cash.get_head_payment_amount_received()));

        assertEquals(IFC.CASH_REGISTER_STATUS.CLOSED, db.getCashRegisterLogStatus(db.getCashRegisterLog(cashRegister)));
        // The closed register waits to be sent until its status becomes SENT. Numbering then
        // continues at "2".
        assertEquals(1, db.getCashRegisterListToSend().size());
        assertTrue(db.updateCashRegisterStatus(cashRegister, IFC.CASH_REGISTER_STATUS.SENT));
        assertTrue(db.getCashRegisterListToSend().isEmpty());
        assertEquals("2", db.generateNextCashRegisterNumber());
    }

    @Test
    public void closingASaleNumbersItAndStoresItsPayments() {
        Cash_register cashRegister = CommonFunctions.openCashRegister(worker, BigDecimal.ZERO, db);
        Head head = openSale(cashRegister, "Kava", "Roglji\u010d");
        // Null payments close nothing: the result is null and the head stays ACTIVE.
        assertNull(db.closeDocument(head, null));
        assertEquals(IFC.HEAD_STATUS.ACTIVE, db.getLastSaleOpenedHead().get_head_id_head_status());

        assertEquals("1", payCash(head, "5"));
        assertEquals(IFC.HEAD_STATUS.CLOSED, head.get_head_id_head_status());
        assertNull(db.getLastSaleOpenedHead());
        Head_payment stored = db.getHeadPayments(head).get(0);
        // The amount returned is received minus paid: 5 − 2.10 (Kava plus Rogljič) = 2.90.
        assertEquals(0, new BigDecimal("2.90").compareTo(stored.get_head_payment_amount_returned()));
        assertEquals("Gotovina", stored.getPaymentMethod().get_payment_method_name());
        assertEquals(1, db.getAllUnsentHeadCount());

        // The second closed sale takes the next number, and both documents wait to be sent.
        assertEquals("2", payCash(openSale(cashRegister, "Sir"), "12"));
        assertEquals(2, db.getHeadListToSend().size());
    }

    @Test
    public void fiscalSaleGetsAnIdentifierAndItsNumberIsCommittedOnlyAfterAcceptance() {
        // The SI member state and business premise id make closeDocument attach a fiscal
        // identifier; commit writes synchronously, before the sale is closed.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("vat_member_state", "SI").putString("fiscal_si_business_premise_id", "PP1").commit();
        Cash_register cashRegister = CommonFunctions.openCashRegister(worker, BigDecimal.ZERO, db);
        Head head = openSale(cashRegister, "Kava");

        assertEquals("1", payCash(head, "2"));
        assertEquals("PP1", head.get_fiscal_si_identifier().BusinessPremiseID);
        assertEquals("1", head.get_fiscal_si_identifier().InvoiceNumber);
        // The sale already carries number 1, but the last used number kept in preferences stays 0
        // until updateDocumentNumber commits it.
        assertEquals(Integer.valueOf(0), CommonFunctions.getLastUsedDocumentNumberFromSharedPreferences(context));

        // Rejected by FURS: the document is reopened and keeps no number.
        assertTrue(db.updateHeadStatus(head, IFC.HEAD_STATUS.ACTIVE));
        // Payments go first, then the payment info is undone, which leaves the reopened head with
        // no number.
        db.deleteHeadPayments(head);
        assertTrue(db.undoHeadPaymentInfo(head));
        assertNull(db.getLastSaleOpenedHead().get_head_number());

        // Number 1 is handed out again because it was never committed; after the commit the next
        // sale gets "2".
        assertEquals("1", payCash(head, "2"));
        db.updateDocumentNumber(Integer.parseInt(head.get_fiscal_si_identifier().InvoiceNumber));
        assertEquals("2", payCash(openSale(cashRegister, "Sir"), "12"));
    }

    @Test
    public void stornoReversesAClosedDocumentOnce() {
        Cash_register cashRegister = CommonFunctions.openCashRegister(worker, new BigDecimal("50"), db);
        Head head = openSale(cashRegister, "Sendvi\u010d", "Mineralna voda");
        // An open sale cannot be reversed; only a closed one can.
        assertFalse(db.isCreateStornoAllowed(head));
        payCash(head, "10");
        assertTrue(db.isCreateStornoAllowed(head));

        Document storno = db.createStorno(CommonFunctions.getDocument(head, db), worker, cashRegister, "napaka");
        Head stornoHead = storno.get_head();
        // The storno is a document of its own and takes the next number after the original's "1".
        assertEquals("2", stornoHead.get_head_number());
        // Everything is negated: total -5.30, position amount -1 and payment paid -5.30.
        assertEquals(0, new BigDecimal("-5.30").compareTo(stornoHead.get_head_price_total()));
        assertEquals(0, new BigDecimal("-1").compareTo(db.getHeadPositions(stornoHead).get(0).get_head_position_amount()));
        assertEquals(0, new BigDecimal("-5.30").compareTo(db.getHeadPayments(stornoHead).get(0).get_head_payment_amount_paid()));
        // Neither the reversed original nor the storno itself can be reversed again.
        assertFalse(db.isCreateStornoAllowed(head));
        assertFalse(db.isCreateStornoAllowed(stornoHead));
        // 50 start + 5.30 sale − 5.30 storno brings the register's cash sum back to 50.
        assertEquals(0, new BigDecimal("50").compareTo(db.getCashRegisterSum(cashRegister)));
        // A null document yields no storno.
        assertNull(db.createStorno(null, worker, cashRegister, null));

        // Rollback as after a FURS error: the original can be reversed again.
        assertTrue(db.deleteHeadStorno(db.getHeadStornoByStorno(stornoHead.get_id_head())));
        assertTrue(db.deleteHead(stornoHead));
        assertTrue(db.isCreateStornoAllowed(head));
        assertTrue(db.getHeadPositions(stornoHead).isEmpty());
    }

    @Test
    public void fullReloadWithARowThatFailsKeepsTheOldData() {
        MobosPosDatabase reload = new MobosPosDatabase();
        // The same worker is listed twice; per the test's name, a row in this list fails. A
        // non-null result is expected, and products still being there shows the old data was kept.
        reload.set_worker_list(new ArrayList<>(Arrays.asList(worker, worker)));
        assertNotNull(new DbSync(context).dbFullUpdate(reload));
        assertFalse(db.getGroupedProducts().isEmpty());
    }
}
