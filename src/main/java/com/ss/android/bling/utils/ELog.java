package com.ss.android.bling.utils;

import solid.util.L;

/**
 * Short-hand developer log through {@link L}, under one tag.
 */
public class ELog {
    private static final String TAG = "ELog";

    private ELog() {}

    /**
     * Logs String.valueOf(msg) at error level, so null prints as "null".
     */
    public static void e(Object msg) {
        L.e(TAG, String.valueOf(msg));
    }

    /**
     * Unlike e, this logs under the caller's tag, at debug level.
     */
    public static void d(String tag, String msg) {
        L.d(tag, msg);
    }
}
