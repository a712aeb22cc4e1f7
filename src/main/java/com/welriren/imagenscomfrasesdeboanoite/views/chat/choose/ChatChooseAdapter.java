/*
 * Shows a list of chats as rows with the other user's name and round profile photo, and reports a
 * tapped row's chat to an OnChatSelectedListener. The list is filled by setChats for the first
 * page and grown by appendChats for later ones. Both methods also drive the EndlessScroller built
 * on the same RecyclerView, whose load-more listener is set through setLoadMoreListener. Each
 * row's name and photo arrive from background fetches started while the row is bound.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat.choose;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.GetCallback;
import com.parse.ParseException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnChatSelectedListener listener;

    /**
     * Holds the row's container, photo and name views, looked up once when the row is inflated so
     * binding does not search the layout again.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private CircleImageView profilePhoto;
        private TextView displayName;

        public ChatViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout)itemView.findViewById(R.id.content_choose_chat_item_container_linear_layout);
            this.profilePhoto = (CircleImageView)itemView.findViewById(R.id.content_choose_chat_item_profile_photo_image_view);
            this.displayName = (TextView)itemView.findViewById(R.id.content_choose_chat_item_display_name_text_view);
        }
    }

    /**
     * Backing list for the rows; positions passed to onBindViewHolder index into it, and
     * getItemCount returns its size.
     */
    private ArrayList<Chat> chats = new ArrayList<>();
    private BaseActivity activity;
    private RecyclerView recyclerView;
    private EndlessScroller paginator;

    public ChatChooseAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The paginator watches the same RecyclerView the adapter is given, and the activity
        // reaches its load-more listener and page count only through this adapter.
        this.paginator = new EndlessScroller(this.recyclerView);
    }

    public void setOnChatSelectedListener(OnChatSelectedListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreListener(EndlessScroller.OnLoadMoreListener listener) {
        paginator.setOnLoadMoreListener(listener);
    }

    public EndlessScroller getPaginator() {
        return paginator;
    }

    /**
     * Replaces the whole list, as for the first page, then resets the paginator so paging starts
     * over.
     */
    public void setChats(List<Chat> chats) {
        this.chats.clear();
        this.chats.addAll(chats);
        notifyDataSetChanged();
        paginator.reset();
    }

    public void appendChats(List<Chat> chats) {
        // New rows go after the existing ones: with 20 rows shown and 20 new chats, rows 20
        // through 39 are reported as inserted. When the list was empty, the whole set is refreshed
        // instead. setLoaded is called after every append, empty ones included.
        int index = this.chats.size();
        this.chats.addAll(chats);
        if (index > 0) {
            notifyItemRangeInserted(index, chats.size());
        } else {
            notifyDataSetChanged();
        }
        paginator.setLoaded();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_choose_chat_item, parent, false);
        return new ChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChatViewHolder viewHolder = (ChatViewHolder)holder;

        // Name and photo come from background fetches. The row is cleared and its name view tagged
        // with the chat, so a late callback for a chat that the row no longer shows is dropped.
        final Chat chat = chats.get(position);
        viewHolder.displayName.setTag(chat);
        viewHolder.displayName.setText("");
        viewHolder.profilePhoto.setImageDrawable(null);

        // Rows whose chat has no other user keep the cleared name and photo.
        if (chat.getOtherUser() != null) {
            chat.getOtherUser().fetchIfNeededInBackground(new GetCallback<User>() {
                @Override
                public void done(User user, ParseException e) {
                    if (e == null && viewHolder.displayName.getTag() == chat) {
                        // The photo fetch starts before the name is set and checks the tag again,
                        // since its answer comes later still and the row may have been rebound by
                        // then.
                        user.fetchProfilePhoto(new GetCallback<Photo>() {
                            @Override
                            public void done(Photo photo, ParseException e) {
                                if (e == null && viewHolder.displayName.getTag() == chat) {
                                    ImageLoader.load(activity, photo.getThumbnailUrl(), viewHolder.profilePhoto);
                                }
                            }
                        });
                        viewHolder.displayName.setText(user.getDisplayName());
                    }
                }
            });
        }

        // A new click listener is set on each bind so a recycled row reports the chat it now
        // shows; taps before a listener is registered are ignored.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatSelected(chat);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public interface OnChatSelectedListener {
        void onChatSelected(Chat chat);
    }
}
