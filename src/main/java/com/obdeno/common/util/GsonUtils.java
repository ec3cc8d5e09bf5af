/*
 * Wraps one shared Gson instance; fromJson and toJsonObject catch runtime exceptions and return
 * null, while toJson lets errors through.
 */
package com.obdeno.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/** Gson in one place; unreadable JSON gives null. */
public class GsonUtils {

    /**
     * Gson is thread-safe, so one instance serves all calls.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }

    public static JsonObject toJsonObject(String json) {
        try {
            // A JSON array or primitive throws on getAsJsonObject and therefore also gives null.
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
