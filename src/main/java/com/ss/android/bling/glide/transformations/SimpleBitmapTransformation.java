/*
 * Base for Glide bitmap transformations whose disk cache key, equality and hash all come from the
 * string getIdentity() + getVersion(). For example, identity "online" with version 0 gives
 * "online0", so two instances of one class with that string are equal and share cached results,
 * while raising the version gives a new key.
 */
package com.ss.android.bling.glide.transformations;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public abstract class SimpleBitmapTransformation extends BitmapTransformation {
  /**
   * Key bytes built once on first use; volatile together with the lock below so other threads see
   * the finished array.
   */
  private volatile byte[] idBytes;

  public SimpleBitmapTransformation(Context context) {
    super(context);
  }

  protected abstract String getIdentity();

  protected abstract int getVersion();

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    if (idBytes == null) {
      synchronized (this) {
        if (idBytes == null) {
          // The identity is read only once here, so the disk key keeps its first value even if
          // getIdentity later returns something else; equals and hashCode recompute it each time.
          idBytes = (getIdentity() + getVersion()).getBytes(CHARSET);
        }
      }
    }
    messageDigest.update(idBytes);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Instances of different subclasses are never equal, even with the same identity string.
    if (o == null || getClass() != o.getClass()) return false;

    SimpleBitmapTransformation that = (SimpleBitmapTransformation) o;

    return (getIdentity() + getVersion()).equals(that.getIdentity() + that.getVersion());
  }

  @Override
  public int hashCode() {
    return (getIdentity() + getVersion()).hashCode();
  }
}
