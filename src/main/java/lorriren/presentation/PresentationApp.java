/*
 * Holds process-wide static state that init sets: the application Context and the debug flag,
 * which stay null and false until init runs.
 */
package lorriren.presentation;

import android.content.Context;

public class PresentationApp {
    public static boolean debug = false;
    private static Context applicationContext;

    public static void init(Context context, boolean debug) {
        PresentationApp.applicationContext = context;
        PresentationApp.debug = debug;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
