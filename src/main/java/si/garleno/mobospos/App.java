package si.garleno.mobospos;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Application class named in the manifest; holds the one analytics tracker of the app and sends
 * the unsent logs whenever a document is finished or a connection is established.
 */
public class App extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(IFC.BROADCASTS.DOCUMENT_FINISHED);
        filter.addAction(IFC.BROADCASTS.CONNECTION_ESTABLISHED);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CommonFunctions.sendAllLogs(App.this, null, null);
            }
        }, filter);
    }

    /**
     * Creates the tracker on first use and returns the same one afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(IFC.GOOGLE_ANALYTICS_ID);
        }
        return mTracker;
    }
}
