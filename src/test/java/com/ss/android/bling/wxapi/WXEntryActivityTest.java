/*
 * Drives WXEntryActivity under Robolectric with the intents WeChat would send. After an image
 * share, an intent carrying a cancel code and a transaction must be logged, reach the kit's result
 * subscribers as CANCEL, and leave the activity finishing. An intent with no answer in it must
 * finish the activity too.
 */
package com.ss.android.bling.wxapi;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WeChat's answer reaches WXEntryActivity, which has the SDK deliver it to onResp and closes; an
 * intent that carries no answer closes it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    @Test
    public void theEntryHandlesWeChatsAnswerAndFinishes() {
        // Lets the activity's tag log at verbose level under Robolectric, so the onResp line
        // checked below is recorded.
        ShadowLog.setLoggable("WXEntryActivity", Log.VERBOSE);
        WeixinKit weixin = WeixinKit.getInstance(RuntimeEnvironment.getApplication());
        weixin.shareImageToWXFriend(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        List<Integer> results = new ArrayList<>();
        // Subscribing after the share and before the activity starts means the list can only hold
        // results this answer produces.
        weixin.getWeixinResultPublisher().subscribe(result -> results.add(result.errCode));
        // ERR_USER_CANCEL is -1, which is why the logged line ends in -1 and the published result
        // must be CANCEL.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
                .putExtra(WXAPIFactory.EXTRA_RESP_TRANSACTION, "img1500000000000");
        // setup() runs create, start and resume, so finish must already have been called by the
        // time it returns.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("weixin onResp: -1", ShadowLog.getLogsForTag("WXEntryActivity").get(0).msg);
        assertEquals(Collections.singletonList(WeixinResult.CANCEL), results);

        Intent nothing = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, nothing).setup().get().isFinishing());
    }
}
