/*
 * Puts a new AppModel and UpdateModel into BeanManager's App scope, then asks a new
 * UpdatePresenter whether to offer an update. The answer must be no for null info, no for info
 * with an empty link, and yes for info with a link. The App scope is cleared at the end.
 */
package com.ss.android.bling.beans.upgrade;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lorriren.model.AppModel;
import lorriren.model.data.AppUpdateInfo;
import lorriren.presentation.BeanManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When the home offers an update: only with a download link. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdatePresenterTest {

    @Test
    public void offersAnUpdateOnlyWithALink() {
        Context context = RuntimeEnvironment.getApplication();
        // Both beans are injected before the presenter is constructed.
        BeanManager.getInstance().inject(BeanManager.BeanScope.App, "app_model", new AppModel(context, 1));
        BeanManager.getInstance().inject(BeanManager.BeanScope.App, "update_model", new UpdateModel(null));
        UpdatePresenter presenter = new UpdatePresenter();

        assertFalse(presenter.needShowUpdateDialog(null));
        assertFalse(presenter.needShowUpdateDialog(new AppUpdateInfo("1.1.0", "notes", "", 0)));
        assertTrue(presenter.needShowUpdateDialog(new AppUpdateInfo("1.1.0", "notes", "http://h/a.apk", 0)));
        // Clearing the App scope keeps these beans from reaching other tests that share the
        // BeanManager singleton. It does not run if an assert above fails.
        BeanManager.getInstance().removeAll(BeanManager.BeanScope.App);
    }
}
