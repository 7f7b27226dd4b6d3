/*
 * Static helpers that set Glide up with a writable cache folder and a custom network loader, then
 * start image loads. ensureInit picks the first writable directory, trying external storage first
 * when it is mounted and internal storage otherwise, and puts the Glide folder under it; initGlide
 * and getCacheFolder call it first. Every URL load wraps the string in EPGlideUrl, so the
 * prepended EPGlideUrlLoader does the fetch over OkHttp. Requests with an empty URL, or with a
 * context whose Activity is finishing or destroyed, are dropped without an error.
 */
package lorriren.presentation.glide;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.EPGlideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import lorriren.presentation.PresentationApp;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import solid.util.L;
import solid.util.ViewUtils;

public final class GlideUtils {

    public static final int DURATION_THUMB_CROSS_FADE = 150;

    /**
     * Floor applied by getThumbSize.
     */
    public static final int MIN_THUMB_SIZE = 240;

    /**
     * Shared static state that every ensureInit call overwrites.
     */
    private static Context context;
    private static File mRootDir;
    private static File mRootFileDir;
    private static File mGlideDir;
    private static File mCacheDir;

    private GlideUtils() {
    }

    private static void ensureInit() {
        context = PresentationApp.getApplicationContext();
        // Stays null if the state query throws, which sends the code into the internal-storage
        // branch below.
        String extCacheState = null;
        try {
            extCacheState = Environment.getExternalStorageState();
        } catch (Throwable t) {
            if (L.enable()) {
                t.printStackTrace();
            }
        }
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, extCacheState)) {
            // Candidates are tried in order and the first one that passes the write probe wins; if
            // none passes, the result is null.
            mRootDir = resolveRootDir(context.getExternalCacheDir(),
                    context.getCacheDir(),
                    context.getFilesDir(),
                    new File(Environment.getExternalStorageDirectory(), "Bling"));
            mRootFileDir = resolveRootDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    context.getFilesDir(),
                    new File(Environment.getExternalStorageDirectory(), "Bling"));
        } else {
            mRootDir = resolveRootDir(context.getCacheDir(),
                    context.getFilesDir());
            mRootFileDir = resolveRootDir(context.getFilesDir());
        }
        // If no candidate was writable, mRootFileDir is null, and new File(null, "g") resolves to
        // the relative path "g".
        mGlideDir = new File(mRootFileDir, "g");
    }

    /**
     * Runs the write probe again right now and returns null if the Glide folder fails it.
     */
    public static File getCacheFolder() {
        ensureInit();
        if (checkRootDir(mGlideDir)) {
            return mGlideDir;
        }
        return null;
    }

    /**
     * Null entries are skipped because checkRootDir returns false for them.
     */
    private static File resolveRootDir(File... dirCandidates) {
        for (File dir : dirCandidates) {
            if (checkRootDir(dir))
                return dir;
        }
        return null;
    }

    /**
     * The write probe creates the directory if it is missing, then deletes and recreates a
     * .writable marker file. The return values of mkdirs and createNewFile are ignored, so the
     * check fails only when an exception is thrown, for example when createNewFile finds no parent
     * directory.
     */
    private static boolean checkRootDir(File dir) {
        if (dir != null) {
            File testFile = new File(dir, ".writable");
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (testFile.exists()) {
                    testFile.delete();
                }
                testFile.createNewFile();
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return false;
    }

    /**
     * mGlideDir is passed on as it is; this path never probes it.
     */
    public static void initGlide(final Context context) {
        ensureInit();
        initGlide(context, mGlideDir);
    }

    /**
     * The Glide built here must be installed before Glide.get creates the singleton, otherwise the
     * custom cache folder is ignored.
     */
    public static void initGlide(final Context context, File cacheFolder) {
        // custom Glide builder
        Glide.init(new EPGlideBuilder(context, cacheFolder).build());
        // custom network model loader
        Registry registry = Glide.get(context).getRegistry();
        // prepend puts the custom loader ahead of Glide's built-in loaders for the EPGlideUrl to
        // InputStream path.
        registry.prepend(EPGlideUrl.class, InputStream.class, new EPGlideUrlLoaderFactory());
    }

    /**
     * DATA caches the raw downloaded bytes, RESOURCE caches the decoded and transformed result,
     * ALL caches both and NONE caches neither; all these presets use IMMEDIATE priority.
     */
    public static RequestOptions getRequestOptionsCacheData() {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                .priority(Priority.IMMEDIATE);
    }

    public static RequestOptions getRequestOptionsCacheResource() {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                .priority(Priority.IMMEDIATE);
    }

    /**
     * radiusDp is converted to pixels for the current screen density before the rounding is
     * applied.
     */
    public static RequestOptions getRequestOptionsCacheResourceRoundCorner(Context context, int radiusDp) {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCorners(context, ViewUtils.dp2px(context, radiusDp)))
                .priority(Priority.IMMEDIATE);
    }

    public static RequestOptions getRequestOptionsCacheAll() {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE);
    }

    public static RequestOptions getRequestOptionsNoneCache() {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .priority(Priority.IMMEDIATE);
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable, such as a GIF drawable, and for
     * null.
     */
    @Nullable
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        }
        return bitmap;
    }

    /**
     * Example: 400 gives 300; 200 gives 150, which is raised to 240.
     */
    public static int getThumbSize(int defaultSize) {
        return Math.max((int) (defaultSize * 0.75f), MIN_THUMB_SIZE);
    }

    /**
     * An empty URL or a dead Activity returns without touching the view, so the view keeps
     * whatever image it had.
     */
    public static void loadUrl(Context context, String url, RequestOptions requestOptions,
                               ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!isContextOk(context)) {
            return;
        }

        Glide.with(context)
                .load(new EPGlideUrl(url))
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadUrl(Context context, String url, RequestOptions requestOptions,
                               ImageView imageView, RequestListener<Drawable> requestListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!isContextOk(context)) {
            return;
        }

        Glide.with(context)
                .load(new EPGlideUrl(url))
                .apply(requestOptions)
                .listener(requestListener)
                .into(imageView);
    }

    /**
     * An empty URL is rejected before the context is inspected.
     */
    private static boolean isUrlAndContextOk(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            return isContextOk(context);
        }
    }

    /**
     * Null, Application and other non-Activity contexts count as usable. isDestroyed exists only
     * from API 17, so older devices check isFinishing alone.
     */
    public static boolean isContextOk(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return true;
        } else {
            return !activity.isFinishing()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
        }
    }

    /**
     * Unwraps ContextWrapper chains until it reaches an Activity. Application is tested first
     * because it is itself a ContextWrapper and holds no Activity.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Application) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Unlike the ImageView variants, this one delivers into a custom Target.
     */
    public static void loadUrl(Context context, String url, RequestOptions requestOptions,
                               Target<Drawable> target, RequestListener<Drawable> requestListener) {
        if (isUrlAndContextOk(url, context)) {
            Glide.with(context)
                    .load(new EPGlideUrl(url))
                    .apply(requestOptions)
                    .listener(requestListener)
                    .into(target);
        }
    }

    public static void loadImageOrGifFromFile(Context context, File file,
                                              RequestOptions requestOptions,
                                              int width, int height, boolean isGif,
                                              Target target, RequestListener requestListener) {
        if (file == null) {
            return;
        }

        if (!isContextOk(context)) {
            return;
        }

        // Values of zero or less become Integer.MIN_VALUE, the value of Glide's
        // Target.SIZE_ORIGINAL, so the image keeps its own size; for example, override(0, 300)
        // becomes (SIZE_ORIGINAL, 300).
        width = (width <= 0 ? Integer.MIN_VALUE : width);
        height = (height <= 0 ? Integer.MIN_VALUE : height);
        // asGif asks for an animated GifDrawable; the other branch decodes a normal drawable.
        if (isGif) {
            Glide.with(context)
                    .asGif()
                    .load(file)
                    .apply(requestOptions.override(width, height)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .centerCrop(context))
                    .listener(requestListener)
                    .into(target);
        } else {
            Glide.with(context)
                    .load(file)
                    .apply(requestOptions.override(width, height)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .centerCrop(context))
                    .listener(requestListener)
                    .into(target);
        }
    }

    /**
     * Blocks the calling thread on get until the download finishes, and returns the file from
     * Glide's disk cache. Returns null when the URL is empty or the context is dead.
     */
    public static File loadImageToFile(Context context, String url) throws ExecutionException, InterruptedException {
        if (isUrlAndContextOk(url, context)) {
            FutureTarget<File> futureTarget = Glide.with(context)
                    .downloadOnly()
                    .load(new EPGlideUrl(url))
                    .submit();
            return futureTarget.get();
        }

        return null;
    }

    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        // 0 is never a valid resource id.
        if (resourceId == 0) {
            return;
        }
        if (!isContextOk(context)) {
            return;
        }
        Glide.with(context)
                .load(resourceId)
                .into(imageView);
    }

    /**
     * Blocks the caller until the drawable is ready. Any failure returns null, including the
     * exception get throws when called on the main thread and an interruption.
     */
    @Nullable
    public static Drawable loadSync(Context context, Object imageUrlOrFile) {
        FutureTarget<Drawable> futureTarget = null;
        try {
            futureTarget = Glide.with(context)
                    .load(imageUrlOrFile)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                            .priority(Priority.IMMEDIATE))
                    .submit();
            return futureTarget.get();
        } catch (Throwable t) {
            if (L.enable()) {
                t.printStackTrace();
            }
            return null;
        } finally {
            if (futureTarget != null) {
                // Runs on both success and failure, so a load that is still pending when get threw
                // does not keep running.
                futureTarget.cancel(true);
            }
        }
    }

    /**
     * tearDown drops the Glide singleton, and initGlide then installs a fresh one and registers
     * the custom loader on it again.
     */
    public static void reset(Context context) {
        Glide.tearDown();
        initGlide(context);
    }

    /**
     * Keeps no state: each build returns a new loader, and teardown has nothing to release.
     */
    private static class EPGlideUrlLoaderFactory implements ModelLoaderFactory<EPGlideUrl, InputStream> {

        @Override
        public ModelLoader<EPGlideUrl, InputStream> build(MultiModelLoaderFactory multiModelLoaderFactory) {
            return new EPGlideUrlLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
