package solid.util;

import java.io.Closeable;

/**
 * The type Io utils.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes quietly: a null argument does nothing and a failure on close is only printed, so it
     * can be called from finally blocks.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
