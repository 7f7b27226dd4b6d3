/*
 * Base for activities with a presenter and a Screen; the screen is destroyed before BaseActivity
 * clears its own subscriptions, and a null screen is skipped.
 */
package com.ss.android.bling.ui.base;

public class MvpActivity<PresenterType, ScreenType extends Screen> extends BaseActivity {
    public static final int RESULT_FAIL = 2;

    protected PresenterType presenter;
    protected ScreenType screen;

    @Override
    protected void onDestroy() {
        if (screen != null) {
            screen.destroy();
        }
        super.onDestroy();
    }
}
