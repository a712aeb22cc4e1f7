/*
 * Runs the main news feed. Page 0 is loaded on create and on every reload and replaces the
 * adapter's contents; later pages are appended when the paginator asks. Logged-in users are
 * queried through findAppFeedPosts, and everyone else through FeedPost.findFeedPosts. Every query
 * first fetches the AndroidApp, and that same fetch decides whether the promo dialog, app of the
 * day, FAB menu and banner appear. On resume and on reconnect, refreshFeed compares the followed
 * posts with the adapter's posts to reveal the fresh-posts bar, and the justPublished flag skips
 * one such check after a text post.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.base.LocalPreferences;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.ShortcutHelper;
import com.welriren.imagenscomfrasesdeboanoite.libs.callbacks.AdLoadCallback;
import com.welriren.imagenscomfrasesdeboanoite.libs.onlineusers.OnlineUsersBar;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.FeedPost;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.notification.dispatch.NotificationRouter;
import com.welriren.imagenscomfrasesdeboanoite.views.exit.ExitDialog;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs.ChatsListTabsActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.discovery.DiscoveryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.promo.PromoDialog;
import com.welriren.imagenscomfrasesdeboanoite.views.toolbar.AppBarController;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.shortcut.ShortcutPrompt;
import com.renriza.customads.AdsSdk;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsFeedActivity extends BaseActivity
        implements NewsFeedAdapter.UploadListener {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NewsFeedAdapter adapter;
    private AppBarController appBarController;
    private ProgressBar progressBar;
    private RelativeLayout freshPostsLayout;
    private DrawerLayout drawerLayout;
    // Skips the new-posts check on the next refresh after publishing a text post
    private boolean justPublished = false;
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton fabMakeFriends;
    private FloatingActionButton fabSendMessage;
    private FloatingActionButton fabPublishText;
    private FloatingActionButton fabPublishPhoto;
    /**
     * Captured once in onCreate; the scroll listener animates the menu back to this value when the
     * user scrolls up.
     */
    private float fabInitialY;
    /**
     * An analytics label, "Anonymous" or "Registered", fixed when onCreate runs, so logging in
     * later does not change it.
     */
    private String userType;
    private OnlineUsersBar onlineUsersBar;
    private ExitDialog exitDialog;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, NewsFeedActivity.class));
    }

    /**
     * Every path through reloadFeed's callbacks ends with setRefreshing(false), so a
     * pull-to-refresh spinner always stops once the fetch answers.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Initialised here because showBanner, showExitAd and refresh are called on it later from
        // async callbacks and the back handler.
        getBannerAds().init();

        userType = "Anonymous";
        if (User.isLoggedIn())
            userType = "Registered";

        appBarController = new AppBarController(getActivity(), toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        recyclerView = (RecyclerView) findViewById(R.id.content_news_feed_items_recycler_view);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.content_news_feed_what_are_you_thinking_reload_swipe_refresh_layout);
        freshPostsLayout = (RelativeLayout) findViewById(R.id.content_news_feed_fresh_posts_relative_layout);
        fabMenu = (FloatingActionsMenu) findViewById(R.id.fab);
        fabMakeFriends = (FloatingActionButton) findViewById(R.id.fab_make_friends);
        fabSendMessage = (FloatingActionButton) findViewById(R.id.fab_send_message);
        fabPublishText = (FloatingActionButton) findViewById(R.id.fab_publish_text);
        fabPublishPhoto = (FloatingActionButton) findViewById(R.id.fab_publish_photo);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsFeedAdapter(getActivity(), recyclerView, coordinatorLayout, progressBar);
        adapter.getPaginator().setOnLoadMoreListener(loadMoreListener);
        adapter.setUploadListener(this);
        adapter.setPostSelectionListener(postSelectionListener);
        recyclerView.setAdapter(adapter);
        adapter.setShowWhatAreYouThinking(true);
        adapter.setShowFollowMore(true);
        reloadFeed();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFeed();
            }
        });

        freshPostsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the scroll is swallowed so that the reload below still runs.
                try {
                    recyclerView.scrollToPosition(0);
                } catch (Exception ignore) {
                }
                reloadFeed();
            }
        });

        fabInitialY = fabMenu.getY();
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                Application.getInstance().trackEventWithLabel(
                        "NewsFeedFab",
                        "Expanded",
                        userType);
            }

            @Override
            public void onMenuCollapsed() {

            }
        });
        fabMakeFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each FAB action collapses the menu before acting, so the menu is closed when the
                // new screen or dialog opens.
                fabMenu.collapse();
                DiscoveryActivity.start(getActivity());
                Application.getInstance().trackEventWithLabel(
                        "NewsFeedFab",
                        "MakeFriends",
                        userType);
            }
        });
        fabSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                // Logged-in users get the tabbed chat list, and others get the plain list.
                if (User.isLoggedIn())
                    ChatsListTabsActivity.start(getActivity());
                else
                    ChatsListActivity.start(getActivity());
                Application.getInstance().trackEventWithLabel(
                        "NewsFeedFab",
                        "SendMessage",
                        userType);
            }
        });
        fabPublishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance().trackEventWithLabel(
                        "NewsFeedFab",
                        "PublishText",
                        userType);
                fabMenu.collapse();
                // Publishing text or a photo needs a login; anonymous users are sent to login
                // instead.
                if (!User.isLoggedIn())
                    openLogin();
                else
                    adapter.openWhatAreYouThinking();
            }
        });
        fabPublishPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance().trackEventWithLabel(
                        "NewsFeedFab",
                        "PublishPhoto",
                        userType);
                fabMenu.collapse();
                if (!User.isLoggedIn())
                    openLogin();
                else
                    adapter.cancelPermissionRequest();
            }
        });

        getSupportActionBar().setTitle(getString(R.string.title_activity_posts));

        // The preference is marked only when the user asks for the shortcut, so if the prompt is
        // dismissed it appears again on the next onCreate.
        if (!LocalPreferences.isWallpapersShortcutCreated()) {
            final ShortcutPrompt prompt = new ShortcutPrompt(this);
            prompt.setListener(new ShortcutPrompt.ShortcutListener() {
                @Override
                public void onShortcutRequested() {
                    ShortcutHelper.addShortcut(getActivity());
                    LocalPreferences.markWallpapersShortcutCreated();
                    Application.getInstance().trackEventWithLabel(
                            "Wallpaper", "CreateShortcut", "Success");
                }
            });
            prompt.showLegacy();
        }

        // The four AndroidApp flags are checked independently, and each UI change is posted
        // through runOnUiThread. If the fetch fails, none of them run, and the FAB menu keeps the
        // visibility it has in the layout.
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(final AndroidApp androidApp, ParseException e) {
                if (e == null) {
                    // "newsFeed" is the placement key passed to isRateShowIn.
                    if (androidApp.isRateShowIn("newsFeed"))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new PromoDialog(getActivity(), androidApp.getRateNumberOfAccess())
                                        .setListener(new PromoDialog.PromoListener() {
                                            @Override
                                            public void onPromoClosed() {
                                                // getDrawerMenu can return null, so hide is called
                                                // only when a menu exists.
                                                if (getDrawerMenu() != null)
                                                    getDrawerMenu().hide();
                                            }
                                        })
                                        .show();
                            }
                        });
                    if (androidApp.isHouseAdAppOfTheDayEnable()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdsSdk.showAppOfTheDay(getActivity(), androidApp.isHouseAdAppOfTheDayDaily());
                            }
                        });
                    }
                    if (androidApp.isNewsFeedFabEnable())
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fabMenu.setVisibility(View.VISIBLE);
                            }
                        });
                    if (androidApp.isAppNewsFeedBannerEnable())
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner);
                                getBannerAds().showBanner(bannerContainer);
                            }
                        });
                }
            }
        });

        // After this, the paginator reports scrolls to scrollListener, which moves the FAB menu
        // and shows the first-scroll hints.
        adapter.getPaginator().setScrollListener(scrollListener);

        NotificationRouter.route(this, new NotificationRouter.ActionCallback() {
            @Override
            public void onResult(boolean result) {
                // The drawer is touched only when routing reports false.
                if (!result)
                    // 3 is Gravity.LEFT
                    drawerLayout.e(3);
            }
        });

        // refreshFeed calls collapse and refresh on this bar, so it has to exist before onResume
        // first runs refreshFeed.
        onlineUsersBar = new OnlineUsersBar(this);
        onlineUsersBar.setListener(new OnlineUsersBar.OnBarClickListener() {
            @Override
            public void onBarClick() {
                DiscoveryActivity.start(getActivity());
            }
        });

        // An ad is loaded here and again after each "stay", so every time the dialog is shown it
        // follows a loadAd call.
        exitDialog = new ExitDialog(this);
        exitDialog.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open FAB menu. At the task root it shows the exit dialog instead
        // of leaving, and in every other case it falls back to the default behaviour.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
        else if (isTaskRoot()) {
            // The listener is set again on every back press; onExit finishes the activity and
            // onStay loads a new ad.
            exitDialog.setListener(new ExitDialog.ExitListener() {
                @Override
                public void onExit() {
                    getActivity().finish();
                }

                @Override
                public void onStay() {
                    exitDialog.loadAd();
                }
            });
            getBannerAds().showExitAd();
            exitDialog.show();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to the adapter after super runs, since the adapter owns the
        // permission request.
        adapter.onPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter handles activity results for flows it started.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one right after onCreate.
        refreshFeed();
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        refreshFeed();
        // If the adapter is still empty after a reconnect, a full reload runs; otherwise only the
        // new-posts check in refreshFeed runs.
        if (adapter != null && adapter.isEmpty())
            reloadFeed();
    }

    private void refreshFeed() {
        appBarController.refresh();
        // The new-posts check runs only for a logged-in user with posts already shown and no text
        // post just published. For example, after onShareSucceeded sets justPublished, the next
        // resume skips the check, and the line below clears the flag, so only one check is
        // skipped.
        if (User.isLoggedIn() && adapter != null && adapter.countItems() > 0 && !justPublished)
            checkNewPosts(new AdLoadCallback() {
                @Override
                public void onLoaded(boolean hasNewPosts) {
                    if (hasNewPosts)
                        freshPostsLayout.setVisibility(View.VISIBLE);
                }
            });
        // Cleared on every call, whether or not the check ran.
        justPublished = false;

        onlineUsersBar.collapse();
        onlineUsersBar.refresh();
    }

    @Override
    public void handlePushData(JSONObject data) {
        super.handlePushData(data);
        appBarController.handlePush(data);
        try {
            // getString throws when "type" is missing; the catch ignores that and any other push
            // shape.
            if (data.getString("type").equals("newsFeedUpdated"))
                freshPostsLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reloads page 0 from scratch: it hides the fresh-posts bar, fetches the AndroidApp, and
     * replaces the adapter contents with items tagged page 0. The progress bar is hidden only when
     * the post query succeeds.
     */
    public void reloadFeed() {

        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(final AndroidApp androidApp, ParseException e) {

                // The bar is hidden as soon as the app fetch answers, and again after the post
                // query, whatever its result.
                freshPostsLayout.setVisibility(View.INVISIBLE);
                if (e == null) {
                    if (User.isLoggedIn()) {
                        User.getCurrentUser().findAppFeedPosts(androidApp, 0,
                                new FindCallback<FeedPost>() {
                                    @Override
                                    public void done(List<FeedPost> objects,
                                                     ParseException e) {
                                        if (e == null) {
                                            progressBar.setVisibility(View.GONE);
                                            ArrayList<NewsFeedAdapter.FeedItem> postList = new
                                                    ArrayList<>();
                                            for (FeedPost post : objects)
                                                postList.add(new NewsFeedAdapter.FeedItem(post, 0));
                                            // replaceItems, unlike addItems in loadMoreListener,
                                            // throws away the pages already shown.
                                            adapter.replaceItems(postList);
                                        }

                                        freshPostsLayout.setVisibility(View.INVISIBLE);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                    } else {
                        FeedPost.findFeedPosts(androidApp, 0, new FindCallback<FeedPost>() {
                            @Override
                            public void done(List<FeedPost> objects, ParseException e) {

                                if (e == null) {
                                    progressBar.setVisibility(View.GONE);
                                    ArrayList<NewsFeedAdapter.FeedItem> postList = new ArrayList<>();
                                    for (FeedPost post : objects)
                                        postList.add(new NewsFeedAdapter.FeedItem(post, 0));
                                    adapter.replaceItems(postList);
                                }

                                freshPostsLayout.setVisibility(View.INVISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                } else {
                    // Without the app nothing loads; a pull to refresh still ends.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onUploadStarted() {

        // It stays visible until a later successful reloadFeed query hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadFinished() {

        // The reload's successful query hides the progress bar shown in onUploadStarted.
        reloadFeed();
        Application.getInstance().trackEventWithLabel(
                "NewsFeed",
                "Publish",
                "Photo");
    }

    @Override
    public void onShareSucceeded() {
        reloadFeed();
        // reloadFeed does not read the flag, so setting it after the call is fine; it affects the
        // next refreshFeed, such as the one on resume.
        justPublished = true;
        Application.getInstance().trackEventWithLabel(
                "NewsFeed",
                "Publish",
                "Text");
    }

    /**
     * Queries page 0 of followed posts and lets the adapter decide, through checkPostsChanged,
     * whether they differ from what it shows. A failed fetch, a logged-out user or a null callback
     * ends the check silently.
     */
    private void checkNewPosts(final AdLoadCallback callback) {
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(final AndroidApp androidApp, ParseException e) {

                if (e == null && User.isLoggedIn()) {
                    User.getCurrentUser().findFollowedFeedPosts(androidApp, 0,
                            new FindCallback<FeedPost>() {
                                @Override
                                public void done(List<FeedPost> objects, ParseException e) {

                                    if (e == null && callback != null) {
                                        NewsFeedActivity.this.adapter.checkPostsChanged(objects, callback);
                                    }
                                }
                            });
                }
            }
        });

    }


    private NewsFeedAdapter.PostSelectionListener postSelectionListener = new NewsFeedAdapter
            .PostSelectionListener() {
        @Override
        public void onPostSelected(FeedPost post) {
            // Selecting a post runs the same refresh as a resume: the app bar, the new-posts check
            // and the online-users bar.
            refreshFeed();
        }
    };

    private EndlessScroller.OnScrollListener scrollListener = new EndlessScroller.OnScrollListener() {

        // These flags live in this one listener instance, so the first-scroll hints and the FAB
        // state reset only when the activity is recreated.
        private boolean scrolledOnce = false;
        private boolean fabHidden = false;
        private boolean fabShown = false;

        @Override
        public void onScrolled(int dx, int dy) {
            // On the first downward scroll the discovery showcase appears, plus the tooltip unless
            // this is the first launch; after that, scrolledOnce stops this block.
            if (dy > 0 && !scrolledOnce) {
                appBarController.showDiscoveryShowcase();

                if (!LocalPreferences.isFirstLaunch())
                    appBarController.showTooltip();

                scrolledOnce = true;
            }

            // The paired flags make each direction animate only once until the direction changes.
            // For example, dy 12 then 8 hides the menu once, with the second skipped, and a later
            // dy of -5 shows it once. Since translationYBy is relative, each extra run would move
            // the menu down by another height.
            if (dy > 0 & !fabHidden) {
                fabHidden = true;
                fabShown = false;
                try {
                    fabMenu.animate().translationYBy(fabMenu.getHeight());
                } catch (Exception ignore) {
                }
                if (fabMenu.isExpanded())
                    fabMenu.collapseImmediately();
            } else if (dy < 0 && !fabShown) {
                fabShown = true;
                fabHidden = false;
                try {
                    // This sets an absolute translation, so a single upward scroll restores the
                    // menu however many times it was moved.
                    fabMenu.animate().translationY(fabInitialY);
                } catch (Exception ignore) {
                }
            }
        }
    };

    private EndlessScroller.OnLoadMoreListener loadMoreListener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            Application.logMessage("Load more launched");
            Application.getAndroidApp(new GetCallback<AndroidApp>() {
                @Override
                public void done(final AndroidApp androidApp, ParseException e) {

                    if (e == null) {
                        if (User.isLoggedIn()) {
                            // The paginator's current page is both requested and stored on each
                            // FeedItem, so the items carry the page they came from.
                            User.getCurrentUser().findAppFeedPosts(androidApp,
                                    NewsFeedActivity.this.adapter.getPaginator().getCurrentPage(),
                                    new FindCallback<FeedPost>() {
                                        @Override
                                        public void done(List<FeedPost> objects, ParseException e) {

                                            if (e == null) {
                                                ArrayList<NewsFeedAdapter.FeedItem> postList = new
                                                        ArrayList<>();
                                                for (FeedPost post : objects)
                                                    postList.add(new NewsFeedAdapter.FeedItem(
                                                            post,
                                                            NewsFeedActivity.this.adapter
                                                                    .getPaginator()
                                                                    .getCurrentPage()));
                                                // Items are appended to the existing list; after a
                                                // page loads for a logged-in user, the banner is
                                                // refreshed.
                                                NewsFeedActivity.this.adapter.addItems(postList);
                                                if (!User.isLoggedIn())
                                                    openLogin();
                                                else
                                                    getBannerAds().refresh();
                                            }
                                        }
                                    });
                        } else {
                            FeedPost.findFeedPosts(androidApp,
                                    NewsFeedActivity.this.adapter.getPaginator().getCurrentPage(),
                                    new FindCallback<FeedPost>() {
                                        @Override
                                        public void done(List<FeedPost> objects, ParseException e) {

                                            if (e == null) {
                                                ArrayList<NewsFeedAdapter.FeedItem> postList = new
                                                        ArrayList<>();
                                                for (FeedPost post : objects)
                                                    postList.add(new NewsFeedAdapter.FeedItem(
                                                            post,
                                                            NewsFeedActivity.this.adapter
                                                                    .getPaginator()
                                                                    .getCurrentPage()));
                                                // Anonymous pages are appended the same way, with
                                                // the same page tag.
                                                NewsFeedActivity.this.adapter.addItems(postList);
                                                if (!User.isLoggedIn())
                                                    openLogin();
                                                else
                                                    getBannerAds().refresh();
                                            }
                                        }
                                    });
                        }
                    }
                }
            });
        }
    };

}
