/*
 * Drives device registration through LoginActivity and RegistrationActivity against a
 * CompanyServer started before each test and stopped after it. Each test types a company ID and
 * password, taps login, then checks the dialog, the stored web_service_user and how the screen
 * finishes. One test calls WebService directly with secure access on. Another recreates the screen
 * mid-request to check that the reply reaches the new activity.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Spinner;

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
import si.garleno.mobospos.Database.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        server = new CompanyServer(0);
        server.start();
        Start.prepareDevice(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Expects login to have started RegistrationActivity. It types the credentials and taps login;
     * callers then wait for the outcome dialog.
     */
    private RegistrationActivity register(LoginActivity login, String companyId, String password) {
        RegistrationActivity registration = Ui.next(login, RegistrationActivity.class);
        Ui.type(registration, R.id.registration_et_company_id, companyId);
        Ui.type(registration, R.id.registration_et_password, password);
        registration.findViewById(R.id.registration_btn_login).performClick();
        return registration;
    }

    @Test
    public void companyCredentialsRegisterTheDeviceAndTheFullDownloadFillsTheWorkers() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistrationActivity registration = register(login, "10001", "mobos-test");

        AlertDialog done = Ui.waitForDialog();
        // The success message must end with "1".
        assertTrue(Ui.message(done), Ui.message(done).endsWith("1"));
        Ui.click(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(registration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertEquals("10001", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("web_service_user", ""));

        // Hands the registration's OK result back to login with the intent login started, which
        // triggers the download. The spinner fills asynchronously, so the test waits until it
        // holds two workers.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        final Spinner workers = login.findViewById(R.id.login_spn_worker);
        Ui.waitFor(() -> workers.getCount() == 2);
        assertEquals("Ana Novak", workers.getItemAtPosition(0).toString());
    }

    @Test
    public void wrongCredentialsAreRefused() throws Exception {
        RegistrationActivity registration = register(Robolectric.buildActivity(LoginActivity.class).setup().get(), "10001", "wrong");
        AlertDialog refused = Ui.waitForDialog();
        assertTrue(Ui.message(refused), Ui.message(refused).length() > 0);
        // A refused registration stores no user and leaves the screen open for another try.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("web_service_user", ""));
        assertTrue(!registration.isFinishing());
    }

    @Test
    public void secureAccessSendsNoCredentialsToAPlainHttpServer() {
        // With secure access on, a call to the plain HTTP company server must not return "OK". The
        // timeout keeps the attempt short.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("secure_webservice_access", true).putString("web_service_timeout", "1000").commit();
        assertNotEquals("OK", new WebService(RuntimeEnvironment.getApplication()).verifyCompanyRegistration("10001", "mobos-test"));
    }

    @Test
    public void refusalAfterARotationIsShownOnTheNewScreen() throws Exception {
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
        Ui.type(screen.get(), R.id.registration_et_company_id, "10001");
        Ui.type(screen.get(), R.id.registration_et_password, "wrong");
        screen.get().findViewById(R.id.registration_btn_login).performClick();
        // Recreated right after the tap, while the request is still pending.
        RegistrationActivity rotated = screen.recreate().get();
        Ui.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The test waits past the progress dialog, then checks that the refusal dialog is attached
        // to the recreated activity, not the destroyed one.
        assertSame(rotated, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }
}
