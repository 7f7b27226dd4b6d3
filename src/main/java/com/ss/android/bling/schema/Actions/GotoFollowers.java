/*
 * Schema action that performs no navigation and just reports the schema as handled.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;

import com.ss.android.bling.schema.internal.Action;
import com.ss.android.bling.schema.internal.Param;

public class GotoFollowers extends Action {

    @Override
    public boolean act(Context context, String schema, Param params) {
        return true;
    }
}
