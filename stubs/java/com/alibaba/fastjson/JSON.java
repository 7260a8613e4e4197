package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Stand-in for fastjson's JSON facade, handing on to Gson. It keeps the fastjson behaviour the
 * module relies on: fields that are null are left out of the output, parseObject of null or ""
 * gives null, and numbers are read into String fields as their text. Text is not HTML-escaped.
 */
public class JSON {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    /** The object as JSON text, without its null fields; null gives "null". */
    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    /** The text read into a new object of the class, or null for null or empty text. */
    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.length() == 0) {
            return null;
        }
        return GSON.fromJson(text, clazz);
    }
}
