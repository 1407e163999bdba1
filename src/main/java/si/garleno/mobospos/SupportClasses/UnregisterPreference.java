/*
 * Preference dialog that unregisters the device. On OK it refuses while any cash register is open
 * or any unsent documents exist. Otherwise it clears the stored credentials and rebuilds the local
 * database, either at once for the demo credentials or after the server confirms in a background
 * task. On success the hosting activity is finished, so the preference must be shown from an
 * Activity context.
 */
package si.garleno.mobospos.SupportClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Database.WebService;
import si.garleno.mobospos.Domain.WebServiceResponse;
import si.garleno.mobospos.R;

public class UnregisterPreference extends DialogPreference {

    public UnregisterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The dialog body comes from pref_unregister; only the positive button text is set here.
        setDialogLayoutResource(R.layout.pref_unregister);
        setPositiveButtonText(android.R.string.ok);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            DbComm db = new DbComm(getContext());
            // The open-register check runs first, so when both conditions hold only that reason is
            // shown.
            if(db.isAnyCashRegisterOpened()){
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.database_unregistration_not_allowed_reason_opened_cash_register)
                        .setPositiveButton(R.string.ok, null).show();

            } else if (db.getAllUnsentHeadCount() > 0){
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.database_unregistration_not_allowed_reason_unsent_documents)
                        .setPositiveButton(R.string.ok, null).show();
            } else {

                // The empty-string defaults mean missing credentials never match the demo values.
                String currentLogin = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(IFC.PREFERENCES.WEB_SERVICE_USER_S, "");
                String currentPass = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(IFC.PREFERENCES.WEB_SERVICE_PASS_S, "");

                // For demo credentials no web call is made, and local data is wiped at once.
                if(IFC.DEMO_MODE.DEMO_USER.equals(currentLogin) && IFC.DEMO_MODE.DEMO_PASS.equals(currentPass)) {
                    removeRegInfo();
                    ((Activity) getContext()).finish();
                } else {
                    String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    new unregisterDeviceTask(getContext()).execute(android_id);
                }
            }
        }
    }

    /**
     * User and password are blanked rather than removed, the device number key is removed, and
     * apply() writes asynchronously. The tables are then dropped and recreated through the same
     * helper instance, which deletes all local data.
     */
    protected void removeRegInfo(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(IFC.PREFERENCES.WEB_SERVICE_USER_S, "");
        editor.putString(IFC.PREFERENCES.WEB_SERVICE_PASS_S, "");
        editor.remove(IFC.PREFERENCES.WEB_SERVICE_DEVICE_CONSECUTIVE_NUMBER_I);
        editor.apply();

        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // Dropping first lets createNewDb start from an empty schema.
        DbComm.DatabaseHelper.getInstance(getContext()).dropAllTables(db);
        DbComm.DatabaseHelper.getInstance(getContext()).createNewDb(db);
    }

    class unregisterDeviceTask extends AsyncTask<String, Void, WebServiceResponse> {

        Context mContext;
        ProgressDialog mPdUnregistering;

        /**
         * The context must be the Activity, because the ProgressDialog is built from it.
         */
        public unregisterDeviceTask(Context context){
            mContext = context;
        }

        @Override
        protected void onPreExecute(){

            if (mPdUnregistering == null) {
                mPdUnregistering = new ProgressDialog(mContext);
                mPdUnregistering.setTitle(R.string.unregister_with_dots);
                mPdUnregistering.show();
            }
        }

        @Override
        protected WebServiceResponse doInBackground(String... uuid) {
            // Any exception leaves res null, which onPostExecute treats as a failure.
            WebServiceResponse res = null;
            try {
                WebService ws = new WebService(mContext);
                res = ws.unregisterDevice(uuid[0]);
            } catch (Exception ex) {
            }

            return res;
        }

        @Override
        protected void onPostExecute(WebServiceResponse res){
            try {
                if (mPdUnregistering != null && mPdUnregistering.isShowing()) {
                    mPdUnregistering.dismiss();
                }

                // A null response is replaced by one with an empty message so the exception text
                // is built the same way. Failures go to crashlyticsLog and nothing local is
                // removed.
                if (res == null || res.is_error()) {
                    if(res == null) {
                        res = new WebServiceResponse();
                        res.set_error_message("");
                    }
                    throw new Exception("Deactivation on server not successfull. Reason:" + res.get_error_message());
                }

                // Local data is wiped only after the server reports success.
                removeRegInfo();
                ((Activity) getContext()).finish();

            }
            catch(Exception ex){
                CommonFunctions.crashlyticsLog(ex, "onPostExecute");
            }
        }
    }
}
