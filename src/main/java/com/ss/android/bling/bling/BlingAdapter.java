/*
 * Shows a list of templates in a RecyclerView, with an optional header row in front, and tracks
 * which template the user has picked. onBindViewHolder maps each adapter position to a template
 * and hands it to the row's holder. A click in a template row goes through setSelect, which stores
 * the pick, emits it on itemEvent and redraws every row. EditorViewHolder.bind reads the shared
 * selectTemplate to draw the cover, the title colour and the tips, and reads autoScrollView to
 * decide whether a click also scrolls.
 */
package com.ss.android.bling.bling;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.ui.widget.FilterCoverView;
import com.ss.android.bling.utils.Lists;
import com.ss.android.bling.utils.RecyclerViewUtils;

import lorriren.presentation.glide.GlideUtils;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import solid.util.ViewUtils;

public class BlingAdapter extends RecyclerView.Adapter<BlingAdapter.BaseEditorViewHolder> {
    public static final int VIEW_TYPE_NORMAL = 1;
    public static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_TYPE_VIEW_MORE = 3;

    /**
     * Emits each template passed to setSelect. Because it is a PublishSubject, a subscriber only
     * receives picks made after it subscribes.
     */
    private PublishSubject<NTemplateResponse.Template> itemEvent = PublishSubject.create();

    private List<NTemplateResponse.Template> items;
    /**
     * Compared by id in EditorViewHolder.bind; null means no row is drawn as selected.
     */
    private NTemplateResponse.Template selectTemplate;
    private boolean showHeader = false;
    private boolean autoScrollView = false;
    /**
     * Only used so a clicked row can be scrolled into place when autoScrollView is on.
     */
    private RecyclerView recyclerView;

    public BlingAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public BaseEditorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseEditorViewHolder holder;
        // Any view type without its own case gets a template row.
        switch (viewType) {
            case VIEW_TYPE_VIEW_MORE:
                holder = new ViewMoreViewHolder(parent);
                break;
            case VIEW_TYPE_HEADER:
                holder = new HeaderViewHolder(parent);
                break;
            case VIEW_TYPE_NORMAL:
                holder = new EditorViewHolder(parent);
                break;
            default:
                holder = new EditorViewHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseEditorViewHolder holder, final int position) {
        NTemplateResponse.Template template;
        // With the header shown, position 0 is the header and gets a null template, which
        // HeaderViewHolder.bind ignores. Every other position p reads items[p - 1]: with 3 items
        // the count is 4, and position 2 binds items[1].
        if (showHeader) {
            template = position == 0 ? null : items.get(position - 1);
        } else {
            template = items.get(position);
        }
        holder.bind(template, position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as 0 rows, so with the header shown the adapter still
        // reports a single row.
        int size = Lists.isEmpty(items) ? 0 : items.size();
        return showHeader ? 1 + size : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header position gets its own type. Every other position, including the first
        // when no header is shown, is a template row.
        return (showHeader && position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }

    /**
     * Changes only the flag, which shifts every template one row down in getItemCount and
     * onBindViewHolder.
     */
    public void setShowHeader(boolean isShow) {
        if (showHeader != isShow) {
            showHeader = isShow;
        }
    }

    public void setAutoScrollView(boolean isAutoScrollView) {
        autoScrollView = isAutoScrollView;
    }

    class BaseEditorViewHolder extends RecyclerView.ViewHolder {

        public BaseEditorViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds nothing by default. Subclasses override it, and for the header position the
         * template passed in is null.
         */
        public void bind(NTemplateResponse.Template template, int position) {

        }
    }

    class EditorViewHolder extends BaseEditorViewHolder {
        private FilterCoverView icon;
        private TextView title;
        private TextView tips;
        private ImageView badge;

        public EditorViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_template, parent, false));
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            tips = itemView.findViewById(R.id.tips);
            badge = itemView.findViewById(R.id.badge);
        }

