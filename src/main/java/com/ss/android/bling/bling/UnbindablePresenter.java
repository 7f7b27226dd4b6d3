/*
 * Collects Rx subscriptions so unbind can unsubscribe them all at once, while clear leaves the
 * container usable for later deposits.
 */
package com.ss.android.bling.bling;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class UnbindablePresenter {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void deposit(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void unbind() {
        subscriptions.clear();
    }
}
