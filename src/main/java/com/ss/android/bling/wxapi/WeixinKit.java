/*
 * Wraps the WeChat SDK API as a process-wide singleton built from the application context, and
 * sends images to a chat or to the timeline. A share builds the message with a thumbnail, creates
 * a fresh PublishSubject and then sends the request; WXEntryActivity later reads that subject in
 * onResp, emits one WeixinResult and clears it. Callers should fetch the publisher after calling a
 * share method and subscribe before the response arrives, since a PublishSubject does not replay.
 */
package com.ss.android.bling.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.filters.GPUImageFilterUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import rx.subjects.PublishSubject;

import solid.infrastructure.AbsBean;
import solid.util.BitmapUtils;
import solid.util.IOUtils;

public class WeixinKit extends AbsBean {
    private IWXAPI api;
    /**
     * Replaced on every share and set to null by clearWeixinAuthResultPublisher, so it is null
     * whenever no request is waiting.
     */
    private PublishSubject<WeixinResult> authResultEvent;

    private static final String TAG = "WeixinKit";
    private static final int THUMB_SIZE = 150;

    private WeixinKit(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    private static WeixinKit instance;

    /**
     * Every call returns the one shared instance, so WXEntryActivity reports to the publisher that
     * the request set.
     */
    public static synchronized WeixinKit getInstance(Context context) {
        String appId = "";
        if (instance == null) {
            instance = new WeixinKit(context.getApplicationContext(), appId);
        }
        return instance;
    }

    /**
     * Returns false when the API is missing or the SDK call throws, which WXEntryActivity treats
     * as a reason to finish.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api != null) {
            try {
                return api.handleIntent(intent, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void startApp() {
        if (api != null) {
            api.openWXApp();
        }
    }

    public void shareImageToWXFriend(Bitmap bmp) {
        shareImageToWeixin(bmp, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareImageToWXPYQ(Bitmap bmp) {
        shareImageToWeixin(bmp, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Takes ownership of bmp: it is recycled here, so callers must not use it after this call.
     */
    private void shareImageToWeixin(Bitmap bmp, int targetScene) {
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // Forced to 150×150 whatever the source aspect ratio; it must be made before bmp is
        // recycled below.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = targetScene;
        // Created before sendReq so the subject exists by the time WXEntryActivity delivers the
        // response.
        authResultEvent = PublishSubject.create();
        api.sendReq(req);
    }

    public PublishSubject<WeixinResult> getWeixinResultPublisher() {
        return authResultEvent;
    }

    public void clearWeixinAuthResultPublisher() {
        authResultEvent = null;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // JPEG at quality 50; the source is recycled only after compress has read it.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
            if (needRecycle) {
                BitmapUtils.safeRecycle(bmp);
            }
            return output.toByteArray();
        } finally {
            IOUtils.close(output);
        }
    }

    private byte[] getLauncherIconThumbData(Context context) {
        Bitmap thumb =
                GPUImageFilterUtils.decodeRawResource(
                        context,
                        R.raw.vignette_map
                );
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // Encoded as PNG at quality 100, and the decoded bitmap is recycled once its bytes are
            // written.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
            BitmapUtils.safeRecycle(thumb);
            return output.toByteArray();
        } finally {
            IOUtils.close(output);
        }
    }

    /**
     * Returns JPEG bytes at quality 75 and leaves the caller's bitmap unrecycled; when scaling
     * happens the encoded bitmap is a new one.
     */
    private byte[] compressToThumbData(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            float WX_THUMB_SIZE = 160.0f;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Scale down only, so that the longer side fits the thumbnail size
            float scale = WX_THUMB_SIZE / w < WX_THUMB_SIZE / h ? WX_THUMB_SIZE / w : WX_THUMB_SIZE / h;
            // For 640×320 the scale is min(0.25, 0.5) = 0.25, giving 160×80; for 100×50 it is 1.6,
            // so the bitmap is kept as is.
            if (scale < 1.0f) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, output);
            return output.toByteArray();
        } finally {
            IOUtils.close(output);
        }
    }

    private byte[] getLauncherBitmapStream(Context context) {
        Bitmap bmp =
                GPUImageFilterUtils.decodeRawResource(context, R.raw.vignette_map);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            BitmapUtils.safeRecycle(bmp);
            return output.toByteArray();
        } finally {
            IOUtils.close(output);
        }
    }

    /**
     * Yields the type followed by the current time in milliseconds, or the bare milliseconds when
     * type is null, as a per-request tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
