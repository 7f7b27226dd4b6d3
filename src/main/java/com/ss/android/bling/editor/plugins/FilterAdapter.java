/*
 * Shows one RecyclerView cell per filter id from the factory, colouring and labelling each from
 * the shared filter model, and tracks the selected cell. Selection is kept both as indices and as
 * the holders last bound at those indices. A click grows the clicked cell's background, shrinks
 * the previous cell and emits the outcome on filterItemOnClickEvent. Clicking the already selected
 * cell falls back to position 0, the "none" cell. Each bind also emits the thumbnail view with its
 * position, so a subscriber can load the image.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Color;
import android.support.v4.util.Pair;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.filters.FilterFactory;
import com.ss.android.bling.editor.filters.GPUImageFilterInfo;
import com.ss.android.bling.editor.filters.GPUImageFilterModel;

import java.util.List;

import rx.subjects.PublishSubject;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Animation length in milliseconds for growing or shrinking a cell.
     */
    private static final int ANIMATE_DURATION = 250;

    public PublishSubject<Pair<ImageView, Integer>> onBindViewHolderEvent = PublishSubject.create();
    /**
     * The first value is the clicked position and the second is the selected index after the
     * click. For example, clicking the selected cell 3 emits (3, 0).
     */
    public PublishSubject<Pair<Integer, Integer>> filterItemOnClickEvent = PublishSubject.create();

    private FilterFactory factory;
    public List<String> filterIdData;
    /**
     * Defaults to 0, the "none" cell.
     */
    private int selectedIndex;
    private int lastSelectedIndex;
    /**
     * Holders are recycled, so a stored holder can later be rebound to another position. The index
     * fields remain the record of which position is meant.
     */
    private FilterItemViewHolder lastSelectedHolder;
    private FilterItemViewHolder noneFilterHolder;
    private FilterItemViewHolder selectedHolder;

    public FilterAdapter(FilterFactory factory) {
        this.factory = factory;
        this.filterIdData = factory.buildFilters();
    }

    /**
     * Selects "none" and rebinds every cell so the scales are redrawn. lastSelectedIndex is not
     * changed.
     */
    public void reset() {
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    /**
     * Replays a click on the "none" cell, which does nothing until position 0 has been bound. With
     * selectedIndex 0, the click keeps index 0, grows that cell and emits (0, 0).
     */
    public void init() {
        if (noneFilterHolder != null) {
            noneFilterHolder.itemView.performClick();
        }
    }

    /**
     * Returns "" until a selected cell has been bound.
     */
    public String getSelectItemText() {
        return selectedHolder != null ? selectedHolder.thumbText.getText().toString() : "";
    }

    /**
     * A null list yields "", but a position outside the list still throws.
     */
    public String getItem(int position) {
        return filterIdData == null ? "" : filterIdData.get(position);
    }

    /**
     * Linear search. An unknown id maps to 0, the "none" cell.
     */
    public int filterTypeToPosition(String filterId) {
        for (int i = 0; i < filterIdData.size(); i++) {
            if (filterIdData.get(i).equals(filterId)) {
                return i;
            }
        }
        return 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedFilterId() {
        return getItem(getSelectedIndex());
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new FilterItemViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FilterItemViewHolder) {
            final FilterItemViewHolder filterItemViewHolder = (FilterItemViewHolder) viewHolder;
            // The tag carries the bound position for code that reads it from the view.
            filterItemViewHolder.itemView.setTag(position);

            final ImageView thumb = filterItemViewHolder.thumb;

            // 立刻进行加载
            onBindViewHolderEvent.onNext(new Pair<>(thumb, position));

            // Expects every filter id to have an entry in sResourceMap; a missing one gives a null
            // filterInfo and the next lines throw.
            GPUImageFilterInfo filterInfo = GPUImageFilterModel.getInstance().sResourceMap.get(getItem(position));
            View background = filterItemViewHolder.thumbBackground;
            TextView thumbText = filterItemViewHolder.thumbText;
            background.setBackgroundColor(Color.parseColor(filterInfo.bgColor));
            thumbText.setText(filterInfo.nameCH);

            // These holder references are refreshed on every bind, so they follow recycling.
            if (position == 0) {
                noneFilterHolder = filterItemViewHolder;
            }
            if (selectedIndex == position) {
                selectedHolder = filterItemViewHolder;
            }
            if (lastSelectedIndex == position) {
                lastSelectedHolder = filterItemViewHolder;
            }
            // Applies the state without animation. The selected background is scaled 4x upward
            // from its bottom edge, and its label is lifted by 1.5 of its own heights. Other cells
            // are reset to scale 1 and no offset.
            if (selectedIndex == position) {
                background.setPivotY(background.getHeight());
                background.setScaleY(4.0f);
                background.invalidate();
                thumbText.setTranslationY(-1.5f * thumbText.getHeight());
            } else {
                background.setPivotY(background.getHeight());
                background.setScaleY(1.0f);
                thumbText.setTranslationY(0);
            }
            // The listener captures the position from this bind, and the holder is rebound with a
            // new listener when reused.
            filterItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastSelectedHolder = selectedHolder;
                    lastSelectedIndex = selectedIndex;
                    // Re-clicking the selected cell deselects it by moving the selection to
                    // "none".
                    if (selectedIndex == position) {
                        selectedIndex = 0;
                        selectedHolder = noneFilterHolder;
                        // Grows the "none" holder only if it still shows position 0. Otherwise the
                        // scale is applied when position 0 is bound again.
                        if (noneFilterHolder.getAdapterPosition() == 0) {
                            setItemSelect(selectedHolder, true);
                        }
                    } else {
                        selectedIndex = position;
                        selectedHolder = filterItemViewHolder;
                        setItemSelect(selectedHolder, true);
                    }
                    // Deselect the old item only when it differs from the new one, so an item is
                    // never shrunk right after being grown; an old selection never bound has no
                    // holder to shrink.
                    if (lastSelectedHolder != null && selectedHolder != lastSelectedHolder) {
                        setItemSelect(lastSelectedHolder, false);
                    }
                    // Emitted after the selection fields are updated, so subscribers that call
                    // getSelectedIndex see the new value.
                    filterItemOnClickEvent.onNext(new Pair<>(position, selectedIndex));
                }
            });
        }
    }

    private void doItemAnimate(View background, TextView thumbText, boolean isSelect) {
        background.setPivotY(background.getHeight());
        background.animate().scaleY(isSelect ? 4 : 1).setDuration(ANIMATE_DURATION).setInterpolator(new FastOutSlowInInterpolator());
        // A selected label moves up by 1.5 heights, for example -60 px for a 40 px label. A
        // deselected label returns to 0.
        float ty = thumbText.getHeight() * 1.5f * (isSelect ? -1 : 0);
        thumbText.animate().translationY(ty).setDuration(ANIMATE_DURATION).setInterpolator(new FastOutSlowInInterpolator());
    }

    private void setItemSelect(FilterItemViewHolder viewHolder, boolean isSelect) {
        View background = viewHolder.thumbBackground;
        TextView thumbText = viewHolder.thumbText;
        doItemAnimate(background, thumbText, isSelect);
    }


    @Override
    public int getItemCount() {
        // Assumes filterIdData is non-null, unlike getItem.
        return filterIdData.size();
    }

    class FilterItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView thumbText;
        View thumbBackground;

        public FilterItemViewHolder(ViewGroup parent) {
            // Inflates without attaching, because RecyclerView adds the item view itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            thumbText = (TextView) itemView.findViewById(R.id.thumb_text);
            thumbBackground = itemView.findViewById(R.id.thumb_background);
        }
    }

}
