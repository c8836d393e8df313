package com.ralrarel.sdk.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared pool of worker threads.
 */
public final class FixedThreadPool {

    /**
     * Three threads are shared by all callers. Further tasks wait in the pool's unbounded queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    private FixedThreadPool() {
    }

    public static Executor instance() {
        return POOL;
    }

    /**
     * Builds the LongTooth processor, which starts LongTooth, off the calling thread.
     */
    public static void startLongTooth() {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // Touching the instance is enough, because its construction starts LongTooth on
                // this pool thread.
                LongToothProcessor.instance();
            }
        });
    }
}
