/*
 * Glide bitmap transformation that draws a list of stickers onto the image through
 * StickersPresenter. prepare loads the sticker bitmaps into bmpMap before the load, transform uses
 * them, and clear recycles them; TransformationCleaner calls clear once the request succeeds or
 * fails. Keeping the order prepare, transform, clear is what keeps the map filled while it is in
 * use.
 */
package com.ss.android.bling.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.ss.android.bling.editor.stickers.StickersPresenter;

import lorriren.model.data.Sticker;

import java.util.List;
import java.util.Map;

import solid.util.BitmapUtils;

public class StickerBitmapTransformation extends SimpleBitmapTransformation
    implements LifecycleTransformation {
  private static final int VERSION_CODE = 1;

  private List<Sticker> stickers;
  private StickersPresenter presenter;
  private Context context;
  /**
   * Sticker bitmaps keyed by string, held here from prepare until clear recycles them.
   */
  private Map<String, Bitmap> bmpMap;

  public StickerBitmapTransformation(Context context, @NonNull List<Sticker> stickers) {
    super(context);
    this.stickers = stickers;
    presenter = new StickersPresenter(context);
    this.context = context;
  }

  @Override protected String getIdentity() {
    // The key follows the list's hashCode, so a different set of stickers gives a different disk
    // key; a null list gives "sticker(null)".
    return "sticker(" + (stickers == null ? "null" : stickers.hashCode()) + ")";
  }

  @Override protected int getVersion() {
    return VERSION_CODE;
  }

  @Override protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
      int outWidth, int outHeight) {
    long currentTime = System.currentTimeMillis();
    Bitmap result =
        presenter.addStickers(toTransform, outWidth, outHeight, stickers, bmpMap);
    Log.d("TimeMeasure", "sticker transform = " + (System.currentTimeMillis() - currentTime));
    return result;
  }

  @Override
  public void prepare() {
    // Loads every sticker bitmap synchronously, blocking the calling thread.
    bmpMap = StickersPresenter.prepareStickersBlocked(context, stickers);
  }

  @Override
  public void clear() {
    if (bmpMap != null) {
      for (String key : bmpMap.keySet()) {
        // Each bitmap is recycled before the map is emptied and dropped, so a second clear does
        // nothing.
        BitmapUtils.safeRecycle(bmpMap.get(key));
      }
      bmpMap.clear();
      bmpMap = null;
    }
  }
}
