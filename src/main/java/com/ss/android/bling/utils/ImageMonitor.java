/*
 * Republishes MediaStore external-image changes as an Rx stream. The Application constructor
 * registers this observer for that URI and its descendants, and onChange pushes each Uri into a
 * PublishSubject. listen() returns the subject of the instance stored as "image_monitor" in
 * BeanManager.
 */
package com.ss.android.bling.utils;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import lorriren.presentation.BeanManager;

import rx.Observable;
import rx.subjects.PublishSubject;

import solid.infrastructure.Bean;

public class ImageMonitor extends ContentObserver implements Bean {

    private PublishSubject<Uri> imgPublisher = PublishSubject.create();

    private ImageMonitor(Handler handler) {
        super(handler);
    }

    public ImageMonitor(Application application) {
        // new Handler() uses the calling thread's Looper, so change callbacks arrive on that
        // thread.
        this(new Handler());
        application.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        imgPublisher.onNext(uri);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    private Observable<Uri> getPublisher() {
        return imgPublisher;
    }

    public static Observable<Uri> listen() {
        ImageMonitor imageMonitor = (ImageMonitor) BeanManager.getInstance().get("image_monitor");
        return imageMonitor.getPublisher();
    }
}
