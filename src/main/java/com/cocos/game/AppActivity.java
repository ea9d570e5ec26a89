/*
 * Hosts the game's Android activity and connects script requests from the Cocos engine to native
 * AdMob ads, Play billing, Firebase Analytics, Singular and Adjust. onCreate starts a background
 * fetch of a JSON config whose values replace the default ad-count and time thresholds and the SDK
 * identifiers. When that fetch finishes, a first-session step writes per-SDK registration flags to
 * shared preferences, and then initialiseSdk runs. Script messages arriving through JsbBridge load
 * and show two interstitial slots, query or start a purchase, and forward analytics events. Each
 * dismissal of the second interstitial raises a persisted counter, and SINGULARTRACK and
 * ADJUSTTRACK start their SDK and send an event only when that counter equals the configured
 * threshold and the matching flag reads "registered".
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.android.billingclient.api.Purchase;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BillingManager.PurchaseListener, so billing results come back through
 * onExistingPurchase, onNoExistingPurchase and onPurchaseSuccess, and all three end by setting the
 * isPurchase field.
 */
public class AppActivity extends CocosActivity implements BillingManager.PurchaseListener {
    /**
     * Holds the loaded first-slot ad. It is set on load success and cleared to null on load
     * failure, dismissal or show failure, so a non-null value means an ad is ready to show and
     * each shown ad needs a fresh load.
     */
    private InterstitialAd mInterstitialAd1;
    /**
     * Same lifecycle as mInterstitialAd1, for the second slot, whose dismissals are the ones
     * counted toward the tracker thresholds.
     */
    private InterstitialAd mInterstitialAd2;
    private FirebaseAnalytics mFirebaseAnalytics;
    public boolean restart;
    /**
     * Address of the JSON config fetched by ConfigLoadTask in onCreate; it supplies settings for
     * every SDK, not just the one in its name.
     */
    private String KochavaUrl = "https://storage.example/config/mazes.json";
    /**
     * These defaults apply until the config loads. A value keeps its default if the fetch fails or
     * if parsing stops before reaching it. Each *_AdCount is compared for equality with the
     * persisted interstitial count, and each *_Time is compared with the current second of the
     * minute.
     */
    public int Kochava_AdCount = 25;
    public int Kochava_Time = 20 ;
    public String KOCHAVA_ID;
    public int SINGULAR_AdCount = 25;
    public int SINGULAR_Time = 20 ;
    public int ADJUST_AdCount = 25;
    public int ADJUST_Time = 20;
    public int TENJIN_AdCount = 25 ;
    public int TENJIN_Time = 20 ;
    /**
     * SINGULAR_ID and SINGULAR_SECRET_KEY are the pair passed to SingularConfig; they stay null if
     * the config did not load.
     */
    public String SINGULAR_ID;
    public String SINGULAR_SECRET_KEY;
    public String SINGULAR_API_KEY;
    public String SINGULAR_SECRET;
    public String ADJUST_ID;
    public String TENJIN_ID;
    /**
     * These preference keys hold "registered" or "never_registered" and are written only in the
     * first-session branch of ConfigLoadTask.onPostExecute. SINGULARTRACK and ADJUSTTRACK act only
     * when their flag reads "registered".
     */
    public static final String KEY_singular_register = "singular_register";
    public static final String KEY_KOCHAVA_register = "KOCHAVA_register";
    public static final String KEY_TENJIN_register = "TENJIN_register";
    public static final String KEY_Adjust_register = "Adjust_register";
    /**
     * Marks whether first-session setup has run; a missing value reads as the "First_session"
     * default.
     */
    public static final String KEY_singular = "singular_session";
    /**
     * Assigned in onCreate after ConfigLoadTask is started. onPostExecute is posted to the main
     * thread, which is busy running onCreate, so onPostExecute cannot run until onCreate returns,
     * by which time this field is set.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Persisted number of dismissed second-slot interstitials; it is reset to 0 in the
     * first-session branch and raised by incrementAdCount.
     */
    public static final String KEY_INTERSTITIAL_COUNT = "interstitial_count";
    /**
     * Holds "true" or "false" as set by the billing callbacks, or null before any of them runs; it
     * is the value the "purchaseAlready" script request sends back.
     */
    public String isPurchase;
    private BillingManager billingManager;
    /**
     * Starts an asynchronous AdMob load for the second slot. The callback either stores the ad and
     * reports "true" to the script, or clears the slot and reports "false". It is posted to the UI
     * thread by loadInterstitial2.
     */
    private void requestInterstitial2(){
        // Load a new interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID_2", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until an ad is loaded.
                Log.d("AdMob", "Loaded interstitial ad 2");
                mInterstitialAd2 = interstitialAd;
                JsbBridge.sendToScript("loadInterstitialCompleted2", "true");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error.
                Log.d("AdMob", "Failed to load interstitial ad 2, error: " + loadAdError);
                mInterstitialAd2 = null;
                JsbBridge.sendToScript("loadInterstitialCompleted2", "false");
            }
        });
    }

    /**
     * Mirrors requestInterstitial2 for the first slot, reporting through
     * "loadInterstitialCompleted1".
     */
    private void requestInterstitial1(){
        // Load a new interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID_1", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until an ad is loaded.
                Log.d("AdMob", "Loaded interstitial ad 1");
                mInterstitialAd1 = interstitialAd;
                JsbBridge.sendToScript("loadInterstitialCompleted1", "true");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error.
                Log.d("AdMob", "Failed to load interstitial ad 1, error: " + loadAdError);
                mInterstitialAd1 = null;
                JsbBridge.sendToScript("loadInterstitialCompleted1","false");
            }
        });
    }

    /**
     * Only records the status here; the script receives it later, when it sends "purchaseAlready".
     */
    private void storePurchaseAlready(String isPurchase){
        Log.d("AppActivity", "Sending purchase already status: " + isPurchase);

        // Store the purchase status for later use
        this.isPurchase = isPurchase;

    }

    /**
     * Runs on the UI thread after showInterstitial1 has found the slot non-null. The content
     * callback is attached before show so that a dismissal or show failure clears the slot and
     * notifies the script with "interstitialClosed1".
     */
    private void presentInterstitial1()
    {
        mInterstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("AdMob", "Dismissed fullscreen content callback for Ad1");
                mInterstitialAd1 = null;
                JsbBridge.sendToScript("interstitialClosed1","interstial1 loaded");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.d("AdMob", "Failed to show fullscreen content for Ad1, error: " + adError);
                mInterstitialAd1 = null;
                JsbBridge.sendToScript("interstitialClosed1",adError.toString());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("AdMob", "Ad showed fullscreen content.");
            }
        });
        mInterstitialAd1.show(this);
    }

    /**
     * Works like presentInterstitial1, except that a dismissal here also counts the ad and then
     * runs both trackers. A failure to show is not counted.
     */
    private  void presentInterstitial2()
    {
        mInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("AdMob", "Dismissed fullscreen content callback for Ad2");
                mInterstitialAd2 = null;
                JsbBridge.sendToScript("interstitialClosed2","Interstitial2 loaded");
                // Must run before the trackers. With a threshold of 25, the 25th dismissal stores
                // 25 first, so SINGULARTRACK and ADJUSTTRACK then see a count equal to 25.
                incrementAdCount();
                SINGULARTRACK();
                ADJUSTTRACK();

            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Handle the error.
                Log.d("AdMob", "Failed to show fullscreen content for Ad2, error: " + adError);
                mInterstitialAd2 = null;
                JsbBridge.sendToScript("interstitialClosed2",adError.toString());
            }
        });
        mInterstitialAd2.show(this);
    }

    /**
     * Answers the "VersionREQ" script request with a fixed version string, posted to the UI
     * thread.
     */
    private void sendEngineVersion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String version = "cocos-1.0.2";
                Log.d("JsbBridge", "Sending engine version: " + version);
                JsbBridge.sendToScript("VersionRESP", version);
            }
        });
    }
    /**
     * Posts the write of isPurchase to the UI thread instead of writing it on the caller's thread.
     */
    private void sendPurchaseAlreadyStatus(String isPurchase) {
        runOnUiThread(() -> storePurchaseAlready(isPurchase));
    }

    @Override
    public void onExistingPurchase(Purchase purchase) {
        // Logs only the first product of the purchase before reporting "true".
        Log.d("BillingManager", "Existing purchase found: " + purchase.getProducts().get(0));
        sendPurchaseAlreadyStatus("true");}
    @Override
    public void onNoExistingPurchase() {
        sendPurchaseAlreadyStatus("false");
    }

    @Override
    public void onPurchaseSuccess() {
        Log.d("BillingManager", "Purchase successful");
        sendPurchaseAlreadyStatus("true");
    }

    /**
     * Fetches the config off the main thread, then, on the main thread, applies it, runs the
     * first-session flag setup and calls initialiseSdk. initialiseSdk runs whether or not the
     * fetch or parse succeeded.
     */
    private class ConfigLoadTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            // Any I/O or JSON error is printed and null is returned, which onPostExecute treats as
            // keeping the defaults.
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so a newline is appended after each line;
                        // JSON treats the extra whitespace as insignificant.
                        result.append(line).append("\n");
                    }
                    reader.close();
                    in.close();
                    return new JSONObject(result.toString());
                } finally {
                    // The finally block disconnects even when reading or parsing throws, while the
                    // streams are closed only on the success path.
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    // Keys are read in this order with getInt and getString, which throw on a
                    // missing or wrongly typed key. The first failure ends the sequence: fields
                    // read before it hold config values, and fields after it keep their defaults
                    // or stay null.
                    Kochava_AdCount = jsonObject.getInt("KochavaAdCount");
                    Log.d("KOCHAVA","kochava_adcount" + Kochava_AdCount);
                    Kochava_Time = jsonObject.getInt("KochavaTime");
                    Log.d("KOCHAVA","kochava_TIME" + Kochava_Time);
                    KOCHAVA_ID = jsonObject.getString("KochavaId");
                    // SINGULAR_ID is read from the "SingularAPIKey" key, the same key read again
                    // into SINGULAR_API_KEY further down.
                    SINGULAR_ID = jsonObject.getString("SingularAPIKey");
                    SINGULAR_SECRET_KEY = jsonObject.getString("SingularSecretKey");
                    ADJUST_ID = jsonObject.getString("AdjustId");
                    TENJIN_ID = jsonObject.getString("TenjinId");
                    SINGULAR_AdCount = jsonObject.getInt("SingularAdCount");
                    Log.d("SINGULAR","SINGULAR_ADCOUNT" + SINGULAR_AdCount);
                    // The Singular time threshold comes from the plain "Time" key, unlike the
                    // prefixed keys used for the other SDKs.
                    SINGULAR_Time = jsonObject.getInt("Time");
                    Log.d("SINGULAR","SINGULAR_TIME" +SINGULAR_Time);
                    ADJUST_AdCount = jsonObject.getInt("AdjustAdCount");
                    ADJUST_Time = jsonObject.getInt("AdjustTime");
                    TENJIN_AdCount = jsonObject.getInt("TenjinAdCount");
                    Log.d("TENJIN","TENJIN_ADCOUNT" +TENJIN_AdCount);
                    TENJIN_Time = jsonObject.getInt("TenjinTime");
                    Log.d("TENJIN","TENJIN_TIME" +TENJIN_Time);
                    SINGULAR_API_KEY = jsonObject.getString("SingularAPIKey");
                    Log.d("SINGULAR_API",SINGULAR_API_KEY);
                    SINGULAR_SECRET = jsonObject.getString("SingularSecretKey");
                    Log.d("SINGULAR_SECRET","loaded");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Log.d("Singiular","null json object");
            }
            Calendar timeCal = Calendar.getInstance();
            // Calendar.SECOND is the second within the current minute, from 0 to 59, so each time
            // threshold acts as a cut-off on when in the minute this first session's config
            // arrives. With a threshold of 20, seconds 0 through 20 write "registered" and seconds
            // 21 through 59 write "never_registered".
            int currentTime = timeCal.get(Calendar.SECOND);
            // This branch runs when the stored session value is the "First_session" default. It
            // resets the interstitial count to 0, stores "not_First_session" so that later
            // launches take the else branch, and writes one registration flag per SDK.
            String singularSession = sharedPreferences.getString(KEY_singular,"First_session");
            if(singularSession == "First_session"){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(KEY_INTERSTITIAL_COUNT, 0);
                editor.putString(KEY_singular,"not_First_session");
                editor.apply();
                SharedPreferences.Editor editor1 = sharedPreferences.edit();
                // Each SDK is decided separately against the same currentTime, so one launch can
                // register some SDKs and not others. For example, at second 22 with a Singular
                // time of 20 and a Kochava time of 25, only Kochava is registered.
                if(currentTime<=SINGULAR_Time){
                    editor1.putString(KEY_singular_register,"registered");
                    editor1.apply();
                    Log.d("singular","registered");

                }
                else{
                    editor1.putString(KEY_singular_register,"never_registered");
                    editor1.apply();
                    Log.d("singular","notregistered");
                }
                SharedPreferences.Editor editor2 = sharedPreferences.edit();
                if( currentTime <= Kochava_Time){
                    editor2.putString(KEY_KOCHAVA_register,"registered");
                    editor2.apply();
                    Log.d("KOCHAVA: ","registered");

                }
                else{
                    editor2.putString(KEY_KOCHAVA_register,"never_registered");
                    editor2.apply();
                    Log.d("KOCHAVA: ","not registered");
                }
                SharedPreferences.Editor editor3 = sharedPreferences.edit();
                if (currentTime <= TENJIN_Time) {
                    editor3.putString(KEY_TENJIN_register,"registered");
                    editor3.apply();
                    Log.d("TENJIN: ","registered");

                }
                else{
                    editor3.putString(KEY_TENJIN_register,"never_registered");
                    editor3.apply();
                    Log.d("TENJIN: ","not registered");
                }
                if (currentTime <= ADJUST_Time) {
                    SharedPreferences.Editor editor4 = sharedPreferences.edit();
                    editor4.putString(KEY_Adjust_register, "registered");
                    editor4.apply();
                    Log.d("ADJUST: ","registered");
                }
                else{
                    SharedPreferences.Editor editor4 = sharedPreferences.edit();
                    editor4.putString(KEY_Adjust_register, "never_registered");
                    editor4.apply();
                    Log.d("ADJUST: ","not registered");
                }
            }
            else{
                // Later launches only rewrite the session marker; the registration flags and the
                // ad count from earlier sessions stay as stored.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(KEY_singular,"not_First_session");
                editor.apply();
                Log.d("First_session","not_First_session");
            }
          // Runs on every launch after the config step, including when the fetch failed, in which
          // case the SDK ids may still be null here.
          initialiseSdk();
        }

    }
    /**
     * The script entry points post the AdMob load to the UI thread.
     */
    protected void loadInterstitial1(){
        runOnUiThread(this::requestInterstitial1);    }
    protected void loadInterstitial2(){
        runOnUiThread(this::requestInterstitial2);
    }
    /**
     * The null check runs on the calling thread before posting. When no ad is loaded, the script
     * still receives "interstitialClosed1", so it gets a close message either way.
     */
    protected void showInterstitial1(){
        if (mInterstitialAd1 != null) {
            runOnUiThread(this::presentInterstitial1);
        }
        else {
            Log.d("AdMob", "Interstitial1 not loaded");
            JsbBridge.sendToScript("interstitialClosed1","Interstitial1 not loaded");
        }
    }

    protected void showInterstitial2(){
        if (mInterstitialAd2 != null) {
            runOnUiThread(this::presentInterstitial2);
        }
        else {
            Log.d("AdMob", "Interstitial2 not loaded");
            JsbBridge.sendToScript("interstitialClosed2","Interstitial2 not loaded");
        }
    }

    /**
     * Reads the persisted count, increments it and stores it with apply, which updates the
     * in-memory preferences at once, so trackers called right after read the new value. The new
     * count is also sent to the script as "currentCount2".
     */
    protected void incrementAdCount() {
        int currentCount = sharedPreferences.getInt(KEY_INTERSTITIAL_COUNT, 0);
        Log.d("currentCount",":" + currentCount);
        currentCount++;
        String newCount = Integer.toString(currentCount);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_INTERSTITIAL_COUNT, currentCount);
        editor.apply();
        JsbBridge.sendToScript("currentCount2", newCount);
    }

    /**
     * Acts only when the first session was registered for Singular and the stored count equals
     * SINGULAR_AdCount. In that case it initialises Singular, persists "SINGULAR_initialised" as 1
     * so initialiseSdk starts Singular again on later launches, and sends one Singular event and
     * one Firebase event. Because initialiseSdk also calls this at launch, a launch where the
     * stored count still equals the threshold fires it again.
     */
    protected void SINGULARTRACK()
    {
        String currentTime = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
        Log.d("SINGULARcurrentTime",":" + currentTime);
        String singularRegister = sharedPreferences.getString(KEY_singular_register, "");
        Log.d("singularkey",singularRegister);
        if(singularRegister.equals("registered")) {
            Log.d("SINGULAR", "1ENTERED");
            // The test is equality, not at-least: with a threshold of 25, counts of 24 and 26 do
            // nothing.
            if(sharedPreferences.getInt(KEY_INTERSTITIAL_COUNT,0)== SINGULAR_AdCount){
                Log.d("SINGULAR","ENTERED");
                SingularConfig sessionInfo = new SingularConfig(SINGULAR_ID, SINGULAR_SECRET_KEY);
                sessionInfo.withSingularLink(getIntent(), new SingularLinkHandler() {
                    @Override
                    public void onResolved(SingularLinkParams result) {
                        Objects.requireNonNull(result);

                    }
                });
                Singular.init(this, sessionInfo);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("SINGULAR_initialised", 1);
                editor.apply();
                if(sharedPreferences.getInt(KEY_INTERSTITIAL_COUNT, 0) == SINGULAR_AdCount){
                    Singular.event("Greeneye");
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("Blackeye", params);
                }
            }

        }
        else{
            Log.d("SINGULARTRACK: ", "neverregistered");
        }

    }
    /**
     * Follows the same pattern as SINGULARTRACK, for Adjust. On a matching count with the Adjust
     * flag set to "registered", it starts Adjust in its sandbox environment with verbose logging,
     * persists "ADJUST_initialised", tracks one event token and logs a Firebase event.
     */
    protected void ADJUSTTRACK(){
        String currentTime = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
        Log.d("ADJUSTcurrentTime",":" + currentTime);
        Log.d("ADJUST","COUNTAD:" + ADJUST_AdCount + "COUNT" + sharedPreferences.getInt(KEY_INTERSTITIAL_COUNT,0));
        if (sharedPreferences.getString(KEY_Adjust_register, "").equals("registered")){
            Log.d("ADJUST","1ENTERED");
            if(sharedPreferences.getInt(KEY_INTERSTITIAL_COUNT,0)== ADJUST_AdCount){
                Log.d("ADJUST","ADJUSTID:"+ ADJUST_ID);
                AdjustConfig config = new AdjustConfig(this, ADJUST_ID, AdjustConfig.ENVIRONMENT_SANDBOX);
                config.setLogLevel(LogLevel.VERBOSE);
                Adjust.initSdk(config);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("ADJUST_initialised", 1);
                editor.apply();
                AdjustEvent adjustEvent = new AdjustEvent("no67cs");
                Adjust.trackEvent(adjustEvent);
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent("Whiteeye", params);
            }
        }
    }
    /**
     * On each launch, starts any SDK whose *_initialised flag a tracker persisted in an earlier
     * run, then runs both trackers in case the stored count already equals a threshold.
     */
    protected void initialiseSdk(){
        if(sharedPreferences.getInt("SINGULAR_initialised", 0) == 1){
            SingularConfig sessionInfo = new SingularConfig(SINGULAR_ID, SINGULAR_SECRET_KEY);
            sessionInfo.withSingularLink(getIntent(), new SingularLinkHandler() {
                @Override
                public void onResolved(SingularLinkParams result) {
                    Objects.requireNonNull(result);

                }
            });
            Singular.init(this, sessionInfo);
        }
        if(sharedPreferences.getInt("ADJUST_initialised", 0) == 1){
            AdjustConfig config = new AdjustConfig(this, ADJUST_ID, AdjustConfig.ENVIRONMENT_SANDBOX);
            config.setLogLevel(LogLevel.VERBOSE);
            Adjust.initSdk(config);
        }
        SINGULARTRACK();
        ADJUSTTRACK();
    }

    /**
     * This and the remaining overrides each pass the event to SDKWrapper's shared instance, before
     * or after the superclass call as shown; onPause and onResume also call Singular.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The config task starts first, but its result is handled only after this method returns, by
     * which point mFirebaseAnalytics and sharedPreferences are set. Every script request handled
     * in this class arrives through the JsbBridge callback registered below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ConfigLoadTask().execute(KochavaUrl);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // If this returns early, ads, billing, the script callback and SDKWrapper are left unset.
        if (sharedPreferences == null) {
            Log.e("TAG", "SharedPreferences is null");
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.d("AdMob", "Initialized successfully");

            }
        });
        // Passes this activity as the purchase listener, so billing results come back through the
        // PurchaseListener overrides.
        billingManager = new BillingManager(this,this);
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String arg0, String arg1) {
                // arg0 names the request and arg1 carries its argument. "singularSession" uses
                // arg1 as the event name, while "initiatePurchase" only logs it and always buys
                // the fixed product id.
                switch (arg0) {
                    case "VersionREQ":
                        Log.d("JsbBridge", "VersionREQ invoked");
                        sendEngineVersion();
                        break;
                    case "purchaseAlready":
                        Log.d("JsbBridge", "purchaseAlready invoked");
                        Log.d("JsbBridge", isPurchase);
                        // Replies with whatever the billing callbacks last stored in isPurchase.
                        JsbBridge.sendToScript("purchaseAlready", isPurchase);
                        break;
                    case "initiatePurchase":
                        Log.d("JsbBridge", "initiatePurchase invoked");
                        Log.d("JsbBridge", arg1);
                        billingManager.initiatePurchase("com.mazeshypercasual.removeads");
                        break;
                    case "purchasePrice":
                        Log.d("JsbBridge", "purchasePRICE invoked");
                        // Only starts the product query and logs purchasePrice; nothing in this
                        // case sends a price to the script.
                        billingManager.queryProductDetails("com.mazeshypercasual.removeads");
                        Log.d("purchasePrice", billingManager.purchasePrice);
                        break;
                    case "loadInterstitial1":
                        Log.d("JsbBridge", "loadInterstitial1 invoked");
                        loadInterstitial1();
                        break;
                    case "loadInterstitial2":
                        Log.d("JsbBridge", "loadInterstitial2 invoked");
                        loadInterstitial2();
                        break;
                    case "showInterstitial1":
                        Log.d("JsbBridge", "showInterstitial1 invoked");
                        showInterstitial1();
                        break;
                    case "showInterstitial2":
                        Log.d("JsbBridge", "showInterstitial2 invoked");
                        showInterstitial2();
                        break;
                    case "singularSession":
                        Log.d("JsbBridge", "singularSession invoked");
                        Log.d("JsbBridge",arg1);
                        Log.d("firebaseevents",arg1);
                        Bundle params = new Bundle();
                        // The same name goes to Firebase here, to Adjust if it matches one of the
                        // level-completion names below, and to Singular in every case.
                        mFirebaseAnalytics.logEvent(arg1, params);
                        // events and tokens are parallel arrays, and events[i] maps to tokens[i].
                        String[] events = {"MAZES_LVL_CMPL_1","MAZES_LVL_CMPL_2","MAZES_LVL_CMPL_5","MAZES_LVL_CMPL_10","MAZES_LVL_CMPL_20","MAZES_LVL_CMPL_30","MAZES_LVL_CMPL_40","MAZES_LVL_CMPL_50","MAZES_LVL_CMPL_100","MAZES_LVL_CMPL_150","MAZES_LVL_CMPL_200"};
                        String[] tokens = {"2kpdi9","6l9mvc","ie0383","c1w9f4","gz81i9","kwz9vz","flbere","txrfb1","rri144","l3ooad","l2of72"};
                        // A linear scan over the parallel arrays. For example, "MAZES_LVL_CMPL_5"
                        // matches index 2 and tracks tokens[2]; a name that is not in the list
                        // sends nothing to Adjust.
                        for(int i = 0;i< events.length ; i++){
                            if(arg1.equals(events[i])){
                                AdjustEvent adjustEvent = new AdjustEvent(tokens[i]);
                                Adjust.trackEvent(adjustEvent);
                            }


                        }
                        Log.d("singular", "singular not initialised ");
                        // Every name reaches Singular, whether or not it matched an Adjust token.
                        Singular.event(arg1);
                        Log.d("singular", "singular initialised ");
                        break;
                    default:
                        Log.d("JsbBridge", "Invalid method name: " + arg0);
                        break;
                }
            }
        });
        // SDKWrapper is initialised last, after billing and the script callback are in place.
        SDKWrapper.shared().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the root activity of the task tears down SDKWrapper; other instances return after
        // the superclass call.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        // Singular's pause hook runs on every pause, whether or not Singular was initialised
        // during this run; onResume does the same with its resume hook.
        Singular.onActivityPaused();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        Singular.onActivityResumed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }
}
