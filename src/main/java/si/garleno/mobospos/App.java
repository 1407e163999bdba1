package si.garleno.mobospos;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Application class named in the manifest; holds the one analytics tracker of the app.
 */
public class App extends Application {

    private Tracker mTracker;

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
