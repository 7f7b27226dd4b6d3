/*
 * Base class for bitmap transformations whose cache identity is the subclass's identity string
 * followed by its version number. That joined string feeds the disk cache key, equals and
 * hashCode, so two instances of the same class with the same identity and version count as one
 * transformation. Changing the version changes the key, so results cached under the old key are no
 * longer used.
 */
package lorriren.presentation.glide;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public abstract class SimpleBitmapTransformation extends BitmapTransformation {

    private volatile byte[] idBytes;

    protected abstract int getVersion();

    protected abstract String getIdentity();

    public SimpleBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Lazily computed with double-checked locking on a volatile field.
        if (idBytes == null) {
            synchronized (this) {
                if (idBytes == null) {
                    // Computed once per instance, so getIdentity and getVersion must keep
                    // returning the same values or the cache key will no longer match equals and
                    // hashCode.
                    idBytes = (getIdentity() + getVersion()).getBytes(CHARSET);
                }
            }
        }
        messageDigest.update(idBytes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleBitmapTransformation that = (SimpleBitmapTransformation) o;
        return (getIdentity() + getVersion()).equals(that.getIdentity() + that.getVersion());

    }

    @Override
    public int hashCode() {
        return (getIdentity() + getVersion()).hashCode();
    }
}
