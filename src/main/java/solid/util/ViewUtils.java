package solid.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * The type View utils.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Density-independent pixels to pixels, rounded; 4dp on a density of 3.0 gives 12.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive results half up: 1.5dp at density 3.0 is
        // 4.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Widens the touch area of the view by px on each side through a TouchDelegate on its parent.
     * It runs after the parent's next layout, when the view's bounds are known; the parent holds
     * one delegate, so a later call on a sibling replaces this one.
     */
    public static void expandViewTouchDelegate(final View view, final int px) {
        // A view with no View parent, such as a root or a detached view, is left unchanged.
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // getHitRect gives the bounds in the parent's coordinates, which is what a
                // TouchDelegate on the parent expects.
                view.getHitRect(bounds);
                bounds.left -= px;
                bounds.top -= px;
                bounds.right += px;
                bounds.bottom += px;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
