/*
 * One pager page that shows a text post's body. The post comes from a field or, after the system
 * recreates the fragment, is fetched again by the id stored in the arguments. Unlike the photo
 * page, it writes into the existing TextView when the fetch returns instead of rebuilding itself,
 * and it hides its progress bar at once. Taps on the text go to the adapter's click listener.
 */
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
import com.parse.GetCallback;
import com.parse.ParseException;

public class TextFragment extends Fragment{

    private TextView textView;
    /**
     * Null after system recreation until the fetch by id completes.
     */
    private FeedPost feedPost;
    private View.OnClickListener clickListener;
    private ProgressBar progressBar;

    public TextFragment() {

    }

    public static TextFragment newInstance(FeedPost feedPost) {
        Bundle args = new Bundle();
        // The post id is saved in the arguments, so a recreated fragment can fetch its post again.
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
        if (feedPost != null) {
            // A null body leaves the TextView with the text from its layout.
            if (feedPost.getBody() != null){
                textView.setText(feedPost.getBody());
            }
        } else if (getArguments() != null) {
            // Recreated by the system: the post is fetched again by its id.
            FeedPost.fetchFeedPost(getArguments().getString("postId"), new GetCallback<FeedPost>() {
                @Override
                public void done(FeedPost post, ParseException e) {
                    // Writes into the textView inflated by the onCreateView call that started this
                    // fetch; on error the page stays blank.
                    if (e == null) {
                        feedPost = post;
                        if (post.getBody() != null) {
                            textView.setText(post.getBody());
                        }
                    }
                }
            });
        }
        // Hidden before any fetch returns, so a recreated page shows no spinner while its text is
        // loading.
        progressBar.setVisibility(View.INVISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarded only when the pager's adapter has set a clickListener.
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

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
