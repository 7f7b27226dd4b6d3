/*
 * Pairs an activity with a lifecycle stage code. The private constructor means events come only
 * from the static factories, and each is-method compares the code with one constant.
 */
package com.ss.android.bling.beans;

import android.app.Activity;

public final class ActivityEvent {

    /**
     * Byte codes stored in event; each value is distinct, so one comparison identifies the stage.
     */
    private static final byte CREATE = 0x01;
    private static final byte DESTROY = 0x02;
    private static final byte START = 0x03;
    private static final byte STOP = 0x04;
    private static final byte RESUME = 0x05;
    private static final byte PAUSE = 0x06;

    /**
     * Held strongly, so a subscriber that keeps an event also keeps the activity reachable.
     */
    public final Activity activity;
    public final byte event;

    private ActivityEvent(Activity activity, byte event) {
        this.activity = activity;
        this.event = event;
    }

    public static ActivityEvent ofCreate(Activity activity) {
        return new ActivityEvent(activity, CREATE);
    }

    public static ActivityEvent ofStart(Activity activity) {
        return new ActivityEvent(activity, START);
    }

    public static ActivityEvent ofResume(Activity activity) {
        return new ActivityEvent(activity, RESUME);
    }

    public static ActivityEvent ofDestroy(Activity activity) {
        return new ActivityEvent(activity, DESTROY);
    }

    public boolean isCreate() {
        return event == CREATE;
    }

    public boolean isStart() {
        return event == START;
    }

    public boolean isResume() {
        return event == RESUME;
    }

    public boolean isDestroy() {
        return event == DESTROY;
    }
}
