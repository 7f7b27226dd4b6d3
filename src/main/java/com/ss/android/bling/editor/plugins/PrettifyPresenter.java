/*
 * Renders and caches filter preview thumbnails for a filter list. setThumbnail first looks in a
 * per-index cache, then tries a bundled drawable named after the filter. Failing both, it renders
 * one on an io thread through getEffectImageForCategories, which picks a 160x160 source bitmap by
 * the filter's category and hands it to getEffectImage. initFilterCategoryBitmap and updateThumbs
 * must supply those sources before rendering; until then getEffectImage gets null and returns
 * null. Rendering, category dispatch and release all synchronize on the presenter and share one
 * GPUImage.
 */
package com.ss.android.bling.editor.plugins;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.widget.ImageView;

import com.ss.android.bling.App;
import com.ss.android.bling.R;
import com.ss.android.bling.editor.filters.FilterFactory;
import com.ss.android.bling.editor.filters.GPUImageFilterInfo;
import com.ss.android.bling.editor.filters.GPUImageFilterModel;
import com.ss.android.bling.editor.filters.GPUImageFilterUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import solid.rx.IgnoreErrorAction;
import solid.util.BitmapUtils;
import solid.util.L;

public class PrettifyPresenter {

   private static final String TAG = "PrettifyPresenter";

   private Activity activity;
   /**
    * Thumbnails keyed by adapter index, filled by setThumbnail and emptied (with recycling) by
    * releaseThumbs.
    */
   private ArrayMap<Integer, Bitmap> effectThumbs = new ArrayMap<>();
   /**
    * The caller's image scaled to 160x160 by updateThumbs; it is the render source for filters
    * outside the selfie, food and scenery categories.
    */
   private Bitmap thumb;
   private Bitmap selfieBitmap;
   private Bitmap foodBitmap;
   private Bitmap landscapeBitmap;
   /**
    * One GPUImage reused for every render; because getEffectImage is synchronized, only one filter
    * is set on it at a time.
    */
   private GPUImage gpuImage;

   private FilterFactory filterFactory;
   private FilterAdapter filterAdapter;

   public PrettifyPresenter(Activity activity, FilterFactory filterFactory, FilterAdapter filterAdapter) {
      this.activity = activity;
      this.gpuImage = new GPUImage(activity);
      this.filterFactory = filterFactory;
      this.filterAdapter = filterAdapter;
   }

