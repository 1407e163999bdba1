package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: waiting for the app's AsyncTasks and reading its dialogs, as a user would. */
final class Ui {

    private Ui() {
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    static AlertDialog waitForDialog() throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) fail("started " + intent.getComponent());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Drops the app's open database and its last log senders, so the next test starts on a fresh one. */
    static void resetDatabase() throws Exception {
        Field instance = DbComm.DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DbComm.DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
        for (String sender : new String[]{"documentLogSender", "cashRegisterLogSender"}) {
            Field field = CommonFunctions.class.getDeclaredField(sender);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the launcher, registers in demo mode and returns the login screen with the demo workers. */
    static LoginActivity demoLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistrationActivity registration = next(login, RegistrationActivity.class);
        registration.findViewById(R.id.registration_btn_login).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(registration).getResultCode(), null);
        return login;
    }

    /** Logs the demo cashier "Blagajnik" (first in the list, password 1234) in and returns the main menu. */
    static MainMenuActivity mainMenu() {
        return mainMenu(demoLogin());
    }

    /** Logs the first worker of the list in with password 1234 and returns the main menu. */
    static MainMenuActivity mainMenu(LoginActivity login) {
        type(login, R.id.login_et_password, "1234");
        login.findViewById(R.id.login_btn_login).performClick();
        return next(login, MainMenuActivity.class);
    }

    /** Taps Sale in the main menu, opens the register with the given start balance and returns the sale screen. */
    static SaleActivity openRegisterAndSell(MainMenuActivity menu, String startBalance) {
        menu.findViewById(R.id.fragment_main_menu_btn_sale).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        keypad(startBalance);
        return next(menu, SaleActivity.class);
    }

    /** Puts the products on the bill, pays its total by card and waits for the receipt's preview. */
    static void sellByCard(SaleActivity sale, String... products) throws Exception {
        for (String product : products) tapProduct(sale, product);
        sale.findViewById(R.id.fragment_sale_document_btn_pay).performClick();
        PaymentActivity payment = next(sale, PaymentActivity.class);
        row(payment, R.id.fragment_payment_main_rv_payment_options, 1, R.id.vh_payment_method_ib_pay_remainder).performClick();
        payment.findViewById(R.id.fragment_payment_main_btn_pay).performClick();
        waitFor(payment::isFinishing);
        Intent preview = shadowOf(payment).getNextStartedActivity();
        if (!PrintPreviewActivity.class.getName().equals(preview.getComponent().getClassName())) fail("started " + preview);
    }

    /** Types the digits ('.' the separator, '<' backspace) on the CustomKeyboard shown last and taps OK. */
    static void keypad(String digits) {
        AlertDialog keyboard = ShadowAlertDialog.getLatestAlertDialog();
        int[] keys = {R.id.alert_box_numeric_keyboard_value_0, R.id.alert_box_numeric_keyboard_value_1, R.id.alert_box_numeric_keyboard_value_2,
                R.id.alert_box_numeric_keyboard_value_3, R.id.alert_box_numeric_keyboard_value_4, R.id.alert_box_numeric_keyboard_value_5,
                R.id.alert_box_numeric_keyboard_value_6, R.id.alert_box_numeric_keyboard_value_7, R.id.alert_box_numeric_keyboard_value_8,
                R.id.alert_box_numeric_keyboard_value_9};
        for (char c : digits.toCharArray()) {
            keyboard.findViewById(c == '.' ? R.id.alert_box_numeric_keyboard_value_decimal_separator
                    : c == '<' ? R.id.alert_box_numeric_keyboard_ib_clear : keys[c - '0']).performClick();
        }
        click(keyboard, DialogInterface.BUTTON_POSITIVE);
    }

    /** The view with the given id in a RecyclerView row, after the list is laid out. */
    static View row(Activity activity, int list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = activity.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return view.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps the product with the given name in the sale screen's category list. */
    static void tapProduct(SaleActivity sale, String name) {
        ExpandableListView list = sale.findViewById(R.id.fragment_sale_products_elv_products);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Product && ((Product) item).get_product_name().equals(name)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no product " + name);
    }
}
