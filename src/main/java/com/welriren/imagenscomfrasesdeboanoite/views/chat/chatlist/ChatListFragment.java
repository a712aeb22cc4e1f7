/*
 * Shows one tab of the signed-in user's chats in a RecyclerView, filtered to all chats or to
 * favorites by the ChatListFilter that newInstance sets. The host calls refreshIfNeeded. Before
 * the first successful load it fetches page zero through loadChats; after that it inserts the
 * newest page again at the top. Further pages arrive when the adapter's EndlessScroller helper
 * fires the load-more listener with its offset. Push payloads, long-press menu actions and calls
 * from the tab host all change the same adapter in place, and the welcome text is shown or hidden
 * as results come back. The views and the adapter exist only after onCreateView, so every loading
 * path needs it to have run first.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat.chatlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatItem;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatListAdapter;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs.ChatFavoritesListener;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the adapter to receive long presses, and turns each one into an options
 * menu.
 */
public class ChatListFragment extends Fragment implements ChatListAdapter.OnChatLongClickListener {

    private RecyclerView recyclerView;
    private TextView welcomeText;
    private LinearLayoutManager layoutManager;
    private ChatListAdapter adapter;
    private ChatListFilter filter;
    private ProgressBar progressBar;
    /**
     * Set only after a page loads without error. refreshIfNeeded reads it to choose between a
     * first full load and a refresh at the top of the list, so a failed fetch leaves it false and
     * the next refreshIfNeeded tries the first load again.
     */
    private boolean loaded = false;
    /**
     * Optional host callback that hears about clear and favorite results from the long-press menu;
     * while it is null those results go nowhere.
     */
    private ChatFavoritesListener tabsListener;

    public enum ChatListFilter {
        ALL,
        FAVORITES,
    }

