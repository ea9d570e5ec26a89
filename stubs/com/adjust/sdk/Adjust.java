// Stand-in for the Adjust SDK (an attribution service, not rebuilt): called members only.
// Each call is only logged.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void initSdk(AdjustConfig config) {
        Log.d("Adjust", "initSdk " + config.appToken + " " + config.environment + " " + config.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "trackEvent " + event.token);
    }
}
