/*
 * Handles shared images like its parent, but opens the editor through EditorNavUtils instead of
 * BlingActivity, keeping the "outside" tag.
 */
package com.ss.android.bling.called;

import com.ss.android.bling.editor.EditorNavUtils;
import com.ss.android.bling.utils.MediaInfo;

/**
 * 外部调用编辑
 */

public class OutEditActivity extends OutBlingActivity {
    @Override
    protected void gotoNextEdit(MediaInfo mediaInfo) {
        EditorNavUtils.gotoEditor(this, mediaInfo, "outside", null);
    }
}