        @Override
        public void bind(final NTemplateResponse.Template template, final int position) {
            // When the preview is empty the icon is cleared, so a recycled row does not keep the
            // image of the row it showed before.
            if (!TextUtils.isEmpty(template.preview)) {
                // Glide is asked for a 75dp by 75dp image, so the loaded bitmap matches the icon
                // size.
                int designWidth = ViewUtils.dp2px(itemView.getContext(), 75.0F);
                int designHeight = ViewUtils.dp2px(itemView.getContext(), 75.0F);
                Glide.with(itemView.getContext())
                        .load(template.preview)
                        .apply(GlideUtils.getRequestOptionsCacheResource()
                                .override(designWidth, designHeight))
                        .into(icon);
            } else {
                Glide.with(itemView.getContext()).clear(icon);
            }

            // TextUtils.equals is true when both ids are null, so a selected template with no id
            // also covers other rows whose id is null.
            boolean drawCover = selectTemplate != null && TextUtils.equals(selectTemplate.id, template.id);
            icon.setDrawCover(drawCover);
            updateShowTips(template, drawCover);

            Resources res = itemView.getContext().getResources();
            if (drawCover) {
                title.setTextColor(res.getColor(R.color.category_selected_text));
            } else {
                title.setTextColor(res.getColor(R.color.category_normal_text));
            }
            title.setText(template.name);

            // The listener keeps the position it had at bind time. setSelect redraws all rows, so
            // both the old and the new selection are repainted.
            itemView.setOnClickListener(v -> {
                setSelect(template);
                if (autoScrollView) {
                    RecyclerViewUtils.scrollToPosition(recyclerView, position, true);
                }
                AnalyticKit.bling("clickTemplate", template.id);
                // The second analytics event only fires when the tips are showing, which happens
                // only for the selected template that has a tip.
                if (tips.getVisibility() == View.VISIBLE) {
                    AnalyticKit.bling("clickChange", template.id, tips.getText().toString());
                }
            });

            badge.setVisibility(template.isNew ? View.VISIBLE : View.GONE);
        }

        private void updateShowTips(NTemplateResponse.Template template, boolean drawCover) {
            // Tips appear only on the selected row, and only when its types list is non-empty. A
            // template whose name matches one of the two fixed names gets no tip if its types list
            // is empty.
            if (drawCover && template != null && !Lists.isEmpty(template.types)) {
                if (TextUtils.equals(template.name, "动漫风") || TextUtils.equals(template.name, "暮色星空")) {
                    icon.setDrawMask(true);
                    tips.setVisibility(View.VISIBLE);
                    tips.setText("更换天空");
                    return;
                }
                // The first type equal to the fixed string shows the mask and the tip and returns.
                // Any other type leaves the tip hidden.
                for (String type : template.types) {
                    if (TextUtils.equals(type, "魔法文字")) {
                        icon.setDrawMask(true);
                        tips.setVisibility(View.VISIBLE);
                        tips.setText("更换文字");
                        return;
                    }
                }
            }
            // This reset is reached by every row that does not return early, so a recycled row
            // never keeps an old mask or tip.
            icon.setDrawMask(false);
            tips.setVisibility(View.GONE);
        }
    }

    class HeaderViewHolder extends BaseEditorViewHolder {
        private TextView title;

        public HeaderViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_view_header, parent, false));
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(NTemplateResponse.Template template, int position) {

        }
    }

    class ViewMoreViewHolder extends BaseEditorViewHolder {
        private TextView title;

        public ViewMoreViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_view_more, parent, false));
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(NTemplateResponse.Template template, int position) {
            // This row ignores the template and only shows a fixed short toast when clicked.
            itemView.setOnClickListener(v -> {
                Toast.makeText(v.getContext(), "你不要点呀，不要点!", Toast.LENGTH_SHORT).show();
            });
        }
    }

    public boolean isEmpty() {
        return Lists.isEmpty(items);
    }

    /**
     * Keeps the given list reference rather than a copy and rebinds every row.
     */
    public void setItems(List<NTemplateResponse.Template> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelect(final NTemplateResponse.Template template) {
        // The pick is stored before it is emitted, so a subscriber that calls getSelectTemplate
        // sees the new value.
        selectTemplate = template;
        itemEvent.onNext(template);
        notifyDataSetChanged();
    }

    public NTemplateResponse.Template getSelectTemplate() {
        return selectTemplate;
    }

    public Observable<NTemplateResponse.Template> itemEvent() {
        return itemEvent.asObservable();
    }
}
