package com.ralvetix.landelor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared executor for image downloads (covers, avatars, chat and comment images).
 */
public final class Downloads {
    /**
     * Four workers; idle ones end after 30 s, extra tasks wait in the unbounded queue.
     */
    private static final ExecutorService sImageExecutor;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        sImageExecutor = pool;
    }

    private Downloads() {
    }

    public static void image(Runnable task) {
        sImageExecutor.execute(task);
    }
}
