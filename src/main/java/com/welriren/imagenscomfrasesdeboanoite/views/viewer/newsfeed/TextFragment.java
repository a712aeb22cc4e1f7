package com.welriren.imagenscomfrasesdeboanoite.views.viewer.newsfeed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;

/**
 * One pager page showing a feed post's text body.
 */
public class TextFragment extends Fragment{

    private TextView textView;
    private FeedPost feedPost;
    private View.OnClickListener clickListener;
    private ProgressBar progressBar;

    public TextFragment() {

    }

    public static TextFragment newInstance(FeedPost feedPost) {
        Bundle args = new Bundle();
        // The post id is saved in the arguments but never read back, so a recreated fragment has
        // no feedPost.
        args.putString("postId", feedPost.getObjectId());

        TextFragment f = new TextFragment();
        f.setFeedPost(feedPost);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_viewer_post_text, container, false);
        textView = (TextView) view.findViewById(R.id.fragment_viewer_post_photo_body_textView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // A null post or body leaves the text view at its layout default instead of failing.
        if (feedPost != null) {
            if (feedPost.getBody() != null){
                textView.setText(feedPost.getBody());
            }
        }
        // Text needs no loading, so the shared spinner is hidden at once.
        progressBar.setVisibility(View.INVISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickListener has no setter, so it is always null and this forwarding never
                // fires.
                if(clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });
        return view;
    }

    public void setFeedPost(FeedPost feedPost) {
        this.feedPost = feedPost;
    }
}
