/*
 * Schema action that opens the app through NavUtils and then calls the inherited next() before
 * reporting success.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;

import com.ss.android.bling.schema.internal.Action;
import com.ss.android.bling.schema.internal.Param;
import com.ss.android.bling.utils.NavUtils;

public class GotoMain extends  Action{

    @Override
    public boolean act(Context context, String schema, Param params) {
        // SchemaInitializer puts this action first in every route.
        NavUtils.openApp(context);
        next();
        return true;
    }
}
