/*
 * Static helpers that run the app's background calls to the server and store what comes back. Each
 * public method builds its own Rx chain, gets the api service and models from BeanManager by key,
 * and makes a blocking Retrofit call through RetrofitHelper.execute off the main thread. Results
 * are written into AppModel or UpdateModel, and callers only see a log line or nothing.
 * refreshTemplates passes a successful response on to preload and preloadStickers.
 * previewPreloader is the only state kept between calls, and cancelPreload reads it later.
 */
package com.ss.android.bling.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.bling.App;
import com.ss.android.bling.api.request.StringMultipartRequestBody;
import com.ss.android.bling.api.response.NSaveTemplateResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.beans.upgrade.UpdateModel;
import com.ss.android.bling.download.DownloadKit;
import com.ss.android.bling.glide.preload.PreviewPreloader;
import com.ss.android.bling.utils.DeviceIdGenerator;
import com.ss.android.bling.utils.Lists;

import lorriren.model.AppModel;
import lorriren.model.api.request.JsonRequestBody;
import lorriren.model.api.response.NActivationResponse;
import lorriren.model.api.response.NAppUpdateInfo;
import lorriren.model.api.response.NSettingsResponse;
import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;
import lorriren.presentation.Constants;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import solid.rx.EmptySubscriber;
import solid.rx.ObservableUtils;
import solid.util.OsUtils;

public final class ApiUtils {

