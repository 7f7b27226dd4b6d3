/*
 * Feeds the effects screen's tab strip from a list of category items. setItems swaps the list and
 * notifies the view, and getView turns each item's name into a tab. Tabs are plain TextViews built
 * in code with one shared style, so any recycled TextView can be reused by just changing its text.
 * Item ids are positions, so they carry no identity across a setItems call.
 */
package com.ss.android.bling.bling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.bling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of the effects screen, one per category. Each tab is a TextView whose colour follows its
 * selected state, which the tab strip sets on the tab it marks.
 */
public class CategoryAdapter extends BaseAdapter {
    /**
     * Never null: setItems turns null into an empty list, so getCount gives 0 and getView is not
     * asked for rows.
     */
    private List<BlingUICategory.CategoryItem> items = new ArrayList<>();

    public void setItems(List<BlingUICategory.CategoryItem> items) {
        // The given list is kept by reference, so later changes by the caller show on the next
        // redraw.
        this.items = items == null ? new ArrayList<BlingUICategory.CategoryItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tab;
        // Every tab shares the same style, so only the text needs resetting on a recycled view.
        if (convertView instanceof TextView) {
            tab = (TextView) convertView;
        } else {
            tab = createTab(parent.getContext());
        }
        tab.setText(items.get(position).getName());
        return tab;
    }

    private static TextView createTab(Context context) {
        Resources res = context.getResources();
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Converts 12 dp to pixels, e.g. 24 px on each side at density 2.0.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                res.getDisplayMetrics()));
        tab.setPadding(padding, 0, padding, 0);
        // The first matching state set wins, so a selected tab takes the selected colour; the
        // empty set matches anything else and must stay last.
        tab.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{res.getColor(R.color.category_selected_text), res.getColor(R.color.category_normal_text)}));
        return tab;
    }
}
