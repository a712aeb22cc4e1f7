/*
 * Fills the top and menus of a feed photo card. It builds a share banner when the row is a shared
 * post, shows the original author with the post date, and sets up the options button. Most data,
 * such as users, profile photos and the date formatter, arrives through Parse background callbacks
 * that write into the holder's views when they return. A post can be removed in two ways. A sharer
 * can delete the share through a cloud function call on `displayPost`. The author can delete the
 * original by marking it hidden and deleted and saving it. Each way removes the row from the
 * adapter only when the server call succeeds.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.base.DateUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.DialogHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.HtmlUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.PopupMenuHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.RelativeTimeFormatter;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.Report;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.FeedPhotoViewHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.report.ReportDialog;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.HashMap;

/**
 * Stateless static helpers. Each call works only on the holder and objects passed in.
 */
public class FeedPostBinder {

    /**
     * The three steps set separate views and do not depend on one another. `shareFeedPost` is null
     * for rows that were not shared.
     */
    public static void bind(BaseActivity activity, CoordinatorLayout coordinatorLayout, NewsFeedAdapter adapter, FeedPhotoViewHolder holder, int position, FeedPost feedPost, FeedPost displayPost, FeedPost shareFeedPost, NewsFeedAdapter.ProfileUpdateListener listener)
    {
        bindHeader(activity, adapter, holder, position,feedPost, displayPost, shareFeedPost);
        bindAuthor(activity, holder, feedPost, listener);
        bindOptionsMenu(activity, coordinatorLayout, holder, feedPost, adapter, position);
    }

