/*
 * Checks for a logged-in user before building any views, then wires a list whose adapter owns the
 * endless scroller. Each scroll request asks for the scroller's current page, and
 * loadNotifications either replaces the rows (page 0) or appends them; an empty page or an error
 * closes paging. Tapping a user in a row opens that user's profile. The seen mark is sent once per
 * creation, right after the first page is requested, and its outcome is ignored.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.Notification;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;

import java.util.List;

/**
 * The current user's notifications, newest first and paged on scroll; opening the list marks
 * them all seen. A guest is sent to log in.
 */
public class NotificationsListActivity extends BaseActivity {

    private NotificationAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Only opens the screen; the login check happens in onCreate, so a guest still starts this
     * activity briefly before being sent on.
     */
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, NotificationsListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guest branch must return after finish(): finish() does not stop this method, and the
        // rest of onCreate needs both the layout and the current user.
        if (!User.isLoggedIn()) {
            openLogin();
            finish();
            return;
        }
        setContentView(R.layout.activity_notifications_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_notifications_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setUserClickListener(new NotificationAdapter.OnUserClickListener() {
            @Override
            public void onUserSelected(User user) {
                ProfileActivity.startFromUser(NotificationsListActivity.this, user);
            }
        });
        adapter.setEndlessScrollListener(new EndlessScroller.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNotifications(adapter.getEndlessScroller().getCurrentPage());
            }
        });
        // Page 0 is requested here; later pages come only from the scroller's callback.
        loadNotifications(0);

        CloudFunctions.markNotificationsAsSeen(new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
            }
        });
    }

    private void loadNotifications(final int page) {
        User.getCurrentUser().findNotifications(page, new Notification.NotificationsCallback() {
            @Override
            public void done(List<Notification> items, ParseException e) {
                // The spinner goes away on every answer, success or not.
                progressBar.setVisibility(View.GONE);
                // An error or an empty page closes paging on the scroller and leaves the adapter
                // untouched, so an empty first page shows no rows.
                if (e != null || items.isEmpty()) {
                    adapter.getEndlessScroller().setEndReached();
                    adapter.getEndlessScroller().setLoaded();
                } else if (page == 0) {
                    adapter.replaceNotifications(items);
                } else {
                    adapter.addNotifications(items);
                }
            }
        });
    }
}
