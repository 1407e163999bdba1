// The start: Android's part under Robolectric, the app's host here. It starts the company-server
// and fiscal-service stand-ins, points the server settings at the former, gives the device an
// ANDROID_ID, lets Robolectric create the app from the manifest and starts the launcher activity
// as Android would; then it prints the screen on top and saves it as target/start.png. Bluetooth
// is on with one bonded printer (hostshadows.ShadowPrinter); what it receives goes to
// target/printer.bin.
package launcher;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import companyserver.CompanyServer;
import fiscalserver.FiscalServer;
import hostshadows.ShadowPrinter;
import si.garleno.mobospos.LoginActivity;
import si.garleno.mobospos.SupportClasses.IFC;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** Sets what a device and a user in the server settings would have set. */
    public static void prepareDevice(CompanyServer server) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-device-1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(IFC.PREFERENCES.WEB_SERVICE_DOMAIN_S, "127.0.0.1:" + server.getPort())
                .putString(IFC.PREFERENCES.WEB_SERVICE_PATH_S, "ws")
                .putString(IFC.PREFERENCES.WEB_SERVICE_NAME_S, "MobosWebService.asmx")
                .commit();
    }

    @Test
    public void start() throws Exception {
        CompanyServer server = new CompanyServer(0);
        server.start();
        FiscalServer fiscal = new FiscalServer(0);
        server.setFiscalUrl(fiscal.getBaseUrl());
        try {
            prepareDevice(server);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")));
            Activity top = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Intent next;
            while ((next = shadowOf(top).getNextStartedActivity()) != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            }
            View root = top.getWindow().getDecorView();
            System.out.println("Screen on top: " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start.png");
            try (FileOutputStream out = new FileOutputStream("target/printer.bin")) {
                ShadowPrinter.received.writeTo(out);
            }
        } finally {
            fiscal.stop();
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text + (hint != null && text.length() == 0 ? " [" + hint + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
