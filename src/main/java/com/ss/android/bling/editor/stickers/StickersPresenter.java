/*
 * Composes stickers onto a photo. prepareStickersBlocked loads or downloads every sticker image on
 * the calling thread and maps them by key; addStickers then makes a new ARGB canvas and dispatches
 * each sticker by type to an action. Board stickers stretch their image over the whole canvas;
 * "original" stickers draw the photo itself into the sticker's rectangle, optionally centered on a
 * detected face; all others draw their downloaded image scaled and rotated. Sticker x, y, w and h
 * are fractions of the canvas size, e.g. w 0.5 on a 1000px canvas gives a 500px-wide sticker.
 */
package com.ss.android.bling.editor.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ss.android.bling.download.DownloadKit;
import com.ss.android.bling.editor.util.BeautyUtils;
import com.ss.android.bling.utils.Lists;

import lorriren.model.api.response.NStickerResponse;
import lorriren.model.data.Sticker;
import lorriren.presentation.BeanManager;
import lorriren.presentation.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class StickersPresenter {

    private Context context;
    public StickersPresenter(Context context){
        this.context = context;
    }

    /**
     * Starts every load before waiting on any, so downloads overlap, then blocks on each in turn.
     * Draw-self stickers and empty URLs are skipped, and a failing future is printed and left out.
     * Keys come from each result's first element, while the actions look bitmaps up by
     * sticker.url.
     */
    @NonNull
    public static Map<String, Bitmap> prepareStickersBlocked(Context context, List<Sticker> stickers) {
        Map<String, Bitmap> bmpMap;
        if (!GlideUtils.isContextOk(context)) {
            // An unusable context yields an immutable empty map, so every sticker action later
            // finds no bitmap and draws nothing.
            bmpMap = Collections.emptyMap();
        } else {
            bmpMap = new HashMap<>();
            DownloadKit downloadKit = (DownloadKit) BeanManager.getInstance().get("download_kit");

            List<Future<Pair<String, Bitmap>>> futures = new ArrayList<>();
            for (Sticker sticker : stickers) {
                if (!sticker.isDrawSelf() && !TextUtils.isEmpty(sticker.url)) {
                    Future<Pair<String, Bitmap>> future = downloadKit.loadOrDownloadFile(sticker.url);
                    futures.add(future);
                }
            }

            //noinspection Convert2streamapi
            for (Future<Pair<String, Bitmap>> future : futures) {
                try {
                    Pair<String, Bitmap> pair = future.get();
                    bmpMap.put(pair.first, pair.second);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return bmpMap;
    }

    public Observable<NStickerResponse> getStickers(String mediaId)
    {
        return Observable.create(new Observable.OnSubscribe<NStickerResponse>() {
            @Override
            public void call(Subscriber<? super NStickerResponse> subscriber) {

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns originBmp itself for a null or empty list, otherwise a new bitmap. With a board
     * sticker present the canvas takes the preview size and the original is not painted as
     * background.
     */
    public Bitmap addStickers(Bitmap originBmp, int previewWidth, int previewHeight, List<Sticker> stickers, Map<String, Bitmap> bmpMap) {
        Bitmap bitmap = originBmp;
        if (stickers != null && stickers.size() != 0) {
            boolean hasBoard = hasBoard(stickers);
            int width = previewWidth;
            int height = previewHeight;
            if (!hasBoard) {
                width = originBmp.getWidth();
                height = originBmp.getHeight();
            }

            // For example, with no board and a 1080x1920 original the canvas is 1080x1920 with the
            // original drawn at its top-left.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (!hasBoard) {
                canvas.drawBitmap(originBmp, 0, 0, null);
            }
            // One action per type is created per call, and each reuses its Matrix across the
            // stickers drawn in that call.
            NormalStickerAction normalStickerAction = new NormalStickerAction();
            Map<String, StickerAction> stickerMap = new HashMap<>();
            stickerMap.put("board", new CanvasBoardAction());
            stickerMap.put("sticker", normalStickerAction);
            stickerMap.put("original", new CenterFaceAction(context));
            for (Sticker sticker : stickers) {
                StickerAction stickerAction;
                // An empty or unrecognised type falls back to the normal action.
                if (TextUtils.isEmpty(sticker.getType())) {
                    stickerAction = normalStickerAction;
                } else {
                    stickerAction = stickerMap.get(sticker.getType());
                }
                if (stickerAction == null) {
                    stickerAction = normalStickerAction;
                }
                stickerAction.doAction(canvas, width, height, originBmp, sticker, bmpMap);
            }
        }
        return bitmap;
    }

    /**
     * Stops at the first board sticker; Lists.isEmpty guards the loop.
     */
    private Boolean hasBoard(List<Sticker> stickers) {
        if (!Lists.isEmpty(stickers)) {
            for (Sticker sticker : stickers) {
                if (sticker.isBoard()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds 0.5 but does not round. For example, addHalf(2.0f) returns 2.5f.
     */
    private float addHalf(float x) {
        return 0.5f + x;
    }

    /**
     * Draws one sticker onto a canvas of width by height, using originBmp or the sticker's bitmap
     * from bmpMap.
     */
    private interface StickerAction {
        void doAction(Canvas canvas, int width, int height, Bitmap originBmp, Sticker sticker, Map<String, Bitmap> bmpMap);
    }

    private static class DrawSelfAction implements StickerAction {
        /**
         * Created lazily and reset per call, so one action can draw many stickers without new
         * matrices.
         */
        Matrix matrix = null;

        @Override
        public void doAction(Canvas canvas, int width, int height, Bitmap originBmp, Sticker sticker, Map<String, Bitmap> bmpMap) {
            if (originBmp == null || originBmp.isRecycled()) {
                return;
            }

            // Fills the sticker rectangle with the original photo, rotated about the rectangle's
            // center and moved to its rounded position. For example, width 1000 and x 0.25 give
            // xOffset (int) 250.5 = 250. The pivot uses integer division, so realW 301 pivots at
            // 150.
            int realW = (int) (width * sticker.w);
            int realH = (int) (height * sticker.h);

            if (matrix == null) {
                matrix = new Matrix();
            } else {
                matrix.reset();
            }
            // Android rotation is clockwise on screen for positive degrees, so negating makes a
            // positive sticker angle turn counterclockwise.
            float rotate = (float) sticker.angle * -1;
            matrix.postRotate(rotate, realW / 2, realH / 2);

            int xOffset = (int) (width * sticker.x + 0.5);
            int yOffset = (int) (height * sticker.y + 0.5);
            matrix.postTranslate(xOffset, yOffset);

            RectF rectF = new RectF(0, 0, realW, realH);
            originBmp = drawBitmapToRect(rectF, originBmp);
            canvas.drawBitmap(originBmp, matrix, null);
        }

    }

    /**
     * Behaves like its parent except in mode 3, where it detects faces and crops around the face.
     * Its own private matrix is separate from the parent's.
     */
    private static class CenterFaceAction extends DrawSelfAction {
        private Matrix matrix = null;
        float[] thetas;
        float[] landmarks;
        private Context context;

        CenterFaceAction(Context context) {
            // Buffers filled by BeautyUtils.faceAlignment and kept for the action's lifetime.
            this.thetas = new float[8 * 5];
            this.landmarks = new float[68 * 20];
            this.context = context;
        }

        @Override
        public void doAction(Canvas canvas, int width, int height, Bitmap originBmp, Sticker sticker, Map<String, Bitmap> bmpMap) {
            if (originBmp == null || originBmp.isRecycled()) {
                return;
            }
            int realW = (int) (width * sticker.w);
            int realH = (int) (height * sticker.h);

            int mode = sticker.getMode();
            if (mode != 3) {
                super.doAction(canvas, width, height, originBmp, sticker, bmpMap);
            } else {
                // thetas is zeroed before each detection so values from a previous sticker cannot
                // carry over; landmarks is not cleared.
                for (int i = 0; i < thetas.length; i++) {
                    thetas[i] = 0f;
                }
                int faceCount = BeautyUtils.faceAlignment(context, originBmp, thetas, landmarks);
                // With no face found, the plain fill crop of the parent is used instead.
                if (faceCount <= 0) {
                    super.doAction(canvas, width, height, originBmp, sticker, bmpMap);
                    return;
                }

                if (matrix == null) {
                    matrix = new Matrix();
                } else {
                    matrix.reset();
                }
                float rotate = (float) sticker.angle * -1;
                matrix.postRotate(rotate, realW / 2, realH / 2);

                int xOffset = (int) (width * sticker.x + 0.5);
                int yOffset = (int) (height * sticker.y + 0.5);
                matrix.postTranslate(xOffset, yOffset);

                RectF rectF = new RectF(0, 0, realW, realH);


                // centerFaceCrop reads thetas[0..3] as x, y, width and height of a face box.
                originBmp = centerFaceCrop(rectF, originBmp, thetas);

                canvas.drawBitmap(originBmp, matrix, null);
            }
        }
    }

    private static class NormalStickerAction implements StickerAction {
        Matrix matrix = null;

        @Override
        public void doAction(Canvas canvas, int width, int height, Bitmap originBmp, Sticker sticker, Map<String, Bitmap> bmpMap) {
            Bitmap stickerBmp = bmpMap.get(sticker.url);
            if (stickerBmp == null || stickerBmp.isRecycled()) {
                return;
            }
            draw(canvas, width, height, stickerBmp, sticker);
        }

        /**
         * Places the sticker so that the top-left of its scaled and rotated bounding box lands at
         * the sticker's x, y. For example, a 100x100 bitmap with realW 200, realH 100, angle 0 and
         * offsets 50,30 gives bounds 50,30 to 250,130, centered at 150,80. offX is 150-50=100 and
         * offY 80-50=30, and scaling about 50,50 then shifting maps the corner 0,0 to 50,30.
         */
        protected void draw(Canvas canvas, int width, int height, Bitmap stickerBmp, Sticker sticker) {
            int realW = (int) (width * sticker.w);
            int realH = (int) (height * sticker.h);

            if (matrix == null) {
                matrix = new Matrix();
            } else {
                matrix.reset();
            }
            int stickerW = stickerBmp.getWidth();
            int stickerH = stickerBmp.getHeight();
            // Separate x and y scales stretch the bitmap to exactly realW by realH, not keeping
            // its aspect ratio.
            float scaleX = realW / (float) stickerW;
            float scaleY = realH / (float) stickerH;
            float rotate = (float) sticker.angle * -1;

            matrix.setScale(scaleX, scaleY);
            matrix.postRotate(rotate);
            RectF srcF = new RectF(0, 0, stickerW, stickerH);
            RectF dstF = new RectF();
            matrix.mapRect(dstF, srcF); // 获取matrix变换后的bounds

            int xOffset = (int) (width * sticker.x + 0.5);
            int yOffset = (int) (height * sticker.y + 0.5);
            matrix.setTranslate(-dstF.left, -dstF.top); // 先左移／上移到原点再做变换
            matrix.postTranslate(xOffset, yOffset);

            matrix.mapRect(dstF);

            // Offsets are truncated to whole pixels.
            int offX = (int) (dstF.centerX() - srcF.centerX());
            int offY = (int) (dstF.centerY() - srcF.centerY());
            matrix.setScale(scaleX, scaleY, srcF.centerX(), srcF.centerY());
            matrix.postRotate(rotate, srcF.centerX(), srcF.centerY());
            matrix.postTranslate(offX, offY);

            canvas.drawBitmap(stickerBmp, matrix, null);
        }


    }

    /**
     * The board image is stretched over the whole canvas, with no aspect-ratio correction.
     */
    private static class CanvasBoardAction implements StickerAction {
        @Override
        public void doAction(Canvas canvas, int width, int height, Bitmap originBmp, Sticker sticker, Map<String, Bitmap> bmpMap) {
            Bitmap boardBmp = bmpMap.get(sticker.url);
            if (boardBmp == null || boardBmp.isRecycled()) {
                return;
            }


            Rect dstRect = new Rect(0, 0, width, height);
            Rect srcRect = new Rect(0, 0, boardBmp.getWidth(), boardBmp.getHeight());
            canvas.drawBitmap(boardBmp, srcRect, dstRect, null);
        }
    }

    /**
     * Returns a new bitmap of the rectangle's size covered by the source, center-cropped. For
     * example, 400x200 into 100x100 uses scale max(0.25, 0.5) = 0.5, giving 200x100, and
     * translateX (100-200)/2 = -50 cuts 50px from each side.
     */
    private static Bitmap drawBitmapToRect(RectF rectF, Bitmap bitmap) {
        Bitmap roundBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Matrix roundMatrix = new Matrix();

        float dstWidth = rectF.width();
        float dstHeight = rectF.height();
        float originWidth = bitmap.getWidth();
        float originHeight = bitmap.getHeight();
        float scale;
        scale = dstWidth / originWidth;
        float scale2 = dstHeight / originHeight;
        scale = Math.max(scale, scale2);// 缩放至最大，防止出现黑色底纹

        roundMatrix.setScale(scale, scale); // 按比例全屏显示，左右或者上下溢出，视情况而定
        float translateX = (dstWidth - originWidth * scale) / 2;
        float translateY = (dstHeight - originHeight * scale) / 2;
        roundMatrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(bitmap, roundMatrix, null);
        return roundBitmap;
    }

    /**
     * 人脸居中的画板
     *
     * @param dstRect 目标大小
     * @param bitmap  源文件
     * @param thetas  人脸信息
     * @return 裁剪后的图；
     */
    private static Bitmap centerFaceCrop(RectF dstRect, Bitmap bitmap, float[] thetas) {
        // The face center is the box's left or top plus half its width or height.
        float thetaCenterX = thetas[0] + thetas[2] / 2;
        float thetaCenterY = thetas[1] + thetas[3] / 2;

        float scaleAll = 1f;
        // ratio is the face box area after shrinking by scaleAll; it starts as the unscaled area.
        float ratio = thetas[2] * thetas[3] / scaleAll / scaleAll;
        float curBitmapArea = bitmap.getWidth() * bitmap.getHeight();
        float dstBitmapArea = dstRect.width() * dstRect.height();
        Matrix matrixCrop = new Matrix();

        float startX = 0;
        float startY = 0;
        // The shrink-and-follow-face path runs only when the bitmap exceeds the target in both
        // sides and in area; otherwise the else branch does a centered fill crop.
        if (curBitmapArea > dstBitmapArea
                && bitmap.getWidth() > dstRect.width() && bitmap.getHeight() > dstRect.height()) {
            // The image shrinks in steps of 1.1 until the scaled face area is at most half the
            // target area, or the image area falls to the target area, or a further step would
            // make one side shorter than the target's.
            while (ratio > dstBitmapArea / 2 && curBitmapArea > dstBitmapArea
                    && bitmap.getWidth() / (scaleAll * 1.1f) >= dstRect.width()
                    && bitmap.getHeight() / (scaleAll * 1.1f) >= dstRect.height()) {
                scaleAll *= 1.1f;
                ratio = thetas[2] * thetas[3] / scaleAll / scaleAll;
                curBitmapArea /= 1.1f;
            }
            // For example, a 1000x1000 bitmap, a 400x400 target and a 600x600 face take eight
            // steps. At that point the face area, 360000 divided by 1.21 per step, first falls to
            // or below 80000, and scaleAll is about 2.14, making the image about 466px wide.
            matrixCrop.postScale(1f / scaleAll, 1f / scaleAll);
            float[] cntCorSrc = new float[2];
            float[] cntCorDst = new float[]{thetaCenterX, thetaCenterY};
            RectF thetaCropRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrixCrop.mapRect(thetaCropRect);
            matrixCrop.mapPoints(cntCorSrc, cntCorDst);

            // The crop window is centered on the shrunken face center and clamped at 0. If it
            // would pass the right or bottom edge it is pulled back so it ends there. For example,
            // a face center at 233 in a 466px image gives startX 33, ending at 433.
            startX = Math.max(cntCorSrc[0] - dstRect.width() / 2, 0);
            startY = Math.max(cntCorSrc[1] - dstRect.height() / 2, 0);
            float widthTemp = Math.min(startX + dstRect.width(), thetaCropRect.width());
            if (widthTemp >= thetaCropRect.width()) {
                startX = widthTemp - dstRect.width();
            }
            float heightTemp = Math.min(startY + dstRect.height(), thetaCropRect.height());
            if (heightTemp >= thetaCropRect.height()) {
                startY = heightTemp - dstRect.height();
            }

            // Inverted so the shared drawing code below scales by the shrink factor rather than
            // its reciprocal.
            scaleAll = 1f / scaleAll;
        } else {
            // Same cover scaling as drawBitmapToRect, expressed as the start offset of a centered
            // crop window.
            float scaleX = dstRect.width() * 1f / bitmap.getWidth();
            float scaleY = dstRect.height() * 1f / bitmap.getHeight();
            scaleAll = Math.max(scaleX, scaleY);// 缩放至最大，防止出现黑色底纹
            startX = (bitmap.getWidth() * scaleAll - dstRect.width()) / 2; // 目前是适应画板的中心大小,除以2是两边溢出；
            startY = (bitmap.getHeight() * scaleAll - dstRect.height()) / 2;
        }

        Bitmap roundBitmap = Bitmap.createBitmap((int) dstRect.width(), (int) dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        // The matrix is rebuilt to scale the bitmap and then shift it by minus the start offsets,
        // so the crop window lands at the output's origin.
        matrixCrop.reset();
        matrixCrop.postScale(scaleAll, scaleAll);
        matrixCrop.postTranslate(-startX, -startY);
        canvas.drawBitmap(bitmap, matrixCrop, null);
        return roundBitmap;
    }

}
