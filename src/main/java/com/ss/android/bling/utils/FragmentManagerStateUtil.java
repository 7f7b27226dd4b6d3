/*
 * Reports whether a support or platform fragment manager is neither state-saved nor executing
 * actions, by reading two of its private boolean fields through reflection.
 */
package com.ss.android.bling.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.lang.reflect.Field;

public class FragmentManagerStateUtil {

    public static boolean isStateNotSaved(FragmentActivity activity){
        return isStateNotSaved(activity.getSupportFragmentManager());
    }

    public static boolean isStateNotSaved(Object fragmentManager){
        // Null and any other type skip the reflection and yield true.
        if(fragmentManager instanceof FragmentManager
                || fragmentManager instanceof android.app.FragmentManager) {
            // Reads the manager's private state flags by reflection.
            try {
                Class fmClass = fragmentManager.getClass();
                // getDeclaredField searches only the runtime class itself; a missing field or an
                // access error is caught, printed, and falls through to true.
                Field stateSavedField = fmClass.getDeclaredField("mStateSaved");
                stateSavedField.setAccessible(true);
                if (stateSavedField.getBoolean(fragmentManager)) {
                    return false;
                }
                Field executingActionsField = fmClass.getDeclaredField("mExecutingActions");
                executingActionsField.setAccessible(true);
                // Reached only when mStateSaved is false.
                return ! executingActionsField.getBoolean(fragmentManager);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }
}
