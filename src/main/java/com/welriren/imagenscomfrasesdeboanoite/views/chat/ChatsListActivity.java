/*
 * Shows the signed-in user's chats as a list whose first row is an app-of-the-day item, with an
 * OcNativeAd row at every tenth index of each loaded batch. onCreate wires the views and
 * ChatListAdapter, opens a chat named in the launch intent, and runs loadChats for offset 0. Later
 * pages come through loadMoreListener, and onResume re-queries once the first load has finished.
 * Push payloads of type newMessage or readMessage fetch the named chat, then insert, move or
 * replace its row in the adapter.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.discovery.DiscoveryActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatsListActivity extends BaseActivity {

    private FloatingActionButton fabButton;
    private RecyclerView chatsRecyclerView;
    private ChatListAdapter adapter;
    private ProgressBar progressBar;
    private TextView welcomeTextView;
    private boolean chatsLoaded = false;
    private LinearLayoutManager layoutManager;

    /**
     * Plain launch with no extras, so openChatFromIntent finds no chatId.
     */
    public static void start (BaseActivity activity) {
        Intent startIntent = new Intent(activity, ChatsListActivity.class);
        activity.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_list);
        this.getBannerAds().load();

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Init Views
        fabButton = (FloatingActionButton) findViewById(R.id.fab);
        chatsRecyclerView = (RecyclerView) findViewById(R.id.chat_container_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.content_chat_progress_bar);
        welcomeTextView = (TextView) findViewById(R.id.content_chats_list_welcome_text_view);

        // list
        layoutManager = new LinearLayoutManager(this);
        chatsRecyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before loadChats runs, so the query's callback has a list to
        // fill.
        adapter = new ChatListAdapter(ChatsListActivity.this, chatsRecyclerView);
        chatsRecyclerView.setAdapter(adapter);
        chatsRecyclerView.setHasFixedSize(true);
        // loadMoreListener is a field initializer, so it already exists when it is registered
        // here.
        adapter.setScrollListener(loadMoreListener);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DiscoveryActivity.start(ChatsListActivity.this.getActivity());
                Application.getInstance().trackEvent("ChatList", "OpenDiscovery");
            }
        });
        // A chatId extra opens that chat on top right away, while the list still loads behind it.
        openChatFromIntent();
        loadChats();
    }

    @Override
    protected boolean hasBanner () {
        return true;
    }

    private void openChatFromIntent () {
        String chatId = this.getIntent().getStringExtra("chatId");
        if (chatId != null) {
            ChatActivity.start(this, chatId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // chatsLoaded stays false until the first findChats returns, so the onResume that follows
        // onCreate does not start a second query. After that, each return to this screen while
        // logged in refreshes the list.
        if (User.isLoggedIn() && chatsLoaded) {
            refreshChats();
        }
    }

    @Override
    public void handlePushData(JSONObject data) {
        super.handlePushData(data);

        try {
            // A missing type or chatId key makes getString throw JSONException, which is caught at
            // the end and only printed.
            String action = data.getString("type");

            if (action.equals("newMessage")) {
                String chatId = data.getString("chatId");

                if (chatId != null) {
                    // New messages use fetchChatWithUsers and read receipts use
                    // fetchChatWithDetails; both pass through the same Object/Throwable bridge to
                    // a typed handleChat.
                    Chat.fetchChatWithUsers(chatId, new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            handleChat((Chat) object, e);
                        }

                        public void handleChat (Chat chat, ParseException e) {
                            if (e == null) {
                                ChatItem item = new ChatItem(chat, ChatItem.ItemType.CHAT);

                                if (adapter != null) {
                                    // insert right below the app of the day item
                                    adapter.insertOrMoveItem(item, 1);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("readMessage")) {
                String chatId = data.getString("chatId");

                if (chatId != null) {
                    Chat.fetchChatWithDetails(chatId, new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            handleChat((Chat) object, e);
                        }

                        public void handleChat (Chat chat, ParseException e) {
                            if (e == null) {
                                ChatItem item = new ChatItem(chat, ChatItem.ItemType.CHAT);
                                // Hands the fetched chat to replaceItem so its row is redrawn; a
                                // failed fetch leaves the list as it is.
                                adapter.replaceItem(item);
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first screen: APP_OF_THE_DAY at index 0, then the chats from offset 0, then ads,
     * replacing whatever the adapter held. The welcome text shows when the user has no chats or is
     * not logged in.
     */
    private void loadChats () {
        if (User.isLoggedIn()) {
            User.getCurrentUser().findChats(0, new FindCallback<Chat>() {
                @Override
                public void done(List<Chat> objects, ParseException e) {
                    if (e == null) {
                        progressBar.setVisibility(View.INVISIBLE);
                        List<ChatItem> items = new ArrayList<ChatItem>();

                        items.add(new ChatItem(ChatItem.ItemType.APP_OF_THE_DAY));

                        for (Chat chat : objects) {
                            items.add(new ChatItem(chat, ChatItem.ItemType.CHAT));
                        }

                        insertNativeAds(items);
                        adapter.replaceItems(items);


                        if (objects.size() < 1) {
                            welcomeTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Set even when the query failed, so the next onResume retries through
                    // refreshChats.
                    chatsLoaded = true;
                }
            });
        } else {
            List<ChatItem> items = new ArrayList<ChatItem>();

            items.add(new ChatItem(ChatItem.ItemType.APP_OF_THE_DAY));
            adapter.replaceItems(items);

            progressBar.setVisibility(View.INVISIBLE);
            welcomeTextView.setVisibility(View.VISIBLE);
            // A login from another screen is picked up by the refresh in onResume
            chatsLoaded = true;
        }
    }

    /**
     * Re-queries offset 0 and lets the adapter merge the chats starting at index 1, below the
     * app-of-the-day row; no ads are added on this path.
     */
    private void refreshChats () {
        User.getCurrentUser().findChats(0, new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> objects, ParseException e) {
                if (e == null) {
                    adapter.insertChats(objects, 1);
                }
            }
        });
    }

    private EndlessScroller.OnLoadMoreListener loadMoreListener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The offset is read from the adapter's helper at the moment more rows are requested.
            User.getCurrentUser().findChats(adapter.getHelper().getOffset(), new FindCallback<Chat>() {
                @Override
                public void done(List<Chat> objects, ParseException e) {
                    // An empty page or an error adds nothing.
                    if (e == null && objects.size() > 0) {
                        List<ChatItem> items = new ArrayList<ChatItem>();

                        for (Chat chat : objects) {
                            items.add(new ChatItem(chat, ChatItem.ItemType.CHAT));
                        }


                        // Ads are placed by index within this page only. For example, a page of 15
                        // chats gets one ad at its own index 10, not at a position counted from
                        // the full list.
                        insertNativeAds(items);
                        adapter.appendItems(items);
                    }
                }
            });
        }
    };

    /**
     * Walks the list while it grows: at each nonzero index divisible by 10 it inserts a loading
     * OcNativeAd, pushing the item there down one. Example: 25 items get ads at indices 10 and 20,
     * ending with 27 items and nine other items between the two ads. A list of 10 or fewer gets
     * none. An insertion never triggers another, since the next index checked is one past it.
     */
    private void insertNativeAds (List<ChatItem> items) {
        for (int i = 0; i < items.size(); ++i) {
            if (i != 0 && (i % 10) == 0) {
                OcNativeAd ocNativeAd = new OcNativeAd(this);
                ocNativeAd.load();

                // insert native ad
                items.add(i, new ChatItem(ocNativeAd));
            }
        }
    }
}
