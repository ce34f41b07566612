// Stand-in for Crashlytics (not served): log lines go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /**
     * Real Crashlytics also keeps this line for the next crash report.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
