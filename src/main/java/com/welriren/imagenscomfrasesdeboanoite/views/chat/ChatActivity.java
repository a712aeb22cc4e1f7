/*
 * Shows one conversation between the current user and one other user. It loads the chat named by
 * the "chatId" extra, fills a reverse-ordered RecyclerView through ChatAdapter, and sends text,
 * photo and video messages. Each network step runs through Parse background callbacks. Most
 * reloads go through fetchChat, which either refetches the shared chat field or hands it back at
 * once, then through findMessages for page 0, whose result the adapter merges into or replaces the
 * list. The chat field stays null until the first load succeeds, and the resume, push, network and
 * menu paths check it before use.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.ComposedImage;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.ImageResizer;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.MediaFile;
import com.welriren.imagenscomfrasesdeboanoite.libs.media.VideoCompressor;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.Message;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.models.Video;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.welriren.imagenscomfrasesdeboanoite.views.mediapicker.MediaPickerDialog;
import com.welriren.imagenscomfrasesdeboanoite.views.toolbar.ChatToolbar;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaPickerDialog.MediaPickerListener so that picked or captured files come back here
 * and are routed to uploadPhoto or uploadVideo.
 */
public class ChatActivity extends BaseActivity implements MediaPickerDialog.MediaPickerListener {

    private RecyclerView messagesView;
    private ProgressBar progressBar;
    private RelativeLayout sendLayout;
    private RelativeLayout attachmentLayout;
    private EditText bodyEditText;
    private LinearLayout bannerLayout;
    /**
     * Created once in onCreate and reused for every attachment tap; it also receives the activity
     * and permission results forwarded below.
     */
    private MediaPickerDialog mediaPicker;
    private LinearLayoutManager layoutManager;
    private ChatToolbar toolbarHelper;
    private ChatAdapter adapter;
    /**
     * Null until fetchChatWithUsers succeeds; the favorite toggle can later replace it with a
     * refetched instance.
     */
    private Chat chat;
    /**
     * Set by startUserPolling, which creates a new scheduler on each call; onPause and onDestroy
     * shut it down, and onResume uses isShutdown to decide whether to restart polling.
     */
    private ScheduledExecutorService executor;

    /**
     * The "chatId" extra put here is the same key onCreate reads to load the conversation.
     */
    public static void start(BaseActivity activity, String chatId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("chatId", chatId);
        activity.startActivity(intent);
    }

