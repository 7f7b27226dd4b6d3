/*
 * Drives the about entry of the settings screen under Robolectric. A click on the about row is
 * read back as the next started intent, and that intent is used by hand to build the about screen.
 * Its web view must have loaded the about page with the installed versionName as the v parameter,
 * and the back button must finish the screen.
 */
package com.ss.android.bling.about;

import android.content.Intent;
import android.webkit.WebView;

import com.ss.android.bling.R;
import com.ss.android.bling.setting.SettingActivity;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "About us" in settings: the about page of this version in a web view, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void aboutUsShowsTheAboutPageOfThisVersion() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about_us).performClick();
        // Robolectric records started activities rather than launching them, so the intent is
        // taken from the shadow and passed to a second controller.
        Intent started = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started).setup().get();

        // The version is read from the package manager rather than written into the test, so the
        // expected URL follows whatever versionName the build has.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("https://web.photoapp.example/luna-about.html?v=" + version,
                shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }
}
