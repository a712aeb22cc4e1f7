/*
 * Backs the gallery grid with its own list of photos. Each cell hides its image, fetches the
 * photo's data in the background, and then loads the thumbnail. Taps are passed to an optional
 * listener. The adapter also owns the endless-scroll helper for the same RecyclerView: `setPhotos`
 * replaces the list and resets the helper, and `appendPhotos` extends the list and marks the
 * helper as loaded.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScrollHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.parse.GetCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    private BaseActivity activity;
    /**
     * Contents are copied in by `addAll`, so the adapter never keeps the caller's list object.
     */
    private List<Photo> photos = new ArrayList<>();
    private EndlessScrollHelper scrollHelper;
    private PhotoClickListener listener;

    /** Life cycle */
    public PhotoGridAdapter (BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        // The helper watches the given RecyclerView; the page-loading callback is attached later
        // through `addScrollListener`.
        this.scrollHelper = new EndlessScrollHelper(recyclerView);
    }

    /** Photo click listener */
    public interface PhotoClickListener {
        void onPhotoClick (Photo photo);
    }

    public void setOnPhotoClickListener (PhotoClickListener listener) {
        this.listener = listener;
    }

    /** Pagination */
    public void addScrollListener (EndlessScrollHelper.EndlessScrollListener listener) {
        scrollHelper.setOnLoadMoreListener(listener);
    }

    public EndlessScrollHelper getScrollHelper () {
        return this.scrollHelper;
    }

    /** API */
    public void appendPhotos (List<Photo> list) {
        photos.addAll(list);
        // Redraws every cell, not just the appended range, and only then tells the helper that
        // loading has finished.
        notifyDataSetChanged();
        scrollHelper.setLoaded();
    }

    public void setPhotos (List<Photo> list) {
        photos.clear();
        photos.addAll(list);
        notifyDataSetChanged();
        // The helper is reset after replacing the list, so pagination starts over from the new
        // first page.
        scrollHelper.reset();
    }

    /** Rendering */
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_gallery_item, parent, false);

        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        // The image stays hidden until the thumbnail loads, so a recycled cell does not briefly
        // show the previous photo.
        holder.imageView.setVisibility(View.INVISIBLE);

        final Photo photo = photos.get(position);
        // The tag records which photo this cell currently shows; the fetch callback below compares
        // against it.
        holder.itemView.setTag(photo);
        photo.fetchIfNeededInBackground(new GetCallback<Photo>() {
            @Override
            public void done(Photo object, ParseException e) {
                onPhotoFetched(object, e);
            }

            public void onPhotoFetched (Photo photo, ParseException e) {
                // The callback can arrive after the holder is rebound to another position; the
                // cell's tag tells whether it still shows this photo.
                if (e == null && holder.itemView.getTag() == photo) {
                    // A fetch error leaves the cell's image hidden.
                    ImageLoader.load(activity, photo.getThumbnailUrl(), holder.imageView);

                    holder.imageView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The click handler captures the photo bound at this moment; taps are ignored while no
        // listener is set.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPhotoClick(photo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /** Holders */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.content_gallery_item_preview_image_view);
        }
    }
}
