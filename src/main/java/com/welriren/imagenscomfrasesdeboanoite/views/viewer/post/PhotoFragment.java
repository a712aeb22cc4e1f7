/*
 * Shows one post's photo in a zoomable image view. The factory stores only the post id; when the
 * view is created the fragment fetches that post, downloads its original-size photo and swaps the
 * progress bar for the image. Taps on the image go to a listener that can be set at any time
 * through setClickListener.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.post;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class PhotoFragment extends Fragment
{

    private ProgressBar progressBar;

    private SubsamplingScaleImageView imageView;

    private View.OnClickListener clickListener;

    /**
     * Only the object id goes into the arguments bundle, so the fragment can be recreated from its
     * arguments; the Post itself is fetched again in onCreateView.
     */
    public static PhotoFragment newInstance(Post post)
    {
        Bundle args = new Bundle();
        args.putString("postId", post.getObjectId());

        PhotoFragment settingsFragment = new PhotoFragment();
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_viewer_post_photo, container, false);

        imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.fragment_viewer_post_photo_preview_image_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // With no "postId" argument nothing is fetched, and the progress bar stays visible.
        String postId = getArguments().getString("postId");

        if (postId != null)
        {
            // Both done overloads lead into handlePost, so whichever callback signature the
            // library invokes ends in the same handling.
            Post.fetchPost(postId, new GetCallback()
            {
                @Override
                public void done(ParseObject parseObject, ParseException e)
                {
                    this.handlePost((Post) parseObject, e);
                }

                public void done(Object post, Throwable e)
                {
                    this.handlePost((Post) post, (ParseException) e);
                }

                void handlePost(Post post, ParseException e)
                {
                    // On a fetch error, or for a post without a photo, no download starts and the
                    // progress bar keeps showing.
                    if (e == null && post.getPhoto() != null)
                    {
                        new ImageDownloader(
                            getActivity(),
                            post.getPhoto().getOriginalUrl(),
                            new ImageDownloader.SingleBitmapCallback()
                            {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap)
                                {
                                    imageView.setImage(ImageSource.bitmap(bitmap));

                                    // INVISIBLE rather than GONE keeps the bar's space in the
                                    // layout.
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        );
                    }
                }
            });
        }

        // The wrapper reads clickListener at tap time, so a listener set after onCreateView still
        // receives clicks, and taps before one is set are ignored.
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickListener!= null)
                {
                    clickListener.onClick(v);
                }
            }
        });

        return rootView;
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
}
