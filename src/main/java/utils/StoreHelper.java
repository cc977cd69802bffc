/*
 * Builds a store page link by appending the package name, unencoded, to a fixed query URL, and
 * opens it through ViewUtils.
 */
package utils;

import android.app.Activity;

import privacy.ViewUtils;

/**
 * Store pages of apps by package name.
 */
public class StoreHelper {

    public static String buildStoreLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void openStore(Activity activity, String link) {
        ViewUtils.openGooglePlayBrowser(activity, link);
    }
}
