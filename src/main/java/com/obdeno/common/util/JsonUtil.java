package com.obdeno.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** A JSON array read into a list; empty or unreadable JSON gives an empty list. */
public class JsonUtil {

    public static <T> List<T> parseList(String json, Class<T> type) {
        List<T> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(e, type));
            }
        } catch (RuntimeException e) {
            Logger.e("not a JSON array: " + json);
        }
        return list;
    }
}
