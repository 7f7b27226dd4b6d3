/*
 * Turns a local photo into a rendered template image. The photo is shrunk to a cached 480p or
 * 1080p JPEG and uploaded. The upload result becomes UI categories, and the server md5 is stored
 * for later calls. That md5 drives getSpec, downLoad1080, get1080pUrl and upload1080P, so
 * getCategories must succeed before any of them. start or change renders a spec through SpecTask
 * and stores the share file and drawable, which saveToFile then writes out and registers with the
 * media store. The network and save observables run on the io scheduler and deliver on the main
 * thread; getCategories, start and change run on whatever thread subscribes.
 */
package com.ss.android.bling.bling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.ss.android.bling.api.Api;
import com.ss.android.bling.api.request.FileMultipartRequestBody;
import com.ss.android.bling.api.response.NMediaTemplateResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;
import com.ss.android.bling.bling.tasks.SpecTask;
import com.ss.android.bling.utils.Config;
import com.ss.android.bling.utils.ELog;
import com.ss.android.bling.utils.IsoDateUtils;
import com.ss.android.bling.utils.Lists;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaUtils;
import com.ss.android.bling.utils.PathUtils;

import lorriren.model.api.response.NPipeLine;
import lorriren.model.data.Card;
import lorriren.model.data.Sticker;
import lorriren.model.util.Jsons;
import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;

import java.io.File;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import solid.rx.EmptySubscriber;
import solid.util.BitmapUtils;
import solid.util.DigestUtils;
import solid.util.FileUtils;

public final class BlingPresenter extends UnbindablePresenter {
    private Context context;
    private MediaInfo mediaInfo;
    /**
     * Starts as -1 until the constructor copies the media size; start and change treat any value
     * of 0 or below as unknown and recompute it.
     */
    private int width = -1;
    private int height = -1;
    private Card.CoverSpec spec;
    /**
     * Holds the start timestamp while getSpec is in flight, then the elapsed milliseconds of that
     * call.
     */
    private long getTemplateTime;
    private SpecTask specTask;
    private String specJson;
    File finalShareFile;
    Drawable finalDrawable;
    /**
     * Null until getCategories succeeds; every md5-keyed request and URL reads it.
     */
    private String md5;

    public BlingPresenter(Context context, MediaInfo mediaInfo) {
        this.context = context;
        this.mediaInfo = mediaInfo;
        this.width = mediaInfo.width;
        this.height = mediaInfo.height;
    }

    /**
     * Replaces the media's own dimensions with the 1080p-bounded size from MediaUtils; getSize
     * falls back to these values.
     */
    private void extractBitmap1080pBounds() {
        Pair<Integer, Integer> pair = MediaUtils.extractBitmap1080pBounds(context, mediaInfo);
        this.width = pair.first;
        this.height = pair.second;
    }

