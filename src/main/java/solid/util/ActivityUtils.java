/*
 * Activity helpers. keepScreenOn toggles the screen-on state by adding or removing a headless
 * tagged fragment whose resume and pause set and clear the window flag. getCurrentTopActivity
 * reads the framework's activity records by reflection to find one that is not paused.
 * isActivityAlive checks the finishing and destroyed state. The tag lookup stops a second fragment
 * from being added while one is found.
 */
package solid.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The type Activity utils.
 */
public class ActivityUtils {

    /**
     * Keep screen on.
     *
     * @param activity the activity
     * @param isKeptOn the is kept on
     */
    public static void keepScreenOn(FragmentActivity activity, Boolean isKeptOn) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // isKeptOn is a boxed Boolean, so null throws NullPointerException when it is unboxed
        // here.
        if (isKeptOn) {
            Fragment fragment = fm.findFragmentByTag(KeepScreenOnFragment.FRAGMENT_TAG);
            if (fragment == null) {

                // commit is asynchronous, so the flag takes effect when the fragment resumes, not
                // when this method returns.
                fm.beginTransaction().add(new KeepScreenOnFragment(), KeepScreenOnFragment.FRAGMENT_TAG).commit();
            }
        } else {
            Fragment fragment = fm.findFragmentByTag(KeepScreenOnFragment.FRAGMENT_TAG);
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Gets current top activity.
     *
     * @return the current top activity
     */
    public static Activity getCurrentTopActivity() {
        Activity topActivity = null;
        try {
            // Reads ActivityThread's hidden mActivities map by reflection. Any failure, such as a
            // missing field, is printed and gives null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object activity = currentActivityThread.invoke(null);
            Field mActivities = activityThread.getDeclaredField("mActivities");
            mActivities.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, Object> activities = (Map<Object, Object>) mActivities.get(activity);
            if (activities != null) {
                for (Object record : activities.values()) {
                    Class<?> activityRecordClass = record.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    // The first record whose paused field is false wins. The map's iteration order
                    // decides which one if several are unpaused, and null is returned if all are
                    // paused.
                    if (!pausedField.getBoolean(record)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        topActivity = (Activity) activityField.get(record);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topActivity;
    }

    /**
     * 校验 Context 类型的环境对应的 {@link Activity} 是否可用。
     * <br/> Context的生命周期往往不固定，使用前需要确认其对应的 {@link Activity} 是不是处于就绪状态。
     *
     * @param context Context类型环境的对象
     * @return 如果对应的activity未结束且未执行onDestroy，则返回true;
     * 如果不是Activity，也返回true。
     * 其他情况返回false
     */
    public static boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so below that only isFinishing
            // is checked.
            return !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
        } else {
            return true;
        }
    }

    public static class KeepScreenOnFragment extends Fragment {
        /**
         * The constant FRAGMENT_TAG.
         */
        public static final String FRAGMENT_TAG = "KeepScreenOnFragment";

        @Override
        public void onResume() {
            super.onResume();
            // Tying the flag to resume and pause keeps the screen on only while the activity is in
            // the foreground.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPause() {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onPause();
        }
    }
}
