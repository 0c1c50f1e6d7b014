/*
 * Keeps a boolean flag in a private shared-preferences file, so the install event is logged only
 * while that flag is still unset.
 */
package org.fenrenex.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records a new installation once, on the first start.
 */
public class InstallReceiver {

    private static final String PREFS = "install";

    private static final String KEY_INSTALLED = "installed";

    public static void checkNewInstall(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_INSTALLED, false)) {
            // The flag is set before the event is logged, and apply saves it asynchronously, so
            // the check does not block the activity.
            prefs.edit().putBoolean(KEY_INSTALLED, true).apply();
            Analytics.event("install", "new", activity.getPackageName(), null);
        }
    }
}
