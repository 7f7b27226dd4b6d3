// Stand-in for the feedback SDK's page (the SDK is not served by any registry): a text box and a
// send button; what is sent is appended, with the app's extra info, to the preferences file
// "feedback_stand_in" under "sent" (one JSON object a line).
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("意见反馈");
        input.setMinLines(4);
        Button send = new Button(this);
        send.setText("提交");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            save(text);
            finish();
        });
        root.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(send, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void save(String text) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("content", text);
            entry.put("time", System.currentTimeMillis());
            entry.put("ext", FeedbackAPI.getAppExtInfo());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences prefs = getSharedPreferences("feedback_stand_in", MODE_PRIVATE);
        String sent = prefs.getString("sent", "");
        prefs.edit().putString("sent", sent + entry + "\n").apply();
    }
}
