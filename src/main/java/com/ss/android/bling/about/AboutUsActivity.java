/*
 * About screen that loads a version-specific web page and closes on the back button.
 */
package com.ss.android.bling.about;

import android.os.Bundle;
import android.webkit.WebView;

import com.ss.android.bling.R;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.Config;
import com.ss.android.bling.utils.VersionUtils;

/**
 * "About us": the about page for this version, in a WebView, with a back button.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // The version string is appended to the URL as is, with no separator added here.
        webView.loadUrl(Config.ABOUT_US_URL + VersionUtils.getVersion(this));
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
