/*
 * Wires the toolbar's notifications, messages and discovery items: clicks clear the relevant badge
 * and open the matching screen. `refresh` re-requests both counts from the server and sets item
 * visibility from the login state, and `handlePush` re-requests only the count a push concerns.
 * Counts arrive asynchronously and are applied in callbacks, and a failed request leaves the badge
 * unchanged. The toolbar must contain every view id looked up in the constructor.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.toolbar;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs.ChatsListTabsActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.discovery.DiscoveryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.notification.NotificationsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.tooltip.ToolbarTooltips;
import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import org.json.JSONObject;

public class AppBarController implements View.OnClickListener {

    private BaseActivity activity;
    private Toolbar toolbar;

    private RelativeLayout notificationsLayout;
    private RelativeLayout messagesLayout;

    private TextView notificationsCountView;
    private TextView unreadMessagesView;

    private RelativeLayout notificationsBadgeLayout;
    private RelativeLayout unreadBadgeLayout;

    private RelativeLayout discoveryLayout;
    private RelativeLayout discoveryBadgeLayout;
    private ImageView discoveryImageView;

    /**
     * The three clickable layouts must exist in the toolbar, or registering their click listeners
     * below fails with a null reference.
     */
    public AppBarController(BaseActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;

        notificationsLayout = toolbar.findViewById(R.id.app_bar_item_notifications_relative_layout);
        messagesLayout = toolbar.findViewById(R.id.app_bar_item_messages_relative_layout);

        notificationsCountView = toolbar.findViewById(R.id.app_bar_item_notifications_total_notifications_text_view);
        unreadMessagesView = toolbar.findViewById(R.id.app_bar_item_notifications_total_unread_messages_text_view);

        notificationsBadgeLayout = toolbar.findViewById(R.id.app_bar_item_notifications_total_notifications_relative_layout);
        unreadBadgeLayout = toolbar.findViewById(R.id.app_bar_item_notifications_total_unread_messages_relative_layout);

        discoveryLayout = toolbar.findViewById(R.id.app_bar_item_discovery_relative_layout);
        discoveryBadgeLayout = toolbar.findViewById(R.id.app_bar_item_notifications_discovery_number_relative_layout);
        discoveryImageView = toolbar.findViewById(R.id.app_bar_item_notifications_discovery_image_view);

        notificationsLayout.setOnClickListener(this);
        messagesLayout.setOnClickListener(this);
        discoveryLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.app_bar_item_notifications_relative_layout) {
            // Remove the badge
            notificationsBadgeLayout.setVisibility(View.GONE);

            // Open the notification activity
            NotificationsListActivity.start(activity);

        } else if (id == R.id.app_bar_item_messages_relative_layout) {
            // Remove the badge of unread messages
            unreadBadgeLayout.setVisibility(View.GONE);

            // Open the messages activity accordingly to user
            if (User.isLoggedIn()) {
                // Signed-in users get the tabbed chats list, and anonymous users get the plain
                // one.
                ChatsListTabsActivity.start(activity);
            } else {
                ChatsListActivity.start(activity);
            }

        } else if (id == R.id.app_bar_item_discovery_relative_layout) {
            // Open the discovery activity
            DiscoveryActivity.start(activity);
        }
    }

    public void showDiscoveryShowcase () {
        ViewTarget target = new ViewTarget(R.id.app_bar_item_notifications_discovery_image_view, activity);
        // `singleShot` makes the showcase library display this guide only once for the given shot
        // id, so later calls do nothing.
        new ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .setTarget(target)
                .setContentTitle(R.string.make_friends)
                .setContentText(R.string.showcase_toolbar_explore_body)
                .setStyle(R.style.CustomShowcaseTheme2)
                .singleShot(1002L)
                .replaceEndButton(R.layout.showcase_button_default)
                .build();
    }

    public void refresh () {
        // Update messages count
        updateMessagesCount();

        // Update notifications count
        updateNotificationsCount();

        // Update notifications visibility
        updateNotificationsVisibility();

        // Update discovery menu visibility
        updateDiscoveryVisibility();

        // Show tooltip
        ToolbarTooltips.create(activity)
                .show();
    }

    public void handlePush (JSONObject data) {
        // Determine how badges and menu items should be updated based
        // on the push payload
        try {
            // A payload without a string "type" throws here and is only logged, so no badge
            // changes. The type "newMessage" refreshes the messages badge, and any other type
            // refreshes the notifications badge.
            String type = data.getString("type");

            if (type.equals("newMessage")) {
                updateMessagesCount();
            } else {
                updateNotificationsCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTooltip () {
        ToolbarTooltips.create(activity)
                .showTooltip(R.id.toolbar_notifications_tooltip_relative_layout,
                        discoveryImageView);
    }

    private void updateDiscoveryVisibility () {
        // This only ever hides the item, for a signed-in user who is not an adult; nothing here
        // shows it again, and for anonymous users it is left as it is.
        if (User.isLoggedIn() && !User.getCurrentUser().isAdult()) {
            discoveryLayout.setVisibility(View.GONE);
        }
    }

    private void updateNotificationsVisibility () {
        if (User.isLoggedIn()) {
            notificationsLayout.setVisibility(View.VISIBLE);
        } else {
            notificationsLayout.setVisibility(View.GONE);
        }
    }

    private void updateNotificationsCount () {
        // With no user signed in, no request is made and the badge keeps whatever state it had.
        if (User.isLoggedIn()) {
            CloudFunctions.countUnseenNotifications(new FunctionCallback<Integer>() {
                @Override
                public void done(Integer object, ParseException e) {
                    onUnseenCountLoaded(object, e);
                }

                public void onUnseenCountLoaded(Integer count, ParseException e) {
                    // Refresh notifications badge

                    if (e == null) {
                        // For example, a count of 0 hides the badge but still writes "0" into its
                        // text, and a count of 3 shows the badge with "3".
                        if (count < 1) {
                            notificationsBadgeLayout.setVisibility(View.GONE);
                        } else {
                            notificationsBadgeLayout.setVisibility(View.VISIBLE);
                        }

                        notificationsCountView.setText(String.valueOf(count));
                    }
                }
            });
        }
    }

    private void updateMessagesCount () {
        // The same badge serves both cases: unread chats for a signed-in user, and alarm
        // notifications for an anonymous one.
        if (User.isLoggedIn()) {
            // Refresh messages badge for current user
            User.getCurrentUser().countUnreadChats(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    if (e == null) {
                        if (count < 1) {
                            unreadBadgeLayout.setVisibility(View.GONE);
                        } else {
                            unreadBadgeLayout.setVisibility(View.VISIBLE);
                        }

                        unreadMessagesView.setText(String.valueOf(count));
                    }
                }
            });
        }
        else {
            // Refresh messages badge for anonymous user
            User.countAlarmNotifications(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    if (e == null) {
                        if (count < 1) {
                            unreadBadgeLayout.setVisibility(View.GONE);
                        } else {
                            unreadBadgeLayout.setVisibility(View.VISIBLE);
                        }

                        unreadMessagesView.setText(String.valueOf(count));
                    }
                }
            });
        }
    }
}
