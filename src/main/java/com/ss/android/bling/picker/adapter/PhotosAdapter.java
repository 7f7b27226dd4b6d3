/*
 * Shows the photos of one bucket from a list the adapter owns: the constructor and addData copy
 * entries into it, clearData empties it, and RecyclerView reads positions from it. Neither addData
 * nor clearData notifies the RecyclerView, so after either call the caller must send the matching
 * notify call, or cells bind against stale positions. Each bind starts a Glide load into the cell
 * and sets a fresh click listener.
 */
package com.ss.android.bling.picker.adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ss.android.bling.R;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.ActivityMapper;
import com.ss.android.bling.utils.MediaInfo;

import lorriren.presentation.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Square photo cells of one bucket. Batches are appended through addData; a tap hands the photo to
 * ActivityMapper with the cell as the shared "image" element.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder> {
    private final BaseActivity activity;
    /**
     * Passed through unchanged to ActivityMapper when a cell is tapped.
     */
    private final String from;
    private final List<MediaInfo> mediaInfos = new ArrayList<>();

    public PhotosAdapter(BaseActivity activity, List<MediaInfo> mediaInfos, String from) {
        this.activity = activity;
        this.from = from;
        // A null starting list gives an empty adapter.
        addData(mediaInfos);
    }

    /**
     * Copies the batch to the end of the adapter's own list; the caller notifies the range.
     */
    public void addData(List<MediaInfo> data) {
        if (data != null) {
            mediaInfos.addAll(data);
        }
    }

    public void clearData() {
        // After this the caller must notify a full change; otherwise positions that are already
        // bound point past the end of the list.
        mediaInfos.clear();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // position must be below the list size, which holds only while the notifications match the
        // list changes.
        holder.bind(mediaInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return mediaInfos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        PhotoViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
            image = itemView.findViewById(R.id.image);
        }

        void bind(final MediaInfo mediaInfo) {
            // The load is tied to the activity's lifecycle; loading into a recycled image view
            // replaces that view's earlier request.
            Glide.with(activity)
                    .load(mediaInfo.uri)
                    .apply(GlideUtils.getRequestOptionsCacheResource().centerCrop(activity))
                    .into(image);
            // The listener is set on every bind, so a recycled cell opens its current photo and
            // not the one it showed before.
            itemView.setOnClickListener(v -> ActivityMapper.disPatchDealingActivity(
                    activity, mediaInfo, from, Pair.create((View) image, ActivityMapper.SHARE_IMG)));
        }
    }
}
