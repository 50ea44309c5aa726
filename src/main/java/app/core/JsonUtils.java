/*
 * Each value is written by its runtime type: writeObject emits a name for each key and hands the
 * value to writeValue, which recurses into nested objects and arrays, so every beginObject or
 * beginArray is matched by its end call on the same writer.
 */
package app.core;

import android.util.JsonWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Streams org.json values into an android.util.JsonWriter (the usage day files are written as a
 * stream of day objects).
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static void writeObject(JsonWriter writer, JSONObject object) throws IOException {
        writer.beginObject();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            writer.name(key);
            // opt returns the stored value without throwing, so the key set from keys() is the
            // only source of names.
            writeValue(writer, object.opt(key));
        }
        writer.endObject();
    }

    public static void writeValue(JsonWriter writer, Object value) throws IOException {
        // Both Java null and the JSONObject.NULL sentinel come out as a JSON null.
        if (value == null || value == JSONObject.NULL) {
            writer.nullValue();
        } else if (value instanceof JSONObject) {
            writeObject(writer, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            writer.beginArray();
            for (int i = 0; i < array.length(); i++) {
                writeValue(writer, array.opt(i));
            }
            writer.endArray();
        } else if (value instanceof Boolean) {
            writer.value(((Boolean) value).booleanValue());
        } else if (value instanceof Double || value instanceof Float) {
            writer.value(((Number) value).doubleValue());
        } else if (value instanceof Number) {
            writer.value(((Number) value).longValue());
        } else {
            // Strings and any other type are written as their toString text.
            writer.value(value.toString());
        }
    }
}
