// Stand-in for the Cocos engine's script bridge between the game's scripts and Java.
// The Java side sets a callback and sends to the script; the script's end sends messages in
// through sendToNative and hears what Java sends through its listener.
package com.cocos.lib;

public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback callback;
    private static ICallback scriptListener;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    /**
     * Delivers to the listener at once, on the calling thread, and drops the message when none is
     * set.
     */
    public static void sendToScript(String arg0, String arg1) {
        if (scriptListener != null) {
            scriptListener.onScript(arg0, arg1);
        }
    }

    /** The script's end: a message from the game's script to the callback Java has set. */
    public static void sendToNative(String arg0, String arg1) {
        callback.onScript(arg0, arg1);
    }

    /** The script's end: hears every sendToScript. */
    public static void setScriptListener(ICallback listener) {
        scriptListener = listener;
    }
}
