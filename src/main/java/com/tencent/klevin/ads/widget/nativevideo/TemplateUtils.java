/*
 * Substitutes literal keys in a template string with HTML-escaped values taken from a map.
 */
package com.tencent.klevin.ads.widget.nativevideo;

import android.text.TextUtils;

import java.util.Map;

/**
 * Fills a template's variables ("{TITLE}"…): each key of the map is replaced by its value,
 * HTML-escaped (a null value by nothing); variables not in the map stay as they are.
 */
public final class TemplateUtils {

    private TemplateUtils() {
    }

    public static String replace(String template, Map<String, String> variables) {
        // An empty or null template, or a null map, comes back unchanged.
        if (TextUtils.isEmpty(template) || variables == null) {
            return template;
        }
        String result = template;
        // Keys are replaced one after another on the running result, in the map's iteration order,
        // so a value holding a later key is replaced too: with {A}→"x{B}" first and {B}→"y" after,
        // "{A}" becomes "xy".
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            String value = entry.getValue() == null ? "" : TextUtils.htmlEncode(entry.getValue());
            result = result.replace(entry.getKey(), value);
        }
        return result;
    }
}
