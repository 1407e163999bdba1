/*
 * Sends document logs for a list of heads to the web service on a background thread and reports
 * failures as a notification. doInBackground looks up each head's log through DbComm, sends it
 * with sendDocument, marks the head SENT on success and keeps the last failed response.
 * onPostExecute turns a failed or null result into a notification through showErrorNotification,
 * whose tap opens AutomaticSenderNotificationDetails with the message.
 */
package si.garleno.mobospos.SupportClasses;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.LinkedList;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Database.WebService;
import si.garleno.mobospos.Domain.Document_log;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.WebServiceResponse;
import si.garleno.mobospos.R;

public class DocumentLogSender extends AsyncTask<LinkedList<Head>, Void, WebServiceResponse> {

    Context mContext;
    DbComm mDb;

    public DocumentLogSender(Context pContext) {
        mContext = pContext;
        mDb = new DbComm(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SafeVarargs
    @Override
    protected final WebServiceResponse doInBackground(LinkedList<Head>... params) {
        WebServiceResponse returnResponse = new WebServiceResponse();

        if (params != null && params.length > 0) {
            try {
                for (Head head : params[0]) {
                    // Get document log
                    Document_log documentLog = mDb.getDocumentLog(head);

                    if (documentLog != null) {
                        // Send data
                        WebServiceResponse wsResponse = sendDocument(documentLog);

                        // If not error, update status on this document
                        if (!wsResponse.is_error() && mDb != null) {
                            mDb.updateHeadStatus(head, IFC.HEAD_STATUS.SENT);
                        }

                        // If error on this document, save it. The response will have the same error as last saved
                        if (wsResponse.is_error()) {
                            // A later success does not clear an earlier failure. If the first and
                            // third heads fail and the second succeeds, the third one's response
                            // is returned.
                            returnResponse = wsResponse;
                        }
                    }
                }

                // At the end, if no error thrown, cancel the notification. If last document has some errors it will be displayed !
                if (!returnResponse.is_error()) {
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // cancelAll removes every notification posted by this app, including an error
                    // notification left by an earlier run.
                    notificationManager.cancelAll();
                }

                return returnResponse;
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "DLS DIB");
            }
        }

        // Reached when no list was passed or an exception was caught. onPostExecute then uses the
        // generic title as the message.
        return null;
    }

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        // A successful result posts nothing; only a null or failed result raises a notification.
        if (webServiceResponse == null || webServiceResponse.is_error()) {
            if (webServiceResponse != null) {
                showErrorNotification(webServiceResponse.get_error_message());
            } else {
                showErrorNotification(mContext.getResources().getString(R.string.automatic_document_sender_notification_title));
            }
        }
    }

    /**
     * Customizacija obvestila
     */
    public void showErrorNotification(String exception) {
        // Vzame se PendingIntent, ki nas pripelje do podrobnosti.
        Intent myIntent = new Intent(mContext, AutomaticSenderNotificationDetails.class);
        myIntent.putExtra("NOTIFICATION_TITLE", mContext.getString(R.string.automatic_document_sender_notification_title));
        myIntent.putExtra("ERROR_MESSAGE", exception);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the details screen shows the latest message.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources r = mContext.getResources();
        Notification mNotification = new NotificationCompat.Builder(mContext)
                .setTicker(r.getString(R.string.automatic_document_sender_notification_title))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(r.getString(R.string.automatic_document_sender_notification_title))
                .setContentText(exception)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();

        // Izpis obvestila
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 makes each new error notification replace the previous one instead of stacking;
        // setAutoCancel removes it once tapped.
        mNotificationManager.notify(0, mNotification);
    }

    /**
     *
     * @param document_log Document_log to send
     */
    private WebServiceResponse sendDocument(Document_log document_log) {
        // Never returns null: a null reply or any exception is turned into an error response, so
        // the caller can call is_error() directly.
        WebServiceResponse response;

        try {
            // Creates the web service
            WebService cWebService = new WebService(mContext);

            // Send document
            response = cWebService.sendDocumentLog(document_log);

            if (response == null) {
                response = new WebServiceResponse();
                response.set_error(true);
                response.set_error_message("Web service response is null");
                Log.e("DLS sendDoc", "Send not successful. Response is null.");
            } else if (response.is_error()) {
                Log.e("DLS sendDoc", response.get_error_message());
            } else {
                Log.i("DLS sendDoc", "Document sent");
            }
        } catch (Exception e) {
            response = new WebServiceResponse();
            response.set_error(true);
            // Falls back to toString() for exceptions without a message, so the error text is
            // never null.
            response.set_error_message((e.getMessage() != null ? e.getMessage() : e.toString()));

            CommonFunctions.crashlyticsLog(e, "DLS sendDoc");
        }

        return response;
    }
}
