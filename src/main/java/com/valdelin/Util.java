/*
 * Locale and permission helpers for the ad code.
 */
package com.valdelin;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

class Util {

    static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    static boolean hasManifestPermission(Context context, String permission) {
        // True only when granted; on a call that is not handling IPC, this checks the app's own
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static Locale getLocale(Context context) {
        // Takes the first entry in the configuration's locale list, the top preferred locale;
        // getCountry gives an empty string when that locale has no region.
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