    /**
     * Sends the core count, total and free memory and screen resolution to the settings endpoint,
     * then saves the share text and, when present, the app update info. Nothing is returned, so
     * success or failure shows up only in the log.
     */
    public static void refreshSettings(final Context context) {
        // The hardware figures are read inside call, so they are taken on the io thread at
        // subscription time. The subscriber's callbacks are delivered on the Android main thread.
        Observable.create(new Observable.OnSubscribe<NSettingsResponse>() {
            @Override
            public void call(Subscriber<? super NSettingsResponse> subscriber) {
                int cores = OsUtils.getNumberOfCores();
                long totalMemory = OsUtils.getTotalMemory();
                long availMemory = OsUtils.getAvailMemory(context);
                String resolution = OsUtils.getResolution(context);

                Api api = BeanManager.getInstance().get("api");
                try {
                    // Any exception from the request, or from reading response.data while storing
                    // values, lands in the catch and becomes onError. So the share URL may be
                    // saved while the update info is not.
                    NSettingsResponse response = RetrofitHelper.execute(api.getSettings(
                            cores, totalMemory, availMemory, resolution));
                    AppModel appModel = BeanManager.getInstance().get("app_model");
                    appModel.setStringProperty(AppModel.Property.ShareUrl, response.data.shareContent);
                    NAppUpdateInfo newApp = response.data.appUpdateInfo;
                    // A null appUpdateInfo leaves the stored update info unchanged rather than
                    // clearing it.
                    if (newApp != null) {
                        UpdateModel updateModel = BeanManager.getInstance().get("update_model");
                        updateModel.setAppUpdateInfo(newApp.toAppUpdateInfo());
                    }
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<NSettingsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("ApiUtils", "refreshSettings failed : " + e.getMessage());
            }

            @Override
            public void onNext(NSettingsResponse nSettingsResponse) {
                Log.d("ApiUtils", "refreshSettings sucess");
            }
        });
    }

    /**
     * Registers this install with the server only when DeviceIdGenerator has no device id yet;
     * otherwise the callable returns false and sends no request. On success the server's device id
     * and install id replace the stored ones, and the device id is also passed to
     * saveDeviceId2Sdcard.
     */
    public static void appActivationIfNeeded(final Context context) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // This runs on the background scheduler, so a blocking lookup here does not hold
                // the caller's thread.
                String id = DeviceIdGenerator.getDeviceIdBlocked();
                if (!TextUtils.isEmpty(id)) {
                    return false;
                }

                AppModel appModel = BeanManager.getInstance().get("app_model");
                Api api = BeanManager.getInstance().get("api");

                // Payload shape: {app:{name,version,channel}, device:{os,os_version,model,...},
                // timezone, device_id (optional), install_id}, sent compressed through
                // JsonRequestBody.createZipBody.
                JSONObject json = new JSONObject();
                /* device start */
                JSONObject device = new JSONObject();
                device.put("os", "android");
                device.put("os_version", Build.VERSION.SDK_INT);
                device.put("model", Build.MODEL);
                device.put("imei", OsUtils.getImei(context));
                device.put("android_id", OsUtils.getAndroidId(context));
                device.put("mac", OsUtils.getMacAddress(context));
                device.put("free_space", OsUtils.getExternalAvailableSize());
                device.put("uuid", OsUtils.getUUID(context));
                device.put("access", OsUtils.getNetworkType(context));
                device.put("language", OsUtils.getLanguage(context));
                device.put("resolution", OsUtils.getResolution(context));
                /* device end */

                /* app start */
                JSONObject app = new JSONObject();
                app.put("name", "bling");
                app.put("version", "1.0.0");
                app.put("channel", Constants.channel);
                /* app end */

                json.put("app", app);
                json.put("device", device);
                json.put("timezone", OsUtils.getTimeZone());
                // device_id is sent only when AppModel already holds a non-empty one. install_id
                // is put without that check.
                String deviceId = appModel.getStringProperty(AppModel.Property.DeviceId);
                //noinspection ConstantConditions
                if (!TextUtils.isEmpty(deviceId)) {
                    json.put("device_id", deviceId);
                }
                json.put("install_id", appModel.getStringProperty(AppModel.Property.InstallId));
                NActivationResponse response = RetrofitHelper.execute(api.activation(
                        JsonRequestBody.createZipBody(json)
                ));

                // These writes happen only after execute returns. A failed request, or a missing
                // response.data, throws before the first write, so the stored ids stay untouched.
                appModel.setStringProperty(AppModel.Property.DeviceId, response.data.deviceId);
                DeviceIdGenerator.saveDeviceId2Sdcard(response.data.deviceId, true);
                appModel.setStringProperty(AppModel.Property.InstallId, response.data.installId);

                return true;
            }
        })
        .subscribeOn(ObservableUtils.backgroundScheduler())
        .subscribe(new Subscriber<Boolean>() {
            // There is no observeOn in this chain, so these callbacks run on the background
            // scheduler's thread.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("ApiUtils", "appActivationIfNeeded failed : " + e.getMessage());
            }

            @Override
            public void onNext(Boolean aBoolean) {
                Log.d("ApiUtils", "appActivationIfNeeded success");
            }
        });
    }

    /**
     * Fetches the template list, caches the whole response in AppModel through NTemplateStringer,
     * then starts preview and sticker preloading on the main thread. On failure nothing is cached
     * or preloaded.
     */
    public static void refreshTemplates() {
        Observable.create(new Observable.OnSubscribe<NTemplateResponse>() {
            @Override
            public void call(Subscriber<? super NTemplateResponse> subscriber) {
                Api api = BeanManager.getInstance().get("api");
                AppModel appModel = BeanManager.getInstance().get("app_model");
                try {
                    NTemplateResponse response = RetrofitHelper.execute(api.getTemplates());
                    // The cache is written before onNext, so the stored templates are already
                    // updated when preloading starts.
                    appModel.setCustomProperty(AppModel.Property.Templates, response, new NTemplateResponse.NTemplateStringer());
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<NTemplateResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("ApiUtils", "refresh templates failed : " + e.getMessage());
            }

            @Override
            public void onNext(NTemplateResponse response) {
                Log.d("ApiUtils", "refresh templates success");
                preload(response);
                preloadStickers(response);
            }
        });
    }

    /**
     * Holds the preloader from the latest preload call and is null until the first one. Each call
     * replaces it, so cancelPreload reaches only the most recent preloader.
     */
    private static PreviewPreloader previewPreloader = null;
    public static void preload(NTemplateResponse response) {
        Resources resources = App.getInstance().getResources();

        // getDimension returns pixels as a float and the cast truncates, e.g. 120.75 becomes 120.
        int width = (int) resources.getDimension(com.ss.android.bling.R.dimen.filter_preview_width);
        int height = (int) resources.getDimension(com.ss.android.bling.R.dimen.filter_preview_height);

        previewPreloader = PreviewPreloader.obtain(width, height);
        previewPreloader.preload(App.getInstance().getApplicationContext(), response.data.templates);
    }

    /**
     * Gathers every sticker asset from all templates into one list and hands it to DownloadKit in
     * a single preload call. Example: templates with assets [a,b], [] and [c] yield [a,b,c]. With
     * no templates at all, toList still emits an empty list.
     */
    public static void preloadStickers(NTemplateResponse response) {
        Observable.from(response.data.templates)
                .observeOn(Schedulers.io())
                .filter(new Func1<NTemplateResponse.Template, Boolean>() {
                    @Override
                    public Boolean call(NTemplateResponse.Template template) {
                        // Drops templates with no assets, so only templates that contribute
                        // entries reach flatMap.
                        return !Lists.isEmpty(template.assets);
                    }
                })
                .flatMap(new Func1<NTemplateResponse.Template, Observable<String>>() {
                    @Override
                    public Observable<String> call(NTemplateResponse.Template template) {
                        return Observable.from(template.assets);
                    }
                })
                .toList()
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are swallowed here, so a failure produces no download and no log.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<String> assets) {
                        // The observeOn above makes this run on an io thread, not on the main
                        // thread that delivered the response.
                        DownloadKit downloadKit = BeanManager.getInstance().get("download_kit");
                        downloadKit.preload(assets);
                    }
                });
    }

    /**
     * Does nothing if preload has never run.
     */
    public static void cancelPreload() {
        if (previewPreloader != null) {
            previewPreloader.cancelAll(App.getInstance().getApplicationContext());
        }
    }

    /**
     * Posts the template id as the single multipart field "tid". EmptySubscriber discards the
     * result, so neither success nor failure is reported.
     */
    public static void saveTemplate(final String tid) {
        Observable.create(new Observable.OnSubscribe<NSaveTemplateResponse>() {
            @Override
            public void call(Subscriber<? super NSaveTemplateResponse> subscriber) {
                Api api = BeanManager.getInstance().get("api");
                try {
                    StringMultipartRequestBody requestBody = new StringMultipartRequestBody();
                    requestBody.addPart("tid", tid);
                    NSaveTemplateResponse response = RetrofitHelper.execute(api.saveTemplate(requestBody));
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new EmptySubscriber());
    }

}
