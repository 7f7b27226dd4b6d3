/*
 * Subscriber that discards every item and only logs completion and errors, printing an error's
 * stack trace, so a subscription can be made without any handlers.
 */
package solid.rx;

import rx.Subscriber;

import solid.util.L;

public class EmptySubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
        if (L.enable()) {
            L.v("Subscriber", "ignore completion");
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (L.enable()) {
            L.v("Subscriber", "ignore error: " + e.toString());
        }
    }

    @Override
    public void onNext(T t) {

    }
}
