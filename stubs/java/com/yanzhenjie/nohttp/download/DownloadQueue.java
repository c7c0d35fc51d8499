// Stand-in for NoHttp's DownloadQueue (NoHttp is not served by any registry): the app only creates one, so it
// just holds its thread-pool size.
package com.yanzhenjie.nohttp.download;

public class DownloadQueue {

    private final int threadPoolSize;

    public DownloadQueue(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }
}
