/*
 * Tracks the app's activities through lifecycle callbacks that the constructor registers, so the
 * counts are right only if it is built before any activity starts. The counts of created and
 * started activities set the app state and publish open, foreground, background and exit events
 * when they cross 0 and 1. Create, start, resume and destroy callbacks are also republished as
 * ActivityEvents. A weak set of live activities backs the close and contains methods.
 */
package com.ss.android.bling.beans;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;

import solid.infrastructure.AbsBean;
import solid.util.L;

public final class ActivityMonitor extends AbsBean {

    private static final String TAG = "ActivityMonitor";

    public static final int APP_UI_EVENT_OPEN = 0x01;      // 打开
    public static final int APP_UI_EVENT_EXIT = 0x02;      // 退出
    public static final int APP_UI_EVENT_FG = 0x03;        // 切换到前台
    public static final int APP_UI_EVENT_BG = 0x04;        // 切换到后台

    public static final int APP_UI_STATE_NOUI = 0x01;
    public static final int APP_UI_STATE_IDLE = 0x02;
    public static final int APP_UI_STATE_ACTIVE = 0x03;
    public static final int APP_UI_STATE_BG = 0x04;

    /**
     * As a PublishSubject it replays nothing, so a subscriber that joins late misses earlier
     * events such as OPEN.
     */
    private final PublishSubject<Integer> appEvent = PublishSubject.create();
    private final PublishSubject<ActivityEvent> activityEvent = PublishSubject.create();
    /**
     * Backed by a WeakHashMap, so an activity that is never reported as destroyed can still be
     * collected. The set itself is not synchronized, which is why every access locks on it.
     */
    private final Set<Activity> liveActivities = Collections.newSetFromMap(new WeakHashMap<>());

    private int currentAppState = APP_UI_STATE_NOUI;

    /**
     * The counts are volatile so getters called from other threads see current values; they change
     * only inside the lifecycle callbacks.
     */
    private volatile int totalActivityCount = 0;
    private volatile int fgActivityCount = 0;

    public ActivityMonitor(@NonNull Application application) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ++totalActivityCount;

                // Only the first live activity opens the app: a count going from 0 to 1 emits
                // OPEN, while a second activity that raises it to 2 emits nothing.
                if (totalActivityCount == 1) {
                    currentAppState = APP_UI_STATE_IDLE;
                    appEvent.onNext(APP_UI_EVENT_OPEN);
                }

                if (L.enable()) {
                    L.v(TAG, "enter activity " + activity.getClass().getSimpleName());
                }

                // Published before the activity joins the live set, so a subscriber that reacts to
                // this event will not yet find the activity through contains.
                activityEvent.onNext(ActivityEvent.ofCreate(activity));

                synchronized (liveActivities) {
                    liveActivities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ++fgActivityCount;

                // When the app moves between two of its own activities, the new one starts before
                // the old one stops. The count therefore stays above 0 and no
                // background/foreground pair is emitted.
                if (fgActivityCount == 1) {
                    currentAppState = APP_UI_STATE_ACTIVE;
                    appEvent.onNext(APP_UI_EVENT_FG);
                }

                activityEvent.onNext(ActivityEvent.ofStart(activity));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityEvent.onNext(ActivityEvent.ofResume(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                --fgActivityCount;

                if (fgActivityCount == 0) {
                    currentAppState = APP_UI_STATE_BG;
                    appEvent.onNext(APP_UI_EVENT_BG);
                }

                // If stops outnumber starts, for example when an activity was already started
                // before registration, the count reaches -1. That emits nothing and is reset to 0.
                if (fgActivityCount < 0) {
                    fgActivityCount = 0;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (L.enable()) {
                    L.v(TAG, "leave activity " + activity.getClass().getSimpleName());
                }

                --totalActivityCount;

                if (totalActivityCount == 0) {
                    currentAppState = APP_UI_STATE_NOUI;
                    appEvent.onNext(APP_UI_EVENT_EXIT);
                }

                // Unlike the started count, this count is not clamped. It throws before the
                // destroy event is published or the activity is removed from the set.
                if (totalActivityCount < 0) {
                    throw new RuntimeException("activity count cannot < 0. " + totalActivityCount);
                }

                activityEvent.onNext(ActivityEvent.ofDestroy(activity));

                synchronized (liveActivities) {
                    liveActivities.remove(activity);
                }

            }
        });
    }

    /**
     * 当前应用的状态
     *
     * @return 返回当前应用的状态
     */
    public int currentAppState() {
        return currentAppState;
    }

    /**
     * 当前存活的所有Activity的数目
     *
     * @return 存活的所有Activity的数目
     */
    public int totalActivityCount() {
        return totalActivityCount;
    }

    /**
     * 当前存活的前台Activity的数目
     *
     * @return 前台Activity的数目
     */
    public int fgActivityCount() {
        return fgActivityCount;
    }

    /**
     * 手动触发一个APP的UI事件
     *
     * @param appEvent UI事件
     */
    public void emitAppEvent(int appEvent) {
        // Manual events are filtered like the callbacks: OPEN passes only while exactly one
        // activity is alive, and FG only while exactly one is started. Other codes always pass,
        // and currentAppState is never changed here.
        if (APP_UI_EVENT_OPEN == appEvent && totalActivityCount != 1) {
            return;
        }

        if (APP_UI_EVENT_FG == appEvent && fgActivityCount != 1) {
            return;
        }

        this.appEvent.onNext(appEvent);
    }

    public Observable<Integer> appEvent() {
        return this.appEvent;
    }

    public Observable<ActivityEvent> activityEvent() {
        return this.activityEvent;
    }

    /**
     * 用于匹配Intent的对象
     */
    public interface IntentMatcher {

        /**
         * 判断intent是否匹配
         *
         * @param intent 输入的intent
         * @return 是否匹配
         */
        boolean match(@NonNull Intent intent);
    }

    /**
     * 关闭匹配Intent的界面
     *
     * @param matcher intent的匹配机制
     */
    public void closeByIntent(@NonNull IntentMatcher matcher) {
        // The matcher runs while the lock is held, and activities whose getIntent() returns null
        // are skipped.
        synchronized (liveActivities) {
            for (Activity act : liveActivities) {
                Intent intent = act.getIntent();
                if (intent != null && matcher.match(intent)) {
                    act.finish();
                }
            }
        }
    }

    /**
     * 根据类型关闭已打开的界面
     *
     * @param klass 要匹配的Activity
     */
    public void closeByClass(@NonNull Class<?> klass) {
        synchronized (liveActivities) {
            for (Activity act : liveActivities) {
                // isInstance also matches subclasses of klass.
                if (klass.isInstance(act))
                    act.finish();
            }
        }
    }

    /**
     * 关闭所有界面
     */
    public void closeAll() {
        synchronized (liveActivities) {
            for(Activity activity : liveActivities) {
                activity.finish();
            }
        }
    }

    /**
     * 是否包含指定类的Activity
     * @param clazz 检测的Activity Class
     */
    public boolean contains(@NonNull Class clazz) {
        synchronized (liveActivities) {
            for(Activity activity : liveActivities) {
                // Returns at the first live instance of clazz or a subclass, and false when the
                // set is empty.
                if(clazz.isInstance(activity)) {
                    return true;
                }
            }

            return false;
        }
    }
}
