// Stand-in for the Flurry analytics SDK (the served SDK lacks the called onStartSession(Context,
// String)): sessions and events are only written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
        Log.d(TAG, "reportLocation=" + reportLocation);
    }

    /**
     * The apiKey is ignored and nothing leaves the device; events are only logged.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, event + " " + parameters);
    }
}
