/*
 * Extends AbsActivity with full-screen window handling, a per-activity EventConnector that
 * collects Rx subscriptions, and helpers for shared-element transitions. Subscriptions enter
 * through connect or deposit and are cleared in onDestroy, after which the connector is null, so
 * those calls belong between creation and destruction. This class keeps its own touch listener
 * list: a touch runs this class's listeners, then AbsActivity's, then normal dispatch.
 */
package com.ss.android.bling.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import solid.rx.EventConnector;

/**
 * Base Activity implements common procedures
 */
public class BaseActivity extends AbsActivity {
    /**
     * True only between onResume and onPause.
     */
    protected boolean visiableToUser = false;

    public interface ActivityTouchEventListener {
        boolean dispatchTouchEvent(Activity activity, MotionEvent ev);
    }

    /**
     * Separate from AbsActivity.sListeners; listeners registered through this class end up here
     * only.
     */
    static List<ActivityTouchEventListener> sListeners = new ArrayList<>();

    public static void registerActivityTouchEventListener(ActivityTouchEventListener touchEventListener) {
        sListeners.add(touchEventListener);
    }

    public final <T> void connect(Observable<T> events, Action1<? super T> nextAction) {
        eventConnector.connect(events, nextAction);
    }

    protected final <T> void connect(Observable<T> events, Action1<? super T> nextAction, Action1<Throwable> error) {
        eventConnector.connect(events, nextAction, error);
    }

    protected final <T> void connect(Observable<T> events, Action1<? super T> nextAction, Action1<Throwable> error, Action0 complete) {
        eventConnector.connect(events, nextAction, error, complete);
    }

    /**
     * Created with the activity and set to null in onDestroy; a connect or deposit call after that
     * has no connector to reach.
     */
    private EventConnector eventConnector = new EventConnector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied on create and again on every resume, so the window goes back to full screen
        // whenever it returns to the foreground.
        updateWindowMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateWindowMode();
        visiableToUser = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visiableToUser = false;
    }

    /**
     * The default makes every BaseActivity full screen; subclasses return false to keep the system
     * bars.
     */
    protected boolean isFullScreen() {
        return true;
    }

    private void updateWindowMode() {
        if (isFullScreen()) {
            // Before Jelly Bean only the window flag is available; later releases use system UI
            // visibility flags on the decor view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            } else {
                final View decorView = getWindow().getDecorView();
                // The flags are applied 1000 ms later on the calling thread's looper, not at once;
                // because onCreate and onResume run on the main thread, the runnable does too.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        );
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Hands every subscription gathered by connect and deposit to clear() before the
        // superclass tears down, then drops the connector.
        eventConnector.clear();
        eventConnector = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs this class's listeners first; super.dispatchTouchEvent then runs AbsActivity's list
        // before normal dispatch. All return values are ignored.
        for (ActivityTouchEventListener l : sListeners)
            l.dispatchTouchEvent(this, ev);

        return super.dispatchTouchEvent(ev);
    }

    public void deposit(Subscription subscription) {
        eventConnector.add(subscription);
    }

    public void startActivity(Intent intent, Pair<View, String>... pair) {
        // A transition needs Lollipop and at least one pair; otherwise the activity starts
        // plainly. A null pair ends the loop with a plain start, but names already set on earlier
        // views stay set. Example: pairs [a, null] set a's transition name, then start without
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pair != null && pair.length > 0) {
            for (Pair<View, String> p : pair) {
                if (p == null) {
                    super.startActivity(intent);
                    return;
                } else {
                    // Each shared view gets the name from its pair, so the started activity can
                    // match it.
                    p.first.setTransitionName(p.second);
                }
            }
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair);
            ActivityCompat.startActivity(this, intent, options.toBundle());
        } else {
            super.startActivity(intent);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode, Pair<View, String>... pair) {

    }

    /**
     * Lollipop and later play the exit transition before finishing; older releases finish at once.
     */
    public void finishThis() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAfterTransition();
        }else {
            super.finish();
        }
    }
}
