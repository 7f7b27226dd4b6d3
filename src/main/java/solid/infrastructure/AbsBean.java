/*
 * Base bean that routes every subscription made through its connect helpers into one
 * EventConnector, so onDestroy ends them all at once. A subclass that overrides onDestroy must
 * call super.onDestroy() or its subscriptions stay live. onCreate does nothing here.
 */
package solid.infrastructure;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import solid.rx.EventConnector;

public abstract class AbsBean implements Bean {

    protected final EventConnector eventConnector = new EventConnector();

    @Override
    public void onCreate() {
    }

    /**
     * release resource
     */
    @Override
    public void onDestroy() {
        eventConnector.clear();
    }

    protected final <T> void connect(final Observable<T> events, final Action1<? super T> nextAction) {
        eventConnector.connect(events, nextAction);
    }

    protected final <T> void connect(final Observable<T> events, final Action1<? super T> nextAction, final Action1<Throwable> error) {
        eventConnector.connect(events, nextAction, error);
    }

    protected final <T> void connect(Observable<T> event, Subscriber<T> subscriber) {
        eventConnector.connect(event, subscriber);
    }
}
