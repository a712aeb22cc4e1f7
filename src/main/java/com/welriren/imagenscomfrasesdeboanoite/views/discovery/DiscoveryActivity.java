/*
 * Shows other users in a vertical RecyclerView that grows page by page. onCreate wires the list
 * and an EndlessScroller, then loads page 0. Later pages come from the scroller's load-more
 * callback, using its current page. Each page is appended to the shared users list without the
 * current user, and UsersAdapter draws its rows straight from that list. The progress bar is
 * hidden on every answer, whether it succeeded or not.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageLoader;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Make friends: the other users of the app's language who take part in discovery, most recently
 * active first and paged on scroll; a tap opens the profile, where one follows them or starts a
 * chat.
 */
public class DiscoveryActivity extends BaseActivity {

    /**
     * Backing list for UsersAdapter. It is only appended to, so earlier pages keep their
     * positions.
     */
    private final List<User> users = new ArrayList<>();
    private UsersAdapter adapter;
    private EndlessScroller scroller;
    private ProgressBar progressBar;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, DiscoveryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_discovery_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UsersAdapter();
        recyclerView.setAdapter(adapter);
        scroller = new EndlessScroller(recyclerView);
        scroller.setOnLoadMoreListener(new EndlessScroller.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number comes from the scroller, so this activity keeps no page counter
                // of its own.
                loadUsers(scroller.getCurrentPage());
            }
        });
        loadUsers(0);
    }

    /**
     * On an error, a null result or an empty page, the scroller is told the end is reached;
     * otherwise the page is appended. setLoaded runs on both paths, after setEndReached on the
     * first.
     */
    private void loadUsers(int page) {
        User.findDiscoveryUsers(page, new FindCallback<User>() {
            @Override
            public void done(List<User> found, ParseException e) {
                progressBar.setVisibility(View.GONE);
                if (e != null || found == null || found.isEmpty()) {
                    scroller.setEndReached();
                } else {
                    // The current user is dropped on the client side: a page of 20 users that
                    // includes them adds 19 rows.
                    for (User user : found)
                        if (!user.equals(User.getCurrentUser()))
                            users.add(user);
                    adapter.notifyDataSetChanged();
                }
                scroller.setLoaded();
            }
        });
    }

    private class UsersAdapter extends RecyclerView.Adapter<UserViewHolder> {
        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_discovery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            // Captured as final so the click opens the user bound here. Each bind sets a fresh
            // listener, so a recycled row never opens its old user.
            final User user = users.get(position);
            holder.nameView.setText(user.getDisplayName());
            // Only a user with a profile photo starts a load, and it uses the thumbnail URL.
            if (user.getProfilePhoto() != null)
                ImageLoader.load(DiscoveryActivity.this, user.getProfilePhoto().getThumbnailUrl(), holder.photoView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.startFromUser(getActivity(), user);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    /**
     * Finds the photo and name views once per inflated row, so binding does not search the layout
     * again.
     */
    private static class UserViewHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final TextView nameView;

        UserViewHolder(View view) {
            super(view);
            photoView = (ImageView) view.findViewById(R.id.content_discovery_item_photo_image_view);
            nameView = (TextView) view.findViewById(R.id.content_discovery_item_display_name_text_view);
        }
    }
}
