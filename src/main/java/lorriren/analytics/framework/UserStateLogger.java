/*
 * Keeps the current user id and a cached user property set, and passes login, logout and property
 * changes to every registered UserLifecycleAnalytics callback. Login and logout update the id,
 * then notify the callbacks. A property update merges a delta into the cache. If there is no cache
 * yet, a full set is instead generated on an io thread and applied on the main thread.
 * getUserProperty fills the cache from the generator on the calling thread and returns a copy. The
 * property cache is read and written under this object's monitor.
 */
package lorriren.analytics.framework;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.platforms.UserLifecycleAnalytics;

import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * 记录用户状态，userId,userProperty 等
 */
class UserStateLogger {
    private final Set<UserLifecycleAnalytics> callbacksSet = new HashSet<>();

    /**
     * Builds a full user property set. It may return null, in which case the cache stays unset.
     */
    private final Func0<UserProperty> generateFunc;
    private String userId;
    private UserProperty userProperty;

    UserStateLogger(Func0<UserProperty> generateFunc) {
        this.generateFunc = generateFunc;
    }

    void addCallback(UserLifecycleAnalytics callbacks) {
        this.callbacksSet.add(callbacks);
    }

    void removeCallback(UserLifecycleAnalytics callbacks) {
        this.callbacksSet.remove(callbacks);
    }

    void onUserLogin(String userId) {
        // A null or empty id is ignored, so neither the stored id nor the callbacks change.
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
            notifyUserLogin(userId);
        }
    }

    void onUserLogout() {
        userId = null;
        notifyUserLogout();
    }

    void onUserPropertyUpdate(UserProperty delta) {
        if (delta == null) return;

        synchronized (this) {
            // With no cached set, the delta is not merged; a complete set is generated
            // asynchronously instead.
            if (userProperty == null) {
                onUserPropertyReset();
            } else {
                userProperty.putAll(delta);
                // Callbacks get only the delta here, not the merged set.
                notifyUserPropertyUpdate(delta);
            }
        }
    }

    void onUserPropertyReset() {
        // The generator runs on the io scheduler and its result is applied on the main thread, so
        // this returns before the cache is set.
        Observable.fromCallable(generateFunc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(property -> {
                    // A null result leaves the cache unset, so the next update or reset tries
                    // again.
                    if (property != null) {
                        synchronized (this) {
                            userProperty = property;
                            // Unlike the merge path, callbacks here receive the whole set.
                            notifyUserPropertyUpdate(userProperty);
                        }
                    }
                });
    }

    @WorkerThread
    UserProperty getUserProperty() {
        boolean emptyProperty;
        synchronized (this) {
            emptyProperty = userProperty == null;
        }
        if (emptyProperty) {
            // The generator is called outside the lock on the caller's thread, which is why this
            // method is marked for worker threads.
            UserProperty generateProperty = generateFunc.call();
            if (generateProperty == null) {
                // The empty set is not cached, so later calls call the generator again.
                return new UserProperty();
            }
            synchronized (this) {
                userProperty = generateProperty;
            }
        }

        // A copy is returned, so changes made by callers never reach the cached set.
        return userProperty.copy();
    }

    String getUserId() {
        return userId;
    }

    private void notifyUserLogin(String userId) {
        for (UserLifecycleAnalytics callback : callbacksSet) {
            callback.onUserLogin(userId);
        }
    }

    private void notifyUserLogout() {
        for (UserLifecycleAnalytics callback : callbacksSet) {
            callback.onUserLogout();
        }
    }

    private void notifyUserPropertyUpdate(UserProperty userProperty) {
        for (UserLifecycleAnalytics callback : callbacksSet) {
            callback.onUserPropertyUpdate(userProperty);
        }
    }
}
