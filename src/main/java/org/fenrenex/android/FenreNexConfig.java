/*
 * Holds static build and runtime switches: which distribution and platform this build is, whether
 * ads may show, the device API level, and when to prompt the user to promote the app. Distribution
 * and platform are fixed indexes into name arrays, and the is... checks compare names from those
 * arrays. The ad checks combine static kill switches with the application's purchase state and the
 * API level. shouldPromoteApp reads a small preferences file whose state and play-count baseline
 * are written by setPromotionState. It can return true at most once per process.
 */
package org.fenrenex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.util.Configuration;
import org.fenrenex.util.SoftwareVersion;

/**
 * 
 * Configuration specifically for FenreNex
 * 
 * We differentiate between distributions (see DIST_NAMES) and platforms (see
 * PLATFORM_NAMES).
 * 
 */
public class FenreNexConfig extends Configuration {

    public static final String AMAZON_APP_URL_PREFIX = "amzn://apps/android?p=";

    public static final int DIST_DEVELOP = 0;
    public static final int DIST_PRO = 1;
    public static final int DIST_LIGHT = 2;
    public static final int DIST_TEST = 3;
    public static final int DIST_FULL = 4;
    /**
     * Fixed to DIST_PRO, so DIST_NAMES[DIST] is "pro". As a result isDevelop, isTest and isLight
     * all return false.
     */
    public static final int DIST = DIST_PRO;

    /**
     * Index into PLATFORM_NAMES. The value 0 selects the first name, which is the one isGoogle
     * checks for.
     */
    public static final int PLATFORM = 0;

    public static final String[] PLATFORM_NAMES = { "google", "amazon" };
    /**
     * The order must match DIST_DEVELOP through DIST_FULL, because every lookup indexes this array
     * directly with DIST.
     */
    public static final String[] DIST_NAMES = { "develop", "pro", "light", "test", "full" };

    public static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.3; " + "nl-nl; " + "HTC One V Build/IML74K" +
            ") AppleWebKit/534.30 (KHTML, like Gecko) " +
            "Version/4.0 Mobile Safari/534.30";

    public static boolean inScenario = false;

    public static boolean ENABLE_EXTRAS = false;

    /**
     * Should advertisements never be shown.
     */
    public static boolean GONE_ADS = false;

    public static boolean GONE_INTERSTITIALS = false;

    public static boolean INVISIBLE_ADS = false;

    public static SoftwareVersion firstVersion = new SoftwareVersion(0, -1, -1, null);
    public static int firstVersionCode = 0;

    private static boolean flurryStarted = false;

    public static boolean includeOnline() {
        return false;
    }

    public static final boolean isGoogle() {
        return PLATFORM_NAMES[PLATFORM].equals("google");
    }

    public static final boolean isAmazon() {
        return false;
    }

    public static final boolean isShopEnabled() {
        return isGoogle();
    }

    public static boolean isDevelop() {
        return DIST_NAMES[DIST].equals("develop");
    }

    public static boolean isTest() {
        return DIST_NAMES[DIST].equals("test");
    }

    public static boolean isLight() {
        return DIST_NAMES[DIST].equals("light");
    }

    public static String getDistName() {
        return DIST_NAMES[DIST];
    }

    public static String getPlatformName() {
        return PLATFORM_NAMES[PLATFORM];
    }

    public static final String getPlatform() {
        return PLATFORM_NAMES[PLATFORM];
    }

    public static boolean needsSaveOnEachMove() {
        // on Chromium the game is saved after each move.
        String brand = Build.BRAND;
        // A case-sensitive substring match on Build.BRAND, so a brand reported as "Chromium" does
        // not match.
        return brand.contains("chromium");
    }

    public static final void showAppDetails(Activity act) {
        // Opens the store listing for this package through the market: scheme. startActivity
        // throws ActivityNotFoundException if nothing on the device handles that URI.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + act.getPackageName()));
        act.startActivity(viewIntent);
    }

    public static boolean isEmulator() {
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
    }

