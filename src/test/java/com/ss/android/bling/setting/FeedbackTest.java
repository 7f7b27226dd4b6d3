/*
 * Opens settings, taps the feedback row and reads the next activity the application recorded as
 * started, expecting the SDK's FeedbackActivity.
 */
package com.ss.android.bling.setting;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Feedback" in settings opens the feedback SDK's page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void feedbackOpensTheFeedbackPage() {
        // setup runs the whole lifecycle up to resume, so the row is laid out before it is
        // clicked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.feed_back).performClick();
        // The started intent is recorded on the application's shadow rather than launched.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
