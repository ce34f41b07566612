// Replacement for the maker's lightutils library (not served): small view, screen, GPS and logging
// helpers. PrinceApplication gives it the app context once through init().
package com.belmemex.lightutils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.location.LocationManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.belmemex.lightutils.model.Size;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class U {

    private static final String TAG = "U";

    private static Context context;

    public static void init(Context context) {
        U.context = context.getApplicationContext();
    }

    public static Size getScreenRealSize(Display display) {
        final Point size = new Point();
        display.getRealSize(size);
        return new Size(size.x, size.y);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(Activity activity, int viewId) {
        hideView(activity.findViewById(viewId));
    }

    public static void goneView(Activity activity, int viewId) {
        final View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static boolean isGpsEnabled() {
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs the SHA-1 fingerprint of each signature the app is signed with (none under a test host).
     */
    public static void printCertificateFingerprint() {
        for (byte[] sha1 : signatureSha1s()) {
            final StringBuilder fingerprint = new StringBuilder();
            for (byte b : sha1) {
                if (fingerprint.length() > 0) {
                    fingerprint.append(':');
                }
                fingerprint.append(String.format("%02X", b));
            }
            Log.d(TAG, "Certificate fingerprint (SHA-1): " + fingerprint);
        }
    }

    /**
     * Logs the base64 SHA-1 key hash of each signature (the form Facebook asks for).
     */
    public static void printKeyHash() {
        for (byte[] sha1 : signatureSha1s()) {
            Log.d(TAG, "KeyHash: " + Base64.encodeToString(sha1, Base64.NO_WRAP));
        }
    }

    private static byte[][] signatureSha1s() {
        try {
            final Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
            if (signatures == null) {
                return new byte[0][];
            }
            final byte[][] sha1s = new byte[signatures.length][];
            for (int i = 0; i < signatures.length; i++) {
                sha1s[i] = MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray());
            }
            return sha1s;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.d(TAG, "No signature: " + e);
            return new byte[0][];
        }
    }
}
