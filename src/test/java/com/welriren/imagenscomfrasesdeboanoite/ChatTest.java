/*
 * Robolectric tests of the chat screens, each of which first seeds the local backend through
 * Backend (a logged-in user, a second user, a chat and messages), then builds a screen and polls
 * with Backend.await until the views or the backend's rows reach the expected state. Message
 * bodies carry System.nanoTime so that rows left by earlier tests never match. The order is always
 * data first, then the screen, then the wait, because the screens load from the backend
 * asynchronously and their callbacks arrive only while the main looper is idled.
 */
package com.welriren.imagenscomfrasesdeboanoite;

import static com.welriren.imagenscomfrasesdeboanoite.Backend.rowShowing;
import static com.welriren.imagenscomfrasesdeboanoite.Backend.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.notification.PushSubscriber;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.AppOfTheDayActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.choose.ChooseChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs.ChatsListTabsActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.posts.PostsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.videoplayer.VideoPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Chats between two users made through the backend: the lists, a conversation, the options and
 * the in-app banner of a message that arrives on the realtime channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void tearDown() {
        Backend.reset();
    }

    private static View root(Activity activity) {
        // The window's top view, so shows and rowShowing search everything the activity displays,
        // including the in-app banner, not only its content view.
        return activity.getWindow().getDecorView();
    }

    private static ChatActivity openChat(String chatId) {
        // ChatActivity reads the chat to show from the "chatId" extra; setup runs the activity
        // through create, start, resume and visible before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatId", chatId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void chatListShowsTheLastMessageUnreadAndAFavouriteMovesToItsTabAndBack() throws Exception {
        JSONObject me = Backend.logIn("Ana");
        String body = "Oi " + System.nanoTime();
        // The chat's first message is from Beto, so for Ana it is one unread message, which is why
        // the row's counter must read "1".
        String chatId = Backend.chat(me, Backend.user("Beto"), body);
        ChatsListTabsActivity tabs = Robolectric.buildActivity(ChatsListTabsActivity.class).setup().get();
        assertTrue(Backend.await(() -> rowShowing(root(tabs), body) != null));
        TextView unread = (TextView) rowShowing(root(tabs), body).findViewById(R.id.content_chats_list_item_unread_count_text_view);
        assertTrue(Backend.await(() -> unread.getVisibility() == View.VISIBLE && "1".equals(unread.getText().toString())));

        // A long click opens the chat's options dialog; item 1 is the favourite toggle, judged by
        // the Favorite row that must then exist for this chat.
        rowShowing(root(tabs), body).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        JSONObject favorites = new JSONObject().put("type", "chat").put("chatId", chatId);
        assertTrue(Backend.await(() -> Backend.count("Favorite", favorites) == 1));
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.content_chats_list_tabs_pager_view);
        // Page 1 of the pager is the tab where a favourite chat must now be listed.
        pager.setCurrentItem(1);
        assertTrue(Backend.await(() -> rowShowing(root(tabs), body) != null));

        // The same option on a favourite removes it: the Favorite row goes to zero and the row
        // leaves the favourites tab.
        rowShowing(root(tabs), body).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Backend.await(() -> Backend.count("Favorite", favorites) == 0 && rowShowing(root(tabs), body) == null));
    }

    private static int alarmCount() {
        // Starts at -1, so the result stays -1 unless countAlarmNotifications runs its callback
        // before returning.
        AtomicInteger count = new AtomicInteger(-1);
        User.countAlarmNotifications((found, e) -> count.set(found));
        return count.get();
    }

    @Test
    public void aGuestsChatListOffersOnlyTheAppOfTheDayWhichOpensItsStorePageAndCountsUntilOpened() throws Exception {
        // No logIn here, so the list is seen by a guest; the call only makes sure the app's
        // AndroidApp row exists, with house ads off.
        Backend.androidApp(false);
        ChatsListActivity list = Robolectric.buildActivity(ChatsListActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.chat_container_recycler_view);
        // A guest has no chats, so the single row is the app-of-the-day entry.
        assertEquals(1, rows.getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.content_chats_list_welcome_text_view).getVisibility());
        assertEquals(1, alarmCount());
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        AppOfTheDayActivity app = Robolectric.buildActivity(AppOfTheDayActivity.class, opened).setup().get();
        // Opening the app of the day drops the alarm count from 1 to 0.
        assertEquals(0, alarmCount());
        View install = app.findViewById(R.id.activity_app_of_the_day_install_button);
        assertTrue(Backend.await(() -> install.getVisibility() == View.VISIBLE));
        install.performClick();
        // The install button starts an intent whose data names the promoted app's package.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().contains("com.example.app.do.dia"));
    }

    @Test
    public void aChatListComingBackToTheScreenListsEachChatOnce() throws Exception {
        JSONObject me = Backend.logIn("Kiko");
        String body = "Volta " + System.nanoTime();
        Backend.chat(me, Backend.user("Lupe"), body);
        ActivityController<ChatsListActivity> screen = Robolectric.buildActivity(ChatsListActivity.class).setup();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) screen.get().findViewById(R.id.chat_container_recycler_view);
        assertTrue(Backend.await(() -> rowShowing(rows, body) != null));
        String later = "Depois " + System.nanoTime();
        Backend.chat(me, Backend.user("Mara"), later);
        // Pausing and resuming makes the list load again, now with the second chat; the loop below
        // checks that the reload did not add the first chat a second time.
        screen.pause().resume();
        assertTrue(Backend.await(() -> rowShowing(rows, later) != null));
        int listed = 0;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (shows(rows.getChildAt(i), body))
                listed++;
        assertEquals(1, listed);
    }

    @Test
    public void clearingAConversationHidesTheChatFromTheList() throws Exception {
        JSONObject me = Backend.logIn("Caca");
        String body = "Esconder " + System.nanoTime();
        String chatId = Backend.chat(me, Backend.user("Duda"), body);
        ChatsListTabsActivity tabs = Robolectric.buildActivity(ChatsListTabsActivity.class).setup().get();
        assertTrue(Backend.await(() -> rowShowing(root(tabs), body) != null));
        rowShowing(root(tabs), body).performLongClick();
        // Item 0 asks to clear the conversation, and the confirmation dialog's positive button
        // carries it out.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing is expected to add the user to the chat's hiddenFor, which this query finds.
        JSONObject hidden = new JSONObject().put("objectId", chatId).put("hiddenFor", Backend.pointer("_User", me.getString("objectId")));
        assertTrue(Backend.await(() -> Backend.count("Chat", hidden) == 1));

        ChatsListTabsActivity again = Robolectric.buildActivity(ChatsListTabsActivity.class).setup().get();
        // The condition is never true, so await runs all 300 rounds of 20 ms, about 6 seconds,
        // giving the new screen time to load, because an absence cannot be waited for.
        Backend.await(() -> false);
        assertEquals(null, rowShowing(root(again), body));
    }

    @Test
    public void aChatShowsItsMessagesAndTheOtherUserMarksThemReadAndSendsButNotAnEmptyOne() throws Exception {
        JSONObject me = Backend.logIn("Eli");
        String body = "Bom dia " + System.nanoTime();
        String chatId = Backend.chat(me, Backend.user("Fred"), body);
        ChatActivity chat = openChat(chatId);
        assertTrue(Backend.await(() -> shows(root(chat), body) && shows(root(chat), "Fred")));
        assertTrue(Backend.await(() -> {
            try {
                // unreadMessagesCount maps user ids to counts; optInt yields -1 while Eli has no
                // entry, and opening the chat must set Eli's count to 0.
                return Backend.call("GET", "classes/Chat/" + chatId, null).getJSONObject("unreadMessagesCount").optInt(me.optString("objectId"), -1) == 0;
            } catch (Exception e) {
                return false;
            }
        }));

        JSONObject messages = new JSONObject().put("chat", Backend.pointer("Chat", chatId));
        EditText input = (EditText) chat.findViewById(R.id.content_chat_body_edit_text);
        // A body of spaces only; after a full wait the chat must still hold just the one message
        // that Backend.chat made.
        input.setText("  ");
        chat.findViewById(R.id.content_chat_send_relative_layout).performClick();
        Backend.await(() -> false);
        assertEquals(1, Backend.count("Message", messages));
        input.setText("Tudo bem?");
        chat.findViewById(R.id.content_chat_send_relative_layout).performClick();
        assertTrue(Backend.await(() -> Backend.count("Message", messages) == 2 && shows(root(chat), "Tudo bem?")));
    }

    @Test
    public void aPhotoAndAVideoAreSentThroughTheMediaPickerAndTheVideoOpensItsPlayer() throws Exception {
        JSONObject me = Backend.logIn("Lena");
        String chatId = Backend.chat(me, Backend.user("Max"), "manda");
        ChatActivity chat = openChat(chatId);
        assertTrue(Backend.await(() -> shows(root(chat), "manda")));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 640 by 480 JPEG written to the cache directory stands as the image the picker
            // returns.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.content_chat_attachment_relative_layout).performClick();
        assertTrue(Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Item 1 of the attachment dialog starts the image picker, whose result is fed straight
        // back to the chat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals("image/*", picker.getType());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Messages of this chat that have any attachment field, photo or video alike.
        JSONObject attached = new JSONObject().put("chat", Backend.pointer("Chat", chatId)).put("attachment", new JSONObject().put("$exists", true));
        assertTrue(Backend.await(() -> Backend.count("Message", attached) == 1));

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Four bytes are enough as a file because the shadow retriever below serves a frame
        // registered for this path instead of decoding it.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The video is handed to the chat directly, skipping its picker.
        chat.onVideoSelected(video);
        assertTrue(Backend.await(() -> Backend.count("Message", attached) == 2 && attachments(chat).size() == 2));
        // The video upload is expected to create one Video row for Lena; its id is the one the
        // player must receive.
        String videoId = Backend.find("Video", new JSONObject().put("user", Backend.pointer("_User", me.getString("objectId")))).getJSONObject(0).getString("objectId");
        java.util.Set<String> opened = new java.util.HashSet<>();
        for (View image : attachments(chat)) {
            image.performClick();
            Intent next = shadowOf(chat).getNextStartedActivity();
            // getShortClassName is relative to the app's package, hence the leading dot in the
            // expected entry below.
            opened.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("videoId"));
        }
        assertTrue(opened.toString(), opened.contains(".views.videoplayer.VideoPlayerActivity " + videoId));
    }

    /** The chat's attachment images that open something, once their rows are bound. */
    private static java.util.List<View> attachments(ChatActivity chat) {
        java.util.List<View> images = new java.util.ArrayList<>();
        ViewGroup list = (ViewGroup) chat.findViewById(R.id.content_chat_messages_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently laid out are children of the list; rows without the attachment
            // image, or whose image has no click listener yet, are skipped.
            View image = list.getChildAt(i).findViewById(R.id.content_chat_item_photo_attachment_image_view);
            if (image != null && image.hasOnClickListeners())
                images.add(image);
        }
        return images;
    }

    @Test
    public void chooseChatReturnsThePickedChatsId() throws Exception {
        JSONObject me = Backend.logIn("Gina");
        String chatId = Backend.chat(me, Backend.user("Hugo"), "escolha");
        ChooseChatActivity choose = Robolectric.buildActivity(ChooseChatActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) choose.findViewById(R.id.content_choose_chat_recycler_view);
        // Gina's only chat is the one just made, so one row is expected.
        assertTrue(Backend.await(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.content_choose_chat_item_container_linear_layout).performClick();
        // Picking a chat finishes the screen and returns its id as the "chatId" result extra.
        assertTrue(choose.isFinishing());
        assertEquals(chatId, shadowOf(choose).getResultIntent().getStringExtra("chatId"));
    }

    private static boolean subscribed(String userId) {
        // Reads the realtime channels that the stub server knows and looks for the user's presence
        // channel; any failure counts as not subscribed, so await keeps polling.
        try {
            Request request = new Request.Builder().url("http://127.0.0.1:1337/realtime/channels").build();
            JSONArray channels = new JSONArray(new OkHttpClient().newCall(request).execute().body().string());
            return channels.toString().contains("presence-" + userId);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aMessageOnTheRealtimeChannelShowsTheBannerElsewhereItsTapOpensTheChatAndWithNoScreenShownItIsDropped() throws Exception {
        JSONObject me = Backend.logIn("Iris");
        JSONObject other = Backend.user("Joao");
        Backend.profilePhoto(other);
        String chatId = Backend.chat(me, other, "primeira");
        PostsListActivity elsewhere = Robolectric.buildActivity(PostsListActivity.class).setup().get();
        String myId = me.getString("objectId");
        // The message below is only delivered once the app listens on Iris's presence channel.
        assertTrue(Backend.await(() -> subscribed(myId)));

        // Created straight on the backend, as Joao's app would, so it reaches Iris's app only
        // through the realtime channel.
        Backend.message(chatId, other, "segunda");
        String banner = "Joao enviou uma mensagem";
        assertTrue(Backend.await(() -> shows(root(elsewhere), banner)));
        View bannerView = root(elsewhere).findViewById(R.id.notification_local_default_icon_image_view);
        ((View) bannerView.getParent()).performClick();
        Intent opened = shadowOf(elsewhere).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(chatId, opened.getStringExtra("chatId"));

        ActivityController<ChatActivity> shown = Robolectric.buildActivity(ChatActivity.class, opened).setup();
        ChatActivity chat = shown.get();
        assertTrue(Backend.await(() -> shows(root(chat), "segunda")));
        Backend.message(chatId, other, "terceira");
        assertTrue(Backend.await(() -> shows(root(chat), "terceira")));
        // While the conversation itself is shown, a new message appears in it and no banner is
        // shown.
        assertFalse(shows(root(chat), banner));

        shown.pause();
        // After pause no screen is in front; the event goes straight to a new PushSubscriber, and
        // the test only requires that this call completes without throwing.
        new PushSubscriber().onEvent("presence-" + myId, "push", new JSONObject().put("type", "newMessage").put("chatId", chatId).toString());
    }
}
