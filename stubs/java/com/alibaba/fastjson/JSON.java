package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for fastjson's JSON facade, handing on to Gson. It keeps the fastjson behaviour the
 * module relies on: fields that are null are left out of the output, parseObject of null or ""
 * gives null, numbers and booleans are read into String fields as their text, and boolean fields
 * also take "true"/"false" strings and the numbers 1/0. Text is not HTML-escaped.
 */
public class JSON {

    private static final TypeAdapter<Boolean> LENIENT_BOOLEAN = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else if (token == JsonToken.STRING) {
                String text = in.nextString();
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            } else if (token == JsonToken.NUMBER) {
                return in.nextDouble() != 0;
            }
            return in.nextBoolean();
        }
    };

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(Boolean.class, LENIENT_BOOLEAN)
            .registerTypeAdapter(boolean.class, LENIENT_BOOLEAN)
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
