// Stand-in for NoHttp's RequestMethod (NoHttp is not served by any registry): the HTTP methods a request can use.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS, TRACE
}
