/*
 * Starts the home and waits for its update prompt. It then follows the settings button into a
 * SettingActivity built from the very intent the home started, and checks the update row's badge
 * and the back button.
 */
package com.ss.android.bling.setting;

import android.content.Intent;
import android.view.View;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings from the home: the badge on "update" once the settings refresh reported a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingBadgeTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void settingsShowTheUpdateBadgeWhenANewerVersionIsKnown() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home learns of the new version in the same callback that shows its update prompt.
        TestPhotos.await("the expected state", 5000, () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.home_settings).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Building settings from the home's own intent keeps whatever extras the home put in it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        // The badge view is not looked up by id; it is kept as a tag on the update text view.
        View badge = (View) settings.findViewById(R.id.update_text).getTag(R.id.badge_tag);
        assertEquals(View.VISIBLE, badge.getVisibility());

        settings.findViewById(R.id.back).performClick();
        // Back finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
}
