package com.ss.android.bling.picker.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.bean.Bucket;

import lorriren.presentation.glide.GlideUtils;

import java.util.List;

/**
 * Folder list rows: cover of the bucket's newest image, name and image count. A tap opens the
 * photo grid of that bucket and closes the folder list.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    /**
     * Used both as Glide's lifecycle owner and as the screen that is finished on a tap.
     */
    private final Activity activity;
    /**
     * Passed on unchanged to the photo grid.
     */
    private final String from;
    private List<Bucket> buckets;

    public FolderAdapter(Activity activity, List<Bucket> buckets, String from) {
        this.activity = activity;
        this.buckets = buckets;
        this.from = from;
    }

    /**
     * Replaces the list without notifying; the caller refreshes the view.
     */
    public void setBuckets(List<Bucket> buckets) {
        this.buckets = buckets;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        holder.bind(buckets.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty folder list.
        return buckets == null ? 0 : buckets.size();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView name;
        private TextView count;

        FolderViewHolder(ViewGroup parent) {
            // Inflated against the parent so the row gets RecyclerView layout params. It is not
            // attached, since RecyclerView adds it itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
            cover = itemView.findViewById(R.id.cover);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
        }

        void bind(final Bucket bucket) {
            // A bucket without images has no cover uri; Glide then clears the recycled image.
            Glide.with(activity)
                    .load(bucket.getNewestImgUri())
                    .apply(GlideUtils.getRequestOptionsCacheResource().centerCrop(activity))
                    .into(cover);
            name.setText(bucket.getName());
            count.setText(String.valueOf(bucket.getImgCounts()));
            // Set on every bind, so a recycled row opens the bucket it now shows.
            itemView.setOnClickListener((View v) -> {
                PickImgActivity.newInstance(activity, bucket.getId(), bucket.getName(), from);
                // Finishing here keeps the folder list out of the back stack behind the grid.
                activity.finish();
            });
        }
    }
}
