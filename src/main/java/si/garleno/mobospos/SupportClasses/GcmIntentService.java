/*
 * Handles incoming cloud messages on the IntentService worker thread. onHandleIntent works out the
 * transport message type and hands the extras to sendNotification, which reads the app's own
 * "messageType" extra and then either opens a dialog activity or starts a database sync from the
 * last stored sync id. The wake lock taken by the broadcast receiver is released after handling,
 * whichever branch ran.
 */
package si.garleno.mobospos.SupportClasses;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import si.garleno.mobospos.Database.DbSync;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private String TAG = "GCM";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Key of the payload extra that holds the app-defined message kind. It is separate from the
     * transport type returned by getMessageType; its value is parsed as an int and compared
     * against IFC.GCM_MESSAGE_TYPE.
     */
    private String MESSAGE_TYPE = "messageType";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // The status text only reaches the user when the payload also carries messageType
                // USERNOTIFICATION, because sendNotification ignores it in every other case.
                sendNotification(extras, "Send error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras, "Messages on server deleted");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Ordinary downstream messages pass an empty status, so the dialog gets only the
                // payload extras.
                sendNotification(extras, "");

                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras, String status) {
        if(extras != null && extras.getString(MESSAGE_TYPE) != null) {
            Integer messageType = Integer.parseInt(extras.getString(MESSAGE_TYPE));
            if(messageType.intValue() == IFC.GCM_MESSAGE_TYPE.USERNOTIFICATION) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context rather than from an activity.
                Intent myIntent = new Intent(getBaseContext(), GCMDialog.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("STATUS", status);
                myIntent.putExtra("EXTRAS_IN_BUNDLE", extras);
                startActivity(myIntent);
            } else if(messageType.intValue() == IFC.GCM_MESSAGE_TYPE.DATABASEUPDATE) {

                String android_id = Settings.Secure.getString(getApplicationContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                DbSync dbSync = new DbSync(getApplicationContext());

                // This runs synchronously on the IntentService worker thread and passes DbSync the
                // stored last sync id together with this device's Android ID.
                dbSync.getMobosPosDatabaseChanges(
                        CommonFunctions.getLastSyncId(getBaseContext()), android_id);
            }
        }
    }
}
