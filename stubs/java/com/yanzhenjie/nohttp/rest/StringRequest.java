// Stand-in for NoHttp's StringRequest (NoHttp is not served by any registry): the body as text.
package com.yanzhenjie.nohttp.rest;

import java.nio.charset.Charset;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

public class StringRequest extends Request<String> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    /** Decodes with the charset of the response's Content-Type, else UTF-8. */
    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return new String(responseBody, charsetOf(responseHeaders.getContentType()));
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        break; // unknown charset name
                    }
                }
            }
        }
        return UTF_8;
    }
}
