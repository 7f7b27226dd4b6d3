package solid.rx;

import rx.Subscriber;

import solid.util.L;

/**
 * A subscriber that only needs onNext: completion is ignored and errors are logged, so a
 * subscription never crashes for lack of an error handler. Subclasses may override both and
 * call super.
 */
public abstract class IgnoreErrorSubscriber<T> extends Subscriber<T> {
    /**
     * Empty, so a subclass needs to write only onNext.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // As in EmptySubscriber, the trace is printed even when logging is off.
        e.printStackTrace();
        if (L.enable()) {
            L.v("Subscriber", "ignore error: " + e.toString());
        }
    }
}
