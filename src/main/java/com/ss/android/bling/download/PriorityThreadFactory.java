package com.ss.android.bling.download;

import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named "name-N" that run at the given Android thread priority (a
 * Process.THREAD_PRIORITY_* value).
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final String name;
    private final int androidPriority;
    /**
     * incrementAndGet numbers threads from 1, e.g. "name-1", and keeps the numbers distinct when
     * threads are made concurrently.
     */
    private final AtomicInteger count = new AtomicInteger();

    public PriorityThreadFactory(String name, int androidPriority) {
        this.name = name;
        this.androidPriority = androidPriority;
    }

    @Override
    public Thread newThread(@NonNull final Runnable runnable) {
        return new Thread(() -> {
            // The priority is set from inside the thread, since Process.setThreadPriority(int)
            // applies to the calling thread.
            Process.setThreadPriority(androidPriority);
            runnable.run();
        }, name + "-" + count.incrementAndGet());
    }
}
