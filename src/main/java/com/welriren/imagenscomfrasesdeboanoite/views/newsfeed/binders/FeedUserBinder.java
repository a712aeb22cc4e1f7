/*
 * Binds the feed's header row for the current user. The avatar image is loaded in the background
 * from the user's profile photo. The avatar, permission button and both compose views get click
 * handlers that open the profile, ask for a permission or start the compose screen. The public
 * bind casts the holder to UserHeaderHolder, so only that holder type may be passed.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.binders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.libs.PermissionHelper;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders.UserHeaderHolder;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.whatareyouthinking.WhatAreYouThinkingActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class FeedUserBinder {

    public static void bind(final BaseActivity activity, RecyclerView.ViewHolder holder, int position, final PermissionHelper permissionHelper, final int requestCode) {
        // Any other holder type fails this cast with a ClassCastException.
        bindUser(activity, (UserHeaderHolder) holder, position, permissionHelper, requestCode);

    }

    private static void bindUser(final BaseActivity activity, final UserHeaderHolder holder, int position, final PermissionHelper permissionHelper, final int requestCode) {
        User.getCurrentUser().fetchProfilePhoto(new GetCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                // The raw callback's generic done form is routed through casts to the typed form,
                // which then hands over the result as a Photo.
                done((ParseObject) o, (ParseException) throwable);
            }

            @Override
            public void done(ParseObject object, ParseException e) {
                onProfilePhoto((Photo) object, e);
            }

            public void onProfilePhoto(Photo object, ParseException e) {
                // On a fetch error nothing is loaded, and the avatar keeps whatever image it
                // already showed.
                if (e == null) {
                    ImageLoader.load(activity, object.getThumbnailUrl(), holder.avatarImage);
                }
            }
        });

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with nobody logged in does nothing.
                if (User.isLoggedIn()) {
                    ProfileActivity.startFromUser(activity, User.getCurrentUser());
                }
            }
        });

        holder.permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request itself is left to the shared PermissionHelper passed in
                // by the caller.
                permissionHelper.requestPermission();
            }
        });

        holder.composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both compose views start the same screen with the same requestCode, so the
                // caller handles the result the same way whichever view was tapped.
                WhatAreYouThinkingActivity.start(activity, requestCode);
            }
        });

        holder.composeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatAreYouThinkingActivity.start(activity, requestCode);
            }
        });

    }

}