    public Observable<NUploadedMediaResultResponse> upload() {
        return Observable.create(new Observable.OnSubscribe<NUploadedMediaResultResponse>() {
            @Override
            public void call(Subscriber<? super NUploadedMediaResultResponse> subscriber) {
                // The cache name comes from the md5 of the source path, so an existing 480p file
                // for the same path is reused without decoding again.
                File finalFile = new File(PathUtils.getInstance().getLocalDir(), DigestUtils.getStringMd5(mediaInfo.path) + "-480p.jpg");
                if (!finalFile.exists()) {
                    try {
                        finalFile.getParentFile().mkdirs();
                        finalFile = BitmapUtils.decodeBitmapTo480PFile(mediaInfo.path, finalFile.getPath());
                    } catch (Throwable t) {
                        t.printStackTrace();
                        subscriber.onError(t);
                        return;
                    }
                }

                // Checks the file the decode returned as well as the cached one, since either can
                // be missing.
                if (finalFile == null || !finalFile.exists()) {
                    subscriber.onError(new IllegalArgumentException("extract 480p file failed"));
                    return;
                }
                FileMultipartRequestBody requestBody = FileMultipartRequestBody.ofImageFile(finalFile);
                requestBody.addPart("taken", IsoDateUtils.toIsoDateFormat(mediaInfo.taken));
                requestBody.addPart("latitude", String.valueOf(mediaInfo.latitude));
                requestBody.addPart("longitude", String.valueOf(mediaInfo.longitude));
                // Sends the original media dimensions, not those of the 480p file being uploaded.
                requestBody.addPart("width", String.valueOf(mediaInfo.width));
                requestBody.addPart("height", String.valueOf(mediaInfo.height));
                Api api = BeanManager.getInstance().get("api");
                NUploadedMediaResultResponse response = RetrofitHelper.execute(api.uploadMedia(requestBody));
                subscriber.onNext(response);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NUploadedMediaResultResponse> upload1080P() {
        return Observable.create(new Observable.OnSubscribe<NUploadedMediaResultResponse>() {
            @Override
            public void call(Subscriber<? super NUploadedMediaResultResponse> subscriber) {
                // Same caching scheme as the 480p upload, with a separate -1080p suffix, so both
                // sizes can sit side by side.
                File finalFile = new File(PathUtils.getInstance().getLocalDir(), DigestUtils.getStringMd5(mediaInfo.path) + "-1080p.jpg");
                if (!finalFile.exists()) {
                    try {
                        finalFile.getParentFile().mkdirs();
                        finalFile = BitmapUtils.decodeBitmapTo1080PFile(mediaInfo.path, finalFile.getPath());
                    } catch (Throwable t) {
                        t.printStackTrace();
                        subscriber.onError(t);
                        return;
                    }
                }

                if (finalFile == null || !finalFile.exists()) {
                    subscriber.onError(new IllegalArgumentException("extract 1080p file failed"));
                    return;
                }
                FileMultipartRequestBody requestBody = FileMultipartRequestBody.ofImageFile(finalFile);
                requestBody.addPart("taken", IsoDateUtils.toIsoDateFormat(mediaInfo.taken));
                requestBody.addPart("latitude", String.valueOf(mediaInfo.latitude));
                requestBody.addPart("longitude", String.valueOf(mediaInfo.longitude));
                // Reads md5 from the earlier getCategories call; if that has not run, this part
                // carries null.
                requestBody.addPart("md5", md5);
                Api api = BeanManager.getInstance().get("api");
                ELog.e(mediaInfo);
                ELog.e(md5);
                NUploadedMediaResultResponse response = RetrofitHelper.execute(api.uploadMedia1080(requestBody));
                subscriber.onNext(response);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> downLoad1080(final String tid) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                Api api = BeanManager.getInstance().get("api");
                byte[] result = null;
                try {
                    api.downLoad1080(md5, tid);
                    ResponseBody responseBody = RetrofitHelper.execute(api.downLoad1080(md5, tid));
                    ELog.e(md5 + " " + tid);
                    // Emits the raw body bytes as a plain Object; callers must cast to byte[].
                    result = responseBody.bytes();
                } catch (Exception e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the same md5 and tid request as downLoad1080, as a URL for code that fetches it by
     * itself.
     */
    public String get1080pUrl(String tid) {
        return Config.getApiHost() + "/media/template/1080p?md5=" + md5 + "&tid=" + tid;
    }

    public Observable<NMediaTemplateResponse> getSpec(final String tid) {
        return Observable.create(new Observable.OnSubscribe<NMediaTemplateResponse>() {
            @Override
            public void call(Subscriber<? super NMediaTemplateResponse> subscriber) {
                getTemplateTime = System.currentTimeMillis();
                Api api = BeanManager.getInstance().get("api");
                NMediaTemplateResponse response = RetrofitHelper.execute(api.getTemplate(md5, tid));
                // Leaves the duration in getTemplateTime for getApiTime, so the value only makes
                // sense after the request returns.
                getTemplateTime = System.currentTimeMillis() - getTemplateTime;
                Log.d("TimeMeasure", "api = " + getTemplateTime);
                subscriber.onNext(response);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BlingUICategory> getCategories(final NUploadedMediaResultResponse nUploadedMediaResultResponse) {
        return Observable.create(new Observable.OnSubscribe<BlingUICategory>() {
            @Override
            public void call(Subscriber<? super BlingUICategory> subscriber) {
                // A null category counts as failure; md5 is stored only on success, so a failed
                // result leaves any earlier md5 in place.
                BlingUICategory category = BlingUICategory.toUICategory(nUploadedMediaResultResponse.data);
                if (category != null) {
                    md5 = nUploadedMediaResultResponse.data.md5;
                    subscriber.onNext(category);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new IllegalArgumentException("获取数据失败!"));
                }
            }
        });
    }

    /**
     * Keeps the raw JSON in specJson because SpecTask receives both the parsed spec and the text.
     * Success is signalled later, from inside downloadFinal's subscription, not from this call.
     */
    public Observable<Drawable> start(final String specJson) {

        return Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                // Recomputes the size only when it is unknown; a valid size from the constructor
                // is kept.
                if (width <= 0 || height <= 0) {
                    extractBitmap1080pBounds();
                }
                BlingPresenter.this.specJson = specJson;
                try {
                    spec = Jsons.parse(specJson, Card.CoverSpec.class);

                    if (spec == null) {
                        subscriber.onError(new IllegalArgumentException("json parse failed"));
                        return;
                    }
                    downloadFinal(subscriber);
                } catch (Throwable t) {
                    subscriber.onError(t);
                    return;
                }

            }
        });
    }


    public String getMd5() {
        return md5;
    }

    /**
     * Renders a spec the caller already has, skipping parsing. specJson keeps the text from the
     * last start call, so SpecTask gets the new spec with the earlier JSON, or null if start never
     * ran.
     */
    public Observable<Drawable> change(final Card.CoverSpec spec) {
        return Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                if (width <= 0 || height <= 0) {
                    extractBitmap1080pBounds();
                }
                BlingPresenter.this.spec = spec;
                try {
                    if (spec == null) {
                        subscriber.onError(new IllegalArgumentException("json parse failed"));
                        return;
                    }
                    downloadFinal(subscriber);
                } catch (Throwable t) {
                    subscriber.onError(t);
                    return;
                }

            }
        });
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The rendering entry point for start and change. The spec must already be stored in the
     * field. SpecTask is built with the size from getSize and subscribed directly. Its single
     * result sets finalShareFile and finalDrawable, which saveToFile reads, before the drawable is
     * forwarded. The subscription is handed to deposit.
     */
    private void downloadFinal(final Subscriber<? super Drawable> subscriber) {
        logSpec(spec);
        Pair<Integer, Integer> size = getSize(spec);
        specTask = new SpecTask(context, mediaInfo.uri, size.first, size.second, spec, specJson);
        // SpecTask emits the share file together with the rendered drawable
        Subscription subscription = Observable.create(specTask).subscribe(new Action1<android.util.Pair<File, Drawable>>() {
            @Override
            public void call(android.util.Pair<File, Drawable> pair) {
                // Both fields are overwritten on each render, so saveToFile always works from the
                // latest result.
                finalShareFile = pair.first;
                finalDrawable = pair.second;
                subscriber.onNext(finalDrawable);
                subscriber.onCompleted();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
        deposit(subscription);
    }

    /**
     * The finalDrawable parameter hides the field of the same name, so only the drawable the
     * caller passes is used for re-encoding.
     */
    public Observable<File> saveToFile(final NTemplateResponse.Template template, final Drawable finalDrawable) {
        return Observable.<File>create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    String path = PathUtils.getBlingFilePath();
                    File finalFile;
                    // Re-encodes the drawable as a 90-quality JPEG when the template is a media
                    // template that needs 1080p, or when no share file was rendered. Otherwise it
                    // copies the share file under its own name. For example, a null template with
                    // a share file present goes to the copy branch.
                    if ((template != null && template.need_1080p && template.isMedia()) || (finalShareFile == null)) {
                        // Naming by current millisecond gives each save its own file unless two
                        // saves land in the same millisecond.
                        finalFile = new File(path, System.currentTimeMillis() + ".jpg");
                        Bitmap finalBitmap = BitmapUtils.drawable2Bitmap(finalDrawable);
                        BitmapUtils.saveImageBitmapJpeg(finalBitmap, finalFile, 90, Bitmap.CompressFormat.JPEG);
                    } else {
                        finalFile = new File(path, finalShareFile.getName());
                        FileUtils.copy(finalShareFile, finalFile);
                    }
                    // The media-store insert is subscribed with an empty subscriber, so its result
                    // and any failure are ignored and do not delay emitting the file.
                    MediaUtils.insertImageToLocalMedia(context, finalFile.getPath(), mediaInfo).subscribe(new EmptySubscriber());
                    subscriber.onNext(finalFile);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public long getApiTime() {
        return getTemplateTime;
    }

    /**
     * Returns 0 until start or change has created a SpecTask.
     */
    public long getDownloadTime() {
        return specTask != null ? specTask.getDownloadTime() : 0;
    }

    public long getProcessingTime() {
        return specTask != null ? specTask.getProcessingTime() : 0;
    }

    /**
     * Uses the spec's own w and h only when a pipeline contains a board sticker and both values
     * are positive. In every other case it uses the presenter's width and height. For example, a
     * board with w=1080 and h=1350 gives (1080, 1350), while a board with w=0 gives (width,
     * height). The break leaves only the inner loop, so later pipelines are still scanned, but
     * board is used only as a present-or-absent flag.
     */
    private Pair<Integer, Integer> getSize(Card.CoverSpec spec) {
        if (Lists.isEmpty(spec.pipelines)) return new Pair<>(width, height);
        Sticker board = null;
        for (NPipeLine pipeLine : spec.pipelines) {
            if (!Lists.isEmpty(pipeLine.sticker)) {
                for (Sticker sticker : pipeLine.sticker) {
                    if (sticker.isBoard()) {
                        board = sticker;
                        break;
                    }
                }
            }
        }
        if (board == null) return new Pair<>(width, height);
        if (spec.w > 0 && spec.h > 0) return new Pair<>(spec.w, spec.h);
        return new Pair<>(width, height);
    }

    private void logSpec(Card.CoverSpec spec) {
    }
}
