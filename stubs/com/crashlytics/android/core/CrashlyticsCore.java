// Stand-in for Crashlytics' CrashlyticsCore: writes logged exceptions to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    public void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
