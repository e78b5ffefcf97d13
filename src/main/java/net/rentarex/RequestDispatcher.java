/*
 * Runs HttpClient requests and downloads on a shared, bounded thread pool and delivers each result
 * to a ResponseCallback on the main thread. request and download both hand their blocking call to
 * the executor and then go through postResult, which picks onSuccess or onFailure by whether the
 * result text is empty. getInstance lazily creates one shared dispatcher with double-checked
 * locking on a volatile field.
 */
package net.rentarex;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestDispatcher {
    private ExecutorService executor;
    private Handler mainHandler;
    private static volatile RequestDispatcher instance;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    public RequestDispatcher() {
        // Core threads are max(2, min(cpus - 1, 4)), e.g. 4 on 8 cores and 2 on 2 cores. Up to
        // cpus * 2 + 1 threads (17 on 8 cores) start once the 128-slot queue is full, and the
        // extra threads end after 60 s idle. When both are full, execute throws
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(Math.max(2, Math.min(cpuCount - 1, 4)), cpuCount * 2 + 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), threadFactory);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            // Threads are named "Request #1", "Request #2" and so on.
            return new Thread(runnable, "Request #" + counter.getAndIncrement());
        }
    };


    public static RequestDispatcher getInstance() {
        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                if (instance == null) {
                    instance = new RequestDispatcher();
                }
            }
        }
        return instance;
    }

    public void request(final String url, final int method, final Map data, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpClient.request(url, method, data);
                postResult(result,callback);
            }
        });
    }

    public void postResult(final String result, final ResponseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // A null or empty result counts as a failure and is passed to onFailure
                    // unchanged, so msg may be null.
                    if (TextUtils.isEmpty(result)) {
                        callback.onFailure(result);
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        });
    }

    public void download(final String url, final String filePath, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpClient.download(new File(filePath), url);
                postResult(result,callback);
            }
        });
    }
}
