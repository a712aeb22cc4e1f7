/*
 * Looks up the avatar, the compose card and its text and photo areas once per inflated header row,
 * for the adapter to bind.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welriren.imagenscomfrasesdeboanoite.R;

/**
 * The first feed row: the user's avatar, "what are you thinking" and the photo button.
 */
public class UserHeaderHolder extends RecyclerView.ViewHolder {

    public ImageView avatarImage;
    /**
     * composeCard and composeLayout are separate views, so each can get its own click handling.
     */
    public View composeCard;
    public View composeLayout;
    /**
     * Named permissionButton, but it is the view found under the header's photo-area id.
     */
    public View permissionButton;

    public UserHeaderHolder(View view) {
        super(view);
        avatarImage = (ImageView) view.findViewById(R.id.content_news_feed_item_what_are_you_thinking_avatar_image_view);
        composeCard = view.findViewById(R.id.content_news_feed_item_what_are_you_thinking_card_view);
        composeLayout = view.findViewById(R.id.content_news_feed_item_what_are_you_thinking_text_linear_layout);
        permissionButton = view.findViewById(R.id.content_news_feed_item_what_are_you_thinking_photo_linear_layout);
    }
}
