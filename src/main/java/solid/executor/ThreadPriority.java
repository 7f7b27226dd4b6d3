package solid.executor;

import android.os.Process;

/**
 * The type Thread priority.
 */
public final class ThreadPriority {

    /**
     * The constant MD5.
     */
    public static final int MD5 = Process.THREAD_PRIORITY_LOWEST;

    /**
     * The constant SLIM.
     */
    public static final int SLIM = Process.THREAD_PRIORITY_LOWEST;

    /**
     * The constant CV.
     */
    public static final int CV = Process.THREAD_PRIORITY_LOWEST;

    /**
     * The constant UPLOAD.
     */
    public static final int UPLOAD = Process.THREAD_PRIORITY_LOWEST;

    /**
     * The constant SELF_UPDATES.
     */
    public static final int SELF_UPDATES = Process.THREAD_PRIORITY_LOWEST;

    /**
     * The constant STREAM_UPDATES.
     */
    public static final int STREAM_UPDATES = Process.THREAD_PRIORITY_LOWEST;

    /**
     * The constant GLIDE.
     */
    public static final int GLIDE = 6;
}
