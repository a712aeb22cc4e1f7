/*
 * Shows the chat partner's name, last-active text and profile photo in the chat toolbar. `bind`
 * updates the name only when it differs, always recomputes the last-active text, and loads the
 * photo only while no user has been bound yet. `currentUser` is assigned after these updates, so
 * each helper compares against the previously bound user. A relative-time formatter is loaded in
 * the constructor, and when it is ready the last-active text is rebuilt for whichever user is
 * bound by then.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.toolbar;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.base.DateUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.RelativeTimeFormatter;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatToolbar implements View.OnClickListener {

    private BaseActivity activity;
    private User currentUser;
    private Toolbar toolbar;

    private TextView displayNameView;
    private TextView lastActiveView;
    private CircleImageView photoView;

    public ChatToolbar(BaseActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;

        displayNameView = (TextView) toolbar.findViewById(R.id.toolbar_chat_display_name_text_view);
        lastActiveView = (TextView) toolbar.findViewById(R.id.toolbar_chat_last_active_at_text_view);
        photoView = (CircleImageView) toolbar.findViewById(R.id.toolbar_chat_profile_photo_image_view);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentUser != null) {

                }
            }
        });

        // If this callback arrives before any `bind`, nothing is rendered; a later `bind` requests
        // the formatter again itself.
        DateUtils.loadFormatter(new DateUtils.FormatterCallback() {
            @Override
            public void done(RelativeTimeFormatter formatter, ParseException exception) {
                if (currentUser != null) {
                    updateLastActive(currentUser);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    public void bind (User user) {
        updateDisplayName(user);
        updateLastActive(user);
        loadPhoto(user);

        // Assigned last on purpose, so `updateDisplayName` and `loadPhoto` still see the previous
        // user, which is null on the first bind.
        currentUser = user;
    }

    private void updateDisplayName (User user) {
        // On the first bind `currentUser` is null, so the name is always set; rebinding a user
        // with an identical display name skips the text update.
        boolean changed = currentUser == null || !currentUser.getDisplayName().equals(user.getDisplayName());
        if (changed) {
            displayNameView.setText(user.getDisplayName());
        }
    }

    private void updateLastActive (final User user) {
        // Show "Active X time ago" depending on whether user is online...
        if (user.isOnline()) {
            lastActiveView.setVisibility(View.VISIBLE);

            // An online user gets the fixed "active" and "now" strings joined by a space, with no
            // formatter needed.
            String activeText = activity.getString(R.string.active) + " " + activity.getString(R.string.time_ago_now);
            lastActiveView.setText(activeText);
        } else {
            DateUtils.loadFormatter(new DateUtils.FormatterCallback() {
                @Override
                public void done(RelativeTimeFormatter formatter, ParseException e) {
                    // A formatter error leaves the text and its visibility as they were.
                    if (e == null) {
                        if (user.getLastActiveAt() != null) {
                            lastActiveView.setVisibility(View.VISIBLE);

                            String activeText = activity.getString(R.string.active) + " " + formatter.format(user.getLastActiveAt());
                            lastActiveView.setText(activeText);
                        } else {
                            // With no last-active time known, the line is removed from the layout
                            // instead of showing empty text.
                            lastActiveView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    private void loadPhoto (final User user) {
        // Load the photo only on the first bind
        if (currentUser == null) {
            user.fetchProfilePhoto(new GetCallback<Photo>() {
                @Override
                public void done(Photo object, ParseException e) {
                    onPhotoLoaded(object, e);
                }

                public void onPhotoLoaded (Photo photo, ParseException e) {
                    if (e == null) {
                        // The profile-opening click handler is installed only after the photo
                        // loads without error, and it replaces the handler set in the constructor.
                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ProfileActivity.startFromUserId(activity, user.getObjectId());

                                Application.getInstance().trackEvent("Chat", "ProfilePhotoSeen");
                            }
                        });

                        // Only the thumbnail URL is loaded into the round image view.
                        ImageLoader.load(activity, photo.getThumbnailUrl(), photoView);
                    }
                }
            });
        }
    }
}
