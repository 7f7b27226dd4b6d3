package solid.util;

import android.os.Looper;

/**
 * The type Preconditions.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws IllegalStateException when called from any thread other than the main one.
     */
    public static void checkOnMainThread() {
        // A background thread without a looper has null here, which also differs from the main
        // looper, so it throws too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread, not on " + Thread.currentThread().getName());
        }
    }

    /**
     * Throws IllegalArgumentException when the expression is false.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            // The exception carries no message, so the stack trace is the only clue.
            throw new IllegalArgumentException();
        }
    }
}
