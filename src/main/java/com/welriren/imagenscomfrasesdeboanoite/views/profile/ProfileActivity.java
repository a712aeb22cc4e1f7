/*
 * Shows one user's profile: name as title, profile photo, a 3-column grid of photo thumbnails,
 * follower and photo counts, last-active status, a paged list of feed posts, follow and message
 * actions, and a native ad. startFromUser hands the user over through the static currentUser,
 * while startFromUserId passes only an id that onCreate looks up. refreshProfile, loadFeedPosts,
 * the follow actions and paging all read the static currentUser, so it must hold this screen's
 * user before they run. onResume puts profileUser back there for that reason. Most data arrives
 * through asynchronous callbacks that each update their own views, and a failed callback leaves
 * its view as it was.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.profile;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.base.DateUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.HtmlUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.RelativeTimeFormatter;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.FollowStatusCallback;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.NetworkNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.viewer.ViewerActivity;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity {

    /**
     * Static, so the profile to show is handed over from startFromUser with no intent extra; every
     * ProfileActivity shares it, and opening another profile replaces it until this screen comes
     * back to the front and puts its own profileUser there again.
     */
    private static User currentUser;
    /**
     * This screen's own user. It stays null until it is known, either straight away from
     * currentUser or after the id lookup returns.
     */
    private User profileUser;
    private CoordinatorLayout coordinatorLayout;

    private ImageView profileImageView;
    private RecyclerView photosRecyclerView;
    private PhotosAdapter photosAdapter;
    private GridLayoutManager photosLayoutManager;
    private LinearLayout showAllPhotosLayout;
    private RelativeLayout sendMessageLayout;
    private ImageView sendMessageIcon;
    private RelativeLayout followLayout;
    private ImageView followIcon;
    private ProgressBar progressBar;
    private RelativeLayout actionContainer;
    private TextView followTextView;
    private RecyclerView feedPostsRecyclerView;
    private LinearLayoutManager feedPostsLayoutManager;
    private NewsFeedAdapter feedPostsAdapter;
    private LinearLayout feedPostsTitleContainer;
    private TextView followersCountTextView;
    private TextView photosCountTextView;
    private TextView lastConnectionTextView;
    private RelativeLayout onlineCircleLayout;
    private CardView photosContainerCardView;

    /**
     * True when the start methods found a ChatActivity as caller; onCreate then hides the
     * send-message action.
     */
    private boolean cameFromChat = false;

    private LinearLayout nativeAdLayout;
    private CardView nativeAdContainerCardView;

    private NewsFeedAdapter.ProfileUpdateListener feedListener = new NewsFeedAdapter.ProfileUpdateListener() {
        @Override
        public void onUserUpdated(User user) {

        }

        @Override
        public void onPhotoUpdated(Photo photo) {

        }
    };

    /**
     * Called by the feed adapter's paginator for later pages. It requests the paginator's current
     * page for the static currentUser and appends the results. On error nothing is added.
     */
    private EndlessScroller.OnLoadMoreListener feedRefreshListener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            currentUser.findUserFeedPosts(feedPostsAdapter.getPaginator().getCurrentPage(), new FindCallback<FeedPost>() {
                @Override
                public void done(List<FeedPost> posts, ParseException e) {
                    if(e == null) {
                        ArrayList<NewsFeedAdapter.FeedItem> items = new ArrayList<NewsFeedAdapter.FeedItem>();

                        for(FeedPost feedPost: posts) {
                            NewsFeedAdapter.FeedItem item = new NewsFeedAdapter.FeedItem(feedPost);
                            items.add(item);
                        }

                        feedPostsAdapter.addItems(items);
                    }
                }
            });
        }
    };

    /**
     * The static field is set before startActivity, so it is in place when onCreate runs. No
     * userId extra is added, so onCreate takes the currentUser branch.
     */
    public static void startFromUser(BaseActivity activity, User user) {
        Intent intent = new Intent(activity, ProfileActivity.class);

        ProfileActivity.setCurrentUser(user);

        if(activity instanceof ChatActivity) {
            intent.putExtra("cameFromChat", true);
        }

        activity.startActivity(intent);
    }

    /**
     * Only the id travels in the intent, and the static currentUser is not changed here. Until the
     * lookup in onCreate returns, it still holds whichever user was last set.
     */
    public static void startFromUserId(BaseActivity activity, String userId) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("userId", userId);

        if(activity instanceof ChatActivity) {
            intent.putExtra("cameFromChat", true);
        }

        activity.startActivity(intent);
    }

    private static void setCurrentUser(User user) {
        currentUser = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setTitle("");

        coordinatorLayout = findViewById(R.id.coordinator_layout);

        profileImageView = findViewById(R.id.profile_preview_image_view);
        photosRecyclerView = findViewById(R.id.content_profile_photos_recycler_view);
        showAllPhotosLayout = findViewById(R.id.content_profile_show_all_photos_linear_layout);
        sendMessageLayout = findViewById(R.id.content_profile_send_message_relative_layout);
        followLayout = findViewById(R.id.content_profile_follow_relative_layout);
        sendMessageIcon = findViewById(R.id.content_profile_send_message_icon_image_view);
        followIcon = findViewById(R.id.content_profile_follow_icon_image_view);
        progressBar = findViewById(R.id.progress_bar);
        actionContainer = findViewById(R.id.profile_action_container_relative_layout);
        followTextView = findViewById(R.id.content_profile_follow_text_view);
        feedPostsRecyclerView = findViewById(R.id.content_profile_feed_posts_recycler_view);
        feedPostsTitleContainer = findViewById(R.id.content_profile_feed_posts_title_container_linear_layout);
        followersCountTextView = findViewById(R.id.content_profile_followers_count_text_view);
        photosCountTextView = findViewById(R.id.content_profile_photos_count_text_view);
        lastConnectionTextView = findViewById(R.id.content_profile_last_connection_status_text_view);
        onlineCircleLayout = findViewById(R.id.content_profile_online_circle_relative_layout);
        photosContainerCardView = findViewById(R.id.content_profile_photos_container_card_view);
        nativeAdLayout = findViewById(R.id.content_profile_native_ad);
        nativeAdContainerCardView = findViewById(R.id.content_profile_native_ad_container_card_view);

        // Three columns, so each row holds three thumbnails.
        photosLayoutManager = new GridLayoutManager(this, 3);
        photosAdapter = new PhotosAdapter(this);

        photosRecyclerView.setLayoutManager(photosLayoutManager);
        photosRecyclerView.setAdapter(photosAdapter);

        feedPostsLayoutManager = new LinearLayoutManager(getActivity());
        feedPostsRecyclerView.setLayoutManager(feedPostsLayoutManager);
        feedPostsAdapter = new NewsFeedAdapter(getActivity(), feedPostsRecyclerView, coordinatorLayout);
        feedPostsRecyclerView.setAdapter(feedPostsAdapter);

        // Neither list takes part in nested scrolling with its parent.
        photosRecyclerView.setNestedScrollingEnabled(false);
        feedPostsRecyclerView.setNestedScrollingEnabled(false);
        feedPostsAdapter.setProfileUpdateListener(this.feedListener);
        // Page 0 comes from loadFeedPosts; later pages are requested through feedRefreshListener.
        feedPostsAdapter.getPaginator().setOnLoadMoreListener(this.feedRefreshListener);

        // A profile opened by id gets its follow state once the lookup below has found the user.
        if(getIntent().getExtras() == null || getIntent().getExtras().getString("userId") == null) {
            this.updateFollowState();
        }

        if(getIntent().getExtras() != null) {
            // getBoolean returns false when the extra is absent, so only callers that are a
            // ChatActivity set this.
            cameFromChat = getIntent().getExtras().getBoolean("cameFromChat");
        }

        if(cameFromChat) {
            sendMessageLayout.setVisibility(View.INVISIBLE);
        }

        if(getIntent().getExtras() != null && getIntent().getExtras().getString("userId") != null) {
            // The static and instance fields are both set before refreshProfile and loadFeedPosts,
            // since those read the static one. On error the screen keeps its empty state.
            User.findUserById(getIntent().getExtras().getString("userId"), new GetCallback<User>() {
                @Override
                public void done(User user, ParseException e) {
                    if(e == null) {
                        ProfileActivity.currentUser = user;
                        profileUser = user;
                        refreshProfile();
                        loadFeedPosts();
                        updateFollowState();
                        if(User.isLoggedIn() && user.isSameUser(User.getCurrentUser())) {
                            actionContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if(ProfileActivity.currentUser != null) {
            // Pointer path: the user was handed over by startFromUser, so it can be shown at once.
            profileUser = currentUser;
            refreshProfile();
            loadFeedPosts();
        }

        photosAdapter.setOnPhotoClickListener(new PhotosAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(Photo photo) {
                ViewerActivity.startSingleViewer(getActivity(), photo.getObjectId());
            }
        });

        // A logged-out tap opens login. Otherwise the view is made unclickable while the chat
        // lookup runs, so a second tap cannot start another one, and it is re-enabled in the
        // callback whether or not the lookup failed.
        sendMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(!User.isLoggedIn()) {
                    openLogin();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    view.setClickable(false);

                    // Uses the static currentUser, which onResume keeps equal to this screen's
                    // profileUser while the screen is in front.
                    Chat.findOrCreateChat(User.getCurrentUser(), ProfileActivity.currentUser, new GetCallback<Chat>() {
                        @Override
                        public void done(Chat chat, ParseException e) {
                            progressBar.setVisibility(View.GONE);
                            view.setClickable(true);

                            if(e == null) {
                                ChatActivity.start(getActivity(), chat.getObjectId());
                            }
                        }
                    });
                }
            }
        });

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!User.isLoggedIn()) {
                    openLogin();

                    return;
                }

                // The tag "follow" marks a user that is already followed
                if(followLayout.getTag().equals("follow")) {
                    // The button switches to its new state before the request finishes. On success
                    // updateFollowState reads the real state back from the server.
                    setFollowButtonState(false);
                    User.getCurrentUser().unfollowUser(ProfileActivity.currentUser, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null) {
                                updateFollowState();
                                Application.getInstance().trackEvent("Profile", "Unfollow");
                            }
                        }
                    });
                } else if(followLayout.getTag().equals("unfollow")) {
                    // Same order as unfollow: the "following" look is shown first, then confirmed
                    // from the server once the save succeeds.
                    setFollowButtonState(true);
                    User.getCurrentUser().followUser(ProfileActivity.currentUser, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null) {
                                updateFollowState();
                                Application.getInstance().trackEvent("Profile", "Follow");
                            }
                        }
                    });
                }
            }
        });

        // A failed ad load hides the whole ad card, so no empty space is left behind. A successful
        // load needs no further step here.
        NetworkNativeAd nativeAd = new NetworkNativeAd(this, NetworkNativeAd.AdLayoutMode.CLEAR);
        nativeAd.setAdListener(new NetworkNativeAd.LoadListener() {
            @Override
            public void onError(AdError adError) {
                Application.logMessage(adError.getErrorMessage());
                nativeAdContainerCardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {

            }
        });
        nativeAd.show(nativeAdLayout);

        // On one's own profile the message and follow actions are hidden, and the current user is
        // refetched so the counts and photo on screen are up to date. A profile opened by id is
        // checked when its lookup returns.
        if(User.isLoggedIn() && profileUser != null && profileUser.isSameUser(User.getCurrentUser())) {
            actionContainer.setVisibility(View.GONE);
            User.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e == null) {
                        refreshProfile();
                    }
                }
            });
        }
    }

    /**
     * Another ProfileActivity opened from here overwrites the static currentUser. Restoring it on
     * return makes the follow, message and paging actions target this screen's user again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(profileUser != null) {
            currentUser = profileUser;
        }
    }

    /**
     * Reads the static currentUser rather than profileUser, then starts several independent
     * requests: profile photo, photo thumbnails, relative-time formatter and visit record. Each
     * one updates only its own views when it returns.
     */
    private void refreshProfile() {
        this.setTitle(currentUser.getDisplayName());

        currentUser.fetchProfilePhoto(new GetCallback<Photo>() {
            @Override
            public void done(final Photo photo, ParseException e) {
                if(e == null) {
                    try {
                        // A Glide failure is ignored, leaving the previous image, but the click
                        // handler below is still set, so tapping opens the viewer for this photo.
                        Glide.with(ProfileActivity.this.getActivity()).load(photo.getPreviewUrl()).into(profileImageView);
                    } catch (Exception e2) {

                    }

                    profileImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewerActivity.startNormalViewer(getActivity(), photo.getObjectId());
                        }
                    });
                }
            }
        });

        // Whatever comes back replaces the grid's contents through setPhotos. On error the grid
        // keeps what it had.
        currentUser.findProfilePhotosPaged(0, 3, new FindCallback<Photo>() {
            @Override
            public void done(List<Photo> photos, ParseException e) {
                if(e == null) {
                    photosAdapter.setPhotos(photos);
                }
            }
        });

        // The {count} placeholder in the string resource becomes a bold number; with 12 followers
        // it is replaced by "<b>12</b>" and the text is then rendered as HTML.
        String followersCountString = this.getString(R.string.profile_followers_count).replace("{count}", "<b>" + String.valueOf(ProfileActivity.currentUser.getFollowersCount()) + "</b>");
        this.followersCountTextView.setText(HtmlUtils.fromHtml(followersCountString));

        Application.logMessage("Profile: " + ProfileActivity.currentUser.getObjectId());

        // The photos card is only made visible here, never hidden, so with zero photos it keeps
        // the visibility the layout gives it.
        if(ProfileActivity.currentUser.getProfilePhotosCount() > 0) {
            photosContainerCardView.setVisibility(View.VISIBLE);
        }

        if(ProfileActivity.currentUser.getProfilePhotosCount() > 3) {
        }

        // Shows the user's stored total, which can exceed the number of thumbnails in the grid.
        photosCountTextView.setText(String.valueOf(ProfileActivity.currentUser.getProfilePhotosCount()));

        // With no last-active date the status text is left as the layout sets it. Otherwise, once
        // the formatter loads, an offline user gets the "active" string plus the relative time and
        // the green circle hidden. An online user gets the "online" string with the circle shown.
        if(ProfileActivity.currentUser.getLastActiveAt() != null) {
            DateUtils.loadFormatter(new DateUtils.FormatterCallback() {
                @Override
                public void done(RelativeTimeFormatter formatter, ParseException e) {
                    if(e == null) {
                        String timeString = formatter.format(ProfileActivity.currentUser.getLastActiveAt());
                        String lastActivityStatus = "";

                        if(!ProfileActivity.currentUser.isOnline()) {
                            lastActivityStatus = ProfileActivity.this.getString(R.string.active) + " " + timeString;
                            onlineCircleLayout.setVisibility(View.GONE);
                        } else {
                            lastActivityStatus = ProfileActivity.this.getString(R.string.online);
                            onlineCircleLayout.setVisibility(View.VISIBLE);
                        }

                        lastConnectionTextView.setText(lastActivityStatus);
                    }
                }
            });
        }

        if(User.isLoggedIn()) {
            // Runs on every refreshProfile call while logged in, including one's own profile and
            // the second refresh after the own-profile refetch.
            User.getCurrentUser().visitProfile(ProfileActivity.currentUser, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null) {
                        Application.getInstance().trackEvent("Discovery", "ProfileVisited");
                    }
                }
            });
        }
    }

    /**
     * When logged out the button shows the "not following" state, so a tap takes the login path.
     * When logged in, the state comes from an asynchronous isFollowing query, and on error the
     * button keeps its current state.
     */
    private void updateFollowState() {
        if(!User.isLoggedIn()) {
            setFollowButtonState(false);
        } else {
            User.getCurrentUser().isFollowing(ProfileActivity.currentUser, new FollowStatusCallback() {
                @Override
                public void done(boolean following, ParseException exception) {
                    if(exception == null) {
                        setFollowButtonState(following);
                    }
                }
            });
        }
    }

    /**
     * Also sets the tag that the follow click handler switches on: "follow" while following, when
     * the button offers to unfollow, and "unfollow" otherwise. The icon is tinted with MULTIPLY
     * and only shown in the "not following" state.
     */
    private void setFollowButtonState(boolean isFollowing) {
        int accentColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);
        int whiteColor = ContextCompat.getColor(getActivity(), R.color.colorWhite);

        followLayout.setVisibility(View.VISIBLE);

        if (isFollowing) {
            followLayout.setTag("follow");
            followLayout.setBackgroundResource(R.drawable.style_default_action_selected_button);

            followTextView.setText(R.string.unfollow);
            followTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

            followIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            followIcon.setVisibility(View.GONE);
        } else {
            followLayout.setTag("unfollow");
            followLayout.setBackgroundResource(R.drawable.style_default_action_button);

            followTextView.setText(R.string.follow);
            followTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

            followIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
            followIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads page 0 and replaces, rather than appends to, the adapter's items, so calling it again
     * does not duplicate posts. The title row is only shown when at least one post comes back.
     */
    private void loadFeedPosts() {
        currentUser.findUserFeedPosts(0, new FindCallback<FeedPost>() {
            @Override
            public void done(List<FeedPost> feedPosts, ParseException e) {
                if(e == null) {
                    if(feedPosts.size() > 0) {
                        feedPostsTitleContainer.setVisibility(View.VISIBLE);
                    }

                    ArrayList<NewsFeedAdapter.FeedItem> items = new ArrayList<NewsFeedAdapter.FeedItem>();

                    for(FeedPost feedPost: feedPosts) {
                        NewsFeedAdapter.FeedItem item = new NewsFeedAdapter.FeedItem(feedPost);
                        items.add(item);
                    }

                    feedPostsAdapter.replaceItems(items);
                }
            }
        });
    }
}
