/*
 * Robolectric tests drive AppActivity the way the game script would: messages go in through
 * JsbBridge.sendToNative, and the script listener records replies as "name payload" strings. Each
 * test serves a temp JSON config through a local ConfigServer and points the activity's KochavaUrl
 * at it. The tests use the stub BillingClient's static store as the store's side. After every
 * launch and every message the main looper is idled, so downloads, billing callbacks and replies
 * have finished before any assertion. The stubs' ShadowLog output, read by tag, shows which SDK
 * calls happened and in what order.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.cocos.lib.JsbBridge;

import confighost.ConfigServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Id under which tests put the product into the stub store's catalog or owned list.
     */
    private static final String PRODUCT = "com.mazeshypercasual.removeads";
    /**
     * The four registration keys; assertFlags expects all of them to hold the same value.
     */
    private static final String[] REGISTER_KEYS = {AppActivity.KEY_singular_register, AppActivity.KEY_KOCHAVA_register,
            AppActivity.KEY_TENJIN_register, AppActivity.KEY_Adjust_register};

    /**
     * A fresh list per test, since JUnit builds a new instance for each test method.
     */
    private final List<String> replies = new ArrayList<>();
    private Path configFile;
    private ConfigServer server;

    @Before
    public void setUp() throws IOException {
        // AsyncTask work runs at once on the calling thread, so anything started that way is done
        // by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stub store is static, so without this a product or owned purchase from an earlier
        // test would carry over.
        BillingClient.resetStore();
        JsbBridge.setScriptListener((name, payload) -> replies.add(name + " " + payload));
        configFile = Files.createTempFile("config", ".json");
        // The server is created before any content is written. serve must run before a launch
        // reads from it.
        server = new ConfigServer(configFile);
    }

    @After
    public void tearDown() throws IOException {
        // The server is closed before its file is deleted.
        server.close();
        Files.delete(configFile);
    }

    /** Serves a config whose four times are {@code time} and four ad counts {@code adCount}. */
    private void serve(int time, int adCount) throws IOException {
        // The %1$d slots take the time and the %2$d slots the count. For example, serve(59, 3)
        // writes "Time":59, "AdjustTime":59, "AdjustAdCount":3 and so on, plus the fixed ids that
        // tests compare, such as adjust-token.
        Files.writeString(configFile, String.format("{\"KochavaAdCount\":%2$d,\"KochavaTime\":%1$d,\"KochavaId\":\"kochava-id\","
                + "\"SingularAPIKey\":\"singular-key\",\"SingularSecretKey\":\"singular-secret\",\"AdjustId\":\"adjust-token\","
                + "\"TenjinId\":\"tenjin-id\",\"SingularAdCount\":%2$d,\"Time\":%1$d,\"AdjustAdCount\":%2$d,\"AdjustTime\":%1$d,"
                + "\"TenjinAdCount\":%2$d,\"TenjinTime\":%1$d}", time, adCount));
    }

    /**
     * The URL is set by reflection before create(), so the download made during startup goes to
     * this address.
     */
    private ActivityController<AppActivity> launch(String url) {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        ReflectionHelpers.setField(controller.get(), "KochavaUrl", url);
        controller.create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private AppActivity launch(int time, int adCount) throws IOException {
        serve(time, adCount);
        return launch(server.url()).get();
    }

    /**
     * The idle lets replies and callbacks posted to the main looper land before the caller
     * asserts.
     */
    private void send(String name, String payload) {
        JsbBridge.sendToNative(name, payload);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The key is the failure message, so a mismatch names the key; a missing key reads as null and
     * fails.
     */
    private static void assertFlags(SharedPreferences preferences, String expected) {
        for (String key : REGISTER_KEYS) {
            assertEquals(key, expected, preferences.getString(key, null));
        }
    }

    // Start, config and launches (jobs 1 to 5, 13, 14)

    @Test
    public void startAnswersTheScriptAndStoresFirstSessionFlags() throws IOException {
        AppActivity activity = launch(59, 25);
        send("VersionREQ", "");
        assertEquals(List.of("VersionRESP cocos-1.0.2"), replies);
        assertFlags(activity.sharedPreferences, "registered");
        assertEquals(0, activity.sharedPreferences.getInt(AppActivity.KEY_INTERSTITIAL_COUNT, -1));
        assertEquals(List.of("init", "onStart", "onResume"), logs("SDKWrapper"));
    }

    @Test
    public void firstSessionWithNegativeTimeRegistersNone() throws IOException {
        // Only the time differs from the previous test, -1 against 59. That turns every flag to
        // never_registered, while the count still starts at 0.
        AppActivity activity = launch(-1, 25);
        assertFlags(activity.sharedPreferences, "never_registered");
        assertEquals(0, activity.sharedPreferences.getInt(AppActivity.KEY_INTERSTITIAL_COUNT, -1));
    }

    @Test
    public void servedConfigIsAppliedAndDefaultsStayWhenDownloadFails() throws IOException {
        AppActivity served = launch(59, 3);
        assertEquals(3, served.ADJUST_AdCount);
        assertEquals(59, served.SINGULAR_Time);
        assertEquals("adjust-token", served.ADJUST_ID);
        assertEquals("singular-key", served.SINGULAR_API_KEY);

        // The changed URL points at nothing the server has, so the activity keeps its built-in
        // values and no Adjust id. The script channel still answers.
        AppActivity failed = launch(server.url().replace("mazes", "missing")).get();
        assertEquals(25, failed.ADJUST_AdCount);
        assertEquals(20, failed.SINGULAR_Time);
        assertNull(failed.ADJUST_ID);
        send("VersionREQ", "");
        assertEquals(List.of("VersionRESP cocos-1.0.2"), replies);
    }

    @Test
    public void laterLaunchKeepsCountAndFlagsAndReinitialisesSdks() throws IOException {
        launch(59, 1);
        send("loadInterstitial2", "");
        send("showInterstitial2", "");
        // Clearing here means the assertions below see only the second launch's logs.
        ShadowLog.clear();

        // A second launch with time -1 still reads registered and a count of 1, so both are stored
        // from the first session and not recomputed.
        AppActivity later = launch(-1, 25);
        assertFlags(later.sharedPreferences, "registered");
        assertEquals(1, later.sharedPreferences.getInt(AppActivity.KEY_INTERSTITIAL_COUNT, -1));
        assertTrue(logs("Singular").contains("init singular-key"));
        assertEquals(List.of("initSdk adjust-token sandbox VERBOSE"), logs("Adjust"));
    }

    @Test
    public void unknownMessageIsOnlyLogged() throws IOException {
        launch(59, 25);
        send("noSuchMessage", "x");
        assertTrue(replies.isEmpty());
        assertTrue(logs("JsbBridge").contains("Invalid method name: noSuchMessage"));
    }

    @Test
    public void lifecycleReachesSdkWrapperAndDestroyOnlyForTaskRoot() throws IOException {
        serve(59, 25);
        // The full chain includes a restart; Singular logs only the resumes and pauses.
        launch(server.url()).pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(List.of("init", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onPause", "onStop", "onDestroy"), logs("SDKWrapper"));
        assertEquals(List.of("onActivityResumed", "onActivityPaused", "onActivityResumed", "onActivityPaused"),
                logs("Singular"));

        ShadowLog.clear();
        ActivityController<AppActivity> notRoot = launch(server.url());
        // When the activity is not the task root, destroy is not passed on to SDKWrapper.
        shadowOf(notRoot.get()).setIsTaskRoot(false);
        notRoot.pause().stop().destroy();
        assertFalse(logs("SDKWrapper").contains("onDestroy"));
    }

    // Purchases (jobs 6 to 8)

    @Test
    public void purchaseAlreadyAnswersWhetherThePurchaseIsOwned() throws IOException {
        launch(59, 25);
        send("purchaseAlready", "");
        // The store is static, so the second activity's BillingManager finds this purchase during
        // its setup query and answers true.
        BillingClient.setOwnedPurchase(PRODUCT);
        launch(59, 25);
        send("purchaseAlready", "");
        assertEquals(List.of("purchaseAlready false", "purchaseAlready true"), replies);
    }

    @Test
    public void initiatePurchaseStoresTrueOnlyWhenTheFlowCompletes() throws IOException {
        BillingClient.addProduct(PRODUCT, "$2.99");
        launch(59, 25);
        // With no completeNextFlow the stub ends the flow as cancelled, so the status stays false.
        // The completed flow then gives true, with exactly one acknowledgement.
        send("initiatePurchase", "removeads");
        send("purchaseAlready", "");
        BillingClient.completeNextFlow();
        send("initiatePurchase", "removeads");
        send("purchaseAlready", "");
        assertEquals(List.of("purchaseAlready false", "purchaseAlready true"), replies);
        assertEquals(1, logs("BillingClient").stream().filter(msg -> msg.startsWith("acknowledged")).count());
    }

    @Test
    public void purchasePriceAnswersTheCatalogPriceOnly() throws IOException {
        launch(59, 25);
        send("purchasePrice", "");
        // With an empty catalog no reply comes at all. Each request queries again, so the same
        // activity answers once the product exists.
        assertTrue(replies.isEmpty());
        BillingClient.addProduct(PRODUCT, "$2.99");
        send("purchasePrice", "");
        assertEquals(List.of("purchasePrice $2.99"), replies);
    }

    // Interstitials and events (jobs 9 to 12)

    @Test
    public void interstitial1LoadsAndShowsOnlyOnceLoaded() throws IOException {
        launch(59, 25);
        // A show before any load answers with the not-loaded message.
        send("showInterstitial1", "");
        send("loadInterstitial1", "");
        send("showInterstitial1", "");
        assertEquals(List.of("interstitialClosed1 Interstitial1 not loaded", "loadInterstitialCompleted1 true",
                "interstitialClosed1 interstial1 loaded"), replies);
    }

    @Test
    public void interstitial2DismissalCountsAndTracksRegisteredSdks() throws IOException {
        // The served ad count is 1, and the first dismissal reports currentCount2 1. With all
        // flags registered, that dismissal logs Singular and Adjust calls as well as two Firebase
        // events.
        launch(59, 1);
        ShadowLog.clear();
        send("loadInterstitial2", "");
        send("showInterstitial2", "");
        assertEquals(List.of("loadInterstitialCompleted2 true", "interstitialClosed2 Interstitial2 loaded",
                "currentCount2 1"), replies);
        assertEquals(List.of("init singular-key", "event Greeneye"), logs("Singular"));
        assertEquals(List.of("initSdk adjust-token sandbox VERBOSE", "trackEvent no67cs"), logs("Adjust"));
        assertEquals(List.of("logEvent Blackeye", "logEvent Whiteeye"), logs("FirebaseAnalytics"));
    }

    @Test
    public void interstitial2DismissalTracksNothingWhenNotRegistered() throws IOException {
        // With the never_registered flags the count still advances, but no SDK logs anything.
        launch(-1, 1);
        ShadowLog.clear();
        send("loadInterstitial2", "");
        send("showInterstitial2", "");
        assertEquals("currentCount2 1", replies.get(2));
        assertTrue(logs("Singular").isEmpty());
        assertTrue(logs("Adjust").isEmpty());
        assertTrue(logs("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void singularSessionSendsAdjustTokenOnlyForListedEvents() throws IOException {
        launch(59, 25);
        ShadowLog.clear();
        // Only the listed level-complete event gets an Adjust token; both events reach Singular
        // and Firebase.
        send("singularSession", "MAZES_LVL_CMPL_200");
        send("singularSession", "MENU_OPENED");
        assertEquals(List.of("trackEvent l2of72"), logs("Adjust"));
        assertEquals(List.of("event MAZES_LVL_CMPL_200", "event MENU_OPENED"), logs("Singular"));
        assertEquals(List.of("logEvent MAZES_LVL_CMPL_200", "logEvent MENU_OPENED"), logs("FirebaseAnalytics"));
    }
}
