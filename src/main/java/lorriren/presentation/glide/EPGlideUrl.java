package lorriren.presentation.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

/**
 * A remote image address as a Glide model. It is loaded by EPGlideUrlLoader (through the media
 * HTTP client) and is its own cache key: two EPGlideUrls with the same address share one cache
 * entry.
 */
public final class EPGlideUrl implements Key {
    private final String url;
    /**
     * Both caches are made on first use and never change afterwards. A race between threads only
     * builds the same value twice.
     */
    private URL safeUrl;
    private byte[] cacheKeyBytes;

    public EPGlideUrl(@NonNull String url) {
        this.url = url;
    }

    public URL toURL() throws MalformedURLException {
        if (safeUrl == null) {
            // A malformed address throws on every call, because nothing is cached when parsing
            // fails.
            safeUrl = new URL(url);
        }
        return safeUrl;
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        if (cacheKeyBytes == null) {
            // CHARSET is Glide's UTF-8 key charset, so the disk key depends only on the address
            // text.
            cacheKeyBytes = url.getBytes(CHARSET);
        }
        messageDigest.update(cacheKeyBytes);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the address, as the disk key does, so memory and disk caches
        // agree.
        return o instanceof EPGlideUrl && url.equals(((EPGlideUrl) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
