/*
 * Shows a user's photos as thumbnail cells in a RecyclerView and reports taps through an optional
 * listener. setPhotos replaces the adapter's own list and redraws every row. Each bind fetches the
 * photo's data if it is not loaded yet, has Glide load the thumbnail URL, and attaches the click
 * handler.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter {

    /**
     * Caches the single image view of each cell so binding does not look it up again.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoImageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photoImageView = itemView.findViewById(R.id.content_profile_photo_item_image_view);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(Photo photo);
    }

    /**
     * The adapter's own list. setPhotos copies into it, so later changes to the caller's list do
     * not show up here.
     */
    private List<Photo> photos = new ArrayList<Photo>();

    /**
     * May stay null. It is read when a tap happens, not at bind time, so a listener set after rows
     * are bound still gets their clicks.
     */
    private OnPhotoClickListener listener;
    private BaseActivity activity;

    public PhotosAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears before adding, so each call replaces the rows rather than appending. A null argument
     * makes addAll throw after the list has already been cleared.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);

        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createPhotoViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder instances.
        this.bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_profile_photo_item, parent, false);

        return new PhotoViewHolder(itemView);
    }

    public void bindPhotoViewHolder(PhotoViewHolder holder, int position) {
        // Holders are reused, so the previous photo is hidden first. If the fetch or the Glide
        // call throws, the cell stays invisible.
        holder.photoImageView.setVisibility(View.INVISIBLE);

        try {
            // fetchIfNeeded runs inside the bind call and may load the object's data from the
            // server. A ParseException skips the image load and the click handler.
            final Photo photoInner = (Photo) photos.get(position).fetchIfNeeded();

            try {
                Glide.with(activity).load(photoInner.getThumbnailUrl()).into(holder.photoImageView);
                holder.photoImageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onPhotoClick(photoInner);
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
