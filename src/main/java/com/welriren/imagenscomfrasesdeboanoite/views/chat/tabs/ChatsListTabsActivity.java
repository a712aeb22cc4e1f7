/*
 * Hosts two ChatListFragment tabs, all chats and favorites, in a ViewPager with a floating action
 * button whose icon and target follow the current tab. The activity registers itself as each
 * fragment's ChatFavoritesListener and fans events out to every list fragment: favorite changes,
 * chat updates, push data, and refreshes on resume and reconnect. Each chat it hands on is first
 * fetched again by object id with details, and only passed on when that fetch succeeds. Results
 * from a chat screen (request code 1200) and from ChooseChatActivity (3001) end in the same
 * broadcasts.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.chatlist.ChatListFragment;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.choose.ChooseChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.discovery.DiscoveryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.promo.PromoDialog;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;

import org.json.JSONObject;

public class ChatsListTabsActivity extends BaseActivity implements ChatFavoritesListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;

    private ChatsPagerAdapter pagerAdapter;

    /**
     * Index of the selected tab, set in onPageSelected. 0 is the all-chats tab and 1 the favorites
     * tab, matching the order in which the fragments are added.
     */
    private int currentPosition = 0;

    public static void start(BaseActivity activity) {
        Intent i = new Intent(activity, ChatsListTabsActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list_tabs);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fab = (FloatingActionButton)findViewById(R.id.fab);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.content_chats_list_tabs_pager_view);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The all-chats tab opens discovery. The favorites tab opens the chat picker,
                // whose result comes back in onActivityResult with request code 3001.
                if (currentPosition == 0) {
                    DiscoveryActivity.start(getActivity());
                    Application.getInstance().trackEvent("ChatsListTabs", "OpenDiscovery");
                } else if (currentPosition == 1) {
                    ChooseChatActivity.start(getActivity());
                    Application.getInstance().trackEvent("ChatsListTabs", "OpenChooseChat");
                }
            }
        });

        pagerAdapter = new ChatsPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(ChatListFragment.newInstance(ChatListFragment.ChatListFilter.ALL), getString(R.string.all));
        pagerAdapter.addFragment(ChatListFragment.newInstance(ChatListFragment.ChatListFilter.FAVORITES), getString(R.string.favorites));

        // The listener is set on the same instances that the pager adapter holds and returns from
        // getItem, so the shown fragments call back into this activity.
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment) fragment).setTabsListener(this);
            }
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of zero means the pager has settled on the page at position. The icon
                // is then chosen from that fragment's filter, a plus for all chats and a star for
                // favorites, and the button is shown again.
                if (positionOffset == 0) {
                    if (pagerAdapter.getItem(position) instanceof ChatListFragment) {
                        ChatListFragment fragment = (ChatListFragment) pagerAdapter.getItem(position);
                        if (fragment.getFilter() == ChatListFragment.ChatListFilter.ALL) {
                            fab.setImageResource(R.drawable.ic_add_white_24dp);
                            fab.show();
                        } else if (fragment.getFilter() == ChatListFragment.ChatListFilter.FAVORITES) {
                            fab.setImageResource(R.drawable.ic_star_white_24dp);
                            fab.show();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state: the button hides when a swipe starts and
                // reappears once a page settles.
                if (state == 1) {
                    fab.hide();
                }
            }
        });

        // When the activity was launched with a chatId extra, that chat is opened straight away on
        // top of the tabs.
        handleIntentChatId();
        Application.getAndroidApp(new GetCallback<AndroidApp>() {
            @Override
            public void done(final AndroidApp app, ParseException e) {
                // The fetched app settings decide whether the rating prompt shows on this screen;
                // e is checked first so a failed fetch never touches app.
                if (e == null && app.isRateShowIn("chatsListTabs")) {
                    // Posted to the UI thread because the dialog must be shown there, whatever
                    // thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromoDialog(getActivity(), app.getRateNumberOfAccess()).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    private void handleIntentChatId() {
        String chatId = getIntent().getStringExtra("chatId");
        if (chatId != null) {
            ChatActivity.start(this, chatId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1200: returning from a chat, 3001: returning from choosing a chat
        if (requestCode == 1200) {
            // Only RESULT_OK results are acted on; any other result code is ignored.
            if (resultCode == Activity.RESULT_OK) {
                // Both extras must be present. The type string selects adding or removing the
                // favorite, and any other type does nothing.
                if (data.hasExtra("type") && data.hasExtra("chatId")) {
                    final String type = data.getStringExtra("type");
                    String chatId = data.getStringExtra("chatId");
                    // The chat is fetched again with details before the fragments hear of it; a
                    // failed fetch drops the change.
                    Chat.fetchChatWithDetails(chatId, new GetCallback<Chat>() {
                        @Override
                        public void done(final Chat chat, ParseException e) {
                            if (e == null) {
                                if (type.equals("addedToFavorites")) {
                                    addFavoriteToFragments(chat);
                                } else if (type.equals("removedFromFavorites")) {
                                    removeFavoriteFromFragments(chat);
                                }
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("chatId")) {
                    final String chatId = data.getStringExtra("chatId");
                    // A picked chat is first hidden by id. Only if that succeeds is it fetched
                    // with details and passed to addFavoriteToFragments, so a failure at either
                    // step leaves the tabs unchanged.
                    Chat.hideChatById(chatId, new FunctionCallback<String>() {
                        @Override
                        public void done(String s, ParseException e) {
                            if (e == null) {
                                Chat.fetchChatWithDetails(chatId, new GetCallback<Chat>() {
                                    @Override
                                    public void done(Chat chat, ParseException e) {
                                        if (e == null) {
                                            addFavoriteToFragments(chat);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each list fragment decides for itself whether a refresh is needed when the screen
        // returns.
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment)fragment).refreshIfNeeded();
            }
        }
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Same refresh pass as onResume, run when the network comes back.
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment)fragment).refreshIfNeeded();
            }
        }
    }

    @Override
    public void handlePushData(JSONObject data) {
        super.handlePushData(data);
        // Push data reaches every list fragment after the base class has handled it.
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment)fragment).onPushMessage(data);
            }
        }
    }

    /**
     * This method and the two below use only the passed chat's object id and fetch the chat again
     * with details, so every fragment receives the same fresh copy.
     */
    @Override
    public void onFavoriteAdded(Chat newChat) {
        Chat.fetchChatWithDetails(newChat.getObjectId(), new GetCallback<Chat>() {
            @Override
            public void done(Chat chat, ParseException e) {
                if (e == null) {
                    addFavoriteToFragments(chat);
                }
            }
        });
    }

    @Override
    public void onFavoriteRemoved(Chat oldChat) {
        Chat.fetchChatWithDetails(oldChat.getObjectId(), new GetCallback<Chat>() {
            @Override
            public void done(Chat chat, ParseException e) {
                if (e == null) {
                    removeFavoriteFromFragments(chat);
                }
            }
        });
    }

    @Override
    public void onChatUpdated(Chat updatedChat) {
        Chat.fetchChatWithDetails(updatedChat.getObjectId(), new GetCallback<Chat>() {
            @Override
            public void done(Chat chat, ParseException e) {
                if (e == null) {
                    updateChatInFragments(chat);
                }
            }
        });
    }

    /**
     * Passes the chat to onFavoriteToggled on each list fragment, both tabs included.
     */
    private void addFavoriteToFragments(Chat chat) {
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment)fragment).onFavoriteToggled(chat);
            }
        }
    }

    /**
     * Passes the chat to onChatAdded on each list fragment.
     */
    private void removeFavoriteFromFragments(Chat chat) {
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment)fragment).onChatAdded(chat);
            }
        }
    }

    /**
     * Passes the chat to onChatUpdated on each list fragment.
     */
    private void updateChatInFragments(Chat updatedChat) {
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment)fragment).onChatUpdated(updatedChat);
            }
        }
    }

}
