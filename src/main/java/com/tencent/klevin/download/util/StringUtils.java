/*
 * Static helpers for the download path: null-safe string checks, Content-Length parsing, URL tests
 * and host rewriting with java.net.URL, redirect resolution, and mime type cleanup. They also pick
 * a file name from headers or the URL, sanitize it, and convert string maps to and from JSON text.
 * Each parsing helper catches its own failures and falls back to null, the input, a default name,
 * -1 or an empty map.
 */
package com.tencent.klevin.download.util;

import android.webkit.MimeTypeMap;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * URL, header and string helpers shared by both download engines.
 */
public final class StringUtils {
    /**
     * Used whenever no usable name is found or sanitizing leaves nothing.
     */
    private static final String DEFAULT_FILE_NAME = "download";

    private StringUtils() {
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal; null and any string do not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The size that stands for "length unknown".
     */
    public static long getDefaultSize() {
        return -1L;
    }

    /**
     * Parses a Content-Length value; a missing or malformed value gives getDefaultSize().
     */
    public static long parseLength(String value) {
        if (value == null) {
            return getDefaultSize();
        }
        try {
            // Surrounding whitespace is ignored, so " 1024 " gives 1024; a negative number is
            // returned as parsed.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return getDefaultSize();
        }
    }

    public static boolean isHttpUrl(String url) {
        // Case-insensitive prefix test; Locale.ROOT keeps lower-casing independent of the device
        // language.
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("https://");
    }

    public static boolean isRedirect(int httpCode) {
        // Only 301, 302, 303, 307 and 308 count; 300 and 304 do not.
        return httpCode == 301 || httpCode == 302 || httpCode == 303 || httpCode == 307 || httpCode == 308;
    }

    /**
     * The host of a URL; null when the URL cannot be parsed.
     */
    public static String extractHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The same URL with its host replaced (HTTP-DNS), keeping scheme, port, path and query; null when
     * the URL cannot be parsed.
     */
    public static String replaceHost(String url, String host) {
        try {
            URL old = new URL(url);
            // The new URL keeps protocol, port and path with query. getPort is -1 when no port is
            // given, which keeps the scheme default. The fragment is dropped because getFile
            // leaves it out.
            return new URL(old.getProtocol(), host, old.getPort(), old.getFile()).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves a redirect Location against the request URL; a location that cannot be resolved is
     * returned as it is.
     */
    public static String resolveUrl(String base, String location) {
        if (location == null) {
            return null;
        }
        try {
            // A relative location such as "/b" or "c" is resolved against base; an absolute
            // location replaces base entirely.
            return new URL(new URL(base), location).toString();
        } catch (Exception e) {
            return location;
        }
    }

    /**
     * The bare, lower-case mime type of a Content-Type header ("text/html; charset=utf-8" gives
     * "text/html"); null when absent.
     */
    public static String normalizeMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        int semicolon = contentType.indexOf(';');
        // Everything from the first semicolon on is dropped, so a value that is blank before its
        // parameters, such as "; charset=x", gives null.
        String mime = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
        mime = mime.trim().toLowerCase(Locale.ROOT);
        return mime.length() == 0 ? null : mime;
    }

    /**
     * The file name from Content-Disposition, else from the last URL path segment; when it has no
     * extension, one is taken from the mime type.
     */
    public static String buildFileName(String url, String disposition, String mimeType) {
        String name = fileNameFromDisposition(disposition);
        if (name == null || name.length() == 0) {
            name = fileNameFromUrl(url);
        }
        if (name == null || name.length() == 0) {
            name = DEFAULT_FILE_NAME;
        }
        // A name with no dot, or only a leading dot such as ".hidden", counts as having no
        // extension; the mime type's registered extension, if any, is then appended after a dot.
        if (name.lastIndexOf('.') <= 0 && mimeType != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (ext != null && ext.length() > 0) {
                name = name + "." + ext;
            }
        }
        return name;
    }

    /**
     * Replaces characters that are not allowed in a file name and leading dots, so the name stays
     * inside its folder.
     */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return DEFAULT_FILE_NAME;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Control characters below 0x20, DEL and each character in the listed set become '_',
            // so "a/b:c" becomes "a_b_c".
            if (c < 0x20 || c == 0x7f || "/\\:*?\"<>|".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        String result = sb.toString().trim();
        // Leading dots are stripped one at a time, so "..x" becomes "x".
        while (result.startsWith(".")) {
            result = result.substring(1);
        }
        if (result.length() > 200) {
            // A name over 200 characters keeps its last 200, so the extension at the end survives.
            result = result.substring(result.length() - 200);
        }
        // If nothing is left, as for "..." or blanks, the default name is used.
        return result.length() == 0 ? DEFAULT_FILE_NAME : result;
    }

    /**
     * A map stored as a JSON object text; null or empty gives "".
     */
    public static String formatMap(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads a map written by formatMap; empty or malformed text gives an empty map.
     */
    public static HashMap<String, String> parseMap(String text) {
        HashMap<String, String> map = new HashMap<>();
        if (text == null || text.length() == 0) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value comes back as a string through optString, so a number stored in the
                // JSON returns as its text form.
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the extended filename* parameter as soon as it is seen. A plain filename= value is
     * kept as a fallback, the last one winning, and cut to the part after its final '/' or '\\',
     * so "x/y/a.apk" gives "a.apk".
     */
    private static String fileNameFromDisposition(String disposition) {
        if (disposition == null) {
            return null;
        }
        String plain = null;
        for (String part : disposition.split(";")) {
            String p = part.trim();
            String lower = p.toLowerCase(Locale.ROOT);
            if (lower.startsWith("filename*=")) {
                // RFC 5987 form: charset'language'percent-encoded-name
                String value = unquote(p.substring(10));
                int quote = value.indexOf('\'');
                // With two quotes present the name starts after the second one; with fewer, second
                // is -1 and the whole value is used.
                int second = quote >= 0 ? value.indexOf('\'', quote + 1) : -1;
                // An empty charset before the first quote, or no quote at all, falls back to
                // UTF-8.
                String charset = quote > 0 ? value.substring(0, quote) : "UTF-8";
                try {
                    // '+' is turned into %2B first so URLDecoder keeps it as a plus instead of a
                    // space; an unknown charset or a bad escape returns the still-encoded text.
                    return URLDecoder.decode(value.substring(second + 1).replace("+", "%2B"), charset);
                } catch (Exception e) {
                    return value.substring(second + 1);
                }
            } else if (lower.startsWith("filename=")) {
                plain = unquote(p.substring(9));
            }
        }
        if (plain == null) {
            return null;
        }
        int slash = Math.max(plain.lastIndexOf('/'), plain.lastIndexOf('\\'));
        return plain.substring(slash + 1);
    }

    private static String fileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path;
        try {
            path = new URL(url).getPath();
        } catch (Exception e) {
            // When the text is not a valid URL, the query after '?' is cut off by hand and the
            // rest is used as the path.
            path = url;
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
        }
        // The segment after the last '/' is empty for a path ending in '/', which makes
        // buildFileName fall back to the default name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            // Decoded as UTF-8 with the same plus handling as filename*; a malformed escape keeps
            // the raw segment.
            return URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    private static String unquote(String value) {
        String v = value.trim();
        // Only a matching pair of surrounding double quotes is removed; a lone quote stays.
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            v = v.substring(1, v.length() - 1);
        }
        return v;
    }
}
