// Stand-in for NoHttp's RequestQueue (NoHttp is not served by any registry): runs requests on a pool of daemon
// threads and delivers the callbacks on the main looper.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.HttpExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private final ExecutorService pool;
    private final Set<Task<?>> tasks = new HashSet<Task<?>>();
    private Handler mainHandler;

    public RequestQueue(int threadPoolSize) {
        final AtomicInteger count = new AtomicInteger();
        pool = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NoHttp-RequestQueue-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Queues the request; listener gets onStart, onSucceed or onFailed, then onFinish on the main thread. */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        Task<T> task = new Task<T>(what, request, listener);
        synchronized (tasks) {
            tasks.add(task);
        }
        task.future = pool.submit(task);
    }

    /** Cancels queued and running requests equal to sign; their results are not delivered. */
    public void cancelBySign(Object sign) {
        for (Task<?> task : snapshot()) {
            if (sign == task.request || (sign != null && sign.equals(task.request))) cancel(task);
        }
    }

    public void cancelAll() {
        for (Task<?> task : snapshot()) cancel(task);
    }

    /** Cancels everything and shuts the pool down; the queue takes no more requests. */
    public void stop() {
        cancelAll();
        pool.shutdownNow();
    }

    /** Runs a request on the calling thread; never throws. */
    static <T> Response<T> execute(Request<T> request) {
        HttpExecutor.Result r;
        try {
            r = HttpExecutor.execute(request);
        } catch (Exception e) {
            return new Response<T>(request, false, null, null, e);
        }
        try {
            return new Response<T>(request, true, request.parseResponse(r.headers, r.body), r.headers, null);
        } catch (Exception e) {
            return new Response<T>(request, false, null, r.headers, e);
        }
    }

    private List<Task<?>> snapshot() {
        synchronized (tasks) {
            return new ArrayList<Task<?>>(tasks);
        }
    }

    private void cancel(Task<?> task) {
        task.canceled = true;
        Future<?> f = task.future;
        if (f != null) f.cancel(true);
        remove(task);
    }

    private void remove(Task<?> task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    private final class Task<T> implements Runnable {
        final int what;
        final Request<T> request;
        final OnResponseListener<T> listener;
        volatile boolean canceled;
        volatile Future<?> future;

        Task(int what, Request<T> request, OnResponseListener<T> listener) {
            this.what = what;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (canceled) return;
            Handler handler = mainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) listener.onStart(what);
                }
            });
            final Response<T> response = execute(request);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    remove(Task.this);
                    if (canceled) return;
                    if (response.isSucceed()) listener.onSucceed(what, response);
                    else listener.onFailed(what, response);
                    listener.onFinish(what);
                }
            });
        }
    }
}
