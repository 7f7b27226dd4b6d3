/*
 * Builds and fires intents that enter the app: a SchemaActivity intent carrying a parsed schema
 * url, and a launcher-style start of MainActivity.
 */
package com.ss.android.bling.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.schema.SchemaActivity;

public class NavUtils {
    private NavUtils() {}

    /**
     * An empty url leaves the intent without data, so SchemaActivity receives no uri.
     */
    public static Intent getSchemaIntent(Context context, @NonNull String schemaUrl) {
        Intent resultIntent = new Intent(context, SchemaActivity.class);
        if (!TextUtils.isEmpty(schemaUrl)) {
            resultIntent.setData(Uri.parse(schemaUrl));
        }
        return resultIntent;
    }

    /**
     * 启动主页
     */
    public static void openApp(final Context context) {
        // A freshly built intent has no categories, so LAUNCHER is always added.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(context, MainActivity.class);
        if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

}
