/*
 * Sends the logs of a list of cash registers to a web service on an AsyncTask worker thread and
 * reports failure as a status-bar notification. Each register whose log has a stored status other
 * than SENT has that log posted. On success, the register and then the log are marked SENT in
 * DbComm. The background step returns the last error response, or null when it could not finish.
 * onPostExecute turns either into a notification that opens AutomaticSenderNotificationDetails,
 * while a fully successful run clears the app's notifications.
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
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Cash_register_log;
import si.garleno.mobospos.Domain.WebServiceResponse;
import si.garleno.mobospos.R;

public class CashRegisterLogSender extends AsyncTask<LinkedList<Cash_register>, Void, WebServiceResponse> {

    Context mContext;
    /**
     * Created once in the constructor and used for every status read and update in the loop.
     */
    DbComm mDb;

    public CashRegisterLogSender(Context context){
        mContext = context;
        mDb = new DbComm(mContext);
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    @SafeVarargs
    protected final WebServiceResponse doInBackground(LinkedList<Cash_register>... params) {
        WebServiceResponse returnResponse = new WebServiceResponse();

        // Only the first list passed to execute is processed. With no argument the method returns
        // null, which onPostExecute reports as an error.
        if (params != null && params.length > 0) {
            try {
                for (Cash_register cashRegister : params[0]) {
                    WebServiceResponse wsResponse;
                    Cash_register_log cashRegisterLog = mDb.getCashRegisterLog(cashRegister);
                    // Registers without a log are skipped and do not affect the result.
                    if (cashRegisterLog != null) {
                        int status = mDb.getCashRegisterLogStatus(cashRegisterLog);
                        // A status of -1 aborts the whole loop through the catch below, leaving
                        // later registers unsent and making the method return null.
                        if (status == -1) {
                            throw new Exception("Failed to check cash_register_log status!");
                        } else if (status != IFC.CASH_REGISTER_STATUS.SENT) {
                            wsResponse = sendCashRegisterLog(cashRegisterLog);
                            if (!wsResponse.is_error() && mDb != null) {
                                // The log is marked SENT only when the register update returns
                                // true, so a failed register update leaves the log's status
                                // unchanged.
                                if (mDb.updateCashRegisterStatus(cashRegister, IFC.CASH_REGISTER_STATUS.SENT)){
                                    mDb.updateCashRegisterLogStatus(cashRegisterLog, IFC.CASH_REGISTER_STATUS.SENT);
                                }
                            }

                            // Later errors overwrite earlier ones, so only the last failing
                            // register's message is reported, and later successes do not reset it.
                            if (wsResponse.is_error()) {
                                returnResponse = wsResponse;
                            }
                        }
                    }
                }

                // cancel automatic cash register sender notification if all documents were sent without error
                if (!returnResponse.is_error()) {
                    final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // cancelAll removes every notification this app has posted, including an
                    // earlier error notification.
                    notificationManager.cancelAll();
                }

                return returnResponse;
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "CGLS DIB");
            }
        }
        // Returned after an exception or when no list was given, and onPostExecute then shows the
        // notification title as the message.
        return null;
    }

    @Override
    protected void onPostExecute(WebServiceResponse returnResponse) {
        super.onPostExecute(returnResponse);
        // Runs on the UI thread, and a non-error response shows nothing.
        if (returnResponse != null) {
            if (returnResponse.is_error()) {
                showErrorNotification(returnResponse.get_error_message());
            }
        } else {
            showErrorNotification(mContext.getResources().getString(R.string.automatic_cash_register_sender_notification_title));
        }
    }


    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes each call update the extras of the same
     * pending intent. Notification id 0 replaces any earlier error notification, so only the
     * latest message is shown.
     */
    public void showErrorNotification(String exception) {
        //here we prepare pending intent which should be triggered once a notification is clicked
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, new Intent(mContext, AutomaticSenderNotificationDetails.class)
                .putExtra("NOTIFICATION_TITLE", mContext.getString(R.string.automatic_cash_register_sender_notification_title))
                .putExtra("ERROR_MESSAGE", exception), PendingIntent.FLAG_UPDATE_CURRENT);
        Resources r = mContext.getResources();

        Notification notification = new NotificationCompat.Builder(mContext)
                .setTicker(r.getString(R.string.automatic_cash_register_sender_notification_title))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(r.getString(R.string.automatic_cash_register_sender_notification_title))
                .setContentText(exception)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notification);
    }

    //Method to send a cash register log to the server.
    private WebServiceResponse sendCashRegisterLog(Cash_register_log cash_register_log){
        WebServiceResponse response;

        try{
            WebService ws = new WebService(mContext);
            response = ws.sendCashRegisterLog(cash_register_log);

            // Null responses and exceptions are both turned into error responses, so the caller's
            // loop always receives a non-null result and moves on to the next register.
            if(response == null){
                response = new WebServiceResponse();
                response.set_error(true);
                response.set_error_message("Web service response is null");
                Log.e("CGLS sendCashRegLog", "CashRegister send not successful");
            } else if (response.is_error()){
                Log.e("CGLS sendCashRegLog", response.get_error_message());
            } else{
                Log.i("CGLS sendCashRegLog", "CashRegister sent");
            }
        }
        catch(Exception ex){
            response = new WebServiceResponse();
            response.set_error(true);
            // Falls back to toString when the exception has no message, so the reported text is
            // not null here.
            response.set_error_message(ex.getMessage() != null ? ex.getMessage() : ex.toString());
            CommonFunctions.crashlyticsLog(ex, "CGLS sendCashRegLog");
        }
        return response;
    }
}
