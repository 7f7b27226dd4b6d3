/*
 * Collects subscriptions in one CompositeSubscription so they can be ended together. Each connect
 * overload subscribes and records the result, add records a subscription made elsewhere,
 * disconnect ends one, and clear ends them all.
 */
package solid.rx;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 本类方法所有操作不在持有同步锁的情况下执行，请使用方注意是否需要加锁。
 */
public class EventConnector {
    private CompositeSubscription connectionList;

    public EventConnector() {
        connectionList = new CompositeSubscription();
    }

    /**
     * Without an error handler, an error reaching this subscription is raised by RxJava as
     * OnErrorNotImplementedException.
     */
    public <T> Subscription connect(final Observable<T> events, final Action1<? super T> nextAction) {
        Subscription connection = events.subscribe(nextAction);
        connectionList.add(connection);
        return connection;
    }

    public <T> Subscription connect(final Observable<T> events, final Action1<? super T> nextAction, final Action1<Throwable> error) {
        Subscription connection = events.subscribe(nextAction, error);
        connectionList.add(connection);
        return connection;
    }

    public <T> Subscription connect(final Observable<T> events, final Action1<? super T> nextAction, final Action1<Throwable> error, final Action0 complete) {
        Subscription connection = events.subscribe(nextAction, error, complete);
        connectionList.add(connection);
        return connection;
    }

    public <T> Subscription connect(Observable<T> event, Subscriber<T> subscriber) {
        Subscription subscription = event.subscribe(subscriber);
        connectionList.add(subscription);

        return subscription;
    }

    /**
     * Null is ignored. The subscription is ended and dropped from the composite, so a later clear
     * no longer holds it.
     */
    public void disconnect(Subscription connection) {
        if (connection != null) {
            connection.unsubscribe();
            connectionList.remove(connection);
        }
    }

    public void add(Subscription connection) {
        connectionList.add(connection);
    }

    public void clear() {
        // clear unsubscribes and removes everything but leaves the composite usable, so later
        // connects are recorded and can be cleared again.
        connectionList.clear();
    }
}
