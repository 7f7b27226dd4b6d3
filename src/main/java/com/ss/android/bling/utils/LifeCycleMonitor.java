/*
 * Republishes each activity lifecycle callback of the application as a Tuple3 of activity, stage
 * and Bundle on one PublishSubject. The constructor registers the instance with the Application.
 * listen() exposes the subject of the instance stored as "lifecycle_monitor" in BeanManager, and
 * the two-argument listen narrows that stream to one activity and one stage.
 */
package com.ss.android.bling.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import lorriren.presentation.BeanManager;

import rx.Observable;
import rx.subjects.PublishSubject;

import solid.infrastructure.AbsBean;
import solid.util.Tuple3;

public class LifeCycleMonitor extends AbsBean implements Application.ActivityLifecycleCallbacks {

    /**
     * Subscribers receive only events emitted after they subscribe; nothing is replayed.
     */
    private PublishSubject<Tuple3<Activity, LifeCycle, Bundle>> lifiCyclePublisher = PublishSubject.create();

    public enum LifeCycle {CREATED, STARTED, RESUMED, PAUSED, STOPED, SAVEINSTANCE, DESTROYED}

    public LifeCycleMonitor(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only CREATED and SAVEINSTANCE carry a Bundle; savedInstanceState is null on a fresh
        // launch, and the other stages send null.
        lifiCyclePublisher.onNext(Tuple3.create(activity, LifeCycle.CREATED, savedInstanceState));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifiCyclePublisher.onNext(Tuple3.create(activity, LifeCycle.STARTED, null));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifiCyclePublisher.onNext(Tuple3.create(activity, LifeCycle.RESUMED, null));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifiCyclePublisher.onNext(Tuple3.create(activity, LifeCycle.PAUSED, null));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lifiCyclePublisher.onNext(Tuple3.create(activity, LifeCycle.STOPED, null));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        lifiCyclePublisher.onNext(Tuple3.create(activity, LifeCycle.SAVEINSTANCE, outState));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        lifiCyclePublisher.onNext(Tuple3.create(activity, LifeCycle.DESTROYED, null));
    }

    private PublishSubject<Tuple3<Activity, LifeCycle, Bundle>> getPublisher() {
        return lifiCyclePublisher;
    }

    public static Observable<Tuple3<Activity, LifeCycle, Bundle>> listen(Activity activity, LifeCycle lifeCycle) {
        // Compares by reference, so a recreated activity is a different object and its events are
        // filtered out.
        return listen().filter(tuple3 -> tuple3.first == activity && tuple3.second == lifeCycle);
    }

    public static Observable<Tuple3<Activity, LifeCycle, Bundle>> listen() {
        // Expects a LifeCycleMonitor under this key; the filtered overload builds on this same
        // stream.
        LifeCycleMonitor lifeCycleMonitor = (LifeCycleMonitor) BeanManager.getInstance().get("lifecycle_monitor");
        return lifeCycleMonitor.getPublisher();
    }
}
