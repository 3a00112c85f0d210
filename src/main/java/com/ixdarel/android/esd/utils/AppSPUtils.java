/*
 * Stores one string in the app's private preferences file. apply writes to disk in the background,
 * so the call returns before the write finishes.
 */
package com.ixdarel.android.esd.utils;

import android.content.Context;

import com.ixdarel.android.esd.data.Constant;

/**
 * The app's own settings (file Constant.KEY.SP_APP).
 */
public class AppSPUtils {

    public static void setValueToPrefrences(Context context, String key, String value) {
        context.getSharedPreferences(Constant.KEY.SP_APP, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
