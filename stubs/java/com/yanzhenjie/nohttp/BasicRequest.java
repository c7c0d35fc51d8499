// Stand-in for NoHttp's BasicRequest (NoHttp is not served by any registry): URL, method, headers, body and connection settings of a request.
package com.yanzhenjie.nohttp;

import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings("unchecked")
public abstract class BasicRequest<T extends BasicRequest> {

    private final String url;
    private final RequestMethod method;
    private final Headers headers = new Headers();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private String body;
    private String bodyContentType;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private Proxy proxy;
    private RedirectHandler redirectHandler;

    public BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** The URL as given, without the added params. */
    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public T setHeader(String key, String value) {
        headers.set(key, value);
        return (T) this;
    }

    /** The request headers. */
    public Headers getHeaders() {
        return headers;
    }

    public T setSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
        return (T) this;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public T setProxy(Proxy proxy) {
        this.proxy = proxy;
        return (T) this;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public T setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
        return (T) this;
    }

    public T setRedirectHandler(RedirectHandler handler) {
        redirectHandler = handler;
        return (T) this;
    }

    /** Sends body as the request body with the given Content-Type; replaces the form of added params. */
    public T setDefineRequestBody(String body, String contentType) {
        this.body = body;
        bodyContentType = contentType;
        return (T) this;
    }

    public T setDefineRequestBodyForJson(String json) {
        return setDefineRequestBody(json, "application/json");
    }

    public T setDefineRequestBodyForXML(String xml) {
        return setDefineRequestBody(xml, "text/xml");
    }

    /** Adds params (value's toString, null as ""): the query string for GET/HEAD/DELETE/TRACE, else a form body. */
    public T add(Map<String, ?> params) {
        for (Map.Entry<String, ?> e : params.entrySet()) {
            Object v = e.getValue();
            this.params.put(e.getKey(), v == null ? "" : v.toString());
        }
        return (T) this;
    }

    // ---- internals read by HttpExecutor ----

    HostnameVerifier hostnameVerifier() {
        return hostnameVerifier;
    }

    RedirectHandler redirectHandler() {
        return redirectHandler;
    }

    /** Methods whose params go into the query string and which send no body. */
    boolean paramsInQuery() {
        return method == RequestMethod.GET || method == RequestMethod.HEAD
                || method == RequestMethod.DELETE || method == RequestMethod.TRACE;
    }

    /** The URL with the params appended when they go into the query string. */
    String fullUrl() {
        if (!paramsInQuery() || params.isEmpty()) return url;
        return url + (url.indexOf('?') < 0 ? '?' : '&') + encodedParams();
    }

    /** Content-Type of the body, or null when there is no body. */
    String bodyContentType() {
        if (paramsInQuery()) return null;
        if (body != null) return bodyContentType;
        return params.isEmpty() ? null : "application/x-www-form-urlencoded";
    }

    String bodyText() {
        if (paramsInQuery()) return null;
        if (body != null) return body;
        return params.isEmpty() ? null : encodedParams();
    }

    private String encodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e); // UTF-8 is always there
        }
        return sb.toString();
    }
}