    private static void bindHeader(final BaseActivity activity, final NewsFeedAdapter adapter, final FeedPhotoViewHolder holder, final int position, final FeedPost feedPost, final FeedPost displayPost, final FeedPost shareFeedPost)
    {
        // Holders are reused, so the share options button is hidden first and shown again only for
        // the sharer below.
        holder.shareOptionsButton.setVisibility(View.GONE); //Hidden by default

        // Only a non-null share entry shows the banner. Otherwise the container is hidden and
        // nothing else in it is bound.
        if ( shareFeedPost != null ) {
            holder.shareContainer.setVisibility(View.VISIBLE);

            // If the original author or the share's creation date is missing, the banner stays
            // visible but none of its parts are filled or made clickable.
            if (feedPost.getUser() != null && shareFeedPost.getCreatedAt() != null) {
                holder.sharePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the profile of the user who shared, by object id, not the original
                        // author.
                        ProfileActivity.startFromUserId(activity, shareFeedPost.getUser().getObjectId());
                    }
                });
                // The sharer's thumbnail is loaded only when the photo fetch succeeds. On failure
                // the view keeps whatever image it had.
                shareFeedPost.getUser().fetchProfilePhoto(new GetCallback() {
                    @Override
                    public void done(Object o, Throwable throwable) {
                        done((ParseObject) o, (ParseException) throwable);
                    }

                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        onPhotoFetched((Photo) parseObject, e);
                    }

                    public void onPhotoFetched(Photo photo, ParseException e) {
                        if ( e == null ) {
                            ImageLoader.load(activity, photo.getThumbnailUrl(), holder.sharePhoto);
                        }
                    }
                });

                // The formatter is loaded asynchronously. The share date is written only if
                // loading succeeds.
                DateUtils.loadFormatter(new DateUtils.FormatterCallback() {
                    @Override
                    public void done(RelativeTimeFormatter formatter, ParseException e) {
                        if ( e == null ) {
                            String date = formatter.format(shareFeedPost.getCreatedAt());
                            holder.shareDate.setText(date);
                        }
                    }
                });

                // The action is checked for null first. The two placeholders in the template are
                // replaced with the sharer's name and the original author's name. For example,
                // sharer A and author B turn {display_name} into A and {creator_display_name} into
                // B. The text is then rendered as HTML.
                if ( shareFeedPost.getAction() != null && shareFeedPost.getAction().equals("share") ) {
                    String shareFormat = activity.getString(R.string.display_name_shared_creator_display_name_post).replace("{display_name}", shareFeedPost.getUser().getDisplayName()).replace("{creator_display_name}", feedPost.getUser().getDisplayName());
                    holder.shareText.setText(HtmlUtils.toSpanned(HtmlUtils.toHtml(shareFormat)));
                }

                // The options button for the share appears only when the logged-in user is the one
                // who shared.
                if ( User.isLoggedIn() && User.getCurrentUser().isSameUser(shareFeedPost.getUser()) ) {
                    //Owned by current user
                    holder.shareOptionsButton.setVisibility(View.VISIBLE);
                    holder.shareOptionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Owner menu
                            PopupMenuHelper.show(activity, holder.shareOptionsButton, R.menu.menu_feed_post_owner, new PopupMenuHelper.MenuItemListener() {
                                @Override
                                public void onMenuItemClick(MenuItem menuItem) {
                                    // The delete item is the only choice this menu acts on, and it
                                    // asks for confirmation first.
                                    if ( menuItem.getItemId() == R.id.option_delete ) {
                                        DialogHelper.showConfirmDialog(activity, activity.getString(R.string.delete), activity.getString(R.string.are_you_sure), new DialogHelper.DialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // Confirming runs the cloud call on `displayPost`.
                                                // Success removes the row at `position` without
                                                // reading the returned map. A failure is only logged
                                                // and leaves the row in place.
                                                User.getCurrentUser().fetchFeedPostStats(displayPost, new FunctionCallback() {
                                                    @Override
                                                    public void done(Object o, Throwable throwable) {
                                                        // Forwards the raw callback signature to the typed
                                                        // overload.
                                                        done(o, (ParseException) throwable);
                                                    }

                                                    @Override
                                                    public void done(Object o, ParseException e) {
                                                        // The cloud result is cast to a string map
                                                        // unchecked, and the code that follows never reads
                                                        // it.
                                                        onFunctionResult((HashMap<String,String>) o, e);
                                                    }

                                                    public void onFunctionResult(HashMap<String, String> result, ParseException e) {
                                                        if ( e == null ) {
                                                            //Post deleted!
                                                            adapter.removeItem(holder, position);
                                                        }else{
                                                            Application.logMessage(e.getMessage());
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancel() {
                                                //Do nothing
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }else{
            holder.shareContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the feed's author first, then the author's profile photo. The name and profile link
     * are set once the author arrives, without waiting for the photo.
     */
    private static void bindAuthor(final BaseActivity activity, final FeedPhotoViewHolder holder, final FeedPost feed, final NewsFeedAdapter.ProfileUpdateListener listener)
    {
        feed.fetchUser(new GetCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                done((ParseObject) o, (ParseException) throwable);
            }

            @Override
            public void done(ParseObject parseObject, ParseException e) {
                onUserFetched((User) parseObject, e);
            }

            public void onUserFetched(final User user, ParseException e) {
                // If fetching the user fails, the name, photo and click handling keep whatever the
                // reused holder showed before.
                if ( e == null )
                {
                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            onPhotoFetched((Photo) parseObject, e);
                        }

                        public void onPhotoFetched(Photo photo, ParseException e) {
                            if ( e == null ) {
                                //loading photo
                                try {
                                    // Both listener methods return false, so Glide still handles
                                    // the result itself. The author photo view becomes visible
                                    // only once an image is ready.
                                    Glide.with(activity).load(photo.getThumbnailUrl()).listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            holder.authorPhoto.setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    }).into(holder.authorPhoto);

                                }catch (Exception ex)
                                {
                                    //ignore errors
                                }
                            }
                        }
                    });
                    // The name is set right after the photo request starts, so it usually appears
                    // before the image.
                    holder.authorName.setText(user.getDisplayName());

                    // Authors of "systemPost" entries are not clickable. For any other post, a tap
                    // first notifies the optional listener with the author, then opens the
                    // profile.
                    if ( feed.getType().equals("systemPost") == false )
                    {
                        holder.authorContainer.setClickable(true);
                        holder.authorContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ( listener != null )
                                {
                                    //Notify listener
                                    listener.onUserUpdated(user);
                                }

                                ProfileActivity.startFromUser(activity, user);
                            }
                        });
                    }else{
                        holder.authorContainer.setClickable(false); //Disable click
                    }
                }
            }
        });

        // The post date comes from the feed's own creation time and loads in parallel with the
        // author fetch.
        DateUtils.loadFormatter(new DateUtils.FormatterCallback() {
            @Override
            public void done(RelativeTimeFormatter formatter, ParseException e) {
                if ( e == null )
                {
                    String t = formatter.format(feed.getCreatedAt());
                    holder.postDate.setText(t);
                }
            }
        });
    }

    /**
     * A tap on the options button chooses among three outcomes: open login when no one is logged
     * in, show the owner menu when the current user is the post's author, or show the default menu
     * with a report option.
     */
    private static void bindOptionsMenu(final BaseActivity activity, final CoordinatorLayout coordinatorLayout, final FeedPhotoViewHolder holder, final FeedPost feed,final NewsFeedAdapter adapter, final int position)
    {
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( User.isLoggedIn() == false )
                {
                    activity.openLogin();
                }else if ( User.getCurrentUser().isSameUser(feed.getUser()) )
                {
                    //Show owners menu
                    final PopupMenu menu = new PopupMenu(activity, holder.optionsButton);
                    // Every item in the owner menu leads to the same delete confirmation, because
                    // the click handler never checks the item id.
                    menu.getMenuInflater().inflate(R.menu.menu_feed_post_owner, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            //Confirm delete

                            AlertDialog.Builder b = new AlertDialog.Builder(activity);
                            b.setTitle(activity.getString(R.string.delete));
                            b.setMessage(activity.getString(R.string.are_you_sure));
                            b.setPositiveButton(activity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion keeps the record: it sets the hidden and deleted
                                    // flags and saves. The row is removed only after the save
                                    // succeeds.
                                    feed.setHidden(true);
                                    feed.setDeleted(true);

                                    feed.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if ( e == null )
                                            {
                                                adapter.removeItem(holder, position);
                                            }
                                        }
                                    });
                                }
                            });
                            b.setNegativeButton(activity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Dont delete
                                }
                            });

                            AlertDialog alertDialog = b.create();
                            alertDialog.show();

                            // Returning true tells the popup menu the click was handled.
                            return true;
                        }
                    });
                    menu.show();
                }else{
                    final PopupMenu menu = new PopupMenu(activity, holder.optionsButton);
                    menu.getMenuInflater().inflate(R.menu.menu_feed_post_default, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the report item opens the dialog. The log call below runs for
                            // every item picked.
                            if ( item.getItemId() == R.id.option_report )
                            {
                                //Report post
                                final ReportDialog reportDialog = new ReportDialog(activity);
                                reportDialog.setListener(new ReportDialog.ReportSubmitListener() {
                                    @Override
                                    public void onReportSubmitted(String reason) {
                                        Application.logMessage(reason);

                                        // The report is built from this feed post and the reason
                                        // given. The snackbar confirmation appears only after a
                                        // successful save, and a failed save shows nothing.
                                        Report report = new Report();
                                        report.reportFeedPost(feed, reason);
                                        report.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if ( e == null ) {
                                                    activity.showSnackbarResource(coordinatorLayout, R.string.post_report_sent, true);
                                                }
                                            }
                                        });
                                    }
                                });
                                reportDialog.show();
                            }


                            Application.logMessage("option clicked");
                            return true;
                        }
                    });
                    menu.show();
                }
            }
        });
    }
}
