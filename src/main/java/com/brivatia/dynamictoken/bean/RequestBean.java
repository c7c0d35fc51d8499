package com.brivatia.dynamictoken.bean;

import com.brivatia.dynamictoken.constant.PostType;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Describes one request for NoHttpRequestUtils. With no class set, the result is the body text;
 * with one, the body is parsed into it by Gson.
 */
public class RequestBean<T> {
    /**
     * An AtomicInteger, so beans built on different threads still get distinct numbers.
     */
    private static final AtomicInteger NEXT_WHAT = new AtomicInteger();
    /**
     * Each instance takes the next value of one shared counter, giving distinct message codes
     * within the process until the int wraps.
     */
    private final int messageWhat = NEXT_WHAT.incrementAndGet();
    private final String url;
    private RequestMethod requestMethod;
    private Map<String, String> params;
    private Map<String, String> header;
    private String requestBody;
    private String contentType;
    private PostType postType;
    private Class<T> cls;
    private boolean parseGson = true;
    /**
     * A response code treated as an error although it is 2xx; 0 matches none.
     */
    private int handleErrorResponseCode;

    /**
     * Only the url is fixed; every other field stays null, false or 0 until it is set.
     */
    public RequestBean(String url) {
        this.url = url;
    }

    public int getMessageWhat() {
        return messageWhat;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getContentType() {
        return contentType;
    }

    public PostType getPostType() {
        return postType;
    }

    public Class<T> getCls() {
        return cls;
    }

    public boolean isParseGson() {
        return parseGson;
    }

    public int getHandleErrorResponseCode() {
        return handleErrorResponseCode;
    }
}
