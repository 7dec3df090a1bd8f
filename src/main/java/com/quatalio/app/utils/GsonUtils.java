/*
 * Parses JSON into the given class through one shared Gson, which Gson allows across threads.
 */
package com.quatalio.app.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    /** null when json does not parse */
    public static <T> T json2bean(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
