/*
 * Base activity that records its lifecycle stage in currentState, passes every touch event to a
 * process-wide listener list before normal dispatch, and ignores back presses once fragment state
 * has been saved. On the way in (create, start, resume) the field is set after the super call; on
 * the way out (pause, stop, destroy) it is set before. A private inflater hook can also swap plain
 * ImageView tags for CrashOnBitmapRecycledAppCompatImageView, while still falling back to any
 * factory that was installed earlier.
 */
package com.ss.android.bling.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.bling.ui.widget.CrashOnBitmapRecycledAppCompatImageView;
import com.ss.android.bling.utils.FragmentManagerStateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AbsActivity extends AppCompatActivity {
    /**
     * Result code 2 sits beside the platform's RESULT_CANCELED (0) and RESULT_OK (-1) without
     * clashing with either.
     */
    public static final int RESULT_FAIL = 2;

    public interface ActivityTouchEventListener {
        boolean dispatchTouchEvent(Activity activity, MotionEvent ev);
    }

    protected static final int STATE_CREATED = 0;
    protected static final int STATE_STARTED = 1;
    protected static final int STATE_RESUMED = 2;
    protected static final int STATE_PAUSED = 3;
    protected static final int STATE_STOPPED = 4;
    protected static final int STATE_DESTROYED = 5;

    /**
     * Starts at STATE_DESTROYED, so any read before onCreate reports the activity as not alive.
     */
    protected int currentState = STATE_DESTROYED;

    /**
     * Static, so it is shared by every AbsActivity instance; this class offers only add, so
     * registered listeners stay for the life of the process.
     */
    static List<ActivityTouchEventListener> sListeners = new ArrayList<>();

    public static void registerActivityTouchEventListener(ActivityTouchEventListener touchEventListener) {
        sListeners.add(touchEventListener);
    }

    public <T extends View> T getView(int id) {
        return super.findViewById(id);
    }

    public <T extends View> T getView(View view, int id) {
        return view.findViewById(id);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every listener sees the event, but their boolean results are ignored and the event
        // always continues to normal dispatch.
        for (ActivityTouchEventListener l : sListeners)
            l.dispatchTouchEvent(this, ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Only go back while the fragment state has not been saved yet
        if (FragmentManagerStateUtil.isStateNotSaved(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        currentState = STATE_PAUSED;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentState = STATE_RESUMED;
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentState = STATE_CREATED;
    }

    /**
     * Clears LayoutInflater's private mFactorySet flag by reflection, because setFactory2 refuses
     * a second factory on an inflater that already has one. Any failure, such as the field not
     * existing, is swallowed and inflation stays unchanged.
     */
    private void replaceImageViewToFindBug() {
        LayoutInflater layoutInflater = getLayoutInflater();
        final LayoutInflater.Factory existingFactory = layoutInflater.getFactory();
        final LayoutInflater.Factory2 existingFactory2 = layoutInflater.getFactory2();
        try {
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            field.setBoolean(layoutInflater, false);

            layoutInflater.setFactory2(new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    // The own mapping is tried first; the earlier Factory2 is asked only when it
                    // returns null, so any other tag handling keeps working.
                    View view = createView(parent, name, context, attrs);
                    if (view == null && existingFactory2 != null) {
                        view = existingFactory2.onCreateView(parent, name, context, attrs);
                    }
                    return view;
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    View view = createView(null, name, context, attrs);
                    if (view == null && existingFactory != null) {
                        view = existingFactory.onCreateView(name, context, attrs);
                    }
                    return view;
                }
            });
        } catch (Exception e) {
            //ignore
        }
    }

    private View createView(View parent, String name, Context context, AttributeSet attrs) {
        // Prefers the parent's context so themes applied to the parent carry over; only the exact
        // tag "ImageView" is replaced, and every other tag returns null.
        Context outContext = parent != null ? parent.getContext() : context;
        if ("ImageView".equals(name)) {
            return new CrashOnBitmapRecycledAppCompatImageView(outContext, attrs);
        }
        return null;
    }


    @Override
    protected void onStart() {
        super.onStart();
        currentState = STATE_STARTED;
    }

    @Override
    protected void onStop() {
        currentState = STATE_STOPPED;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Swaps the content for an empty View before the superclass destroys the activity, which
        // detaches the old view hierarchy from the window.
        setContentView(new View(this));
        currentState = STATE_DESTROYED;
        super.onDestroy();
    }
}
