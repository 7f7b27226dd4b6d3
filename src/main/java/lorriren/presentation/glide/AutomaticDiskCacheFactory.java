/*
 * Gives Glide a disk LRU cache that lives in a fixed directory and has a size limit, which
 * defaults to 500 MiB when only the directory is given.
 */
package lorriren.presentation.glide;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class AutomaticDiskCacheFactory extends DiskLruCacheFactory {

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, which fits in an int.
     */
    public static final int DEFAULT_DISK_CACHE_SIZE = 500 * 1024 * 1024;

    public AutomaticDiskCacheFactory(final File file) {
        // data: 500Mb
        this(file, DEFAULT_DISK_CACHE_SIZE);
    }

    public AutomaticDiskCacheFactory(
            final File file, int diskCacheSize) {
        super(() -> file, diskCacheSize);
    }
}