    public static boolean showBanners(Context context) {
        GameApplication app = (GameApplication) context.getApplicationContext();
        // Every condition must hold: the static switch is off, "ad_removal" has not been bought,
        // the API level is above 4, and the application allows banners.
        return !GONE_ADS && !app.isBought("ad_removal")
                && API_LEVEL > 4 && app.showBanners();
    }

    public static boolean showInterstitials(Context context) {
        GameApplication app = (GameApplication) context.getApplicationContext();
        // The same test as showBanners, without the application's own showBanners check.
        return !GONE_INTERSTITIALS && !app.isBought("ad_removal")
                && API_LEVEL > 4;
    }

    public static boolean showEndGameAd(FenreNexActivity act) {
        return false;
    }

    public static int getApiLevel() {
        try {
            // SDK_INT is read by reflection because the field is absent on the oldest API levels.
            // Any failure falls back to 3, which disables both ad checks.
            java.lang.reflect.Field SDK_INT_FIELD = Build.VERSION.class
                    .getField("SDK_INT");
            return SDK_INT_FIELD.getInt(null);
        } catch (Throwable t) {
            // the Build.VERSION.SDK_INT field is not available before SDK 4.
            return 3;
        }
    }

    /**
     * Computed once when the class initializes. showBanners and showInterstitials compare against
     * it.
     */
    public static final int API_LEVEL = getApiLevel();

    private static final String[] PROMO_EVENTS = { "promo-none", "promo-done", "promo-later", "promo-never" };

    public static final int PROMO_NONE = 0;

    public static final int PROMO_DONE = 1;

    public static final int PROMO_LATER = 2;

    public static final int PROMO_NEVER = 3;

    private static final String PREF_PROMOTION = "promo";

    private static final String PROMO_STATE_KEY = "promo-state";

    private static final String PROMO_DATE_KEY = "promo-date";

    private static final String PROMO_LOGINS_KEY = "promo-logins";

    /**
     * The number of plays needed before the first prompt. The same number is needed again after a
     * "later" answer, counted from the play count saved at that time.
     */
    private static final int PROMO_LOGIN_COUNT = 30;

    private static boolean promoDone = false;

    public static boolean shouldPromoteApp(GameApplication app) {
        // don't ask more than once per launch
        if (promoDone) {
            return false;
        }
        // The flag is set before any checks run. Every later call in this process therefore
        // returns false, whatever this call returns.
        promoDone = true;
        SharedPreferences prefs = app.getSharedPreferences(PREF_PROMOTION, 0);
        int state = prefs.getInt(PROMO_STATE_KEY, PROMO_NONE);
        int logins = prefs.getInt(PROMO_LOGINS_KEY, 0);
        boolean needShow;
        // NEVER and DONE are final answers and suppress the prompt for good.
        if (state == PROMO_NEVER || state == PROMO_DONE) {
            needShow = false;
        } else {
            int playCount = app.getLoginManager().getPlayCount();
            if (state == PROMO_LATER) {
                System.err.println("playCount: " + playCount + ", logins: " + logins);
                // Example: "later" was saved at 40 plays and the count is now 70. Since 70 - 40 =
                // 30 reaches 30, the prompt shows again; at 69 plays it stays hidden.
                needShow = playCount - logins >= PROMO_LOGIN_COUNT;
            } else {
                // PROMO_NONE, or any unrecognized stored state, compares the total play count
                // directly against the threshold.
                needShow = playCount >= PROMO_LOGIN_COUNT;
            }
        }
        return needShow;
    }

    public static void setPromotionState(GameApplication app, int newState) {
        SharedPreferences.Editor edit = app.getSharedPreferences(PREF_PROMOTION, 0).edit();
        edit.putInt(PROMO_STATE_KEY, newState);
        // Saves the current play count as the baseline that the PROMO_LATER branch subtracts.
        edit.putInt(PROMO_LOGINS_KEY, app.getLoginManager().getPlayCount());
        edit.putLong(PROMO_DATE_KEY, System.currentTimeMillis());
        // commit writes synchronously, so the new state is stored before this method returns.
        edit.commit();
    }
}