   /**
    * Each raw resource is decoded and scaled to 160x160, the same size as thumb, so category
    * previews match the user-image previews.
    */
   public void initFilterCategoryBitmap(){
      selfieBitmap = BitmapUtils.decodeBitmapFitXY(
            BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_people), 160, 160);
      foodBitmap = BitmapUtils.decodeBitmapFitXY(
            BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_food), 160, 160);
      landscapeBitmap = BitmapUtils.decodeBitmapFitXY(
            BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_scenery), 160, 160);
   }

   public void updateThumbs(Bitmap bitmap) {
      this.thumb = BitmapUtils.decodeBitmapFitXY(bitmap, 160, 160);
      // Only indices 0 and 1 are evicted, so just those positions are rebuilt on their next
      // setThumbnail while other cached thumbnails are kept.
      if (effectThumbs.containsKey(0)) {
         effectThumbs.remove(Integer.valueOf(0));
      }
      if (effectThumbs.containsKey(1)) {
         effectThumbs.remove(Integer.valueOf(1));
      }
   }

   public void setThumbnail(ImageView imageView, int index) {
      Bitmap thumb = effectThumbs.get(index);
      // A view's tag holds the subscription of its pending render; cancelling it keeps an older
      // render from landing in a view that now shows another index.
      if (imageView.getTag() instanceof Subscription) {
         Subscription subscription = (Subscription) imageView.getTag();
         subscription.unsubscribe();
         imageView.setTag(null);
      }
      if (thumb == null || thumb.isRecycled()) {
         imageView.setImageBitmap(null);
         // The drawable looked up is "filter_thumbnail_" plus the filter's English name;
         // getIdentifier returns 0 when no such drawable exists, which selects the rendering path.
         String filterId = filterAdapter.getItem(index);
         GPUImageFilterInfo info = GPUImageFilterModel.getInstance().sResourceMap.get(filterId);
         String engName = info.nameEng;

         ApplicationInfo applicationInfo = App.getInstance().getApplicationInfo();
         int resId = App.getInstance().getResources().getIdentifier("filter_thumbnail_" + engName, "drawable", applicationInfo.packageName);
         if (resId == 0) {
            // Rendering runs on an io thread and the result is cached and shown on the main
            // thread; errors are swallowed, leaving the view blank.
            Observable<Bitmap> observable = Observable.fromCallable(() -> getEffectImageForCategories(index, false));
            Subscription subscription = observable.
                  subscribeOn(Schedulers.io()).
                  observeOn(AndroidSchedulers.mainThread()).
                  subscribe(bitmap -> {
                     effectThumbs.put(index, bitmap);
                     imageView.setImageBitmap(bitmap);
                  }, new IgnoreErrorAction());
            imageView.setTag(subscription);
         } else {
            // A bundled drawable is decoded synchronously on the calling thread and cached like a
            // rendered one.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
            effectThumbs.put(index, bitmap);
            imageView.setImageBitmap(bitmap);
         }
      } else {
         imageView.setImageBitmap(thumb);
      }
   }

   /**
    * Recycles every cached bitmap and clears the references. Calling setThumbnail after this
    * re-renders from null sources, which yields null bitmaps. Synchronized like getEffectImage, so
    * a render still running on an io thread finishes before its sources are recycled.
    */
   public synchronized void release() {
      releaseThumbs();
      BitmapUtils.safeRecycle(thumb);
      thumb = null;

      BitmapUtils.safeRecycle(selfieBitmap);
      selfieBitmap = null;
      BitmapUtils.safeRecycle(foodBitmap);
      foodBitmap = null;
      BitmapUtils.safeRecycle(landscapeBitmap);
      landscapeBitmap = null;
   }

   /**
    * Returns null for a null or recycled source, and for FILTER_NONE returns src itself, so
    * recycle is ignored there. Otherwise it builds a filter for the index, applies it to a new
    * bitmap, optionally recycles src and releases the filter.
    */
   public synchronized Bitmap getEffectImage(int index, Bitmap src, boolean recycle) {

      L.d(TAG, "getEffectImage: " + index);
      if (src == null || src.isRecycled()) {
         return null;
      }
      String filterId = filterAdapter.getItem(index);
      GPUImageFilterModel filterModel = GPUImageFilterModel.getInstance();
      int category = filterModel.categoryMap.get(filterId);
      if (category == GPUImageFilterModel.FILTER_NONE) {
         return src;
      }

      GPUImageFilter gpuImageFilter = filterFactory.buildFilter(activity, filterId, src);
      gpuImage.setFilter(gpuImageFilter);
      printDebugLog(src);
      Bitmap dst = gpuImage.getBitmapWithFilterApplied(src);
      // src is recycled only after the filtered copy has been produced from it.
      if (recycle) {
         src.recycle();
      }

      GPUImageFilterUtils.releaseFilter(gpuImageFilter);

      L.d(TAG, "getEffectImage done");
      return dst;
   }

   /**
    * Maps the filter's category to a shared source, e.g. a FILTER_FOOD filter renders on
    * foodBitmap and any unlisted category on thumb; setThumbnail passes recycle false so these
    * shared sources survive.
    */
   private synchronized Bitmap getEffectImageForCategories(int index, boolean recycle) {
      String filterId = filterAdapter.getItem(index);
      GPUImageFilterModel filterModel = GPUImageFilterModel.getInstance();
      int category = filterModel.categoryMap.get(filterId);
      switch (category) {
         case GPUImageFilterModel.FILTER_SELFIE:
            return getEffectImage(index, selfieBitmap, recycle);
         case GPUImageFilterModel.FILTER_FOOD:
            return getEffectImage(index, foodBitmap, recycle);
         case GPUImageFilterModel.FILTER_SCENERY:
            return getEffectImage(index, landscapeBitmap, recycle);
         default:
            return getEffectImage(index, thumb, recycle);
      }

   }

   /**
    * Each cached thumbnail is recycled before the map is cleared, so callers holding one must not
    * draw it afterwards.
    */
   private void releaseThumbs() {
      Set<Map.Entry<Integer, Bitmap>> entrySet = effectThumbs.entrySet();
      if (entrySet != null) {
         Iterator<Map.Entry<Integer, Bitmap>> iterator = entrySet.iterator();
         while (iterator.hasNext()) {
            Map.Entry<Integer, Bitmap> entry = iterator.next();
            Bitmap bitmap = entry.getValue();
            BitmapUtils.safeRecycle(bitmap);
         }
      }
      effectThumbs.clear();
   }

   /**
    * Logs the source size in KB and heap use in MB; integer division truncates, e.g. 1500 bytes
    * logs as 1KB.
    */
   private void printDebugLog(Bitmap bitmap) {
      if (bitmap != null) {
         int byteSize = BitmapUtils.getByteCount(bitmap);
         L.d(TAG, String.format("memoInfo bitmap=%sKB", byteSize / 1024));
      }

      long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
      long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;

      L.d(TAG, String.format("memoInfo NOW=%sMB and MAX=%sMB", totalMemory, maxMemory));
   }
}
