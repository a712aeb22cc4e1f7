/*
 * Shows the comments of one post or feed post and lets a logged-in user add one. It is started for
 * a result with an id, a list index and a type code. onCreate fetches the matching post, and only
 * after that fetch succeeds does it hide the progress bar, enable typing for logged-in users and
 * load the first page. Further pages come through the adapter's scroller and loadMoreListener. A
 * successful send sets RESULT_OK carrying the caller's index and reloads the first page. Tapping a
 * commenter's name or photo opens that user's profile.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.Comment;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.List;

public class CommentsListActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private EditText commentBodyEditText;
    private RelativeLayout commentSendLayout;
    private RecyclerView commentsRecyclerView;
    private LinearLayoutManager layoutManager;
    private CommentsAdapter commentsAdapter;
    private ProgressBar progressBar;

    /**
     * At most one of these is set, by the fetch that matches type, and it stays null until that
     * fetch succeeds.
     */
    private Post commentedPost;
    private FeedPost commentedFeedPost;

    /**
     * The caller's index, only echoed back in the result intent.
     */
    private int postIndex;
    // 101: comments of a post, 102: comments of a feed post
    private int type;

    /**
     * postIndex goes back unchanged in the result after a successful comment, so the caller can
     * match the result to its row.
     */
    public static void startForPost(BaseActivity activity, int requestCode, String postId, int postIndex){
        Intent i = new Intent(activity, CommentsListActivity.class);
        i.putExtra("postId", postId);
        i.putExtra("postIndex", postIndex);
        i.putExtra("type", 101);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Same as startForPost, but the id goes under postFeedId with type 102; the index still
     * travels under postIndex.
     */
    public static void startForFeedPost(BaseActivity activity,  int requestCode, String feedPostId, int feedPostIndex){
        Intent i = new Intent(activity, CommentsListActivity.class);
        i.putExtra("postFeedId", feedPostId);
        i.putExtra("postIndex", feedPostIndex);
        i.putExtra("type", 102);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        commentBodyEditText = (EditText) findViewById(R.id.content_comments_list_body_edit_text);
        commentSendLayout = (RelativeLayout) findViewById(R.id.content_comment_send_relative_layout);
        commentsRecyclerView = (RecyclerView) findViewById(R.id.content_message_comments_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        layoutManager = new LinearLayoutManager(this);
        // With reverse layout, position 0 is drawn at the bottom, next to the input box.
        layoutManager.setReverseLayout(true);

        commentsRecyclerView.setLayoutManager(layoutManager);

        commentsAdapter = new CommentsAdapter(this, commentsRecyclerView);

        commentsRecyclerView.setAdapter(commentsAdapter);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on each update.
        commentsRecyclerView.setHasFixedSize(true);

        // Passes the raw text; trimming and the blank check happen in sendComment.
        commentSendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment(commentBodyEditText.getText().toString());
            }
        });


        Intent intent = getIntent();
        String postId = intent.getExtras().getString("postId");
        String postFeedId = intent.getExtras().getString("postFeedId");

        // -1 when the extra is missing.
        postIndex = intent.getExtras().getInt("postIndex", -1);

        if(intent.getExtras() != null){
            type = intent.getExtras().getInt("type");
        }

        // With any other type value no fetch starts, so the progress bar stays and input is never
        // enabled.
        if(type == 101){

            // Both done overloads are overridden and funnel into onPostLoaded through casts.
            Post.fetchPost(postId, new GetCallback() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    onPostLoaded((Post) object, e);
                }

                @Override
                public void done(Object object, Throwable e) {
                    onPostLoaded((Post) object, (ParseException) e);
                }

                public void onPostLoaded(Post post, ParseException e) {
                    // On error the progress bar stays visible, input stays disabled, and commentedPost
                    // stays null.
                    if(e == null){
                        progressBar.setVisibility(View.GONE);

                        if(User.isLoggedIn()){
                            enableCommentInput();
                        }
                        // commentedPost must be set before loadComments, which dereferences it.
                        commentedPost = post;
                        setPost(post);
                        loadComments();
                    }
                }
            });
        }else if(type == 102){
            FeedPost.fetchFeedPost(postFeedId, new GetCallback() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    onFeedPostLoaded((FeedPost) object, e);
                }

                @Override
                public void done(Object object, Throwable throwable) {
                    onFeedPostLoaded((FeedPost)object, (ParseException) throwable);
                }

                public void onFeedPostLoaded(FeedPost feedPost, ParseException e) {
                    if(e == null){
                        progressBar.setVisibility(View.GONE);

                        if(User.isLoggedIn()){
                            enableCommentInput();
                        }
                        // commentedFeedPost must be set before loadComments and before any send, because
                        // the 102 branch of sendComment does not check it for null.
                        commentedFeedPost = feedPost;
                        setFeedPost(feedPost);
                        loadComments();
                    }else{
                        // On failure only the message is logged; the progress bar stays and no
                        // comments load.
                        Application.logMessage(e.getMessage());
                    }
                }
            });
        }

        // For a logged-out user, a tap on the box opens login; in that case the load callbacks
        // never call enableCommentInput.
        if(!User.isLoggedIn()){
            commentBodyEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLogin();
                }
            });
        }

        // The listener reads commentedPost or commentedFeedPost, which only the fetch callbacks
        // above set.
        commentsAdapter.setLoadMoreListener(loadMoreListener);

        // Photo taps and name taps lead to the same profile screen for the comment's user.
        commentsAdapter.setCommentActionListener(new CommentsAdapter.CommentActionListener() {
            @Override
            public void onUserPhotoClick(User user) {
                ProfileActivity.startFromUser(getActivity(), user);
            }

            @Override
            public void onUserNameClick(User user) {
                ProfileActivity.startFromUser(getActivity(), user);
            }
        });
    }

    /**
     * Turns on focus, focus in touch mode and clicking so the keyboard can open on tap; it is
     * called only from the load callbacks for logged-in users.
     */
    private void enableCommentInput(){
        commentBodyEditText.setFocusable(true);
        commentBodyEditText.setClickable(true);
        commentBodyEditText.setFocusableInTouchMode(true);
    }

    /**
     * Blank or whitespace-only bodies are ignored; the trimmed text is what gets saved. The box is
     * cleared before the save, and the text is put back if the save fails.
     */
    private void sendComment(String body) {
        // A logged-out sender is sent to login and the text stays in the box.
        if(!User.isLoggedIn()){
            openLogin();
        }else{
            // For example, "  " trims to length 0 and is ignored, while " hi " is saved as "hi".
            if(body.trim().length() >= 1){
                commentBodyEditText.setText("");
                if(type == 101){
                    // A send made before the post has loaded does nothing here.
                    if(commentedPost != null){
                        Comment comment = new Comment();

                        comment.initPostComment(commentedPost, User.getCurrentUser(), body.trim());
                        comment.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e == null){
                                    Intent intent = new Intent();
                                    intent.putExtra("postIndex", postIndex);
                                    // The result is set on each successful save; the caller
                                    // receives it with postIndex when this screen finishes.
                                    setResult(Activity.RESULT_OK, intent);

                                    // Reloads from offset 0 instead of inserting the new comment
                                    // locally, so the list matches the server and setComments
                                    // resets paging.
                                    loadComments();
                                } else {
                                    // body is the untrimmed text, so the box gets back exactly
                                    // what was typed.
                                    commentBodyEditText.setText(body);
                                }
                            }
                        });
                    }
                }else if(type == 102){
                    Comment comment = new Comment();

                    // Same flow as the 101 branch; the comment is linked to the feed post through
                    // initFeedPostComment.
                    comment.initFeedPostComment(commentedFeedPost, User.getCurrentUser(), body.trim());
                    comment.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null){
                                Intent intent = new Intent();
                                intent.putExtra("postIndex", postIndex);
                                setResult(Activity.RESULT_OK, intent);

                                loadComments();
                            } else {
                                commentBodyEditText.setText(body);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the first page, offset 0. It needs commentedPost or commentedFeedPost set for the current type,
     * otherwise it throws.
     */
    private void loadComments(){
        if(type == 101){
            // Offset 0 together with setComments replaces whatever pages were loaded before.
            commentedPost.fetchComments(0, new FindCallback<Comment>() {
                @Override
                public void done(List<Comment> list, ParseException e) {
                    if(e == null){
                        commentsAdapter.setComments(list);
                        // Position 0 is the bottom row because of the reverse layout.
                        commentsRecyclerView.smoothScrollToPosition(0);
                    }
                }
            });
        }else if(type == 102){
            commentedFeedPost.fetchComments(0, new FindCallback<Comment>() {
                @Override
                public void done(List<Comment> list, ParseException e) {
                    if(e == null){
                        commentsAdapter.setComments(list);
                        commentsRecyclerView.smoothScrollToPosition(0);
                    }
                }
            });
        }
    }

    /**
     * Pages further using the adapter's current offset. An empty page is not appended, so
     * setLoaded is never called and the scroller stays in its loading state; a failed page lets
     * the next scroll ask for the same offset again.
     */
    private EndlessScroller.OnLoadMoreListener loadMoreListener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if(type == 101){
                // The offset is read from the scroller at the moment the load fires.
                commentedPost.fetchComments(commentsAdapter.getLoadMoreController().getOffset(), new FindCallback<Comment>() {
                    @Override
                    public void done(List<Comment> list, ParseException e) {
                        if(e == null && list.size() > 0){

                            commentsAdapter.appendComments(list);
                        } else if(e != null){
                            commentsAdapter.getLoadMoreController().setLoaded();
                        }
                    }
                });
            }else if(type == 102){
                // Same handling as the 101 branch, against the feed post's comments.
                commentedFeedPost.fetchComments(commentsAdapter.getLoadMoreController().getOffset(), new FindCallback<Comment>() {
                    @Override
                    public void done(List<Comment> list, ParseException e) {
                        if(e == null && list.size() > 0){

                            commentsAdapter.appendComments(list);
                        } else if(e != null){
                            commentsAdapter.getLoadMoreController().setLoaded();
                        }
                    }
                });
            }
        }
    };
}
