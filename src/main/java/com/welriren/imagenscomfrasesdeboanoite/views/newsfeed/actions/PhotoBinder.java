/*
 * Binds a feed post's photo into a card view holder. It fetches the post's Photo asynchronously
 * and, once it arrives, sizes the image view to the list width minus the card margins, with the
 * height capped at 320 dp. It then starts a Glide load of the preview URL that shows and hides the
 * holder's progress bar. Clicks on the photo open the post viewer. All view work happens inside
 * the fetch callback and only while the holder's root tag is still this post, so a recycled holder
 * is never overwritten with a stale photo.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageUtils;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed.FeedPostViewerActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class PhotoBinder
{
    /**
     * The position is an index into feedItems and is captured at bind time, and requestCode is
     * passed through to the viewer when it is started for a result. Nothing is bound when the post
     * has no photo, so the views keep whatever state they already had.
     */
    public static void bindPhoto(final BaseActivity activity, final RecyclerView recyclerView, final FeedPhotoViewHolder holder, final FeedPost post, final int position, final List<NewsFeedAdapter.FeedItem> feedItems, final NewsFeedAdapter.ProfileUpdateListener listener, final int requestCode)
    {
        // bind photo
        if(post.getPhoto() != null)
        {
            // The fetch completes later, possibly after the holder has scrolled away and been
            // rebound, which is why onPhotoLoaded re-checks the holder's tag before touching any
            // view.
            post.fetchPhoto(new GetCallback() {
                @Override
                public void done(Object o, Throwable throwable) {
                    // The untyped overload only casts its arguments and forwards them to the typed
                    // overload, so either entry point ends in onPhotoLoaded.
                    done((ParseObject) o, (ParseException) throwable);
                }

                @Override
                public void done(ParseObject object, ParseException e) {
                    Photo photo = (Photo) object;

                    onPhotoLoaded(photo, e);
                }

                public void onPhotoLoaded(final Photo photo, ParseException e) {
                    // A holder rebound to another post meanwhile is left to that post.
                    if (e == null && holder.rootLayout.getTag() == post)
                    {
                        try
                        {
                            // compute the scaled size before the image loading
                            // get width and height
                            int hPadding = activity.getResources().getDimensionPixelSize(R.dimen.card_margin) * 2;
                            final int maxImageWidth = recyclerView.getWidth() - hPadding;
                            final int imageWidth = photo.getWidth();
                            final int imageHeight = photo.getHeight();
                            int scaledImageWidth = 0, scaledImageHeight = 0;
                            boolean makeCenter = false;
                            boolean isValid = false;
                            // A zero or negative photo dimension, or a list that has not been laid
                            // out yet (width 0), leaves isValid false and falls through to the
                            // fixed-height path.
                            if(imageWidth > 0 && maxImageWidth > 0 && imageHeight > 0)
                            {
                                // The image is scaled to fill the available width, and the height
                                // keeps the aspect ratio. For example, a 2000x1500 photo with 1048
                                // px available gives a scale of 0.524, so the result is 1048x786
                                // px.
                                float scale = (float)maxImageWidth / (float)imageWidth;
                                double floorWidth = Math.floor(imageWidth * scale);
                                double floorHeight = Math.floor(imageHeight * scale);

                                scaledImageWidth = (int) Math.round(floorWidth);
                                scaledImageHeight = (int) Math.round(floorHeight);

                                // Tall images are clipped to a 320 dp box, and makeCenter records
                                // that the aspect ratio was broken, so the image is cropped rather
                                // than letterboxed.
                                if(ImageUtils.pxToDp(scaledImageHeight) > 320)
                                {
                                    scaledImageHeight = ImageUtils.dpToPx(320);
                                    makeCenter = true;
                                }

                                if (scaledImageWidth > 0 && scaledImageHeight > 0)
                                    isValid = true;
                            }

                            // set the imageView attributes
                            if(isValid) {
                                holder.photoImage.getLayoutParams().height = scaledImageHeight;
                                holder.photoImage.requestLayout();
                            }else{
                                // Without usable dimensions the view still gets a fixed 320 dp
                                // height, so the card does not collapse while the image loads.
                                holder.photoImage.getLayoutParams().height = ImageUtils.dpToPx(320);
                                holder.photoImage.requestLayout();
                            }
                            // Both scale types are set explicitly, so a holder reused from a
                            // capped photo does not keep CENTER_CROP.
                            if(makeCenter) holder.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            else holder.photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            if(isValid) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                // override() makes Glide decode at exactly the computed size. The
                                // listener methods return false, so Glide still puts the result or
                                // error drawable into the target itself, and the listeners only
                                // manage the progress bar.
                                Glide.with(activity).load(photo.getPreviewUrl()).override(scaledImageWidth, scaledImageHeight).listener(new RequestListener<String, GlideDrawable>()
                                {
                                    @Override
                                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b)
                                    {
                                        holder.progressBar.setVisibility(View.INVISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                                    {
                                        holder.progressBar.setVisibility(View.INVISIBLE);
                                        // This path makes the image view visible once loaded; the
                                        // fallback path below does not touch its visibility.
                                        holder.photoImage.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                }).into(holder.photoImage);
                            }else{
                                holder.progressBar.setVisibility(View.VISIBLE);
                                Glide.with(activity).load(photo.getPreviewUrl()).listener(new RequestListener<String, GlideDrawable>()
                                {
                                    @Override
                                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b)
                                    {
                                        holder.progressBar.setVisibility(View.INVISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                                    {
                                        holder.progressBar.setVisibility(View.INVISIBLE);
                                        return false;
                                    }
                                }).into(holder.photoImage);
                            }
                        }catch (Exception saveEx){
                            // failures while sizing or loading the image are ignored
                        }

                        // set the photo click
                        holder.photoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null) listener.onPhotoUpdated(photo);
                                // The position is read from feedItems when the click happens. A
                                // feed position of -1 or lower opens the viewer with just the post
                                // id, with no result expected.
                                int itemPosition = feedItems.get(position).getFeedPosition();
                                if(itemPosition > -1) {
                                    FeedPostViewerActivity.startForResult(activity, requestCode, post.getObjectId(), position, itemPosition);
                                }else{
                                    FeedPostViewerActivity.start(activity, post.getObjectId());
                                }

                                Application.logMessage("" + itemPosition);
                            }
                        });
                    }
                }
            });
        }
    }
}
