/*
 * Shows a list of notifications in a RecyclerView, each row saying who did what and opening a
 * related screen when tapped. Pages of notifications enter through addNotifications, which
 * appends, or replaceNotifications, which starts over, and the EndlessScroller built on the same
 * RecyclerView is told when a page has landed. Each bind picks one of eight type-specific binders
 * by the notification's type string. Each binder fetches the acting user in the background, then
 * fills the text, then fetches the profile photo, then wires the tap handlers. Every asynchronous
 * callback first checks that the row's body view is still tagged with the notification it started
 * for, so a recycled row never receives another row's late result.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.notification;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.base.DateUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.HtmlUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.RelativeTimeFormatter;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.Notification;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Post;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feedpost.FeedPostActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.post.PostViewerActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses a single row layout and a single holder type for every notification type; the differences
 * between types live entirely in the bind methods.
 */
public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Receives taps on a row's profile image, with the fully fetched User who caused the
     * notification.
     */
    public static interface OnUserClickListener {
        public void onUserSelected(User user);
    }

    /**
     * Supplies string resources and the context for image loads and screen launches, and is the
     * screen started from when a row is tapped.
     */
    private BaseActivity activity;
    /**
     * Kept only so the EndlessScroller can be built against the same list this adapter fills.
     */
    private RecyclerView recyclerView;

    /**
     * Backing list indexed by adapter position; it only grows through addNotifications and is
     * emptied only inside replaceNotifications.
     */
    private ArrayList<Notification> notifications = new ArrayList<>();

    /**
     * Created in the constructor, so the setter and getter below can be called any time after
     * construction.
     */
    private EndlessScroller endlessScroller;
    /**
     * May stay null; profile-image taps then do nothing. Click handlers read this field when the
     * tap happens, so a listener set after rows were bound still applies to them.
     */
    private OnUserClickListener userClickListener;

    /**
     * Can be called before or after data arrives, because the value is looked up at click time.
     */
    public void setUserClickListener(OnUserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    /**
     * Forwards to the scroller, which exists from construction on, so the owner can register its
     * page loader right after creating the adapter.
     */
    public void setEndlessScrollListener(EndlessScroller.OnLoadMoreListener listener) {
        endlessScroller.setOnLoadMoreListener(listener);
    }

    public EndlessScroller getEndlessScroller() {
        return endlessScroller;
    }

    /**
     * The activity must outlive the rows, since strings, images and launched screens all depend on
     * it.
     */
    public NotificationAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;

        // Ties the paging helper to the same RecyclerView this adapter serves.
        endlessScroller = new EndlessScroller(this.recyclerView);
    }

    /**
     * Appends one page and redraws every row. The scroller is marked loaded only after the new
     * items are in the list and the view has been notified.
     */
    public void addNotifications(List<Notification> notifications) {
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
        endlessScroller.setLoaded();
    }

    /**
     * Resets the scroller before swapping the data, so paging restarts together with the fresh
     * list. Unlike addNotifications, it does not call setLoaded.
     */
    public void replaceNotifications(List<Notification> notifications) {
        endlessScroller.reset();
        this.notifications.clear();
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }

    // overrides


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because getItemViewType is not overridden, so it is always 0.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are created for this
        // adapter.
        bindNotification((NotificationViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Row count equals list size; an empty list shows no rows.
        return notifications.size();
    }



    /**
     * Finds the four views once when the row is created, so binding a recycled row does not search
     * the hierarchy again.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;

        private CircleImageView profileImage;

        private TextView bodyText;
        private TextView timeAgoText;

        /**
         * The ids must exist in content_notifications_list_item, or the fields stay null and
         * binding fails.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_notifications_list_item_relative_layout);

            bodyText = (TextView) itemView.findViewById(R.id.content_notifications_list_item_body_text_view);
            profileImage = (CircleImageView) itemView.findViewById(R.id.content_notifications_list_item_user_profile_photo_image_view);

            timeAgoText = (TextView) itemView.findViewById(R.id.content_notifications_list_item_time_ago_text_view);
        }
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself; parent is
     * passed so the row gets the right layout params.
     */
    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_notifications_list_item, parent, false);
        return new NotificationViewHolder(view);
    }

    /**
     * Resets the photo, tags the row, dispatches by type, then starts the time-ago load; every
     * step after the tag relies on it to detect rows that were recycled meanwhile.
     */
    public void bindNotification(final NotificationViewHolder holder, int position) {

        // Hidden first so a recycled row does not flash the previous user's photo; only a
        // successful photo load for this same notification makes it visible again.
        holder.profileImage.setVisibility(View.INVISIBLE);

        final Notification notification = notifications.get(position);
        // The body view is tagged with the notification, so a late callback for one that a
        // recycled row no longer shows is dropped.
        holder.bodyText.setTag(notification);

        // Compares the type with exact string equality, case-sensitive. A type outside these eight
        // gets no binder, so only the photo hiding above and the time text below are applied. Note
        // that bindNewFollower and bindFollowerNewFeedPost take notification before position,
        // unlike the others.
        if (notifications.get(position).getType().equals("profileVisited")) {
            bindProfileVisited(holder, position, notification);
        } else if (notifications.get(position).getType().equals("postLike")) {
            bindPostLike(holder, position, notification);
        } else if (notifications.get(position).getType().equals("postComment")) {
            bindPostComment(holder, position, notification);
        } else if (notifications.get(position).getType().equals("newFollower")) {
            bindNewFollower(holder, notification, position);
        } else if (notifications.get(position).getType().equals("followerNewFeedPost")) {
            bindFollowerNewFeedPost(holder, notification, position);
        } else if (notifications.get(position).getType().equals("feedPostComment")) {
            bindFeedPostComment(holder, position, notification);
        } else if (notifications.get(position).getType().equals("feedPostLike")) {
            bindFeedPostLike(holder, position, notification);
        } else if (notifications.get(position).getType().equals("feedPostShare")) {
            bindFeedPostShare(holder, position, notification);

        }

        // The formatter is fetched asynchronously on every bind; if it fails, or the row shows
        // another notification by then, the time text is left as it was.
        DateUtils.loadFormatter(new DateUtils.FormatterCallback() {
            @Override
            public void done(RelativeTimeFormatter formatter, ParseException e) {
                // Both the error check and the tag check must pass. For example, a row rebound
                // from notification A to B before A's formatter arrives has tag B, so A's callback
                // writes nothing.
                if (e == null && holder.bodyText.getTag() == notification) {
                    holder.timeAgoText.setText(formatter.format(notification.getCreatedAt()));
                }
            }
        });

    }

    /**
     * Runs three asynchronous steps: fetch the visitor, then fetch the visitor's photo, then on
     * tap find or create a chat before opening the profile. Each callback repeats the tag check
     * because the row may have been rebound while it waited.
     */
    private void bindProfileVisited(final NotificationViewHolder holder, int position, final Notification notification) {
        // fetchIfNeededInBackground only goes to the network when the user's data is not already
        // present, so rebinding a row whose user was already loaded stays quick.
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // Nothing from a failed fetch reaches the row; the body text then keeps whatever
                // it showed before.
                if (e == null && holder.bodyText.getTag() == notification) {
                    // The fetched object is cast to User, so the user pointer must be stored as
                    // the app's User subclass.
                    final User user = (User) object;

                    // The display name is wrapped in bold tags and put in place of {display_name}.
                    // For example, a name of Ana gives <b>Ana</b> inside the sentence, which
                    // HtmlUtils.fromHtml renders in bold.
                    String bodyText = activity.getString(R.string.notification_center_new_profile_seen)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    // The callback is raw, so both done overloads are implemented and both route
                    // to loadPhoto. The Throwable is cast to ParseException, so any other kind
                    // would fail the cast.
                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            // Checked again because the photo fetch is a second wait after the
                            // user fetch.
                            if (e == null && holder.bodyText.getTag() == notification) {

                                // This type loads through ImageLoader, while the other seven call
                                // Glide directly.
                                ImageLoader.load(activity, photo.getThumbnailUrl(), holder.profileImage);
                                holder.profileImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Both handlers are attached only after the user has loaded, since each one
                    // needs the User object.
                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    // A tap opens the visitor's profile, but only after the chat lookup between
                    // the current user and the visitor succeeds.
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Disabling the row before the asynchronous lookup stops a second tap
                            // from starting a second lookup and a second screen.
                            holder.contentLayout.setClickable(false);

                            // Both done overloads funnel into handleChat, which uses the same cast
                            // convention as the photo callback.
                            Chat.findOrCreateChat(User.getCurrentUser(), user, new GetCallback() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    handleChat((Chat) object, e);
                                }

                                @Override
                                public void done(Object o, Throwable throwable) {
                                    handleChat((Chat) o, (ParseException) throwable);
                                }

                                public void handleChat(Chat chat, ParseException e) {
                                    // On failure nothing opens and no event is tracked; the row is
                                    // only re-enabled.
                                    if (e == null) {
                                        ProfileActivity.startFromUser(activity, user);

                                        Application.getInstance().trackEventWithLabel("Notifications", "Open", "ProfileVisited");
                                    }
                                    // Runs on success and on failure alike. Without it, a failed
                                    // lookup would leave the row permanently unclickable.
                                    holder.contentLayout.setClickable(true);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Same fetch chain as the other binders with the post-like sentence. A tap opens the post
     * viewer for the notification's post.
     */
    private void bindPostLike(final NotificationViewHolder holder, final int position, final Notification notification) {
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && holder.bodyText.getTag() == notification) {
                    final User user = (User) object;

                    String bodyText = activity.getString(R.string.notification_center_new_post_like)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            if (e == null && holder.bodyText.getTag() == notification) {

                                // The catch keeps a failed Glide load, for example one started for
                                // an activity that is already destroyed, from crashing the list.
                                // The trace is printed and the photo stays hidden.
                                try {
                                    Glide.with(activity).load(photo.getThumbnailUrl()).into(holder.profileImage);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                            }
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position was captured at bind time. openPostViewer reads the
                            // list at that index when the tap happens, so a row bound at position
                            // 3 opens notifications.get(3)'s post.
                            openPostViewer(holder, position);
                        }
                    });
                }
            }
        });
    }

    /**
     * Identical to bindPostLike except for the sentence, which uses the post-comment string.
     */
    private void bindPostComment(final NotificationViewHolder holder, final int position, final Notification notification) {
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && holder.bodyText.getTag() == notification) {
                    final User user = (User) object;

                    String bodyText = activity.getString(R.string.notification_center_new_post_comment)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            if (e == null && holder.bodyText.getTag() == notification) {

                                try {
                                    Glide.with(activity).load(photo.getThumbnailUrl()).into(holder.profileImage);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                            }
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPostViewer(holder, position);
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes notification before position. A tap opens the follower's profile directly, with no
     * chat lookup and no event tracking, unlike the profile-visit row.
     */
    private void bindNewFollower(final NotificationViewHolder holder, final Notification notification, final int position) {
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && holder.bodyText.getTag() == notification) {
                    final User user = (User) object;

                    String bodyText = activity.getString(R.string.notification_center_new_follower)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            if (e == null && holder.bodyText.getTag() == notification) {

                                try {
                                    Glide.with(activity).load(photo.getThumbnailUrl()).into(holder.profileImage);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                            }
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    // The tap handler is not disabled during launch here, because the start is
                    // immediate rather than asynchronous.
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProfileActivity.startFromUser(activity, user);
                        }
                    });
                }
            }
        });
    }

    /**
     * Used when someone the user follows publishes a feed post. A tap opens that feed post by its
     * object id.
     */
    private void bindFollowerNewFeedPost(final NotificationViewHolder holder, final Notification notification, final int position) {
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && holder.bodyText.getTag() == notification) {
                    final User user = (User) object;

                    String bodyText = activity.getString(R.string.notification_center_new_following_post)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            if (e == null && holder.bodyText.getTag() == notification) {

                                try {
                                    Glide.with(activity).load(photo.getThumbnailUrl()).into(holder.profileImage);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                            }
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getFeedPost is read when the tap happens, not at bind time, so the
                            // notification must carry a feed post pointer with an object id.
                            FeedPostActivity.start(activity, notification.getFeedPost().getObjectId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Shares the post-comment sentence with bindPostComment, but a tap opens the feed-post screen
     * instead of the post viewer.
     */
    private void bindFeedPostComment(final NotificationViewHolder holder, final int position, final Notification notification) {
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && holder.bodyText.getTag() == notification) {
                    final User user = (User) object;

                    String bodyText = activity.getString(R.string.notification_center_new_post_comment)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            if (e == null && holder.bodyText.getTag() == notification) {

                                try {
                                    Glide.with(activity).load(photo.getThumbnailUrl()).into(holder.profileImage);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                            }
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the feed post by id; FeedPostActivity receives only the id and
                            // is left to load the post itself.
                            FeedPostActivity.start(activity, notification.getFeedPost().getObjectId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Shares the post-like sentence with bindPostLike, but a tap opens the feed-post screen.
     */
    private void bindFeedPostLike(final NotificationViewHolder holder, final int position, final Notification notification) {
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && holder.bodyText.getTag() == notification) {
                    final User user = (User) object;

                    String bodyText = activity.getString(R.string.notification_center_new_post_like)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            if (e == null && holder.bodyText.getTag() == notification) {

                                try {
                                    Glide.with(activity).load(photo.getThumbnailUrl()).into(holder.profileImage);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                            }
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FeedPostActivity.start(activity, notification.getFeedPost().getObjectId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses its own share sentence; otherwise the same chain as the other feed-post binders, ending
     * in FeedPostActivity on tap.
     */
    private void bindFeedPostShare(final NotificationViewHolder holder, final int position, final Notification notification) {
        notifications.get(position).getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && holder.bodyText.getTag() == notification) {
                    final User user = (User) object;

                    String bodyText = activity.getString(R.string.notification_center_new_post_share)
                            .replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    holder.bodyText.setText(HtmlUtils.fromHtml(bodyText));

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            loadPhoto((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            loadPhoto((Photo) o, (ParseException) throwable);
                        }

                        public void loadPhoto(Photo photo, ParseException e) {
                            if (e == null && holder.bodyText.getTag() == notification) {

                                try {
                                    Glide.with(activity).load(photo.getThumbnailUrl()).into(holder.profileImage);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                            }
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userClickListener != null) {
                                userClickListener.onUserSelected(user);
                            }
                        }
                    });

                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // As in the other feed-post rows, the feed post's object id is
                            // resolved only when the tap happens.
                            FeedPostActivity.start(activity, notification.getFeedPost().getObjectId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up the post by list index when called, then launches the viewer with just the post's
     * object id.
     */
    private void openPostViewer(final NotificationViewHolder holder, final int position) {
        // getPost must return a post with an object id for this notification type, or the launch
        // below fails.
        Post post = notifications.get(position).getPost();

        PostViewerActivity.launch(activity, post.getObjectId());
    }


}
