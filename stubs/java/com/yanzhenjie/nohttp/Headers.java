// Stand-in for NoHttp's Headers (NoHttp is not served by any registry): request or response headers, plus the response code.
package com.yanzhenjie.nohttp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {

    // Names are matched case-insensitively, as in HTTP.
    final Map<String, List<String>> map = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private int responseCode;
    // URL the response came from; relative Location values are resolved against it.
    private URL source;

    /** Replaces all values of the name. */
    void set(String name, String value) {
        List<String> values = new ArrayList<String>();
        values.add(value);
        map.put(name, values);
    }

    void add(String name, String value) {
        List<String> values = map.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            map.put(name, values);
        }
        values.add(value);
    }

    void setResponseCode(int code) {
        responseCode = code;
    }

    void setSource(URL url) {
        source = url;
    }

    /** First value of the name, or null. */
    String first(String name) {
        List<String> values = map.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The Content-Type header, or null. */
    public String getContentType() {
        return first("Content-Type");
    }

    /** The Location header, made absolute against the URL the response came from. */
    public String getLocation() {
        String location = first("Location");
        if (location == null || source == null) return location;
        try {
            return new URL(source, location).toString();
        } catch (MalformedURLException e) {
            return location;
        }
    }

    /** The headers as a JSON object; several values of one name are joined with ", ". */
    public String toJSONString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            StringBuilder value = new StringBuilder();
            for (String v : e.getValue()) {
                if (value.length() > 0) value.append(", ");
                value.append(v);
            }
            quote(sb, e.getKey());
            sb.append(':');
            quote(sb, value.toString());
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
