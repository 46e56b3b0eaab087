package com.obdavex.haokanlive.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson-backed conversion of the API's "data" payloads into model objects.
 */
public class JsonUtils {

    /**
     * One shared instance for parsing and serialising. Gson is thread-safe, so concurrent calls
     * need no lock.
     */
    private static final Gson GSON = new Gson();

    /**
     * Parses json into an instance of type. Null or empty text, and text that is not valid JSON
     * for that type, give null rather than an exception, so callers only need a null check.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Serialises value with the same Gson settings; null gives "null". */
    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
