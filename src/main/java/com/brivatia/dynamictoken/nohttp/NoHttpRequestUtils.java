/*
 * Turns a RequestBean into a Flowable that runs an HTTP string request through the shared
 * CallServer queue. getRequest builds the NoHttp request from the bean's method, headers, body or
 * params and SSL settings, and installs a redirect handler that rebuilds those settings for the
 * new location. The response listener emits one value and completes when the status is 2xx and
 * differs from the bean's handled error code; other outcomes become an ApiThrowable error. A class
 * in the bean selects Gson parsing; without one, the raw body string is emitted.
 */
package com.brivatia.dynamictoken.nohttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivatia.dynamictoken.bean.RequestBean;
import com.brivatia.dynamictoken.constant.PostType;
import com.brivatia.dynamictoken.throwable.ApiThrowable;
import com.brivatia.dynamictoken.utils.LogUtil;
import com.brivatia.dynamictoken.utils.UIUtils;
import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RedirectHandler;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class NoHttpRequestUtils {
    /**
     * Process-wide debug switch that turns request and response logging on or off; atomic so any
     * thread can flip it.
     */
    private static final AtomicBoolean isDebug = new AtomicBoolean(
            false);//利用原子类进行控制
    /**
     * Constant true, so buildSSLFactory always installs the SSL settings.
     */
    private static final boolean VERIFY_SSL = true;
    private static final String HEAD_VALUE_ACCEPT_TEXT_PLAIN = "text/plain";
    /**
     * Status code put into ApiThrowable when a response has no headers.
     */
    private static final int NORMAL_HTTP_ERROR_CODE = 1000;

    public static boolean isDebug() {

        return isDebug.get();
    }

    public static void setDebug(boolean value) {
        isDebug.set(value);
    }


    /**
     * Public entry point; the request is sent when the Flowable is subscribed, not when this is
     * called.
     */
    public static <T> Flowable<T> NoHttpRequest(RequestBean<T> requestBean) {
        return NoHttpRequestUtils.doRealCall(requestBean);
    }


    private static <T> Flowable<T> doRealCall(RequestBean<T> requestBean) {
        // The lambda runs once per subscription, so subscribing twice sends two requests; BUFFER
        // keeps emitted values until downstream requests them.
        return Flowable.create(emitter -> {
            final int messageWhat = requestBean.getMessageWhat();
            // Debug logging calls getRequest only for the URL, which builds a separate request
            // object from the one queued below.
            if (NoHttpRequestUtils.isDebug()) {
                LogUtil.i("messageWhat   ", " messageWhat   " + messageWhat
                        + "\n requestUrl     " + getRequest(requestBean).url()
                        + "\n params:        " + (requestBean.getParams() != null
                        ? requestBean.getParams().toString() : "null") +
                        "\n requestBody:   " + requestBean.getRequestBody() +
                        "\n requestMethod  " + requestBean.getRequestMethod());
            }
            // Requests share the single queue from getRequestInstance(); isLoading is always true
            // here.
            CallServer.getRequestInstance().add(messageWhat,
                    getRequest(requestBean),
                    new HttpListener<String>() {
                        @Override
                        public void onSucceed(int what, Response<String> response) {

                            // The queue reports by what, so only events for this request's
                            // messageWhat are handled.
                            if (what == messageWhat) {
                                if (response.isSucceed()) {
                                    if (NoHttpRequestUtils.isDebug()) {
                                        LogUtil.i("messageWhat", " messageWhat      " + messageWhat
                                                + "\n response       " + response.get()
                                                + "\n responseHeader " + response.getHeaders().toJSONString()
                                                + "\n responseCode   " + (response.getHeaders() == null ?
                                                NORMAL_HTTP_ERROR_CODE : response.getHeaders().getResponseCode() +
                                                "\n requestHeader  " + response.request().getHeaders().toJSONString()));
                                    }
                                    // No events are emitted after the subscriber has cancelled.
                                    if (!emitter.isCancelled()) {
                                        final Headers headers = response.getHeaders();
                                        // Success requires headers, a status in [200,300) and a
                                        // status other than the bean's handled error code; e.g.
                                        // handled code 201 and status 201 takes the error branch.
                                        if (headers != null && isSuccessful(headers.getResponseCode())
                                                && !NoHttpRequestUtils.isAuthorizationError(requestBean.getHandleErrorResponseCode(), headers.getResponseCode())) {
                                            // With a target class, the body is parsed; without
                                            // one, the body string itself is the result.
                                            if (requestBean.getCls() != null) {
                                                Object bean = null;
                                                try {
                                                    // When isParseGson is false, bean stays null and the
                                                    // else branch below reports an error.
                                                    if (requestBean.isParseGson()) {
                                                        bean = new Gson().fromJson(response.get(), requestBean.getCls());
                                                    }
                                                    if (bean != null) {
                                                        //noinspection unchecked
                                                        emitter.onNext((T) bean);
                                                        // A parsed value is emitted exactly once, followed
                                                        // by completion.
                                                        emitter.onComplete();
                                                    } else {
                                                        // Reached when parsing was off or Gson returned
                                                        // null, e.g. for an empty body; the raw body goes
                                                        // into the error.
                                                        emitter.onError(new ApiThrowable(headers.getResponseCode(), response.get()));
                                                    }
                                                } catch (Exception e) {
                                                    // Parse failures such as malformed JSON become an
                                                    // ApiThrowable with the status code and the
                                                    // exception message.
                                                    emitter.onError(new ApiThrowable(headers.getResponseCode(), e.getMessage()));
                                                }
                                            } else {
                                                //noinspection unchecked
                                                try {
                                                    if (!TextUtils.isEmpty(response.get())) {
                                                        // The unchecked cast assumes the caller asked for T
                                                        // as String when no class is given.
                                                        emitter.onNext((T) response.get());
                                                    } else {
                                                        // An empty body emits the status code as text, e.g.
                                                        // 204 gives "204".
                                                        emitter.onNext((T) String.valueOf(headers.getResponseCode()));
                                                    }
                                                    emitter.onComplete();
                                                } catch (Exception e) {
                                                    emitter.onError(new ApiThrowable(headers.getResponseCode(), e.getMessage()));
                                                }
                                            }
                                        } else {
                                            // Non-2xx statuses and the handled error code end
                                            // here, e.g. a 404 gives ApiThrowable(404, body);
                                            // missing headers use 1000.
                                            emitter.onError(new ApiThrowable(headers != null ?
                                                    headers.getResponseCode() : NORMAL_HTTP_ERROR_CODE, response.get()));
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(int what, Response<String> response) {
                            // Failure logging happens before the what check, so it also logs
                            // events for other requests.
                            if (NoHttpRequestUtils.isDebug()) {
                                LogUtil.i("messageWhat", "  messageWhat          " + messageWhat
                                        + " \n response Exception " + response.getException()
                                        + " \n responseCode       " + (response.getHeaders() == null ?
                                        NORMAL_HTTP_ERROR_CODE : response.getHeaders().getResponseCode()));
                            }
                            if (what == messageWhat) {
                                if (!emitter.isCancelled()) {
                                    // Transport failures carry the exception message, with code
                                    // 1000 when no headers arrived.
                                    emitter.onError(new ApiThrowable(response.getHeaders() != null ?
                                            response.getHeaders().getResponseCode() : NORMAL_HTTP_ERROR_CODE, response.getException().getMessage()));
                                }
                            }
                        }
                    }, true);

        }, BackpressureStrategy.BUFFER);
    }


    /**
     * Defaults a missing method to GET, writing it back into the bean so later calls see GET too.
     */
    private static <T> Request<String> getRequest(RequestBean<T> requestBean) {
        if (requestBean.getRequestMethod() == null) {
            requestBean.setRequestMethod(RequestMethod.GET);
        }

        // 创建一个String类型的请求。
        Request<String> request =
                NoHttp.createStringRequest(requestBean.getUrl(), requestBean.getRequestMethod());
        // Headers are set before params and SSL so the redirect handler can repeat the same steps
        // for a new URL.
        setHeader(request, requestBean);
        request.setRedirectHandler(new RedirectHandler() {
            @Override
            public BasicRequest<?> onRedirect(BasicRequest<?> oldRequest, Headers response) {

                // A redirect creates a new request to the Location header with the same method,
                // keeping the old SSL factory and proxy before reapplying headers, body or params
                // and the SSL setup.
                BasicRequest<Request> stringRequest = new StringRequest(response.getLocation(), oldRequest.getRequestMethod());
                stringRequest.setSSLSocketFactory(oldRequest.getSSLSocketFactory());
                stringRequest.setProxy(oldRequest.getProxy());
                setHeader(stringRequest, requestBean);
                buildParams(stringRequest, requestBean);
                // If a default SSL context exists, this replaces the factory copied from the old
                // request.
                buildSSLFactory(stringRequest);
                return stringRequest;
            }

            @Override
            public boolean isDisallowedRedirect(Headers fromResponse) {
                // Returning false means every redirect is followed through onRedirect above.
                return false;
            }
        });
        buildParams(request, requestBean);
        buildSSLFactory(request);
        return request;
    }

    private static <T> void setHeader(BasicRequest<?> basicRequest, RequestBean<T> requestBean) {
        // User-Agent is set first, so a User-Agent entry in the bean's headers is applied after
        // it.
        basicRequest.setHeader("User-Agent",UIUtils.getUserAgent());
        // 添加请求头。
        if (requestBean.getHeader() != null && requestBean.getHeader().size() > 0) {
            // Caller headers are copied only when the map is non-null and non-empty.
            for (Map.Entry<String, String> entry : requestBean.getHeader().entrySet()) {
                basicRequest.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private static <T> void buildParams(BasicRequest<?> basicRequest, RequestBean<T> requestBean) {
        // Precedence: explicit content type with a body, then a post type with a body, then
        // params. A body with neither a content type nor a post type falls through to params.
        if (!TextUtils.isEmpty(requestBean.getContentType()) &&
                !TextUtils.isEmpty(requestBean.getRequestBody())) {
            basicRequest.setDefineRequestBody(requestBean.getRequestBody(), requestBean.getContentType());
        } else if (requestBean.getPostType() != null
                && !TextUtils.isEmpty(requestBean.getRequestBody())) {
            // A post type other than TEXT_XML, JSON or TEXT_PLAIN sets no body and also skips
            // params.
            if (requestBean.getPostType() == PostType.TEXT_XML) {
                basicRequest.setDefineRequestBodyForXML(requestBean.getRequestBody());
            } else if (requestBean.getPostType() == PostType.JSON) {
                basicRequest.setDefineRequestBodyForJson(requestBean.getRequestBody());
            } else if (requestBean.getPostType() == PostType.TEXT_PLAIN) {
                basicRequest.setDefineRequestBody(requestBean.getRequestBody(),
                        HEAD_VALUE_ACCEPT_TEXT_PLAIN);
            }
        } else if (requestBean.getParams() != null) {
            // Params are used only when no body branch applied; a null params map leaves the
            // request without params.
            basicRequest.add(requestBean.getParams());
        }
    }

    private static void buildSSLFactory(BasicRequest<?> basicRequest) {
        if (VERIFY_SSL) {
            // When no default context is available, the request keeps its existing socket factory.
            SSLContext sslContext = SSLContextUtil.getDefaultSSLContext();
            if (sslContext != null) {
                SSLSocketFactory sf = sslContext.getSocketFactory();
                basicRequest.setSSLSocketFactory(sf);
            }
            // The hostname verifier is set even when no SSL context was found.
            basicRequest.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);
        }
    }


    /**
     * 判断响应码是否是200至299
     *
     * @param responseCode http response code
     * @return 是否处于 [200,300）
     */
    private static boolean isSuccessful(int responseCode) {
        // Example: 200 and 299 pass; 199, 300 and 304 fail.
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * 是否遇到授权错误的response code
     *
     * @param responseCode http response code
     * @return 是否遇到授权错误的response code
     */
    private static boolean isAuthorizationError(int errorResponseCode, int responseCode) {
        // A plain equality test, e.g. handled code 401 and response 401 return true; a bean code
        // outside 200–299 never affects the success check.
        return responseCode == errorResponseCode;
    }
}
