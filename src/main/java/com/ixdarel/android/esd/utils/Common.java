package com.ixdarel.android.esd.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Screen-dependent sizes and the app's version.
 */
public class Common {

    /**
     * Text size in pixels for the tab strips: a 24th of the screen's shorter side.
     */
    public static int adjustFontSize(int screenWidth, int screenHeight) {
        // Example: 1080 x 1920 gives 1080 / 24 = 45 px.
        return Math.min(screenWidth, screenHeight) / 24;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // "" when the package info can't be read.
        return info == null ? "" : info.versionName;
    }

    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("Common", e.toString());
            return null;
        }
    }
}
