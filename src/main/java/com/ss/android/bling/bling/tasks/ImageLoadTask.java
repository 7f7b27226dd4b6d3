/*
 * Adapts a callback-style image load into an Rx Observable that emits one pair of file and
 * drawable. call stores the subscriber and starts doLoad, and subclasses report back through
 * onLoadSucceed or onLoadFailed, which emit to that stored subscriber.
 */
package com.ss.android.bling.bling.tasks;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public abstract class ImageLoadTask implements Observable.OnSubscribe<Pair<File, Drawable>> {

    private Subscriber<? super Pair<File, Drawable>> subscriber;

    @Override
    public void call(Subscriber<? super Pair<File, Drawable>> subscriber) {
        this.subscriber = subscriber;
        subscriber.onStart();
        doLoad();
    }

    abstract void doLoad();

    void onLoadFailed(Throwable e) {
        subscriber.onError(e);
    }

    void onLoadSucceed(File file, Drawable drawable) {
        subscriber.onNext(Pair.create(file, drawable));
        subscriber.onCompleted();
    }

    boolean isCancelled() {
        return subscriber.isUnsubscribed();
    }
}
