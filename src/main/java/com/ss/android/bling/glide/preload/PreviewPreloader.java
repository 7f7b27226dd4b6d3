/*
 * Warms Glide's caches with template preview images, but only while on Wi-Fi, sending each
 * non-empty preview URL into a reusable sizing target. A PreloadTargetQueue holds one target per
 * template and hands the targets out in rotation. A target drops itself from that queue when its
 * load succeeds or fails, so the queue keeps only targets whose loads have not ended. cancelAll
 * later walks the queue by the same rotation to clear requests, so it relies on preload having
 * built the queue and set preloadCount first.
 */
package com.ss.android.bling.glide.preload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.beans.NetworkMonitor;
import com.ss.android.bling.utils.ELog;
import com.ss.android.bling.utils.Lists;

import lorriren.presentation.BeanManager;
import lorriren.presentation.glide.EPGlideUrl;

import java.util.List;
import java.util.Queue;

import solid.util.L;

public class PreviewPreloader {
  private PreloadTargetQueue preloadTargetQueue;
  /**
   * Number of templates passed to the last preload, counting those skipped for an empty preview;
   * cancelAll makes this many clear calls.
   */
  private int preloadCount;
  /**
   * Size that every target reports to Glide as its load size.
   */
  private int width, height;

  private PreviewPreloader(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Each call builds a new preloader with its own target queue.
   */
  public static PreviewPreloader obtain(int width, int height) {
    return new PreviewPreloader(width, height);
  }

  public void preload(Context context, List<NTemplateResponse.Template> templates) {
    if (Lists.isEmpty(templates)) return;

    NetworkMonitor networkMonitor =
        BeanManager.getInstance().get("network_monitor");

    // Off Wi-Fi nothing is loaded, and the queue and count stay as any earlier call left them.
    if (!networkMonitor.isWifi()) {
      ELog.d("preload", "preload is not under wifi environment");
      return;
    }

    // One target per template; a template skipped below still gets a target, which then stays in
    // the queue.
    preloadTargetQueue = new PreloadTargetQueue(templates.size());

    preloadCount = templates.size();
    for (NTemplateResponse.Template template : templates) {
      if (TextUtils.isEmpty(template.preview)) {
        continue;
      }
      // A null builder means no RequestManager could be obtained, and that template is skipped.
      RequestBuilder builder = getThumbPreloadRequestBuilder(context, template.preview);
      if (builder != null) {
        // next rotates the queue, so each request gets a different target until the rotation wraps
        // around.
        builder.into(preloadTargetQueue.next(width, height));
      }
    }
  }

  public void cancelAll(Context context) {
    RequestManager requestManager = getRequestManager(context);
    // The loop runs preloadCount times however many targets remain, and next keeps cycling the
    // survivors, so one target can be cleared more than once.
    for (int i = 0; i < preloadCount; i++) {
      try {
        // Sizes of 0 are passed because these targets are only being cleared, not loaded.
        requestManager.clear(preloadTargetQueue.next(0, 0));
      } catch (Throwable e) {
        L.w("PreviewPreloader", "cancel fail: " + e);
      }
    }
  }

  @Nullable private RequestManager getRequestManager(Context context) {
    RequestManager requestManager;
    try {
      // Resolves the manager for this context through Glide's retriever; any Throwable yields
      // null, and the stack trace is printed only when L.enable() is true.
      requestManager = Glide.get(context).getRequestManagerRetriever().get(context);
    } catch (Throwable e) {
      if (L.enable()) {
        e.printStackTrace();
      }
      requestManager = null;
    }
    return requestManager;
  }

  public RequestBuilder getThumbPreloadRequestBuilder(Context context, String thumb) {
    RequestManager requestManager = getRequestManager(context);
    if (requestManager == null) {
      return null;
    }

    // DATA keeps the fetched source bytes in the disk cache, where a later load of the same URL
    // can find them; the URL is wrapped in EPGlideUrl before loading.
    return requestManager.load(new EPGlideUrl(thumb))
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
            .priority(Priority.NORMAL).centerCrop(context));
  }

  /**
   * Fixed set of targets shared by preload and cancelAll, handed out round-robin.
   */
  private final class PreloadTargetQueue {
    private final Queue<PreloadTarget> queue;

    public PreloadTargetQueue(int size) {
      queue = Util.createQueue(size);
      for (int i = 0; i < size; ++i) {
        queue.offer(new PreloadTarget());
      }
    }

    /**
     * Takes the head and puts it back at the tail, so with targets A, B, C four calls return A, B,
     * C, A; the size is written last so getSize reports these values.
     */
    public PreloadTarget next(int width, int height) {
      PreloadTarget result = queue.poll();
      queue.offer(result);
      result.imageWidth = width;
      result.imageHeight = height;
      return result;
    }

    /**
     * True while some target has not yet reported success or failure, since finished targets
     * remove themselves.
     */
    public boolean havePreload() {
      return queue.size() > 0;
    }
  }

  /**
   * Target that keeps no resource: it reports a fixed size and leaves the queue when its load
   * ends.
   */
  private final class PreloadTarget extends BaseTarget<Object> {
    private int imageWidth;
    private int imageHeight;

    @Override public void onResourceReady(Object resource, Transition<? super Object> transition) {
      // The decoded resource is dropped; only the caching done by the load is kept.
      preloadTargetQueue.queue.remove(this);
    }

    @Override public void onLoadFailed(Drawable errorDrawable) {
      super.onLoadFailed(errorDrawable);
      preloadTargetQueue.queue.remove(this);
    }

    @Override public void getSize(SizeReadyCallback cb) {
      // Answers at once with the size set by next, so Glide can start the load without waiting.
      cb.onSizeReady(imageWidth, imageHeight);
    }

    @Override public void removeCallback(SizeReadyCallback cb) {
      // getSize answers at once and keeps no callback, so there is nothing to remove.
    }
  }
}