    /**
     * Stores the filter on a fresh instance; with no filter set, none of the signed-in loading
     * branches run.
     */
    public static ChatListFragment newInstance(ChatListFilter filter) {
        ChatListFragment list = new ChatListFragment();
        list.setFilter(filter);
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chats_list, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_chats_list_recycler_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        welcomeText = (TextView) v.findViewById(R.id.fragment_chats_list_welcome_text_view);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        // The cast requires the host activity to be a BaseActivity.
        adapter = new ChatListAdapter((BaseActivity) getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // The adapter's helper drives paging: it calls loginListener, which uses the helper's
        // current offset as the skip for the next page.
        adapter.getHelper().setOnLoadMoreListener(loginListener);
        adapter.setOnChatLongClickListener(this);

        return v;
    }

    public void setFilter(ChatListFilter filter) {
        this.filter = filter;
    }

    public ChatListFilter getFilter() {
        return filter;
    }

    /**
     * Ignores load-more events while signed out or while the filter is null.
     */
    private EndlessScroller.OnLoadMoreListener loginListener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (User.isLoggedIn()) {
                if (filter == ChatListFilter.ALL) {
                    loadAllChats(adapter.getHelper().getOffset());
                } else if (filter == ChatListFilter.FAVORITES) {
                    loadFavoriteChats(adapter.getHelper().getOffset());
                }
            }
        }
    };

    /**
     * Always starts at skip 0, so the result replaces the adapter contents instead of being
     * appended.
     */
    private void loadChats() {
        if (!User.isLoggedIn()) {

            showGuestList();

        } else if (filter == ChatListFilter.ALL) {

            loadAllChats(0);

        } else if (filter == ChatListFilter.FAVORITES) {

            loadFavoriteChats(0);
        }
    }

    /**
     * Used when no user is signed in: no fetch is made, only the welcome text for the current tab
     * is shown and the spinner hidden.
     */
    private void showGuestList() {
        List<ChatItem> chats = new ArrayList<>();
        chats.add(0, new ChatItem(ChatItem.ItemType.APP_OF_THE_DAY));
        if (filter == ChatListFilter.ALL) {
            showWelcome();
        } else {
            showFavoritesWelcome();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fetches one page of all chats starting at skip. A first page (skip 0) gets an app-of-the-day
     * row at index 0 and replaces the list; later pages are appended. A failed fetch changes
     * nothing, so the spinner stays visible and loaded stays as it was.
     */
    private void loadAllChats(final int skip) {
        User.getCurrentUser().findChats(skip, new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> objects, ParseException e) {
                if (e == null) {
                    List<ChatItem> chats = new ArrayList<>();
                    for (Chat chat : objects) {
                        chats.add(new ChatItem(chat, ChatItem.ItemType.CHAT));
                    }

                    // Ads are placed before the app-of-the-day row is prepended, so on the first
                    // page each ad ends up one index after its computed slot, for example at 11
                    // instead of 10.
                    insertAdRows(chats);

                    if (skip == 0) {
                        chats.add(0, new ChatItem(ChatItem.ItemType.APP_OF_THE_DAY));
                        adapter.replaceItems(chats);
                    } else {
                        adapter.appendItems(chats);
                    }

                    loaded = true;

                    progressBar.setVisibility(View.GONE);

                    // Only an empty first page shows the welcome text; any other result, including
                    // an empty later page, hides it.
                    if (objects.size() < 1 && skip == 0) {
                        showWelcome();
                    } else {
                        hideWelcome();
                    }
                }
            }
        });
    }

    /**
     * Pages the same way as loadAllChats, but hands raw Chat objects to the adapter with no ad
     * rows and no app-of-the-day row, so favorites start at index 0.
     */
    private void loadFavoriteChats(final int skip) {
        User.getCurrentUser().findFavoriteChats(skip, new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> objects, ParseException e) {
                if (e == null) {

                    if (skip == 0) {
                        adapter.replaceChats(objects);
                    } else {
                        adapter.appendChats(objects);
                    }

                    loaded = true;
                    progressBar.setVisibility(View.GONE);

                    if (objects.size() < 1 && skip == 0) {
                        showFavoritesWelcome();
                    } else {
                        hideWelcome();
                    }
                }
            }
        });
    }

    /**
     * A newMessage payload fetches the chat with its users and inserts it near the top or moves it
     * there; a readMessage payload fetches the chat with details and replaces its row. A missing
     * type or chatId key makes getString throw, which is caught and printed, so that payload is
     * dropped. Other types are ignored.
     */
    public void onPushMessage(JSONObject data) {
        try {

            String type = data.getString("type");

            if (type.equals("newMessage")) {
                String chatId = data.getString("chatId");
                if (chatId != null) {
                    // Both done overloads lead to one handler, so either callback form reaches the
                    // same code.
                    Chat.fetchChatWithUsers(chatId, new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onNewMessageChat((Chat) object, e);
                        }

                        @Override
                        public void done(Object object, Throwable e) {
                            onNewMessageChat((Chat) object, (ParseException) e);
                        }

                        public void onNewMessageChat(Chat chat, ParseException e) {
                            if (e == null) {
                                ChatItem chatItem = new ChatItem(chat, ChatItem.ItemType.CHAT);
                                // Guards against a push handled before onCreateView has created
                                // the adapter.
                                if (adapter != null) {
                                    if (filter == ChatListFilter.ALL) {
                                        // Index 1 keeps the app-of-the-day row at index 0 in the
                                        // all-chats tab. Favorites have no such row, so they use
                                        // 0, and a chat that is not a favorite is left out of that
                                        // tab.
                                        adapter.insertOrMoveItem(chatItem, 1);
                                    } else if (filter == ChatListFilter.FAVORITES) {
                                        if (chat.isFavorite()) {
                                            adapter.insertOrMoveItem(chatItem, 0);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            } else if (type.equals("readMessage")) {
                String chatId = data.getString("chatId");
                if (chatId != null) {
                    Chat.fetchChatWithDetails(chatId, new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onReadMessageChat((Chat) object, e);
                        }

                        @Override
                        public void done(Object object, Throwable e) {
                            onReadMessageChat((Chat) object, (ParseException) e);
                        }

                        public void onReadMessageChat(Chat chat, ParseException e) {
                            if (e == null) {
                                // Only refreshes an existing row with a new ChatItem built from
                                // the fetched chat; in favorites, chats that are not favorites are
                                // skipped.
                                if (filter == ChatListFilter.ALL) {
                                    ChatItem chatItem = new ChatItem(chat, ChatItem.ItemType.CHAT);
                                    adapter.replaceItem(chatItem);
                                } else if (filter == ChatListFilter.FAVORITES) {
                                    if (chat.isFavorite()) {
                                        ChatItem chatItem = new ChatItem(chat, ChatItem.ItemType.CHAT);
                                        adapter.replaceItem(chatItem);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the first page again and passes it to insertChats at position, so any header row
     * above stays in place. In the all tab a non-empty result hides the welcome text; in favorites
     * the welcome text is left as it is. Errors are ignored.
     */
    private void refreshChats(final int position) {
        if (filter == ChatListFilter.ALL) {
            User.getCurrentUser().findChats(0, new FindCallback<Chat>() {
                @Override
                public void done(List<Chat> objects, ParseException e) {
                    if (e == null) {
                        adapter.insertChats(objects, position);
                        if (objects.size() > 0) {
                            hideWelcome();
                        }
                    }
                }
            });
        } else if (filter == ChatListFilter.FAVORITES) {
            User.getCurrentUser().findFavoriteChats(0, new FindCallback<Chat>() {
                @Override
                public void done(List<Chat> objects, ParseException e) {
                    if (e == null) {
                        adapter.insertChats(objects, position);
                    }
                }
            });
        }
    }

    /**
     * Host entry point. It does nothing while signed out, loads page zero until a load has
     * succeeded, and refreshes after that. Position 1 skips the all tab's app-of-the-day row.
     */
    public void refreshIfNeeded() {
        if (User.isLoggedIn() && loaded) {
            if (filter == ChatListFilter.ALL) {
                refreshChats(1);
            } else if (filter == ChatListFilter.FAVORITES) {
                refreshChats(0);
            }
        } else if (User.isLoggedIn() && !loaded) {
            loadChats();
        }
    }

    /**
     * Maps each menu choice to a server call on the chat. Every choice, cancel included, also logs
     * an Opened event after its own event.
     */
    @Override
    public void onChatLongClick(final Chat chat) {
        ChatOptionsDialog optionsDialog = new ChatOptionsDialog((BaseActivity) getActivity(), chat);
        optionsDialog.setListener(new ChatOptionsDialog.OptionListener() {
            @Override
            public void onOptionSelected(ChatOptionsDialog.OptionAction option) {

                if (option == ChatOptionsDialog.OptionAction.CLEAR_CHAT) {

                    // Clearing asks for confirmation first; the {display_name} placeholder in the
                    // message template is replaced with the other user's display name.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.delete);
                    dialog.setMessage(getActivity().getString(R.string.delete_all_messages_with).replace("{display_name}", chat.getOtherUser().getDisplayName()));
                    dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming calls chat.toggleFavorite, and on success the host
                            // listener gets onChatUpdated. The dialog closes and the event is
                            // logged at once, without waiting for the callback.
                            chat.toggleFavorite(new FunctionCallback() {
                                @Override
                                public void done(Object o, ParseException e) {
                                    onChatCleared((String) o, e);
                                }

                                @Override
                                public void done(Object o, Throwable throwable) {
                                    onChatCleared((String) o, (ParseException) throwable);
                                }

                                public void onChatCleared(String status, ParseException e) {
                                    if (e == null) {
                                        if (tabsListener != null) {
                                            tabsListener.onChatUpdated(chat);
                                        }
                                    }
                                }
                            });
                            dialog.dismiss();
                            Application.getInstance().trackEventWithLabel("ChatsListTabs", "LongPressMenu", "ClearChat");
                        }
                    });
                    dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();

                } else if (option == ChatOptionsDialog.OptionAction.ADD_TO_FAVORITES) {

                    // Adding calls chat.hide and reports onFavoriteAdded to the host on success.
                    // The event is logged without waiting for the result, and a failure is silent.
                    chat.hide(new FunctionCallback() {
                        @Override
                        public void done(Object o, ParseException e) {
                            onChatFavorited((String) o, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onChatFavorited((String) o, (ParseException) throwable);
                        }

                        public void onChatFavorited(String status, ParseException e) {
                            if (e == null) {
                                if (tabsListener != null) {
                                    tabsListener.onFavoriteAdded(chat);
                                }
                            }
                        }
                    });

                    Application.getInstance().trackEventWithLabel("ChatsListTabs", "LongPressMenu", "AddFavorite");

                } else if (option == ChatOptionsDialog.OptionAction.REMOVE_FROM_FAVORITES) {

                    // Removing calls chat.unhide; a failure here is written out through
                    // Application.logMessage.
                    chat.unhide(new FunctionCallback() {
                        @Override
                        public void done(Object o, ParseException e) {
                            onChatUnfavorited((String) o, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onChatUnfavorited((String) o, (ParseException) throwable);
                        }

                        public void onChatUnfavorited(String status, ParseException e) {
                            if (e == null) {
                                if (tabsListener != null) {
                                    tabsListener.onFavoriteRemoved(chat);
                                }
                            } else {
                                Application.logMessage(e.toString());
                            }
                        }
                    });

                    Application.getInstance().trackEventWithLabel("ChatsListTabs", "LongPressMenu", "RemoveFavorite");

                } else if (option == ChatOptionsDialog.OptionAction.CANCEL) {
                    Application.getInstance().trackEventWithLabel("ChatsListTabs", "LongPressMenu", "Cancel");
                }

                Application.getInstance().trackEventWithLabel("ChatsListTabs", "LongPressMenu", "Opened");
            }
        });
        optionsDialog.show();
    }

    public void setTabsListener(ChatFavoritesListener listener) {
        this.tabsListener = listener;
    }

    /**
     * Called by the host for a chat changed in another tab: the all tab refreshes its row, and the
     * favorites tab drops it. The count check runs before removeChat, so it sees the count from
     * before the removal.
     */
    public void onChatAdded(Chat chat) {
        if (filter == ChatListFilter.ALL) {
            adapter.replaceItem(new ChatItem(chat));
        } else if (filter == ChatListFilter.FAVORITES) {
            if (adapter.count() < 2) {
                showFavoritesWelcome();
            }
            adapter.removeChat(chat);
        }
    }

    /**
     * In favorites, the whole first page is fetched again into position 0, after the welcome text
     * is hidden, instead of one row being changed.
     */
    public void onFavoriteToggled(Chat chat) {
        if (filter == ChatListFilter.ALL) {
            adapter.replaceItem(new ChatItem(chat));
        } else if (filter == ChatListFilter.FAVORITES) {
            hideWelcome();
            refreshChats(0);
        }
    }

    /**
     * Replaces the row holding this chat with a new CHAT item, whichever filter is set.
     */
    public void onChatUpdated(Chat chat) {
        adapter.replaceItem(new ChatItem(chat, ChatItem.ItemType.CHAT));
    }

    // Places a native ad row at every tenth position of the list
    private void insertAdRows(List<ChatItem> chats) {

        // The loop reads chats.size() on every pass, so its bound grows with the rows it inserts.
        // For 25 chats, an ad goes in at index 10 (size 26) and another at 20 (size 27), giving 27
        // rows. An appended page counts its slots from its own index 0.
        for (int i = 0; i < chats.size(); i++) {
            if (i != 0 && i % 10 == 0) {

                OcNativeAd newAd = new OcNativeAd((BaseActivity) getActivity());
                // Each ad starts loading as soon as its row is created, before the adapter
                // displays it.
                newAd.load();
                chats.add(i, new ChatItem(newAd));

            }
        }
    }

    private void showWelcome() {
        welcomeText.setText(R.string.chat_welcome_message);
        welcomeText.setVisibility(View.VISIBLE);
    }

    private void showFavoritesWelcome() {
        welcomeText.setText(R.string.chat_favorites_welcome_message);
        welcomeText.setVisibility(View.VISIBLE);
    }

    private void hideWelcome() {
        // INVISIBLE, unlike GONE, keeps the space the text takes up in the layout.
        welcomeText.setVisibility(View.INVISIBLE);
    }

}
