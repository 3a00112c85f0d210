package com.ixdarel.android.esd.utils;

import com.google.gson.Gson;

/**
 * Parses the server's JSON replies into the ui.mode beans.
 */
public class GsonUtils {
    /**
     * One instance is shared by every call, which Gson's thread safety allows.
     */
    private static final Gson GSON = new Gson();

    /**
     * Gson gives null for a null or empty json, and throws JsonSyntaxException on malformed text.
     */
    public static <T> T parseJSON(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
