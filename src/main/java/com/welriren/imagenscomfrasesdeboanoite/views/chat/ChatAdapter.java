/*
 * Feeds a RecyclerView with chat messages and picks a left or right row for each one, depending on
 * whether the current user sent it. Callers append pages with setMessages, put one new message at
 * index 0 with addMessage, fold a fresh first page in with mergeMessages, or swap everything with
 * replaceMessages. Each of these stores the Chat that right rows need for read checks and
 * refreshes the whole list. Text, time and check marks are bound at once. Attachments are fetched
 * in the background and shown by later callbacks, which first confirm that the play view's tag
 * still matches. The EndlessScroller built here is told when a page has arrived or the list was
 * reset.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.base.DateUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.RelativeTimeFormatter;
import com.welriren.imagenscomfrasesdeboanoite.models.Attachment;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.Message;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.videoplayer.VideoPlayerActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.ViewerActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    /**
     * Backing list; addMessage puts entries at index 0, and null entries are allowed and map to
     * view type 3.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private EndlessScroller scrollHelper;
    /**
     * Right rows read chat.getOtherUser() from this, so one of the setters must store a non-null
     * chat before any sent message is bound.
     */
    private Chat chat;
    private BaseActivity activity;

    public ChatAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The scroller wraps this same RecyclerView, so it follows this list's scrolling and
        // learns the loading state from setLoaded and reset below.
        this.scrollHelper = new EndlessScroller(this.recyclerView);
    }

    public void setLoadMoreListener (EndlessScroller.OnLoadMoreListener listener) {
        this.scrollHelper.setOnLoadMoreListener(listener);
    }

    public EndlessScroller getScrollHelper () {
        return this.scrollHelper;
    }

    /**
     * Appends a page after the existing messages, then calls setLoaded so the scroller may ask for
     * the next page; unlike mergeMessages it does not check for duplicates.
     */
    public void setMessages (Chat chat, List<Message> messages) {
        this.chat = chat;
        this.messages.addAll(messages);
        notifyDataSetChanged();
        this.scrollHelper.setLoaded();
    }

    /**
     * Inserts one message at index 0 and leaves the scroller's loading state alone.
     */
    public void addMessage (Chat chat, Message message) {
        this.chat = chat;
        this.messages.add(0, message);
        notifyDataSetChanged();
    }

    /**
     * Adds each incoming message that matches no existing message via isSameMessage, at the index
     * it has in the incoming list, so that list is treated as the top slice in the same order.
     * Example: existing [B, C] and incoming [A, B]: A matches nothing and goes to index 0, giving
     * [A, B, C]; B matches and is skipped. Each index must not exceed the current size, or
     * ArrayList.add throws IndexOutOfBoundsException.
     */
    public void mergeMessages (Chat chat, List<Message> messages) {
        this.chat = chat;

        for (int i = 0; i < messages.size(); ++i) {
            boolean hasMessage = false;

            // Scans every existing message with no early exit, so the cost is incoming size times
            // list size.
            for (int j = 0; j < this.messages.size(); ++j) {
                if (messages.get(i).isSameMessage(this.messages.get(j))) {
                    hasMessage = true;
                }
            }

            if (!hasMessage) {
                // insert item in right position
                this.messages.add(i, messages.get(i));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Clears first so no old message survives, then resets the scroller so paging starts over from
     * the new list.
     */
    public void replaceMessages (Chat chat, List<Message> messages) {
        this.chat = chat;
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
        this.scrollHelper.reset();
    }

    /**
     * Only stores the chat and rebinds every row, which redraws the read checks that depend on it.
     */
    public void setChat(Chat chat) {
        this.chat = chat;
        notifyDataSetChanged();

        Application.logMessage("Freshing messages from adapter");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 3 (a null entry) inflates the ads_native_chat_left_message layout into a
        // RightMessageViewHolder; 1 is another user's message, and anything else (2) is the
        // current user's.
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_native_chat_left_message, parent, false);
            viewHolder = new RightMessageViewHolder(view);

        } else if (viewType == 1) {
            // left
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_chat_item_left, parent, false);
            viewHolder = new LeftMessageViewHolder(view);

        } else {
            // right
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_chat_item_right, parent, false);
            viewHolder = new RightMessageViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries give 3; otherwise 2 when User.getCurrentUser() is the sender and 1 when
        // not, matching the branches of onCreateViewHolder and onBindViewHolder.
        return this.messages.get(position) == null ? 3 : User.getCurrentUser().isSameUser(this.messages.get(position).getUser()) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Message message = this.messages.get(position);

        // A null placeholder only logs and leaves its row as inflated.
        if (null == message) {
            Application.logMessage("es bull");
        } else if (message.getUser().isSameUser(User.getCurrentUser())) {
            // Renderize message as a right message

            // cast
            RightMessageViewHolder holder = (RightMessageViewHolder) viewHolder;

            // Show/Hide body
            holder.bodyText.setVisibility(View.VISIBLE);

            // Visibility is reset to VISIBLE just above because holders are recycled; a null or
            // empty body then hides the text view so no blank bubble shows.
            if (message.getBody() == null || message.getBody().length() < 1) {
                holder.bodyText.setVisibility(View.GONE);
            }

            holder.bodyText.setText(message.getBody());
            this.enableCopyOnLongClick(holder.bodyText);

            // Colors
            final int singleCheckColor = ContextCompat.getColor(this.activity, R.color.colorSingleCheck);
            final int doubleCheckColor = ContextCompat.getColor(this.activity, R.color.colorDoubleCheck);

            // Starts from the unread look, with one check in the single color and the second
            // hidden, so a recycled row that showed a read message does not keep double checks.
            holder.checkTwoImage.setVisibility(View.GONE);
            holder.checkOneImage.setColorFilter(singleCheckColor);
            holder.checkTwoImage.setColorFilter(singleCheckColor);

            // Show/Hide Attachment
            holder.photoImage.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.GONE);
            // The tag is set on every bind, to null when there is no attachment, so a callback
            // still pending for this holder's previous message fails its == check.
            holder.playImage.setTag(message.getAttachment());

            // The photo is set INVISIBLE after the fetch starts, so it keeps its place in the
            // layout. It stays that way until bindPhoto or bindVideo makes it VISIBLE, and for
            // good if the fetch fails or the type is neither photo nor video.
            if (message.getAttachment() != null) {
                // bind attachment
                this.bindAttachment(message, holder.photoImage, holder.playImage);

                // Hide until loaded
                holder.photoImage.setVisibility(View.INVISIBLE);
            }

            // Once the other user of this.chat has read the message, the second check appears and
            // both checks switch to the double-check color.
            if (message.isReadBy(this.chat, this.chat.getOtherUser())) {
                holder.checkTwoImage.setVisibility(View.VISIBLE);
                holder.checkOneImage.setColorFilter(doubleCheckColor);
                holder.checkTwoImage.setColorFilter(doubleCheckColor);
            }

            this.bindTime(message, holder.timeText);
        } else {
            // cast
            LeftMessageViewHolder holder = (LeftMessageViewHolder) viewHolder;

            // Show/Hide body
            holder.bodyText.setVisibility(View.VISIBLE);

            // Same reset as in the right branch; left rows have no check marks to reset.
            if (message.getBody() == null || message.getBody().length() < 1) {
                holder.bodyText.setVisibility(View.GONE);
            }

            // Show/Hide Attachment
            holder.photoImage.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.GONE);
            holder.playImage.setTag(message.getAttachment());

            if (message.getAttachment() != null) {
                // bind attachment
                this.bindAttachment(message, holder.photoImage, holder.playImage);

                // Hide until loaded
                holder.photoImage.setVisibility(View.INVISIBLE);
            }

            // Bind message body
            holder.bodyText.setText(this.messages.get(position).getBody());
            this.enableCopyOnLongClick(holder.bodyText);

            // bind time
            this.bindTime(message, holder.timeText);
        }
    }

    /**
     * Sets HH:mm text once DateUtils supplies its RelativeTimeFormatter; on an error the text view
     * keeps whatever it held. A message with no createdAt shows the current time instead, e.g.
     * 21:05 if bound at that minute.
     */
    private void bindTime (final Message message, final TextView timeText) {
        DateUtils.loadFormatter(new DateUtils.FormatterCallback() {
            @Override
            public void done(RelativeTimeFormatter formatter, ParseException error) {
                if (error == null) {
                    if (message.getCreatedAt() == null) {
                        Date date = new Date();
                        timeText.setText(DateUtils.format(date, "HH:mm"));
                    } else {
                        // The stored timestamp goes through formatter.convertDate before
                        // formatting, unlike the local time used above.
                        Date date = formatter.convertDate(message.getCreatedAt());
                        timeText.setText(DateUtils.format(date, "HH:mm"));
                    }
                }
            }
        });
    }

    /**
     * The attachment is fetched in the background and its views are captured; the play view is
     * tagged with the attachment that the row shows (the photo view is Glide's), so a holder
     * recycled before a callback keeps its own.
     */
    private void bindAttachment (final Message message, final ImageView photoImage, final ImageView playImage) {
        // The attachment's fields, such as its type, are read only after this fetch completes. The
        // raw GetCallback's done(Object, Throwable) casts and forwards to the typed done, which
        // casts again to Attachment.
        message.getAttachment().fetchIfNeededInBackground(new GetCallback() {
@Override
public void done(Object o, Throwable throwable) {
    done((ParseObject) o, (ParseException) throwable);
}


            @Override
            public void done(ParseObject object, ParseException e) {
                handleAttachment((Attachment) object, e);
            }

            public void handleAttachment(Attachment attachment, ParseException e) {
                // Stops on a fetch error or when the row now shows another attachment; types other
                // than photo and video leave the photo invisible and the play image hidden.
                if (e == null && playImage.getTag() == attachment) {
                    if (attachment.getType().equals("photo")) {
                        ChatAdapter.this.bindPhoto(attachment, photoImage, playImage);
                    } else if (attachment.getType().equals("video")) {
                        ChatAdapter.this.bindVideo(attachment, photoImage, playImage);
                    }
                }

            }
        });
    }

    /**
     * Fetches the Photo behind the attachment, then makes the thumbnail open the viewer with that
     * photo's object id when tapped.
     */
    private void bindPhoto (final Attachment attachment, final ImageView photoImage, final ImageView playImage) {
        // show if it's a photo
        if (attachment.getType().equals("photo")) {
            attachment.getPhoto().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    // The same tag check as in bindAttachment is repeated because this second
                    // fetch finishes later still, by which time the holder may have been rebound.
                    if (e == null && playImage.getTag() == attachment) {
                        final Photo photo = (Photo) parseObject;

                        // Make photo clickeable
                        photoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ViewerActivity.startProfileViewer(ChatAdapter.this.activity, photo.getObjectId());
                            }
                        });

                        ImageLoader.load(ChatAdapter.this.activity, photo.getThumbnailUrl(), photoImage);
                        photoImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            photoImage.setVisibility(View.GONE);
        }
    }

    /**
     * For a video, the attachment's photo serves as the thumbnail. Tapping it starts
     * VideoPlayerActivity with the attachment's video id, and the play image is shown over it.
     */
    private void bindVideo (final Attachment attachment, final ImageView photoImage, final ImageView playImage) {
        // show if it's a video
        if (attachment.getType().equals("video")) {
            attachment.getPhoto().fetchIfNeededInBackground(new GetCallback() {
@Override
public void done(Object o, Throwable throwable) {
    done((ParseObject) o, (ParseException) throwable);
}


                @Override
                public void done(ParseObject object, ParseException e) {
                    handlePhoto((Photo) object, e);
                }

                public void handlePhoto(final Photo photo, ParseException e) {
                    if (e == null && playImage.getTag() == attachment) {
                        // Make video clickeable
                        photoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VideoPlayerActivity.start(ChatAdapter.this.activity, attachment.getVideo().getObjectId());
                            }
                        });

                        ImageLoader.load(ChatAdapter.this.activity, photo.getThumbnailUrl(), photoImage);
                        photoImage.setVisibility(View.VISIBLE);
                        playImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            photoImage.setVisibility(View.GONE);
            playImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads bodyText.getText() at the moment of the long press, so it copies whatever the recycled
     * view shows then; returning true consumes the press.
     */
    private void enableCopyOnLongClick (final TextView bodyText) {
        bodyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", bodyText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, activity.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null placeholders count too, since each one takes a row of type 3.
        return this.messages.size();
    }

    /**
     * Holder for the current user's messages; it is also built for type 3 rows from the ads
     * layout.
     */
    public static class RightMessageViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        private ImageView playImage;
        private ImageView checkOneImage;
        private ImageView checkTwoImage;
        private LinearLayout checksContainer;
        private TextView bodyText;
        private TextView timeText;

        public RightMessageViewHolder(View itemView) {
            super(itemView);

            bodyText = (TextView) itemView.findViewById(R.id.content_chat_item_body_text_view);
            photoImage = (ImageView) itemView.findViewById(R.id.content_chat_item_photo_attachment_image_view);
            checkOneImage = (ImageView) itemView.findViewById(R.id.content_chat_item_message_info_check_one_image_view);
            checkTwoImage = (ImageView) itemView.findViewById(R.id.content_chat_item_message_info_check_two_image_view);
            timeText = (TextView) itemView.findViewById(R.id.content_chat_item_message_info_time_text_view);
            checksContainer = (LinearLayout) itemView.findViewById(R.id.content_chat_item_message_info_checks_container_linear_layout);
            playImage = (ImageView) itemView.findViewById(R.id.content_chat_item_play_image_view);
        }
    }

    /**
     * Holder for other users' messages; it has no check-mark views, so the left branch of
     * onBindViewHolder binds no read state.
     */
    public static class LeftMessageViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        private ImageView playImage;
        private TextView bodyText;
        private TextView timeText;

        public LeftMessageViewHolder(View itemView) {
            super(itemView);

            bodyText = (TextView) itemView.findViewById(R.id.content_chat_item_body_text_view);
            timeText = (TextView) itemView.findViewById(R.id.content_chat_item_message_info_time_text_view);
            photoImage = (ImageView) itemView.findViewById(R.id.content_chat_item_photo_attachment_image_view);
            playImage = (ImageView) itemView.findViewById(R.id.content_chat_item_play_image_view);
        }
    }
}
