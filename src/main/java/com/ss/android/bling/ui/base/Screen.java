/*
 * Helper on the view side that owns an EventConnector; destroy() runs the onDestroy hook, clears
 * the connector and then sets it to null. After that, only the two-argument connect checks for
 * null, and it does nothing.
 */
package com.ss.android.bling.ui.base;

import rx.Observable;
import rx.functions.Action1;

import solid.rx.EventConnector;

public class Screen {
    private EventConnector eventConnector = new EventConnector();

    protected final <T> void connect(Observable<T> events, Action1<? super T> nextAction) {
        if (eventConnector != null) {
            eventConnector.connect(events, nextAction);
        }
    }

    protected final <T> void connect(Observable<T> events, Action1<? super T> nextAction, Action1<Throwable> error) {
        eventConnector.connect(events, nextAction, error);
    }

    protected void onDestroy() {
    }

    /**
     * Final, so subclasses cannot change the order of hook first, then clear.
     */
    public final void destroy() {
        onDestroy();
        eventConnector.clear();
        eventConnector = null;
    }
}
