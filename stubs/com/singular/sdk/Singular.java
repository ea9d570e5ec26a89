// Stand-in for the Singular SDK (an attribution service, not rebuilt): called members only.
// Each call is only logged.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public class Singular {
    /**
     * Ignores the context, and no session starts.
     */
    public static void init(Context context, SingularConfig config) {
        Log.d("Singular", "init " + config.apiKey);
    }

    public static void event(String name) {
        Log.d("Singular", "event " + name);
    }

    public static void onActivityPaused() {
        Log.d("Singular", "onActivityPaused");
    }

    public static void onActivityResumed() {
        Log.d("Singular", "onActivityResumed");
    }
}
