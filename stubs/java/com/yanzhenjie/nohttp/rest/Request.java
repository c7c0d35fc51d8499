// Stand-in for NoHttp's rest.Request (NoHttp is not served by any registry): a request that parses its response
// into Result.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

public abstract class Request<Result> extends BasicRequest<Request> {

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    /** Turns the response into the result; runs on a worker thread, for error statuses too. */
    public abstract Result parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
