/*
 * Wraps NoHttp queues. A lazily created shared request queue is reached through
 * getRequestInstance(), and a separate two-thread download queue through getDownloadInstance. add
 * registers a request on this instance's queue with the HttpListener wrapped in an
 * HttpResponseListener. The cancel and stop methods act only on this instance's request queue.
 */
package com.brivatia.dynamictoken.nohttp;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class CallServer {
    /**
     * Shared instance returned by the no-argument getRequestInstance.
     */
    private static CallServer callServer;
    private static DownloadQueue downloadQueue;
    private RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    private CallServer(int threadPoolSize) {
        requestQueue = NoHttp.newRequestQueue(threadPoolSize);
    }

    /**
     * 多任务 防止并发问题
     *
     * @return 共享的请求对象
     */
    public static synchronized CallServer getRequestInstance() {
        // Synchronized, so concurrent first calls still create only one shared instance.
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    /***
     * 获取请求队列对象。
     *
     * @param threadPoolSize 启动线程数
     * @return 请求队列对象。
     */
    public static synchronized CallServer getRequestInstance(int threadPoolSize) {
        // Returns a new instance with its own queue on every call; it is not the shared instance
        // and is not cached.
        return new CallServer(threadPoolSize);
    }

    public static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) {
            // Created on first use with room for 2 concurrent downloads, then reused.
            downloadQueue = NoHttp.newDownloadQueue(2);
        }
        return downloadQueue;
    }

    /**
     * 添加一个请求。
     *
     * @param what     用来标志请求, 当多个请求使用同一个{@link com.yanzhenjie.nohttp.rest.OnResponseListener}时, 用来区分请求。
     * @param request  请求对象。
     * @param callback 结果回调对象。
     * @param <T>      限定请求数据的类型, 与请求时的范型对象对应。
     */
    public <T> void add(int what, Request<T> request, HttpListener<T> callback, boolean isLoading) {
        // The callback is wrapped so the queue's OnResponseListener events reach the HttpListener;
        // isLoading is passed to the wrapper.
        requestQueue.add(what, request, new HttpResponseListener<>(request, callback, isLoading));
    }

    /**
     * 取消这个sign标记的所有请求。
     *
     * @param sign 请求的sign。
     */
    public void cancelBySign(Object sign) {
        // Cancels only requests on this instance's queue whose sign matches.
        requestQueue.cancelBySign(sign);
    }

    /**
     * 取消队列中所有请求。
     */
    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * 退出app时停止所有请求。
     */
    public void stopAll() {
        // Stops this queue, after which it no longer processes requests.
        requestQueue.stop();
    }
}
