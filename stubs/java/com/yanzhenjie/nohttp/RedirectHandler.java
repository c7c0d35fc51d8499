// Stand-in for NoHttp's RedirectHandler (NoHttp is not served by any registry): lets the caller rebuild a redirected request.
package com.yanzhenjie.nohttp;

public interface RedirectHandler {

    /** Returns the request to run for the redirect; null delivers the 3xx response as it is. */
    BasicRequest<?> onRedirect(BasicRequest<?> oldRequest, Headers responseHeaders);

    /** True keeps the 3xx response instead of following it. */
    boolean isDisallowedRedirect(Headers responseHeaders);
}
