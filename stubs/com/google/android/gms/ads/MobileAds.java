// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d("AdMob", "initialize");
        // Calls back within initialize; the library calls back later.
        listener.onInitializationComplete(new InitializationStatus() { });
    }
}