    /**
     * Paging for older messages: the adapter's scroll helper supplies the page number, and a
     * non-empty result is handed to setMessages. An empty page or an error leaves the list as it
     * is.
     */
    private EndlessScroller.OnLoadMoreListener listener = new EndlessScroller.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Reads the chat field directly, so it relies on the adapter asking for more only
            // after the first load has set chat.
            chat.findMessages(adapter.getScrollHelper().getCurrentPage(), new FindCallback<Message>() {
                @Override
                public void done(List<Message> messages, ParseException e) {
                    if (e == null) {
                        if (messages.size() > 0) {
                            adapter.setMessages(chat, messages);
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        getBannerAds().load();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The helper stays unbound until the other user is fetched, either in the load callback or
        // by the polling task.
        toolbarHelper = new ChatToolbar(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The Up arrow goes through onBackPressed instead of parent navigation, so it behaves like
        // the system back key and finishes with whatever result the favorite toggle set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.bodyEditText = (EditText) findViewById(R.id.content_chat_body_edit_text);
        this.sendLayout = (RelativeLayout) findViewById(R.id.content_chat_send_relative_layout);
        this.messagesView = (RecyclerView) findViewById(R.id.content_chat_messages_recycler_view);
        this.attachmentLayout = (RelativeLayout) findViewById(R.id.content_chat_attachment_relative_layout);
        this.progressBar = (ProgressBar) findViewById(R.id.content_chat_progress_bar);
        this.bannerLayout = (LinearLayout) findViewById(R.id.banner);

        this.mediaPicker = MediaPickerDialog.newInstance();
        this.mediaPicker.setListener(this);

        this.layoutManager = new LinearLayoutManager(this);
        // With a reversed layout, adapter position 0 is drawn at the bottom, so every
        // smoothScrollToPosition(0) in this class moves to the newest end of the list.
        this.layoutManager.setReverseLayout(true);
        this.messagesView.setLayoutManager(this.layoutManager);

        this.adapter = new ChatAdapter(this, this.messagesView);
        this.messagesView.setAdapter(adapter);
        // Declares that content changes do not resize the RecyclerView itself, which lets it skip
        // a full relayout when items change.
        this.messagesView.setHasFixedSize(true);

        // Entry point of all data loading; each later step in the callback relies on the chat
        // object this fetch returns.
        Chat.fetchChatWithUsers(getIntent().getStringExtra("chatId"), new GetCallback<Chat>() {
            @Override
            public void done(Chat chat, ParseException e) {
                // The order matters: the chat field must be stored before polling starts and
                // before loadRecentMessages(false), which skips a refetch because this chat was
                // just loaded.
                if (e == null) {
                    // Habilitar edit text
                    bodyEditText.setFocusable(true);
                    // Text entry is switched on only here, so nothing can be typed while the chat
                    // field is still null.
                    bodyEditText.setClickable(true);
                    bodyEditText.setFocusableInTouchMode(true);

                    // Guardar Chat
                    ChatActivity.this.chat = chat;

                    // Iniciar polling
                    startUserPolling();

                    // Cargar mensages
                    loadRecentMessages(false);

                    // Actualizar info
                    ChatActivity.this.chat.getOtherUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            // The result is cast without checking the error; this bind fills the
                            // toolbar once, and the polling task refreshes it every 30 seconds.
                            User user = (User)object;
                            toolbarHelper.bind(user);
                        }
                    });

                    // Marcar mensajes como leídos
                    CloudFunctions.markChatMessagesAsRead(ChatActivity.this.chat.getObjectId(), new FunctionCallback<String>() {
                        // Marking messages as read is fire-and-forget; the result is ignored.
                        @Override
                        public void done(String object, ParseException e) { }
                    });

                    // Actualizar estado del chat
                    setChat(ChatActivity.this.chat);

                    // Log debug
                    Application.logMessage(ChatActivity.this.chat.getObjectId());

                } else {
                    // On failure only the stack trace is printed, so chat stays null and the null
                    // checks elsewhere skip their work.
                    e.printStackTrace();
                }
            }
        });

        this.sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input is ignored: "   " trims to length 0 and sends nothing,
                // while "  hi " is sent as "hi".
                if (ChatActivity.this.bodyEditText.getText().toString().trim().length() >= 1) {

                    final Message message = new Message();
                    message.initMessage(ChatActivity.this.chat, ChatActivity.this.bodyEditText.getText().toString().trim());
                    // The list is refreshed from the server only after a successful save. If the
                    // save fails, the locally added message stays on screen until a later reload
                    // replaces it.
                    message.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                loadRecentMessages(true);
                            }
                        }
                    });
                    // The field is cleared and the unsaved message is shown at once, before the
                    // save callback runs, so the send feels immediate.
                    bodyEditText.setText("");
                    adapter.addMessage(chat, message);
                    // Position 0 is the bottom of the reversed list, where the message just added
                    // appears.
                    ChatActivity.this.messagesView.smoothScrollToPosition(0);
                }
            }
        });

        this.attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports its result through the MediaPickerListener methods at the end
                // of this class.
                ChatActivity.this.mediaPicker.show(getSupportFragmentManager(), "MediaPicker");
            }
        });

        // Registered after the adapter exists; the listener reads chat and adapter when a
        // load-more event fires.
        this.adapter.setLoadMoreListener(listener);


        /**
         * Configurar Banner
         */
        getBannerAds().attachTo(this.bannerLayout);
        // With auto-hide on, the banner's first visibility comes from isKeyboardVisible, and the listener
        // keeps it in sync afterwards. Otherwise the banner is always shown.
        if(getResources().getBoolean(R.bool.chat_banner_auto_hide)) {
            setBannerVisible(!KeyboardVisibilityEvent.isKeyboardVisible(getActivity()));
            KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isHidden) {
                    // The parameter is used as named: the banner is hidden when true arrives and
                    // shown when false arrives.
                    setBannerVisible(!isHidden);
                }
            });
        } else {
            setBannerVisible(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the picker dialog can finish camera or gallery requests whose results are
        // delivered to this activity.
        this.mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so the picker can continue after a permission prompt, since the answer arrives
        // at the activity.
        this.mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    private void setBannerVisible(boolean flag) {
        if (flag) {
            this.bannerLayout.setVisibility(View.VISIBLE);
        } else {
            this.bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.chat != null) {
            // Returning to the screen replaces the list with a fresh server copy, refetching the
            // chat first; skipped while the first load has not completed.
            this.loadRecentMessages(true);
        }

        if (this.chat != null) {
            // Whatever arrived while paused is marked read again; the result is ignored.
            CloudFunctions.markChatMessagesAsRead(this.chat.getObjectId(), new FunctionCallback<String>() {
                @Override
                public void done(String object, ParseException e) { }
            });
        }

        // On the first resume the executor is still null, so polling starts from the load callback
        // instead. After onPause has shut it down, this creates a fresh one.
        if (this.executor != null && this.executor.isShutdown()) {
            this.startUserPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.executor != null) {
            // shutdownNow cancels the periodic task and interrupts a run in progress, so no
            // toolbar fetches start while the screen is paused.
            this.executor.shutdownNow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.executor != null) {
            // By this point onPause has normally shut the executor down already, so this call
            // usually has nothing left to stop.
            this.executor.shutdown();
        }
    }


    /**
     * ------------------------------------------------------------------------
     * PollingManager
     * ------------------------------------------------------------------------
     */
    private void startUserPolling() {

        // A new single-thread scheduler is made on each start. The task runs first with zero delay
        // and then repeats at the fixed rate.
        this.executor = Executors.newSingleThreadScheduledExecutor();

        // Run the task every 30 seconds
        this.executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // The guard skips a tick while chat or the toolbar helper is still null.
                if (chat != null && toolbarHelper != null) {

                    // Get other user
                    ParseObject otherUser = ChatActivity.this.chat.getOtherUser();

                    // Update user
                    otherUser.fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            // Polling errors are ignored; the toolbar keeps its last bound user
                            // until a later tick succeeds.
                            if (e == null) {
                                User mUser = (User)object;
                                toolbarHelper.bind(mUser);
                            }
                        }
                    });
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }


    /**
     * ------------------------------------------------------------------------
     * PushHandler
     * ------------------------------------------------------------------------
     */
    @Override
    public void handlePushData(JSONObject data) {
        super.handlePushData(data);

        // Check data and chat
        if (this.chat != null && data != null) {

            try {
                // getString throws JSONException when "type" or "chatId" is missing; the catch
                // below only logs it, so such a push is dropped.
                String type = data.getString("type");

                // A new message for the open chat is first marked read on the server, and only
                // then are messages merged in, with a chat refetch.
                if (type.equals("newMessage")) {

                    String chatId = data.getString("chatId");

                    // Pushes for other chats are ignored here; comparing ids keeps another
                    // conversation's messages out of this list.
                    if (chatId != null && chatId.equals(this.chat.getObjectId())) {

                        CloudFunctions.markChatMessagesAsRead(this.chat.getObjectId(), new FunctionCallback<String>() {
                            @Override
                            public void done(String object, ParseException e) {
                                if (e == null) {
                                    loadMessages(true);
                                }
                            }
                        });
                    }
                } else if (type.equals("readMessage")) {

                    String chatId = data.getString("chatId");

                    if (chatId != null && chatId.equals(this.chat.getObjectId())) {

                        // A "readMessage" push changes no messages, so only the chat object is
                        // refetched and rebound to the adapter.
                        this.refreshChat();
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * ------------------------------------------------------------------------
     * ConnectionCallbacks
     * ------------------------------------------------------------------------
     */
    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();

        // After connectivity returns, messages are merged rather than replaced, so lists already
        // on screen are kept and only page 0 is brought up to date.
        if (this.chat != null) {
            this.loadMessages(true);
        }
    }


    /**
     * ------------------------------------------------------------------------
     * Handle Menu Item Options
     * ------------------------------------------------------------------------
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for every item handled here, so only unknown items fall through to the
        // superclass.
        boolean result = true;

        switch(item.getItemId()) {
            // Opening the settings item relabels its second submenu entry (index 1) to match the
            // current favorite state before the submenu is shown; with a null chat the label stays
            // unchanged.
            case R.id.action_settings:
                // Get SubMenu
                MenuItem subMenu = item.getSubMenu().getItem(1);

                // Set favorite title
                if (this.chat != null) {
                    if (!this.chat.isFavorite()) {
                        subMenu.setTitle(R.string.add_to_favorites);
                    } else {
                        subMenu.setTitle(R.string.remove_from_favorites);
                    }
                }
                break;
            // The clear action only opens the confirmation; the tracking event is sent whether or
            // not the user later confirms.
            case R.id.action_settings_clear_chat:
                // Confirm clear chat
                confirmClearChat();

                // Track clear
                Application.getInstance().trackEventWithLabel("Chat", "ChatSettings", "ClearConversation");
                break;
            // When the chat is not a favorite, this path calls hide and reports
            // "addedToFavorites"; otherwise it calls unhide and reports "removedFromFavorites".
            // Both then refetch the chat and set a result for the caller.
            case R.id.action_settings_add_to_favorite:
                // Add or remove from favorites
                if (this.chat != null) {
                    if (!this.chat.isFavorite()) {
                        this.chat.hide(new FunctionCallback<String>() {
                            @Override
                            public void done(String object, ParseException e) {
                                if (e == null) {
                                    // Fetch chat
                                    fetchChat(true, new GetCallback<Chat>() {
                                        @Override
                                        public void done(Chat object, ParseException e) {
                                            // The refetched chat replaces the field, so the next
                                            // settings menu shows the updated favorite label.
                                            if (e == null) {
                                                // Set chat
                                                ChatActivity.this.chat = object;
                                            }
                                        }
                                    });

                                    // Send intent data
                                    Intent data = new Intent();
                                    data.putExtra("type", "addedToFavorites");
                                    data.putExtra("chatId", ChatActivity.this.chat.getObjectId());
                                    // The result intent carries the type and chatId to the
                                    // activity that started this one; it is built right away
                                    // without waiting for the refetch.
                                    ChatActivity.this.setResult(RESULT_OK, data);

                                    // Track addToFavorites
                                    Application.getInstance().trackEventWithLabel("Chat", "ChatSettings", "AddedToFavorites");
                                }
                            }
                        });
                    } else {
                        this.chat.unhide(new FunctionCallback<String>() {
                            @Override
                            public void done(String object, ParseException e) {
                                if (e == null) {
                                    // Fetch chat
                                    fetchChat(true, new GetCallback<Chat>() {
                                        @Override
                                        public void done(Chat object, ParseException e) {
                                            if (e == null) {
                                                // Set chat
                                                ChatActivity.this.chat = object;
                                            }
                                        }
                                    });

                                    // Send intent data
                                    Intent data = new Intent();
                                    data.putExtra("type", "removedFromFavorites");
                                    data.putExtra("chatId", ChatActivity.this.chat.getObjectId());
                                    ChatActivity.this.setResult(RESULT_OK, data);

                                    // Track removeFromFavorites
                                    Application.getInstance().trackEventWithLabel("Chat", "ChatSettings", "RemovedFromFavorites");
                                }
                            }
                        });
                    }
                }
                break;
            default:
                // Unhandled items, such as the Up arrow, go to the superclass and its result is
                // returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * ------------------------------------------------------------------------
     * Load messages.
     * ------------------------------------------------------------------------
     */
    private void refreshChat() {
        // Parse fetch refreshes this object in place, which is why the callback passes the chat
        // field, not the returned object, to the adapter.
        this.chat.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    adapter.setChat(chat);
                    messagesView.smoothScrollToPosition(0);
                }
            }
        });
    }

    /**
     * Refetches the chat if asked, then merges page 0 into the current list. An empty page skips
     * the merge, so nothing is removed.
     */
    private void loadMessages(boolean fetchChat) {
        fetchChat(fetchChat, new GetCallback<Chat>() {
            @Override
            public void done(Chat object, ParseException e) {
                if (e == null) {
                    ChatActivity.this.chat.findMessages(0, new FindCallback<Message>() {
                        @Override
                        public void done(List<Message> messages, ParseException e) {
                            if (e == null) {
                                // The progress bar is hidden once the message query returns,
                                // whether it succeeded or failed. If fetchChat fails first, the
                                // bar is left untouched.
                                if (messages.size() > 0) {

                                    progressBar.setVisibility(View.INVISIBLE);

                                    // Merge messages
                                    adapter.mergeMessages(chat, messages);

                                    // Scroll to top
                                    messagesView.smoothScrollToPosition(0);

                                } else {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Like loadMessages but replaces the list. An empty page 0 therefore empties the view, which
     * is how a cleared chat shows as blank.
     */
    private void loadRecentMessages(boolean fetchChat) {
        fetchChat(fetchChat, new GetCallback<Chat>() {
            @Override
            public void done(Chat object, ParseException e) {
                if (e == null) {
                    ChatActivity.this.chat.findMessages(0, new FindCallback<Message>() {
                        @Override
                        public void done(List<Message> messages, ParseException e) {
                            if (e == null) {
                                // Hide progress bar
                                progressBar.setVisibility(View.INVISIBLE);

                                // Replace messages
                                adapter.replaceMessages(chat, messages);

                                // Scroll to top
                                messagesView.smoothScrollToPosition(0);

                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * With enable true, the chat is fetched over the network and the callback gets the shared
     * field plus any error. With false, the callback runs synchronously with the current chat and
     * a null error.
     */
    private void fetchChat(boolean enable, final GetCallback<Chat> callback) {
        if (enable) {

            this.chat.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // The callback gets the field rather than the returned object; the fetch
                    // updates that same instance.
                    callback.done(chat, e);
                }
            });

        } else {

            callback.done(this.chat, null);
        }
    }


    /**
     * ------------------------------------------------------------------------
     * MenuActions
     * ------------------------------------------------------------------------
     */
    private void confirmClearChat() {

        // The other user is fetched, only if not already loaded, because the confirmation text
        // needs their display name.
        if (this.chat != null) {

            this.chat.getOtherUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        User user = (User)object;

                        // Build dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.delete);

                        String message = ChatActivity.this.getActivity().getString(R.string.delete_all_messages_with);
                        // Fills the {display_name} placeholder of the localized string, e.g. a
                        // template containing "{display_name}" with the name "Ana" becomes the
                        // same text with "Ana" in that spot.
                        message = message.replace("{display_name}", user.getDisplayName());

                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Hide keyboard
                                InputMethodManager inputManager = (InputMethodManager)
                                        ChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is dismissed before clearing, which also lets the
                                // auto-hide banner listener show the banner again.
                                inputManager.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0);

                                // Clear
                                clearChat();
                                dialog.dismiss();
                            }
                        });
                        // Declining only closes the dialog; no server call is made.
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                }
            });
        }
    }


    /**
     * ------------------------------------------------------------------------
     * Media uploads
     * ------------------------------------------------------------------------
     */
    private void uploadPhoto(File sourceFile, final boolean fromCamera) {

        // Init resizer, optimized when the photo comes from the camera
        ImageResizer resizer;
        // Camera shots use the absolute path and the extra true flag of the resizer; gallery picks
        // use the path as given.
        if (fromCamera) {
            resizer = new ImageResizer(
                    getActivity(), sourceFile.getAbsolutePath(), true);
        } else {
            resizer = new ImageResizer(getActivity(), sourceFile.getPath());
        }
        resizer.setListener(new ImageResizer.ImageCompressionListener() {
            @Override
            public void onCompressed(final ComposedImage photoSource, ComposedImage thumbSource, ParseException e) {
                // The chain is resize, then save the Photo, then send the photo message, then
                // merge messages without refetching the chat. An error at any step stops the chain
                // silently.
                if (e == null) {

                    // Send photo
                    final Photo photo = new Photo();
                    photo.initAttachmentPhoto(chat, photoSource, thumbSource);
                    photo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Message.sendPhotoMessage(chat, photo, new GetCallback<Message>() {
                                    @Override
                                    public void done(Message object, ParseException e) {
                                        if (e == null) {
                                            // false skips the chat refetch; the merge brings in
                                            // the new photo message from page 0.
                                            loadMessages(false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        resizer.start();
    }

    private void uploadVideo(File sourceFile) {

        // Init video compressor
        final VideoCompressor compressor = new VideoCompressor(getActivity(), sourceFile, true);
        // After compression, progress is set to 93, 96, 99 and then 100 as the Photo, the Video
        // and the message are saved in turn. Each later failure hides the progress instead.
        compressor.setCompressionListener(new VideoCompressor.VideoCompressionListener() {
            @Override
            public void onCompressed(final MediaFile photoSource, final MediaFile videoSource, ParseException e) {
                if (e == null) {

                    // Update progress
                    compressor.setProgress(93);

                    // Send photo
                    final Photo photo = new Photo();
                    // The poster frame from compression is saved as its own Photo and linked to
                    // the chat; the video message references it.
                    photo.initAttachmentPhotoFromSource(chat, photoSource);
                    photo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {

                                // Update progress
                                compressor.setProgress(96);

                                // Send video
                                final Video video = new Video();
                                // The Video is saved only after its Photo succeeds, so a message
                                // never refers to an unsaved poster.
                                video.populate(chat, videoSource);
                                video.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {

                                            // Update progress
                                            compressor.setProgress(99);

                                            Message.sendPhotoVideoMessage(chat, photo, video, new GetCallback<Message>() {
                                                @Override
                                                public void done(Message object, ParseException e) {
                                                    // Only a fully successful chain reaches 100 and
                                                    // merges the new message into the list; the message
                                                    // send error path below just hides the progress.
                                                    if (e == null) {

                                                        // Update progress
                                                        compressor.setProgress(100);

                                                        // Hide progress
                                                        compressor.hideProgress();

                                                        // Load new message
                                                        loadMessages(false);
                                                    } else {
                                                        // Hide progress
                                                        compressor.hideProgress();
                                                    }
                                                }
                                            });
                                        } else {
                                            // Hide progress
                                            compressor.hideProgress();
                                        }
                                    }
                                });
                            } else {
                                // Hide progress
                                compressor.hideProgress();
                            }
                        }
                    });
                }
            }
        });
        compressor.start();
    }


    /**
     * ------------------------------------------------------------------------
     * ContextualActions
     * ------------------------------------------------------------------------
     */
    private void clearChat() {
        // Messages are hidden on the server through a cloud function, not deleted locally. The
        // list is then replaced with a refetched page 0, which shows whatever is still visible.
        CloudFunctions.hideChatMessages(this.chat.getObjectId(), new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                if (e == null) {
                    loadRecentMessages(true);
                }
            }
        });
    }


    /**
     * ------------------------------------------------------------------------
     * MediaPickerListener
     * ------------------------------------------------------------------------
     */
    @Override
    public void onPhotoSelected(final File sourceFile) {
        // Gallery photos take the non-camera resizer path.
        this.uploadPhoto(sourceFile, false);
    }

    @Override
    public void onFilesSelected(List<File> files) {

    }

    @Override
    public void onPhotoCaptured(File sourceFile) {
        // Camera captures take the camera-specific resizer path.
        this.uploadPhoto(sourceFile, true);
    }

    @Override
    public void onVideoSelected(File sourceFile) {
        // The source path is logged before compression starts.
        Application.logMessage(sourceFile.getAbsolutePath());
        this.uploadVideo(sourceFile);
    }

    @Override
    public void onPickerCancelled() {

    }
}
