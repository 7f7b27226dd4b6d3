/*
 * Shares up to ten released CharArrayBuffers across threads. obtain returns a pooled buffer, or a
 * new 32-char one when the pool is empty, and each buffer must be recycled only once.
 */
package lorriren.model.util;

import android.database.CharArrayBuffer;
import android.support.v4.util.Pools;

public final class CharArrayBufferPool {

    private static final Pools.SynchronizedPool<CharArrayBuffer> POOL =
            new Pools.SynchronizedPool<>(10);

    public static CharArrayBuffer obtain() {
        final CharArrayBuffer buffer = POOL.acquire();
        return buffer == null ? new CharArrayBuffer(32) : buffer;
    }

    public static void recycle(CharArrayBuffer buffer) {
        POOL.release(buffer);
    }

    private CharArrayBufferPool() { /* no instance. */ }
}
