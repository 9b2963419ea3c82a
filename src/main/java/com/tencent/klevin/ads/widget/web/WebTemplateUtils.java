/*
 * Builds the HTML a web ad shows by plain text substitution of placeholder keys. It also builds
 * the JSON object that identifies the ad in the web layer's log reports.
 */
package com.tencent.klevin.ads.widget.web;

import com.tencent.klevin.ads.bean.AdInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills an ad's web template and describes the ad for the web logs.
 */
public class WebTemplateUtils {

    /**
     * Every placeholder key (e.g. "{TITLE}") replaced by its value; a null value becomes "".
     */
    public static String fillTemplate(String template, Map<String, String> values) {
        // A null template or a null map is returned without change, so a null template stays null.
        if (template == null || values == null) {
            return template;
        }
        // Each key is replaced in turn, in the map's iteration order. For example, "{TITLE}"
        // mapped to "Game" turns "<b>{TITLE}</b>" into "<b>Game</b>". A value that itself contains
        // a later key is replaced again.
        for (Map.Entry<String, String> value : values.entrySet()) {
            template = template.replace(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        return template;
    }

    /**
     * The ad a web log is about: request, position, template and the template's URL.
     */
    public static JSONObject buildReportData(AdInfo adInfo) {
        JSONObject data = new JSONObject();
        // A null ad gives an empty object, not null, so callers can always attach it.
        if (adInfo == null) {
            return data;
        }
        try {
            data.put("requestId", adInfo.getRequestId());
            data.put("posId", adInfo.getPosId());
            data.put("template", adInfo.getTemplate());
            data.put("templateUrl", adInfo.getEndcardTemplateUrl());
        } catch (JSONException e) {
            // the keys are plain strings; nothing to do
        }
        return data;
    }
}
