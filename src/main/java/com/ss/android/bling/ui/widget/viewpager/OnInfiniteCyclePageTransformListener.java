/*
 * Callbacks run before and after a page transform, given the page and its position.
 */
package com.ss.android.bling.ui.widget.viewpager;

import android.view.View;

public interface OnInfiniteCyclePageTransformListener {

  void onPreTransform(View page, float position);

  void onPostTransform(View page, float position);
}
