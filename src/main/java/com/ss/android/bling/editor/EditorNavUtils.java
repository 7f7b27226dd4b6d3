/*
 * Opens the editor for a picked media file after checking whether the picture contains a face. The
 * first gotoEditor shows a non-cancelable progress dialog and runs detectFaces. On the main thread
 * it then starts the editor through the second overload with the result and dismisses the dialog.
 * The second overload can also be called directly when the face flag is already known.
 */
package com.ss.android.bling.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.view.View;

import com.ss.android.bling.editor.plugins.BeautyPresenter;
import com.ss.android.bling.editor.util.BeautyUtils;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.MediaInfo;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import solid.rx.ObservableUtils;
import solid.util.BitmapUtils;
import solid.util.DialogUtils;

public class EditorNavUtils {
    private EditorNavUtils(){}

    public static void gotoEditor(final BaseActivity activity, final MediaInfo mediaInfo, final String from, final Pair<View, String> viewStringPair) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A detection failure is not fatal. onError still opens the editor with the face flag
        // false and dismisses the dialog, just as onNext does with the real result.
        detectFaces(activity, mediaInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        gotoEditor(activity, mediaInfo, false, from, viewStringPair);
                        DialogUtils.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onNext(Boolean containFaces) {
                        gotoEditor(activity, mediaInfo, containFaces, from, viewStringPair);
                        DialogUtils.safeDismiss(progressDialog);
                    }
                });
    }


    public static void gotoEditor(BaseActivity activity, MediaInfo mediaInfo, boolean hasFaces, String from, Pair<View, String> viewStringPair) {
        Intent intent = new Intent(activity, EditorActivity.class);
        // The face flag travels under the key if_selfie, alongside the media path and the caller's
        // source tag.
        intent.putExtra("media_path", mediaInfo.getPath());
        intent.putExtra("if_selfie", hasFaces);
        intent.putExtra("from", from);
        activity.startActivity(intent, viewStringPair);
    }

    private static Observable<Boolean> detectFaces(final Activity activity, final MediaInfo mediaInfo) {
        return ObservableUtils.async(subscriber -> {
            try {
                // The picture is decoded against a 1080 by 1920 target before detection. A decode
                // failure lands in the outer catch, where no bitmap exists to recycle.
                Bitmap bitmap = BitmapUtils.decodeBitmapFillCenter(
                        mediaInfo.path, 1080.0F, 1920.0F);
                float[] faceArray = new float[BeautyPresenter.FACE_COUNT];
                float[] landmarkArray = new float[BeautyPresenter.LAND_MARKS_COUNT];
                try {
                    // faceAlignment fills the face and landmark buffers sized by BeautyPresenter
                    // and returns how many faces it found. Any count above zero reports the
                    // picture as containing faces.
                    int faceCount = BeautyUtils.faceAlignment(activity, bitmap, faceArray, landmarkArray);
                    subscriber.onNext(faceCount > 0);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                } finally {
                    // Runs on both the success and the failure path, so the decoded bitmap is
                    // released once detection is done.
                    BitmapUtils.safeRecycle(bitmap);
                }

            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

}
