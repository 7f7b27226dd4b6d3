package lorriren.presentation.glide;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Cache identity is getIdentity plus getVersion. Bump the version when the output changes so that
 * old disk cache entries stop matching.
 */
public abstract class SimpleBitmapTransformation extends BitmapTransformation {

    private byte[] id_bytes;

    protected abstract int getVersion();

    protected abstract String getIdentity();

    public SimpleBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Lazily computed with double-checked locking. The field is not volatile.
        if (id_bytes == null) {
            synchronized (this) {
                if (id_bytes == null) {
                    id_bytes = (getIdentity() + getVersion()).getBytes(CHARSET);
                }
            }
        }
        messageDigest.update(id_bytes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleBitmapTransformation that = (SimpleBitmapTransformation) o;
        // This compares id_bytes, which stays null until updateDiskCacheKey has run, so two
        // unkeyed instances of the same class compare equal.
        return Arrays.equals(id_bytes, that.id_bytes);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(id_bytes);
    }
}
