package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of tabs, one per item of a {@link BaseAdapter} (each tab is the
 * adapter's view). The row is rebuilt whenever the adapter's data changes. The selected tab is
 * marked with {@link View#setSelected(boolean)}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnViewClickListener {
        void onViewClick(View v, int position);
    }

    private final LinearLayout tabsContainer;
    private BaseAdapter adapter;
    private OnViewClickListener onViewClickListener;
    /**
     * Kept across rebuilds and clamped to the last tab when the tab count shrinks.
     */
    private int selectedPosition = 0;

    /**
     * Both a change and an invalidation rebuild every tab.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onInvalidated() {
            populateTabs();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is detached so its changes no longer rebuild this strip.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Also runs for a null adapter, which empties the strip.
        populateTabs();
    }

    /**
     * Called when a tab is tapped, after the tapped tab has been selected.
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
        this.onViewClickListener = listener;
    }

    /**
     * Marks the tab at position as selected and scrolls it into the middle of the strip. The click
     * listener is not called. An index outside the tabs is ignored.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        selectedPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        // Tabs added just now have no position yet: scroll once they are laid out.
        post(() -> {
            // Read when the post runs, so if several selections queue up, all of them scroll to
            // the latest one.
            View tab = tabsContainer.getChildAt(selectedPosition);
            if (tab != null) {
                // Puts the tab's centre in the middle of the strip. Example: tab left 300, width
                // 100, strip width 400 scrolls to 150.
                smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
            }
        });
    }

    private void populateTabs() {
        // The old tabs are handed back to the adapter as convert views.
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            oldTabs.add(tabsContainer.getChildAt(i));
        }
        // Removed before getView, so a reused tab has no parent when it is added back.
        tabsContainer.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Reuse is by index only; the adapter may return a different view.
            View tab = adapter.getView(i, i < oldTabs.size() ? oldTabs.get(i) : null, tabsContainer);
            final int position = i;
            // Set on every rebuild, so a reused tab reports its new position.
            tab.setOnClickListener(v -> {
                selectTab(position);
                if (onViewClickListener != null) {
                    onViewClickListener.onViewClick(v, position);
                }
            });
            // Keeps the layout params the adapter inflated the tab with, if any.
            tabsContainer.addView(tab);
        }
        if (count > 0) {
            // Example: selected 5 and now 3 tabs selects tab 2. With no tabs, the old selection is
            // kept for the next rebuild.
            selectTab(Math.min(selectedPosition, count - 1));
        }
    }
}
