/*
 * Keeps one list of ChatItem rows, each a header, an ad or a chat, and maps each row's type to one
 * of three view holders. Pages of chats come in through replaceChats and appendChats, which wrap
 * each Chat in a ChatItem and update the EndlessScroller. Single chats are placed, updated or
 * dropped with insertOrMoveItem, replaceItem and removeChat, which find a row by isSameChat.
 * Binding a chat row starts up to two background requests, the last message's fetch and the unread
 * count, and their answers update the row later.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.AdLoadCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.Message;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.binders.FeedItemBinder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.NewsfeedAdViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a chats list: the app-of-the-day header, the chats (the other user, the last
 * message, unread in bold with its count) and the app's own ads. A tap opens the chat, a long tap
 * goes to the listener. Paging goes through its EndlessScroller, whose offset is the row count.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes handed to RecyclerView; each one picks a holder class in onCreateViewHolder.
     */
    private static final int TYPE_CHAT = 0;
    private static final int TYPE_APP_OF_THE_DAY = 1;
    private static final int TYPE_AD = 2;

    private final BaseActivity activity;
    private final RecyclerView recyclerView;
    private final EndlessScroller helper;
    /**
     * The only data behind every count and position; an index here is the adapter position.
     */
    private final List<ChatItem> items = new ArrayList<>();
    private OnChatLongClickListener longClickListener;

    public interface OnChatLongClickListener {
        void onChatLongClick(Chat chat);
    }

    public ChatListAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.helper = new EndlessScroller(recyclerView);
    }

    public EndlessScroller getHelper() {
        return helper;
    }

    public void setScrollListener(EndlessScroller.OnLoadMoreListener listener) {
        helper.setOnLoadMoreListener(listener);
    }

    public void setOnChatLongClickListener(OnChatLongClickListener listener) {
        this.longClickListener = listener;
    }

    public int count() {
        return items.size();
    }

    /**
     * The scroller is reset after the rows are swapped, as for a new first page.
     */
    public void replaceItems(List<ChatItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
        helper.reset();
    }

    public void appendItems(List<ChatItem> newItems) {
        // An empty page marks the end for the scroller, and setLoaded is still called after it as
        // after any page.
        if (newItems.isEmpty())
            helper.setEndReached();
        items.addAll(newItems);
        notifyDataSetChanged();
        helper.setLoaded();
    }

    public void replaceChats(List<Chat> chats) {
        replaceItems(toItems(chats));
    }

    public void appendChats(List<Chat> chats) {
        appendItems(toItems(chats));
    }

    public void insertChats(List<Chat> chats, int position) {
        // A chat that is already listed moves to its place in the inserted page
        for (Chat chat : chats)
            removeChat(chat);
        // The removals above shift the list first, so the position counts the remaining rows and
        // is clamped to the end. With 4 rows left, position 10 inserts at 4.
        items.addAll(Math.min(position, items.size()), toItems(chats));
        notifyDataSetChanged();
    }

    /** Puts the chat's row at the position, taking it away from where it was. */
    public void insertOrMoveItem(ChatItem item, int position) {
        // Moving a chat from index 5 to 0 removes it at 5 first, so the rows in between shift down
        // by one before the insert.
        removeChat(item.getChat());
        items.add(Math.min(position, items.size()), item);
        notifyDataSetChanged();
    }

    public void replaceItem(ChatItem item) {
        // A chat that is not in the list is ignored, not added.
        int index = indexOf(item.getChat());
        if (index > -1) {
            items.set(index, item);
            // Only that row is redrawn, unlike the list-wide refresh of the insert methods.
            notifyItemChanged(index);
        }
    }

    public void removeChat(Chat chat) {
        int index = indexOf(chat);
        if (index > -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Header and ad rows have no chat and are skipped. The first row whose chat isSameChat wins,
     * and -1 means none.
     */
    private int indexOf(Chat chat) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getChat() != null && items.get(i).getChat().isSameChat(chat))
                return i;
        return -1;
    }

    private static List<ChatItem> toItems(List<Chat> chats) {
        List<ChatItem> list = new ArrayList<>();
        for (Chat chat : chats)
            list.add(new ChatItem(chat));
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than the header and the app's ad item is shown as a chat row.
        switch (items.get(position).getType()) {
            case APP_OF_THE_DAY:
                return TYPE_APP_OF_THE_DAY;
            case OC_NATIVE_AD_LIST_ITEM:
                return TYPE_AD;
            default:
                return TYPE_CHAT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_APP_OF_THE_DAY)
            return new HeaderViewHolder(inflater.inflate(R.layout.content_chats_list_app_of_the_day_item, parent, false));
        if (viewType == TYPE_AD)
            return new NewsfeedAdViewHolder(inflater.inflate(R.layout.ads_native_posts_list_oc_ad_container, parent, false));
        return new ChatViewHolder(inflater.inflate(R.layout.content_chats_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChatItem item = items.get(position);
        // The holder's class, chosen by the view type, decides how the row is bound.
        if (holder instanceof HeaderViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, AppOfTheDayActivity.class));
                }
            });
        } else if (holder instanceof NewsfeedAdViewHolder) {
            // The callback looks the item up again, because the bound position may be stale by
            // then and the row may already be gone.
            FeedItemBinder.bind(activity, recyclerView, (NewsfeedAdViewHolder) holder, item.getNativeAdItem(), position, new AdLoadCallback() {
                @Override
                public void onLoaded(boolean loaded) {
                    // Only a failed load removes the row, and only while it is still listed, so a
                    // repeated report changes nothing.
                    if (!loaded && items.indexOf(item) > -1) {
                        items.remove(item);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            bindChat((ChatViewHolder) holder, item.getChat());
        }
    }

    private void bindChat(final ChatViewHolder holder, final Chat chat) {
        User other = chat.getOtherUser();
        // A chat without another user shows an empty name. The photo is loaded only when its data
        // is already fetched.
        holder.nameView.setText(other == null ? "" : other.getDisplayName());
        if (other != null && other.getProfilePhoto() != null && other.getProfilePhoto().isDataAvailable())
            ImageLoader.load(activity, other.getProfilePhoto().getThumbnailUrl(), holder.photoView);
        Message last = chat.getLastMessage();
        holder.lastMessageView.setText(last == null || !last.isDataAvailable() ? "" : last.getBody());
        // When the fetch succeeds, the row is rebound at the chat's current index and then shows
        // the body. A chat that is no longer listed is left alone.
        if (last != null && !last.isDataAvailable())
            // A chat from a new-message push holds only a pointer to its last message
            last.fetchInBackground(new GetCallback<Message>() {
                @Override
                public void done(Message message, ParseException e) {
                    int index = indexOf(chat);
                    if (e == null && index > -1)
                        notifyItemChanged(index);
                }
            });
        // Holders are reused, so the unread badge and bold text are cleared before the count
        // arrives; only a count above zero sets them again.
        holder.unreadView.setVisibility(View.GONE);
        holder.lastMessageView.setTypeface(null, Typeface.NORMAL);
        chat.countUnreadMessages(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (e == null && count > 0) {
                    holder.unreadView.setText(String.valueOf(count));
                    holder.unreadView.setVisibility(View.VISIBLE);
                    holder.lastMessageView.setTypeface(null, Typeface.BOLD);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.start(activity, chat.getObjectId());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null)
                    longClickListener.onChatLongClick(chat);
                // Returning true consumes the long tap even without a listener, so no click
                // follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    private static class ChatViewHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final TextView nameView;
        final TextView lastMessageView;
        final TextView unreadView;

        ChatViewHolder(View view) {
            super(view);
            // Views of content_chats_list_item, looked up once per holder.
            photoView = (ImageView) view.findViewById(R.id.content_chats_list_item_profile_photo_image_view);
            nameView = (TextView) view.findViewById(R.id.content_chats_list_item_display_name_text_view);
            lastMessageView = (TextView) view.findViewById(R.id.content_chats_list_item_last_message_text_view);
            unreadView = (TextView) view.findViewById(R.id.content_chats_list_item_unread_count_text_view);
        }
    }
}
