/*
 * Turns push payloads and social events into Android system notifications. Most instance methods
 * first get an image, either a user's profile photo (fetched through fetchProfilePhoto and then
 * downloaded) or a URL passed in directly. Only when a small bitmap arrives do they build the
 * notification with buildNotification and post it with postNotification under a fixed id. All
 * instance calls share the context and the intent given to the constructor, and buildNotification
 * sets that intent's action each time before wrapping it in a broadcast PendingIntent.
 * showPostOfTheDay is static and builds its own activity intent and a bundled image instead.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.dispatch;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.models.Attachment;
import com.welriren.imagenscomfrasesdeboanoite.models.Message;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.welriren.imagenscomfrasesdeboanoite.views.MainActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and posts the various kinds of notifications (push, interactions,
 * new message, post of the day, etc.)
 */
public class PushNotifier {
    /**
     * Used to read strings, colors and dimensions, to start image downloads and to reach the
     * notification system service.
     */
    private Context      context;
    /**
     * The tap target for every notification this instance builds; buildNotification sets its
     * action on each call, so all notifications from one instance carry the same extras and differ
     * only by request code.
     */
    private Intent       intent;

    /**
     * Both arguments are kept as given and used by every later call, so one instance can post any
     * number of notifications with the same tap intent.
     */
    public PushNotifier(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Shows a remote push notification
     *
     * @param json The serialized push with all relevant data
     * @throws JSONException If a required field is missing
     */
    public void showPushNotification(JSONObject json) throws JSONException {
        // org.json getString throws JSONException when the key is absent, so title, body and
        // imageUrl are all required; a payload missing any of them posts nothing and the exception
        // reaches the caller.
        final String title = json.getString("title");
        final String description = json.getString("body");
        final String imageUrl = json.getString("imageUrl");
        // Unlike the three fields above, the push id is optional, which is why it is guarded with
        // has() instead of read directly.
        String pushId = null;

        if (json.has("pushId"))
            pushId = json.getString("pushId");

        // Receipt is reported before the image download starts, so it happens even when the
        // download later yields no bitmap and no notification is shown.
        if (pushId != null)
            CloudFunctions.sendPushReceived(pushId, null);

        // Default id when the payload gives none; a payload may pass any int, including an id used
        // by the methods below, and then replaces that notification instead of adding a new one.
        int requestCode = 1005;
        if (json.has("requestCode"))
            requestCode = json.getInt("requestCode");

        // The anonymous callback can only capture a final local, and requestCode is reassigned
        // above, so its final value is copied here.
        final int finalRequestCode = requestCode;
        new ImageDownloader(context, imageUrl, new ImageDownloader.BitmapCallback() {
            @Override
            public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                // If the downloader delivers a null small bitmap the push is dropped silently;
                // there is no text-only fallback.
                if (bitmapSmall != null) {
                    NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, finalRequestCode);
                    postNotification(finalRequestCode, builder);
                }
            }
        });
    }

    /**
     * Fires a notification when the current user receives a new chat message;
     * if there is an attachment it is fetched to pick the notification text
     *
     * @param user The user who sent it, to display its name to the current user
     * @param message The received message
     * @throws JSONException
     */
    public void notifyNewMessage(final User user, final Message message) throws JSONException {
        // The message notification needs the sender's photo first, so all work happens inside this
        // callback chain: photo record fetch, thumbnail download, then an optional attachment
        // fetch, with nothing posted if any step fails.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            // Both done overloads route to onPhotoFetched with the arguments cast, so the result
            // is the same whichever overload the library invokes.
            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                // A fetch error ends the chain with no notification and no retry.
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                // Without an attachment the texts are known right away; otherwise
                                // the attachment must be fetched first to choose between photo,
                                // video or plain wording.
                                if (message.getAttachment() == null) {
                                    String title = context.getString(R.string.notification_center_title_new_message);
                                    // String.replace substitutes every occurrence of the literal
                                    // {display_name} in the localized string with the sender's
                                    // display name.
                                    String description = context.getString(R.string.notification_center_new_message).replace("{display_name}", user.getDisplayName());
                                    NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1000);

                                    // The private version shows the sender's name and the actual
                                    // message body, while the builder above holds generic wording
                                    // with no body text.
                                    NotificationCompat.Builder builderV = buildNotification(user.getDisplayName(), message.getBody(), bitmapSmall, 1000);
                                    // With VISIBILITY_PRIVATE the system shows the public version
                                    // set on the next line in place of this one on a secure lock
                                    // screen, so the body stays hidden there.
                                    builderV.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                                    builderV.setPublicVersion(builder.build());
                                    builderV.setPriority(NotificationCompat.PRIORITY_HIGH);
                                    builderV.setCategory(NotificationCompat.CATEGORY_MESSAGE);

                                    // Every chat message uses id 1000, so a new message replaces
                                    // the previous message notification instead of stacking.
                                    postNotification(1000, builderV);
                                } else {
                                    // fetchIfNeededInBackground only goes to the server when the
                                    // attachment's data is not already loaded, then calls back
                                    // with the full object.
                                    message.getAttachment().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject parseObject, ParseException e) {
                                            // On a fetch error nothing is posted for this message.
                                            if (e == null) {
                                                Attachment attachment = (Attachment) parseObject;

                                                String titleV = null, titlePublic = null, descriptionV = null, descriptionPublic = null;

                                                // The type is matched by exact string; "photo" and
                                                // "video" get attachment-specific wording and any
                                                // other value falls to the plain new-message text.
                                                if (attachment.getType().equals("photo")) {
                                                    titlePublic = context.getString(R.string.notification_center_title_new_message);
                                                    descriptionPublic = context.getString(R.string.notification_center_new_message_with_photo_attachment).replace("{display_name}", user.getDisplayName());

                                                    // For attachments the private title is the sender's
                                                    // name while the public title stays generic; both
                                                    // descriptions use the same attachment text.
                                                    titleV = user.getDisplayName();
                                                    descriptionV = context.getString(R.string.notification_center_new_message_with_photo_attachment).replace("{display_name}", user.getDisplayName());

                                                } else if (attachment.getType().equals("video")) {
                                                    titlePublic = context.getString(R.string.notification_center_title_new_message);
                                                    descriptionPublic = context.getString(R.string.notification_center_new_message_with_video_attachment).replace("{display_name}", user.getDisplayName());

                                                    titleV = user.getDisplayName();
                                                    descriptionV = context.getString(R.string.notification_center_new_message_with_video_attachment).replace("{display_name}", user.getDisplayName());
                                                } else {
                                                    titlePublic = context.getString(R.string.notification_center_title_new_message);
                                                    descriptionPublic = context.getString(R.string.notification_center_new_message).replace("{display_name}", user.getDisplayName());

                                                    // For an unrecognized type the private and public
                                                    // versions carry identical text.
                                                    titleV = titlePublic;
                                                    descriptionV = descriptionPublic;
                                                }

                                                // Both builders use request code 1000, the same id
                                                // the no-attachment branch uses, so every message
                                                // notification shares one slot.
                                                NotificationCompat.Builder builderPublic = buildNotification(titlePublic, descriptionPublic, bitmapSmall, 1000);
                                                NotificationCompat.Builder builder = buildNotification(titleV, descriptionV, bitmapSmall, 1000);

                                                // Same lock-screen arrangement as the no-attachment
                                                // branch: the public build replaces this one where
                                                // private content is hidden.
                                                builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                                                builder.setPublicVersion(builderPublic.build());
                                                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

                                                postNotification(1000, builder);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires a notification when someone visits the current user's profile
     *
     * @param user Who visited it
     */
    public void notifyProfileSeen(final User user) {
        // Same fetch-then-download chain as the message case, but with one fixed text and no
        // public or private split.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            // A null thumbnail means no notification; a photo fetch error was
                            // already filtered out above.
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_profile_seen).replace("{display_name}", user.getDisplayName());
                                // Profile views use id 1001, so a newer view replaces the older
                                // notification.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1001);
                                postNotification(1001, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires a notification when someone likes one of the user's posts
     *
     * @param user The user who liked
     */
    public void notifyPostLiked(final User user) {
        // Like notifications follow the same photo chain and differ only in text and in id 1004.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_post_like).replace("{display_name}", user.getDisplayName());
                                // A later like replaces the earlier like notification because the
                                // id is fixed.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1004);
                                postNotification(1004, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires a notification when someone comments on one of the user's posts
     *
     * @param user The user who commented
     */
    public void notifyPostCommented(final User user) {
        // Comment notifications follow the same chain with their own text and id 1003.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_post_comment).replace("{display_name}", user.getDisplayName());
                                // Id 1003 is used only here, so comments never replace likes or
                                // views.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1003);
                                postNotification(1003, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires an alert when someone likes one of the user's posts
     *
     * @param user The user who liked
     */
    public void notifyPostLikeAlert(final User user) {
        // Uses the same like text as notifyPostLiked but posts under 1007, so both can be on
        // screen at once.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_post_like).replace("{display_name}", user.getDisplayName());
                                // Id 1007 differs from 1004, so this alert and the plain like
                                // notification never replace each other.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1007);
                                postNotification(1007, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires an alert when someone comments on one of the user's posts
     *
     * @param user The user who commented
     */
    public void notifyPostCommentAlert(final User user) {
        // Uses the same comment text as notifyPostCommented but posts under 1006 instead of 1003.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_post_comment).replace("{display_name}", user.getDisplayName());
                                // Id 1006 is also used by notifyPostShared and notifyNewFollower,
                                // so whichever of the three is posted last replaces the others.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1006);
                                postNotification(1006, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires a notification when someone shares a post of the current user
     *
     * @param user The user who shared it
     */
    public void notifyPostShared(final User user) {
        // Same photo chain, with share wording.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_post_share).replace("{display_name}", user.getDisplayName());
                                // Shares id 1006 with the comment alert and follower
                                // notifications; the newest one replaces the one on screen.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1006);
                                postNotification(1006, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires a notification when someone follows the current user
     *
     * @param user The follower
     */
    public void notifyNewFollower(final User user) {
        // Same photo chain, with follower wording.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_follower).replace("{display_name}", user.getDisplayName());
                                // Also id 1006, so a new follower replaces a visible share or
                                // comment alert.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1006);
                                postNotification(1006, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires a notification when one of the user's following publishes a post
     *
     * @param user The user who published it
     */
    public void notifyFollowingPost(final User user) {
        // Same photo chain; here the photo belongs to the followed user who published.
        user.fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onPhotoFetched((Photo) parseObject, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                onPhotoFetched((Photo) o, (ParseException) throwable);
            }

            public void onPhotoFetched(Photo photo, ParseException e) {
                if (e == null) {
                    new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                        @Override
                        public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                            if (bitmapSmall != null) {
                                String title = context.getString(R.string.notification_center_title_new_notification);
                                String description = context.getString(R.string.notification_center_new_following_post).replace("{display_name}", user.getDisplayName());
                                // Id 1008 is used only by this method, so a newer post from any
                                // followed user replaces the older one.
                                NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1008);
                                postNotification(1008, builder);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires a notification when a new post is published to the feed
     *
     * @param user The display name of who published it
     * @param imageUrl The URL of the post's image, to use as the preview
     */
    public void notifyNewFeedPost(final String user, String imageUrl) {
        // Here the caller gives the image URL, so there is no profile photo fetch and the preview
        // is the post's own image.
        new ImageDownloader(context, imageUrl, new ImageDownloader.BitmapCallback() {
            @Override
            public void onBitmapsLoaded(Bitmap bitmap, Bitmap bitmapSmall) {
                if (bitmapSmall != null) {
                    String title = context.getString(R.string.notification_center_title_new_feed_post);
                    // The user argument is already a display name string and is substituted
                    // directly, with no User lookup.
                    String description = context.getString(R.string.notification_center_new_feed_post).replace("{display_name}", user);
                    NotificationCompat.Builder builder = buildNotification(title, description, bitmapSmall, 1010);
                    postNotification(1010, builder);
                }
            }
        });
    }

    /**
     * Posts the post of the day notification, which opens the main activity
     *
     * @param context A context is required because it's a static method
     */
    public static void showPostOfTheDay(Context context) {
        // Unlike the instance methods, this one ignores the instance intent and targets
        // MainActivity directly, with the extra type=postOfTheDay.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", "postOfTheDay");
        // NEW_TASK is required to start an activity from a non-activity context, and combined with
        // CLEAR_TASK it clears any existing task so MainActivity starts as its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // getActivity opens the activity directly, while buildNotification uses a broadcast; with
        // request code 0 and FLAG_CANCEL_CURRENT each call cancels the previous post-of-the-day
        // PendingIntent and creates a fresh one.
        PendingIntent fullScreenIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.notification_center_title_new_notification));
        builder.setContentText(context.getString(R.string.notification_center_post_of_the_day));

        // Starts null so that a failed decode leaves no large icon, while the title and text still
        // post.
        Bitmap bitmap = null;
        try {
            // decodeResource returns null if the drawable cannot be decoded; createScaledBitmap
            // then throws, the catch swallows it, and bitmap stays null.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_of_the_day);

            Resources res = context.getResources();
            // getDimension returns pixels as a float and the cast truncates; for example a 64dp
            // dimension at density 2.0 gives 128.0, so 128.
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            // Scaled to the system large-icon size with filtering off; if only this step throws,
            // bitmap keeps the unscaled decoded image.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (Exception ignore) {}

        // Unlike the large icon, the small icon is set on every path, since a notification cannot
        // be posted without one.
        builder.setSmallIcon(getNotificationIcon());
        // The large icon is set only if decoding succeeded; otherwise the notification shows just
        // the small icon.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        // Same accent color as buildNotification, so this notification matches the others
        // visually.
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        builder.setAutoCancel(true);
        builder.setContentIntent(fullScreenIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1002 is fixed, so each daily post replaces any previous one still showing.
        notificationManager.notify(1002, builder.build());
    }

    /**
     * A base builder that will be used by the other instance notifications. The only difference
     * will be all the parameters (title, description, etc.)
     *
     * @param title Title of the notification
     * @param description Description of the notification
     * @param bitmap Picture to show as a preview (if null, won't show it)
     * @param requestCode Unique identifier fo the post
     * @return The configured builder
     */
    private NotificationCompat.Builder buildNotification(String title, String description, Bitmap bitmap, int requestCode) {
        // Since the field is shared, every notification from this instance uses this action, and
        // the tap is delivered as a broadcast rather than opening an activity directly.
        intent.setAction("com.parse.push.intent.OPEN");

        // With FLAG_CANCEL_CURRENT, an existing PendingIntent with this request code and an
        // equivalent intent is cancelled and replaced. Request codes match notification ids
        // everywhere in this class, so an older tap target under the same id stops working once a
        // new one is built.
        PendingIntent fullScreenPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        builder.setContentTitle(title);
        builder.setContentText(description);

        // Both branches set the launcher icon from getNotificationIcon as the small icon; the
        // large icon is handled below.
        if (bitmap == null) {
            builder.setSmallIcon(getNotificationIcon());
        } else {
            builder.setSmallIcon(getNotificationIcon());
            builder.setLargeIcon(bitmap);
        }

        // This assignment decides the final large icon: the given bitmap, or none when bitmap is
        // null.
        builder.setLargeIcon(bitmap);
        // Auto-cancel removes the notification from the shade once the user taps it.
        builder.setAutoCancel(true);
        builder.setContentIntent(fullScreenPendingIntent);
        // The default notification ringtone plays for every notification built here.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return builder;
    }

    /**
     * Posts the notification to the system, to let it know that it has
     * to be displayed (if the system allows it). Each notification must
     * be identified with a request code
     *
     * @param requestCode Unique identifier fo the post
     * @param builder Configuration of the notification
     */
    private void postNotification(int requestCode, NotificationCompat.Builder builder) {
        // Callers build the notification first and post it here, so the same builder helper serves
        // every id.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify replaces any notification of this app already shown under the same id, which is
        // why the fixed ids decide which events stack and which replace each other.
        manager.notify(requestCode, builder.build());
    }

    /**
     * Small icon used for every notification
     *
     * @return The launcher icon resource
     */
    private static int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        // Every API level gets the launcher mipmap, since the version check above changes nothing.
        return R.mipmap.ic_launcher;
    }
}
