// Stand-in for the feedback SDK's page (the SDK is not served by any registry): an empty screen,
// there only so that FeedbackAPI.openFeedbackActivity has a page to open.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;

public class FeedbackActivity extends Activity {
}
