package solid.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * The type Dialog utils.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows the dialog only while its activity is alive, so a late call from a callback cannot
     * crash with a bad window token; a failure to show is only printed.
     */
    public static void safeShow(Activity activity, Dialog dialog) {
        // The isShowing check makes a repeated call a no-op instead of a second show on a visible
        // dialog. Any exception from show() is caught and printed, so callers never see it.
        if (dialog == null || dialog.isShowing() || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a showing dialog; null, a hidden dialog, or one whose window is already gone
     * (dismiss throws then) is ignored.
     */
    public static void safeDismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
