/*
 * Shows a pushed message from the intent's bundle as a dialog with a single confirm button.
 * Pressing it starts returnMessageConfirmationTask with the message index and then finishes the
 * activity. When the bundle extra is absent, only an error is logged.
 */
package si.garleno.mobospos.SupportClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import si.garleno.mobospos.R;

public class GCMDialog extends Activity {

    private String TAG = "GCMDialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent  = getIntent();
            Bundle GCMBundle = intent.getBundleExtra("EXTRAS_IN_BUNDLE");
            intent.getStringExtra("STATUS");
            if (GCMBundle != null) {
                // Read the message values from the bundle
                final Integer messageIdx = Integer.parseInt(GCMBundle.get("messageIdx").toString());
                final String messageContent = GCMBundle.get("message").toString();
                final String messageTitle = GCMBundle.get("contentTitle").toString();

                // Create text content and title
                String titleContent = messageTitle + ((messageIdx != -1) ? " (id:" + messageIdx + ")" : "");

                new AlertDialog.Builder(this)
                        .setTitle(titleContent)
                        .setMessage(messageContent)
                        .setIcon(R.mipmap.ic_info_outline_white_48dp)
                        .setNeutralButton(getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Send confirmation of the message
                                        returnMessageConfirmationTask task = new returnMessageConfirmationTask();
                                        task.execute(getApplicationContext(), messageIdx);

                                        // The activity closes only after the confirmation task has
                                        // been started.
                                        GCMDialog.this.finish();
                                    }
                                })
                        .setCancelable(false) // this prevents user to close dialog with backbutton. She must confirm it.
                        .show();
            } else {
                Log.e(TAG, "Google Cloud Messaging Bundle is EMPTY!");
            }
        } catch (Exception exNapaka) {
            Log.e(TAG, "Google Cloud Messaging total failure :/" + exNapaka.getMessage());
        }
    }
}
