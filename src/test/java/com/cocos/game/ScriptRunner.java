/*
 * Runs AppActivity once as a hand-driven session rather than a check: nothing is asserted, and all
 * logs and both directions of script traffic are printed to standard output. The config file and
 * the script file come from system properties, with defaults under stubs/confighost. The steps go
 * in order: catalog, reply printer, config server, activity start with a looper idle, one message
 * per script line with an idle after each, and finally pause, stop and destroy.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.cocos.lib.JsbBridge;

import confighost.ConfigServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs AppActivity under Robolectric with the config served locally, and plays the
 * game script's part from a file (one message a line: the name, then an optional payload).
 * mvn -B -q test -Dtest=ScriptRunner [-Dconfig=FILE] [-Dscript=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunner {
    @Test
    public void run() throws Exception {
        // Logs go to standard output, so they interleave with the script lines in the order they
        // happen.
        ShadowLog.stream = System.out;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The store's catalog, as its console would hold it.
        BillingClient.addProduct("com.mazeshypercasual.removeads", "$2.99");
        Path config = Paths.get(System.getProperty("config", "stubs/confighost/mazes.json"));
        Path script = Paths.get(System.getProperty("script", "stubs/confighost/example.script"));
        JsbBridge.setScriptListener((name, payload) -> System.out.println("script <- " + name + " " + payload));
        // try-with-resources closes the server only after the activity has been destroyed.
        try (ConfigServer server = new ConfigServer(config)) {
            ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
            ReflectionHelpers.setField(controller.get(), "KochavaUrl", server.url());
            controller.create().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : Files.readAllLines(script)) {
                if (line.isBlank()) {
                    continue;
                }
                // The split at the first space keeps any further spaces in the payload. For
                // example, "singularSession A B" sends the name singularSession with the payload
                // "A B". A bare name sends an empty payload.
                String[] message = line.trim().split(" ", 2);
                String payload = message.length > 1 ? message[1] : "";
                System.out.println("script -> " + message[0] + " " + payload);
                JsbBridge.sendToNative(message[0], payload);
                // Idling after each message makes its replies print before the next "script ->"
                // line.
                shadowOf(Looper.getMainLooper()).idle();
            }
            controller.pause().stop().destroy();
        }
    }
}
