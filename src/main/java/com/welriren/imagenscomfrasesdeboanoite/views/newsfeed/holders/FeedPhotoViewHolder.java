/*
 * Holds the views of one feed-post card, looked up once in the constructor so callers can bind and
 * wire them without searching the layout again. Every field is public and set here. An id missing
 * from the inflated layout leaves its field null, and a view of another type fails its cast when
 * the holder is created.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;

/**
 * One feed post: its author, text, photo, share header and like / comment / share bar.
 */
public class FeedPhotoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Card root and the author header: photo, name, post date and options button.
     */
    public LinearLayout rootLayout;
    public LinearLayout authorContainer;
    public ImageView authorPhoto;
    public TextView authorName;
    public TextView postDate;
    /**
     * Typed as a plain View, so any kind of view can serve as this button.
     */
    public View optionsButton;
    /**
     * Share header group: its photo, text, date and its own options button.
     */
    public LinearLayout shareContainer;
    public ImageView sharePhoto;
    public TextView shareText;
    public TextView shareDate;
    public View shareOptionsButton;
    /**
     * Post body: text, photo container, photo and progress bar.
     */
    public TextView bodyText;
    public LinearLayout photoContainer;
    public ImageView photoImage;
    public ProgressBar progressBar;
    /**
     * Count row: likes, comments and shares, each a layout with its text.
     */
    public LinearLayout likesContainer;
    public TextView likesCountText;
    public LinearLayout commentsLayout;
    public TextView commentsText;
    public LinearLayout sharesContainer;
    public LinearLayout shareCountLayout;
    public TextView shareCountText;
    /**
     * Action bar: like (layout, icon and text), then the comment and share buttons.
     */
    public LinearLayout likeButton;
    public ImageView likeIcon;
    public TextView likeText;
    public LinearLayout commentsButton;
    public LinearLayout shareButton;

    /**
     * Each cast names the expected widget type. Changing a view's tag in the layout, for example a
     * LinearLayout to a FrameLayout, needs the matching field type changed here.
     */
    public FeedPhotoViewHolder(View view) {
        super(view);
        rootLayout = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_root_linear_layout);
        authorContainer = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_author_linear_layout);
        authorPhoto = (ImageView) view.findViewById(R.id.content_profile_feed_photo_item_author_image_view);
        authorName = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_author_text_view);
        postDate = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_date_text_view);
        optionsButton = view.findViewById(R.id.content_profile_feed_photo_item_options_image_view);
        shareContainer = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_share_linear_layout);
        sharePhoto = (ImageView) view.findViewById(R.id.content_profile_feed_photo_item_share_image_view);
        shareText = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_share_text_view);
        shareDate = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_share_date_text_view);
        shareOptionsButton = view.findViewById(R.id.content_profile_feed_photo_item_share_options_image_view);
        bodyText = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_body_text_view);
        photoContainer = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_photo_linear_layout);
        photoImage = (ImageView) view.findViewById(R.id.content_profile_feed_photo_item_photo_image_view);
        progressBar = (ProgressBar) view.findViewById(R.id.content_profile_feed_photo_item_progress_bar);
        likesContainer = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_likes_linear_layout);
        likesCountText = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_likes_text_view);
        commentsLayout = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_comments_linear_layout);
        commentsText = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_comments_text_view);
        sharesContainer = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_shares_linear_layout);
        shareCountLayout = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_share_count_linear_layout);
        shareCountText = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_share_count_text_view);
        likeButton = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_like_button_linear_layout);
        likeIcon = (ImageView) view.findViewById(R.id.content_profile_feed_photo_item_like_image_view);
        likeText = (TextView) view.findViewById(R.id.content_profile_feed_photo_item_like_text_view);
        commentsButton = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_comment_button_linear_layout);
        shareButton = (LinearLayout) view.findViewById(R.id.content_profile_feed_photo_item_share_button_linear_layout);
    }
}
