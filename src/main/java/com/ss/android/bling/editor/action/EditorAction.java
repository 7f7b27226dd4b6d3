package com.ss.android.bling.editor.action;

import android.os.Parcelable;

/**
 * One confirmed edit of the editor (crop, beauty, filter, ...). Actions travel in intents (the
 * editor's default actions), so each subclass writes its own fields and has its own CREATOR.
 */
public abstract class EditorAction implements Parcelable {
}
