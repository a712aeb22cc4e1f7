/*
 * One pager page that shows a feed post's photo in a zoomable view, downloaded with
 * ImageDownloader after the post's Photo pointer is fetched. newInstance keeps the FeedPost in a
 * field and its id in the arguments. If the system recreates the fragment without the field,
 * onCreateView fetches the post by id, then detaches and reattaches itself so the view is built
 * again with the post set. Taps on the photo go to the click listener set by the adapter.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed;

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
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class PhotoFragment extends Fragment {

    private SubsamplingScaleImageView photoView;
    private Kind kind;
    /**
     * Lost on recreation, since only the id survives in the arguments.
     */
    private FeedPost feedPost;
    private View.OnClickListener clickListener;
    private ProgressBar progressBar;

    public PhotoFragment() {
        // Required empty public constructor
    }

    public static PhotoFragment newInstance(FeedPost feedPost) {
        PhotoFragment f = new PhotoFragment();
        f.setFeedPost(feedPost);
        f.setKind(Kind.FEED_POST);

        // The post id is kept so that a fragment recreated by the system can fetch its post again.
        Bundle args = new Bundle();
        args.putString("postId", feedPost.getObjectId());
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_viewer_post_photo, container, false);
        photoView = (SubsamplingScaleImageView) view.findViewById(R.id.fragment_viewer_post_photo_preview_image_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Recreated by the system, the page fetches its post by id and is then built again.
        if (feedPost == null) {
            FeedPost.fetchFeedPost(getArguments().getString("postId"), new GetCallback<FeedPost>() {
                @Override
                public void done(FeedPost post, ParseException e) {
                    // isAdded prevents using the fragment manager after the fragment was removed
                    // while the fetch was running.
                    if (e == null && isAdded()) {
                        feedPost = post;
                        // Detaching and then attaching runs onCreateView again, this time with
                        // feedPost set. commitAllowingStateLoss lets the transaction commit even
                        // after state was saved, accepting that it may then be lost.
                        getFragmentManager().beginTransaction().detach(PhotoFragment.this).attach(PhotoFragment.this).commitAllowingStateLoss();
                    }
                }
            });
            // Returned without an image or a click handler; the rebuilt view gets both.
            return view;
        }
        // A post without a photo pointer keeps the progress bar and shows no image.
        if (feedPost.getPhoto() != null){
            feedPost.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    onPhotoLoaded((Photo)object,e);
                }

                void onPhotoLoaded(Photo photo, ParseException e) {
                    if (e == null) {
                        // The progress bar is hidden only once the bitmap is set, so a failed
                        // Photo fetch leaves it visible.
                        new ImageDownloader(getActivity(), photo.getOriginalUrl(), new ImageDownloader.SingleBitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                photoView.setImage(ImageSource.bitmap(bitmap));
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            });
        }
        // Click is forwarded only when the pager's adapter has set a clickListener.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });

        return view;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public void setFeedPost(FeedPost feedPost) {
        this.feedPost = feedPost;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    enum Kind {
        FEED_POST,
        POST
    }
}
