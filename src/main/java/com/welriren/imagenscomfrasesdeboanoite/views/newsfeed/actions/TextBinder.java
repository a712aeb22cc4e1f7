package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions;

import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed.FeedPostViewerActivity;

import java.util.List;

public class TextBinder
{
    /**
     * Only text posts get a body click; other post types have their body click cleared, as the
     * holder may be reused from a text post.
     */
    public static void bindTextClick(final BaseActivity activity, final FeedPhotoViewHolder holder, final FeedPost post, final int position, final List<NewsFeedAdapter.FeedItem> feedItems, final int requestCode)
    {
        // set click event to text post
        if(post.getType().equals("text"))
        {
            holder.bodyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time; -1 opens the viewer without a
                    // result request.
                    int itemPosition = feedItems.get(position).getFeedPosition();
                    if(itemPosition > -1)
                    {
                        FeedPostViewerActivity.startForResult(activity, requestCode, post.getObjectId(), position, itemPosition);
                    }else{
                        FeedPostViewerActivity.start(activity, post.getObjectId());
                    }
                }
            });
        }
        else
        {
            holder.bodyText.setOnClickListener(null);
        }
    }
}
