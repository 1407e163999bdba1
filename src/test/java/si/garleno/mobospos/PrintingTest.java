package si.garleno.mobospos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import hostshadows.ShadowPrinter;
import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Printing.PreparePrintingHtml;
import si.garleno.mobospos.Printing.PrinterSettingsController;
import si.garleno.mobospos.Printing.PrinterSettingsInfo;
import si.garleno.mobospos.Printing.SendToPrinting;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What is previewed and what reaches the bonded Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    private static final String PRINTER = "AA:BB:CC:DD:EE:FF";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        Ui.resetDatabase();
        ShadowPrinter.received.reset();
        ShadowPrinter.connections = 0;
        FailingPrinter.drops = false;
    }

    /** The user's printer settings; with print on, the host's part too: Bluetooth on and the printer bonded. */
    private void printerSettings(boolean print, String copies) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("printing_print_or_preview", print)
                .putString("printing_n_times", copies).putString("paired_devices", PRINTER).putString("printing_code_page", "cp1250").commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(print);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
    }

    /** What the printer received, in its code page, with the line ends as the preview's breaks. */
    private static String printed() {
        return new String(ShadowPrinter.received.toByteArray(), Charset.forName("windows-1250")).replace("\r", "").replace("\0", "");
    }

    private static String preview(PrintPreviewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.fragment_print_preview_wb_print_preview)).getLastLoadDataWithBaseURL().data
                .replace("<br>", "\n");
    }

    /** Opens the register with 10 EUR, sells two coffees and a water, pays in cash and opens the receipt preview the payment starts. */
    private static PrintPreviewActivity paidSale(MainMenuActivity menu) throws Exception {
        SaleActivity sale = Ui.openRegisterAndSell(menu, "10");
        Ui.tapProduct(sale, "Kava");
        Ui.tapProduct(sale, "Kava");
        Ui.tapProduct(sale, "Mineralna voda");
        sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
        final PaymentActivity payment = Ui.next(sale, PaymentActivity.class);
        payment.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        payment.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        Ui.waitFor(() -> payment.isFinishing());
        return Ui.next(payment, PrintPreviewActivity.class);
    }

    private static void assertSaleReceipt(String text) {
        for (String line : new String[]{"RA\u010cUN 1", "Name / Amount = Total\n", "Kava\n  2 kos = 2.40\n", "Mineralna voda\n  1 kos = 1.80\n", "SKUPAJ: 4.20 EUR",
                "DDV 22.00 %: osnova 1.48, DDV 0.32", "DDV 9.50 %: osnova 2.19, DDV 0.21", "Gotovina: 4.20 EUR"})
            assertTrue(text, text.contains(line));
    }

    /** The printer settings screen with its test print tapped. */
    private PrintPreviewActivity testPrint() {
        DbComm.DatabaseHelper helper = DbComm.DatabaseHelper.getInstance(context);
        helper.createDemoDBContent(helper.getWritableDatabase());
        Intent intent = new Intent(context, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivityPrinterFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == fragment.findPreference("test_print"))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return Ui.next(settings, PrintPreviewActivity.class);
    }

    @Test
    public void saleRegisterReportAndReprintedDocumentArePreviewedWithTheirData() throws Exception {
        printerSettings(false, "1");
        MainMenuActivity menu = Ui.mainMenu();
        assertSaleReceipt(preview(paidSale(menu)));

        menu.findViewById(R.id.fragment_main_menu_btn_cash_register).performClick();
        CashRegisterActivity registers = Ui.next(menu, CashRegisterActivity.class);
        registers.findViewById(R.id.cash_register_btn_open_close_cash_register).performClick();
        Ui.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        String report = preview(Ui.next(registers, PrintPreviewActivity.class));
        for (String line : new String[]{"BLAGAJNA 1", "Za\u010detno stanje: 10.00", "Gotovina: 4.20", "Kon\u010dno stanje: 14.20"})
            assertTrue(report, report.contains(line));

        Ui.row(registers, R.id.fragment_cash_register_closed_list, 0, R.id.vh_cash_register_tr_container).performClick();
        ViewDocumentsActivity documents = Ui.next(registers, ViewDocumentsActivity.class);
        Ui.row(documents, R.id.view_documents_list_rv_documents_list, 0, R.id.lv_sale_document_position_tr_container).performClick();
        documents.findViewById(R.id.view_documents_details_btn_print_document).performClick();
        assertSaleReceipt(preview(Ui.next(documents, PrintPreviewActivity.class)));
    }

    @Test
    public void registerReportWithNoRegisterIsPreviewedWithItsFieldsEmpty() {
        DbComm.DatabaseHelper helper = DbComm.DatabaseHelper.getInstance(context);
        helper.createDemoDBContent(helper.getWritableDatabase());
        String preview = CommonFunctions.getCashRegisterPrintParams(null, context).get_printPreview();
        assertTrue(preview, preview.contains("BLAGAJNA </b>"));
    }

    @Test
    public void customerLineTaxNumberAndTotalAreFilledOnceEach() {
        Customer customer = new Customer();
        customer.set_customer_name("Kupec d.o.o.");
        customer.set_customer_address("Cesta 1");
        customer.set_customer_post_number("1000");
        customer.set_customer_city("Ljubljana");
        customer.set_customer_tax_number("12345678");
        Head head = new Head();
        head.set_head_price_total(new BigDecimal("4.20"));
        Document document = new Document();
        document.set_customer(customer);
        document.set_head(head);
        PrintParams params = new PrintParams();
        params.set_document(document);
        params.set_printerInfo(CommonFunctions.getPrinterPreferences(context));
        params.set_printTemplate("<html>$parent_point_of_sale_info$|$customer_tax_number$|$head_price_total$</html>");

        assertEquals("<html>Kupec d.o.o., Cesta 1, 1000 Ljubljana|ID kupca za DDV: 12345678|4.20</html>",
                new PreparePrintingHtml().preparePrint(params, true, context));
    }

    @Test
    public void condensedTagsBecomeThePrintersSequencesAndWordsStay() {
        PrinterSettingsInfo settings = new PrinterSettingsInfo();
        settings.set_condensedOn("\u001b!\u0001");
        settings.set_condensedOff("\u001b!\u0000");

        assertEquals("\u001b!\u0001Cappuccino\u001b!\u0000", PrinterSettingsController.replaceWithPrinterSequence("<cc>Cappuccino</cc>", settings));
    }

    @Test
    public void zebraMz320KeepsItsTextCommands() {
        PrintParams params = new PrintParams();
        params.set_printerInfo(CommonFunctions.getPrinterPreferences(context));
        params.get_printerInfo().set_printerModel("MZ 320");
        PrinterSettingsInfo settings = new PrinterSettingsInfo();
        settings.set_boldOn("! U1 SETBOLD 1");
        assertEquals("! U1 SETBOLD 1", new PrinterSettingsController(context).replaceEscWithByte(params, settings).get_boldOn());
    }

    @Test
    public void savedPrintFileIsReadBack() {
        SendToPrinting files = new SendToPrinting(context);
        files.savePrintingTempFile("<b>RA\u010cUN 1</b>\nKava");

        assertEquals("<b>RA\u010cUN 1</b>\nKava\n", files.getStringFromSavedTempFile());
    }

    @Test
    public void paidSaleIsPrintedInTheSetNumberOfCopiesAndNotAgainWhenRestored() throws Exception {
        printerSettings(true, "2");
        PrintPreviewActivity preview = paidSale(Ui.mainMenu());
        // The system restores the preview after killing the app: nothing is printed again.
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(preview, saved);
        Robolectric.buildActivity(PrintPreviewActivity.class, preview.getIntent()).setup(saved);

        assertEquals(2, ShadowPrinter.connections);
        String paper = printed();
        assertSaleReceipt(paper);
        assertEquals(3, paper.split("Kava\n  2 kos = 2.40\n", -1).length);
        assertEquals(3, paper.split("SKUPAJ: 4.20 EUR", -1).length);
        DbComm db = new DbComm(context);
        assertEquals(Integer.valueOf(2), db.getHeadListForCashRegister(db.getLastCashRegister()).get(0).get_head_print_counter());
    }

    @Test
    @Config(shadows = FailingPrinter.class)
    public void saleIsNotCountedAsPrintedWhenTheLinkDropsOnTheCondensedFontPrinter() throws Exception {
        FailingPrinter.drops = true;
        printerSettings(true, "1");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("printing_printer", "OCPP M05").commit();
        paidSale(Ui.mainMenu());

        DbComm db = new DbComm(context);
        assertNull(db.getHeadListForCashRegister(db.getLastCashRegister()).get(0).get_head_print_counter());
    }

    @Test
    public void bluetoothOffOrMissingIsToldAndNothingIsPrinted() throws Exception {
        printerSettings(true, "1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PrintPreviewActivity preview = testPrint();
        assertEquals(context.getString(R.string.bluetooth_is_off), Ui.message(ShadowAlertDialog.getLatestAlertDialog()));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        preview.findViewById(R.id.fragment_print_preview_btn_print).performClick();
        assertEquals(context.getString(R.string.bluetooth_not_supported), Ui.message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(0, ShadowPrinter.connections);
    }

    @Test
    @Config(shadows = FailingPrinter.class)
    public void nothingIsSentToAPrinterThatNoChannelReaches() throws Exception {
        printerSettings(true, "1");
        testPrint();

        assertEquals("", printed());
    }

    @Test
    public void testPrintFromThePrinterSettingsReachesThePrinter() throws Exception {
        printerSettings(true, "2");
        String preview = preview(testPrint());

        assertTrue(preview, preview.contains("<b>TESTNI IZPIS</b>") && preview.contains("Demo d.o.o."));
        assertEquals(1, ShadowPrinter.connections);
        assertTrue(printed(), printed().contains("TESTNI IZPIS") && printed().contains("Demo d.o.o."));
    }

    /** The bonded printer out of reach, so that no socket of it connects, or with a link that drops when the app writes. */
    @Implements(BluetoothDevice.class)
    public static class FailingPrinter extends ShadowPrinter {
        static boolean drops;

        @Override
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            try {
                if (drops)
                    shadowOf(socket).setOutputStream(new PipedOutputStream() {
                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            throw new IOException("connection lost");
                        }
                    });
                else
                    socket.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return socket;
        }

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) {
            return createRfcommSocketToServiceRecord(null);
        }
    }
}
