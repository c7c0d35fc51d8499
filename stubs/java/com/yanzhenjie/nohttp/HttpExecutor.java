// Stand-in for NoHttp's connection layer (NoHttp is not served by any registry): runs one BasicRequest over
// HttpURLConnection and follows redirects through the request's RedirectHandler. Internal; public only because the rest package calls it.
package com.yanzhenjie.nohttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpExecutor {

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_REDIRECTS = 5;

    /** A response that arrived: headers (with the code) and the raw body. */
    public static final class Result {
        public final Headers headers;
        public final byte[] body;

        Result(Headers headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    private HttpExecutor() {
    }

    /** Runs the request, following 3xx responses with a Location; throws on connection/IO errors. */
    public static Result execute(BasicRequest<?> request) throws IOException {
        RedirectHandler handler = request.redirectHandler();
        BasicRequest<?> current = request;
        for (int hop = 0; ; hop++) {
            Result result = executeOnce(current);
            int code = result.headers.getResponseCode();
            String location = result.headers.getLocation();
            if (code < 300 || code >= 400 || location == null) return result;
            // The caller's handler rebuilds the redirected request; without one the 3xx is the result.
            if (handler == null || handler.isDisallowedRedirect(result.headers)) return result;
            BasicRequest<?> next = handler.onRedirect(current, result.headers);
            if (next == null) return result;
            if (hop >= MAX_REDIRECTS) throw new IOException("Too many redirects, last to " + location);
            current = next;
        }
    }

    private static Result executeOnce(BasicRequest<?> request) throws IOException {
        URL url = new URL(request.fullUrl());
        HttpURLConnection c = (HttpURLConnection) (request.getProxy() == null
                ? url.openConnection() : url.openConnection(request.getProxy()));
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setInstanceFollowRedirects(false);
            c.setUseCaches(false);
            if (c instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) c;
                if (request.getSSLSocketFactory() != null) https.setSSLSocketFactory(request.getSSLSocketFactory());
                if (request.hostnameVerifier() != null) https.setHostnameVerifier(request.hostnameVerifier());
            }
            c.setRequestMethod(request.getRequestMethod().name());
            for (Map.Entry<String, List<String>> e : request.getHeaders().map.entrySet()) {
                for (String v : e.getValue()) c.addRequestProperty(e.getKey(), v);
            }
            String body = request.bodyText();
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                c.setRequestProperty("Content-Type", request.bodyContentType());
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = c.getOutputStream();
                out.write(bytes);
                out.close();
            }

            int code = c.getResponseCode();
            Headers headers = new Headers();
            headers.setResponseCode(code);
            headers.setSource(url);
            for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
                if (e.getKey() == null) continue; // the status line
                for (String v : e.getValue()) headers.add(e.getKey(), v);
            }
            InputStream in = code >= 400 ? c.getErrorStream()
                    : request.getRequestMethod() == RequestMethod.HEAD ? null : c.getInputStream();
            return new Result(headers, readAll(in));
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
