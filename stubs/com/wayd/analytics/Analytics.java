// Stand-in for the maker's analytics library (not served): writes each event to the log.
package com.wayd.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class Analytics {

    private static final String TAG = "Analytics";

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackLaunch(Context context) {
        Log.i(TAG, "launch");
    }

    public void trackEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public void trackEvent(Context context, String event, Map<String, String> properties) {
        Log.i(TAG, "event " + event + " " + properties);
    }

    public void trackEvent(Context context, String event, Map<String, String> properties, boolean toAll) {
        Log.i(TAG, "event " + event + " " + properties + (toAll ? " (to all)" : ""));
    }

    public void trackScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public void trackError(Context context, String error, Map<String, String> properties) {
        Log.i(TAG, "error " + error + " " + properties);
    }

    public void trackPurchaseWithItemName(Context context, String sku, long amount, String currency) {
        Log.i(TAG, "purchase " + sku + " " + amount + " " + currency);
    }

    public void peopleSet(JSONObject properties) {
        Log.i(TAG, "people " + properties);
    }
}
