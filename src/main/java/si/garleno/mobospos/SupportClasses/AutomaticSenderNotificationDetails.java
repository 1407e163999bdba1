package si.garleno.mobospos.SupportClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import si.garleno.mobospos.R;

// Target class of the error notification's pending intent: shows the failed sending's title and
// error text, as the sender put them on the intent, and closes with OK or back.
public class AutomaticSenderNotificationDetails extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("NOTIFICATION_TITLE"))
                .setMessage(getIntent().getStringExtra("ERROR_MESSAGE"))
                .setPositiveButton(getString(R.string.ok), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        AutomaticSenderNotificationDetails.this.finish();
                    }
                })
                .show();
    }
}
