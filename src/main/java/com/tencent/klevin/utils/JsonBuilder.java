/*
 * Builds a JSONObject through chained put calls, each of which returns the same builder.
 */
package com.tencent.klevin.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private JSONObject json = new JSONObject();

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    /**
     * An entry with an empty key is dropped silently, and a JSONException is printed and ignored
     * so the chain continues.
     */
    public JsonBuilder put(String key, int value) {
        if (TextUtils.isEmpty(key)) return this;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBuilder put(String key, long value) {
        if (TextUtils.isEmpty(key)) return this;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBuilder put(String key, String value) {
        // A null or empty string value is skipped rather than stored, so the key stays absent.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return this;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBuilder put(String key, Object value) {
        // Null values are skipped; a value JSONObject rejects, such as a non-finite Double, is
        // printed and left out.
        if (TextUtils.isEmpty(key) || value == null) return this;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Returns the live object, so later puts on the builder also change it.
     */
    public JSONObject getJson() {
        return json;
    }
}
