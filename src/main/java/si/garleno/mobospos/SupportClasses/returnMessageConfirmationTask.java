/*
 * Sends a read confirmation in the background and only logs the result. params[0] must be the App
 * instance, and params[1] anything whose toString parses as the int passed to
 * SendMessageReadConfirmation; a failed cast, a bad number or a failed call leaves the result
 * null.
 */
package si.garleno.mobospos.SupportClasses;

import android.os.AsyncTask;
import android.util.Log;

import si.garleno.mobospos.App;
import si.garleno.mobospos.Database.WebService;
import si.garleno.mobospos.Domain.WebServiceResponse;

class returnMessageConfirmationTask extends AsyncTask<Object, Void, WebServiceResponse> {
    @Override
    protected WebServiceResponse doInBackground(Object... params) {
        WebServiceResponse res = null;
        try {
            WebService ws = new WebService(((App) params[0]).getBaseContext());
            res = ws.SendMessageReadConfirmation(Integer.parseInt(params[1].toString()));
        }catch (Exception ex){}

        return res;
    }

    @Override
    protected void onPostExecute(WebServiceResponse res){
        try {

            // A null result is reported through crashlyticsLog.
            if(res == null){
                throw new Exception("No response");
            }

            if(res.is_error()) {
                if(res.get_error_message() != null) {
                    // Only error messages containing "ERROR" go to crashlyticsLog. Other errors
                    // are just logged, together with the generic line below.
                    if(res.get_error_message().contains("ERROR")) {
                        throw new Exception(res.get_error_message());
                    } else
                        Log.e("RMCT OPE", "Reading confirmation not sent. Reason: " + res.get_error_message());
                }
                Log.e("RMCT OPE", "Reading confirmation not sent");
            }
        }
        catch(Exception ex){
            CommonFunctions.crashlyticsLog(ex, "onPostExecute");
        }
    }
}
