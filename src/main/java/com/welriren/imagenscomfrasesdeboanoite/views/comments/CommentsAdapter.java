/*
 * Feeds a RecyclerView with comment rows and drives paging through an EndlessScroller built on the
 * same RecyclerView. The owning screen replaces the whole list with setComments and adds later
 * pages with appendComments, which marks the scroller loaded. Binding a row shows the comment body
 * at once, then fetches the author and the author's profile photo in the background. The name, the
 * avatar and the click handlers are filled in only when those fetches return. Clicks go to a
 * CommentActionListener, which may be unset.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.comments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.models.Comment;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    /**
     * Built in the constructor on the same RecyclerView; the screen reads its offset to ask for
     * further pages.
     */
    private EndlessScroller loadMoreController;
    private RecyclerView recyclerView;
    /**
     * Owned by the adapter: callers' lists are copied in with addAll, so later changes to a
     * caller's list do not reach the rows.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    private BaseActivity activity;

    /**
     * May stay null; the click handlers check it when a click happens, so setting it after rows
     * are bound still takes effect.
     */
    private CommentActionListener listener;

    public CommentsAdapter(BaseActivity activity, RecyclerView recyclerView){
        this.activity = activity;
        this.recyclerView = recyclerView;

        loadMoreController = new EndlessScroller(this.recyclerView);
    }

    public void setLoadMoreListener(EndlessScroller.OnLoadMoreListener listener){
        loadMoreController.setOnLoadMoreListener(listener);
    }

    public void setCommentActionListener(CommentActionListener listener){
        this.listener = listener;
    }

    public EndlessScroller getLoadMoreController(){
        return loadMoreController;
    }

    /**
     * Clears and refills the rows instead of swapping the list reference, then resets the
     * scroller; the screen uses this for every offset-0 load.
     */
    public void setComments(List<Comment> comments){
        this.comments.clear();
        this.comments.addAll(comments);
        this.notifyDataSetChanged();

        loadMoreController.reset();
    }

    /**
     * Adds a page after the existing rows and calls setLoaded so the scroller may fire again.
     */
    public void appendComments(List<Comment> comments){
        this.comments.addAll(comments);
        this.notifyDataSetChanged();

        loadMoreController.setLoaded();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindComment(holder, position);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public CommentViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself; parent only
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_comments_list_item, parent, false);
        return new CommentViewHolder(view);
    }

    public void bindComment(final CommentViewHolder holder, int position) {
        // Everything an earlier binding may have set is cleared first: avatar hidden, name
        // blanked, both click handlers removed. A recycled holder therefore never shows or links
        // to the previous comment's user while the new one loads.
        holder.avatarImage.setVisibility(View.INVISIBLE);
        holder.bodyText.setText(comments.get(position).getBody());
        holder.displayNameText.setText("");
        holder.displayNameText.setOnClickListener(null);
        holder.avatarImage.setOnClickListener(null);

        // The user and then the photo load asynchronously. The name view is tagged with the
        // comment, so a late callback for a comment that the holder no longer shows is dropped.
        final Comment comment = comments.get(position);
        holder.displayNameText.setTag(comment);
        comment.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // Reference comparison against the captured comment: if the holder was bound to A
                // and then rebound to B before A's user arrives, the tag is B and A's user is
                // dropped. On error the row keeps the blank name and the hidden avatar.
                if(e == null && holder.displayNameText.getTag() == comment){
                    final User user = (User) object;
                    // Both done signatures are overridden and routed to onPhotoLoaded.
                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onPhotoLoaded((Photo)object, e);
                        }

                        @Override
                        public void done(Object object, Throwable throwable) {
                            onPhotoLoaded((Photo)object, (ParseException)throwable);
                        }

                        public void onPhotoLoaded(Photo photo, ParseException e){
                            // Checked again because the photo arrives in a second asynchronous
                            // step, after which the holder may have been rebound.
                            if(e == null && holder.displayNameText.getTag() == comment){
                                ImageLoader.load(activity, photo.getThumbnailUrl(), holder.avatarImage);
                                holder.avatarImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Click handlers are set only after the user loads; until then the row has
                    // none.
                    holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onUserPhotoClick(user);
                            }
                        }
                    });

                    holder.displayNameText.setText(user.getDisplayName());
                    holder.displayNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                listener.onUserNameClick(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up the three row views once per inflated row.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView bodyText;
        private CircleImageView avatarImage;
        private TextView displayNameText;

        public CommentViewHolder(View itemView) {
            super(itemView);

            bodyText = (TextView) itemView.findViewById(R.id.content_comments_list_item_body_text_view);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.content_comments_list_item_user_profile_photo_image_view);
            displayNameText = (TextView) itemView.findViewById(R.id.content_comments_list_item_user_display_name_text_view);
        }
    }

    public interface CommentActionListener {

        public void onUserPhotoClick(User user);

        public void onUserNameClick(User user);
    }
}
