package si.garleno.mobospos.SupportClasses;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports locations from the GPS and network providers. Updates stop at the first network fix, or
 * after 20 seconds, when the newest last known location is reported instead.
 */
public class GPSService {

    private static final String TAG = "GPSService";
    boolean mGpsEnabled = false;
    boolean mNetworkEnabled = false;
    Context mContext;
    LocationManager mLocationManager;
    Timer mTimer;
    LocationResultListener mLocationResultListener;

    // Minimum location request time and distance
    private static final int LOCATION_MIN_TIME = 500; // Time in ms
    private static final float LOCATION_MIN_DISTANCE = 10; // Distance in meters

    public GPSService(Context context, LocationResultListener resultListener) {
        this.mContext = context;
        this.mLocationResultListener = resultListener;
    }

    /**
     * Starts the GPS locator
     */
    public void start() {
        // With both providers off there are no updates and no fallback timer, so null is reported
        // at once.
        if (!startLocationUpdates()) {
            mLocationResultListener.gotLocation(null);
        }
    }

    /**
     * Stops the GPS locator.
     * You must call this method sometime after you call start().
     */
    public void stop() {
        cancelLocationUpdates();
    }

    /**
     * Starts the location updates using the providers
     * @return True if able to use location providers, false if unable
     */
    private boolean startLocationUpdates() {
        // Create location manager if it is null
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        // Exceptions will be thrown if provider is not permitted.
        try {
            // An exception leaves the flag at its previous value, which is false on the first
            // start.
            mGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            mNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Do not continue if none of the providers is enabled
        if (!mGpsEnabled && !mNetworkEnabled) {
            // start() then reports null to the caller.
            return false;
        }

        // Start requesting for the location from given provider
        if (mGpsEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, locationListenerGps);
        }
        if (mNetworkEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, locationListenerNetwork);
        }

        // Create Timer which will stop getting the updates after a given amount of time.
        mTimer = new Timer();
        // 20000 ms fallback. The task runs on the Timer's own thread, so gotLocation may then be
        // called off the main thread. A cancelled Timer cannot be reused, so each start creates a
        // new one.
        mTimer.schedule(new GetLastLocation(), 20000);

        return true;
    }

    /**
     * Cancels the location updates. Called when stopping GPS locator.
     */
    private void cancelLocationUpdates() {
        try {
            // Cancels the running timer, which would stop obtaining location updates
            if (mTimer != null) {
                // stop() may come before start(): both the timer and the manager can still be null
                // here.
                mTimer.cancel();
            }

            // Removes the running listeners
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(locationListenerGps);
                mLocationManager.removeUpdates(locationListenerNetwork);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Reports the newest last known location of the device
     */
    public void getLocation() {
    	// Initialize location objects
        Location net_loc=null, gps_loc=null;

        // Get last location from the enabled providers
        if(mGpsEnabled) {
            // Only providers found enabled by the last start are queried. Before any start both
            // flags are false, so the possibly null manager is never touched.
            gps_loc=mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if(mNetworkEnabled){
            net_loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // Compare variables by date if they are newer or not
        if (gps_loc != null && net_loc != null) {
            // On equal times the network fix is reported.
            if (gps_loc.getTime() > net_loc.getTime()) {
                mLocationResultListener.gotLocation(gps_loc);
            }
            else {
                mLocationResultListener.gotLocation(net_loc);
            }
        } else if (gps_loc != null) {
            mLocationResultListener.gotLocation(gps_loc);
        } else if (net_loc != null) {
            mLocationResultListener.gotLocation(net_loc);
        } else {
            // The listener gets null when no provider was enabled or none has a last fix.
            mLocationResultListener.gotLocation(null);
        }
    }

    /**
     * Location listener. This would be passed in the method call to obtain location
     */
    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Notify the listener
            mLocationResultListener.gotLocation(location);
        }
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * The first network fix ends the session: it cancels the timer and removes both listeners. GPS
     * fixes are forwarded each time until then.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            // Stop the timer once a location is received
            mTimer.cancel();

            // Notify the listener
            mLocationResultListener.gotLocation(location);

            // Remove both listeners
            mLocationManager.removeUpdates(this);
            mLocationManager.removeUpdates(locationListenerGps);
        }
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Task that stops the location updates after the given amount of time and reports the last known location.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            // Updates are removed before the last known locations are read, so no further fix is
            // reported after this one.
            cancelLocationUpdates();
            getLocation();
        }
    }

    /**
     * Interface intended to be implemented by all classes that wants to listen for the GPS locations
     */
    public interface LocationResultListener {
        /**
         * May be called with null when no location is known, and from the timer thread.
         */
        public void gotLocation(Location location);
    }
}
