// Replacement for the maker's IntentMaster library (not served): extras go into the Intent by
// position as Serializable values under "extra0", "extra1", ... (null values allowed).
package com.belmemex.intentmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class IntentMaster {

    private static final String EXTRA = "extra";

    public static void startActivity(Context context, Class<?> activityClass, Object... extras) {
        context.startActivity(createIntent(context, activityClass, extras));
    }

    public static void startActivityForResult(Fragment fragment, Class<?> activityClass, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), activityClass), requestCode);
    }

    public static void startActivityForResult0(Activity activity, Class<?> activityClass, Object... extras) {
        activity.startActivityForResult(createIntent(activity, activityClass, extras), 0);
    }

    public static void startActivityForResult0(Fragment fragment, Class<?> activityClass, Object... extras) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), activityClass, extras), 0);
    }

    public static Intent createIntent(Context context, Class<?> activityClass, Object... extras) {
        return putExtras(new Intent(context, activityClass), extras);
    }

    public static Intent createIntent(String action, Object... extras) {
        return putExtras(new Intent(action), extras);
    }

    /**
     * The first extra (index 0), or null.
     */
    public static Object getExtra(Activity activity) {
        return getExtra(activity, 0);
    }

    public static Object getExtra(Activity activity, int index) {
        return activity.getIntent().getSerializableExtra(EXTRA + index);
    }

    public static Object getExtra(Intent intent) {
        return intent.getSerializableExtra(EXTRA + 0);
    }

    /**
     * True when the activity was started with at least one extra, even a null one.
     */
    public static boolean hasExtra(Activity activity) {
        return activity.getIntent().hasExtra(EXTRA + 0);
    }

    private static Intent putExtras(Intent intent, Object[] extras) {
        for (int i = 0; i < extras.length; i++) {
            intent.putExtra(EXTRA + i, (Serializable) extras[i]);
        }
        return intent;
    }
}
