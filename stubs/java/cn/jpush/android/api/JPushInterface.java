/*
 * Stand-in for JPush's JPushInterface (library not served): no push server is contacted. It
 * records whether init was called and the alias and tags last set (readable through the static
 * getters), and declares the broadcast a custom push message arrives with:
 * ACTION_MESSAGE_RECEIVED carrying the text in EXTRA_MESSAGE.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;
    private static boolean initialized;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * Here init only sets a flag and logs, unlike JPush, which also registers the device with its
     * push service.
     */
    public static void init(Context context) {
        initialized = true;
        log("init");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        log("setAlias " + sequence + ": " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = Collections.unmodifiableSet(new HashSet<>(tags));
        log("setTags " + sequence + ": " + tags);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
