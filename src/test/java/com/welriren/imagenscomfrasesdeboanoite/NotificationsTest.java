/*
 * Drives the app under Robolectric against the Backend helper: pushes are broadcast the way Parse
 * delivers them. The tests then read three things: the notifications posted to the shadow
 * NotificationManager, the activities started through the shadow application or activity, and the
 * rows counted on the backend. Each test builds its own users, chats, posts and settings through
 * Backend, and tearDown resets it after every test. Most checks go through Backend.await because
 * the screens load and save asynchronously. The post-of-the-day test works instead through the
 * shadow AlarmManager and the scheduler's shared preferences.
 */
package com.welriren.imagenscomfrasesdeboanoite;

import static com.welriren.imagenscomfrasesdeboanoite.Backend.rowShowing;
import static com.welriren.imagenscomfrasesdeboanoite.Backend.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.welriren.imagenscomfrasesdeboanoite.notification.postoftheday.PostOfTheDayScheduler;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.welriren.imagenscomfrasesdeboanoite.views.MainActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.notification.NotificationsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.profile.ProfileActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pushes as Parse's receiver gets them, their notifications and the screens they open, the
 * notifications list, the post of the day and the settings, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so rows and app fields created by
        // one test are not found by the next one's counts and lists.
        Backend.reset();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers a push as Parse's service hands it to the app's receiver. */
    private static void push(String action, JSONObject data) {
        // The payload travels as a JSON string in the com.parse.Data extra. setPackage limits the
        // broadcast to this app's own receivers, so the RECEIVE and OPEN actions reach only them.
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra("com.parse.Data", data.toString()));
    }

    private static Notification posted(String title) {
        // Scans every notification the shadow NotificationManager has recorded and returns the
        // first whose title extra equals the given title, or null. String.valueOf turns a missing
        // title into the text "null", so a notification without a title is skipped rather than
        // throwing.
        for (Notification notification : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))
                return notification;
        return null;
    }

    private static JSONObject news(String title, String pushId) throws Exception {
        // Builds a standard news push whose controller is PostsList. The pushId is the field that
        // PushReceipt rows are matched on below.
        return new JSONObject().put("type", "standard").put("title", title).put("body", "Uma nova frase")
                .put("imageUrl", "http://127.0.0.1:1337/ads/image/logo.png").put("pushId", pushId)
                .put("controller", "PostsList");
    }

    @Test
    public void aPushInTheBackgroundIsNotifiedAndCountedAndInTheForegroundReachesTheScreen() throws Exception {
        Backend.androidApp(false);
        // nanoTime makes the pushId unique, so counting receipts by it finds only this test's row,
        // and exactly one is expected.
        String pushId = "push-" + System.nanoTime();
        push("com.parse.push.intent.RECEIVE", news("Boa noite", pushId));
        assertTrue(Backend.await(() -> posted("Boa noite") != null));
        JSONObject received = new JSONObject().put("pushId", pushId).put("event", "received");
        // The count must be exactly one: a second row would mean the same push was counted twice.
        assertTrue(Backend.await(() -> Backend.count("PushReceipt", received) == 1));

        JSONObject me = Backend.logIn("Olavo");
        JSONObject other = Backend.user("Paula");
        Backend.profilePhoto(other);
        String chatId = Backend.chat(me, other, "oi");
        String messageId = Backend.message(chatId, other, "tudo bem?");
        // The newMessage push carries only the chat and message ids, yet the notification awaited
        // is titled with the sender's name, Paula.
        push("com.parse.push.intent.RECEIVE", new JSONObject().put("type", "newMessage").put("chatId", chatId).put("messageId", messageId));
        assertTrue(Backend.await(() -> posted("Paula") != null));

        NewsFeedActivity feed = Backend.openFeed();
        // With the feed in the foreground, the newsFeedUpdated push is expected to reveal the
        // fresh-posts bar on that screen.
        push("com.parse.push.intent.RECEIVE", new JSONObject().put("type", "newsFeedUpdated"));
        View fresh = feed.findViewById(R.id.content_news_feed_fresh_posts_relative_layout);
        assertTrue(Backend.await(() -> fresh.getVisibility() == View.VISIBLE));
    }

    @Test
    public void openingANotificationGoesThroughMainActivityToItsScreenAndCountsTheOpen() throws Exception {
        JSONObject me = Backend.logIn("Quim");
        String chatId = Backend.chat(me, Backend.user("Rita"), "abre");
        // An opened push is expected to start MainActivity first, whatever its type. The test then
        // builds each started screen in turn, MainActivity and then NewsFeedActivity, to follow
        // the chain down to ChatActivity.
        push("com.parse.push.intent.OPEN", new JSONObject().put("type", "newMessage").put("chatId", chatId));
        assertTrue(Backend.await(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent toMain = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // setup runs create, start and resume, during which MainActivity starts the next screen.
        // That started intent is fed straight into the next buildActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent toChat = shadowOf(feed).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(chatId, toChat.getStringExtra("chatId"));

        String pushId = "open-" + System.nanoTime();
        // Opening a news push is expected to write one PushReceipt with event opened, keyed by its
        // own fresh pushId.
        push("com.parse.push.intent.OPEN", news("Abrir", pushId));
        JSONObject opened = new JSONObject().put("pushId", pushId).put("event", "opened");
        assertTrue(Backend.await(() -> Backend.count("PushReceipt", opened) == 1));
    }

    @Test
    public void theNotificationsListShowsTheUsersOwnOpensTheirTargetAndMarksThemSeen() throws Exception {
        JSONObject me = Backend.logIn("Sofia");
        JSONObject visitor = Backend.user("Tiago");
        // The row targets the logged-in user and names the visitor as its user, so the list should
        // render it as a visit by Tiago.
        Backend.create("Notification", new JSONObject().put("type", "profileVisited")
                .put("target", Backend.pointer("_User", me.getString("objectId")))
                .put("user", Backend.pointer("_User", visitor.getString("objectId"))));
        NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.activity_notifications_list_recycler_view);
        assertTrue(Backend.await(() -> shows(rows, "Tiago visitou seu perfil")));
        // Marking rows seen happens after they are shown. The loop therefore polls the unseen
        // count up to 20 times, 100 ms apart, about two seconds in all, before asserting zero.
        for (int i = 0; i < 20 && unseen() != 0; i++)
            Thread.sleep(100);
        assertEquals(0, unseen());

        // Clicking the first row, the visit, should open a ProfileActivity.
        rows.getChildAt(0).findViewById(R.id.content_notifications_list_item_relative_layout).performClick();
        assertTrue(Backend.await(() -> shadowOf(list).peekNextStartedActivity() != null));
        assertEquals(ProfileActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private static View likeOf(View feed, String body) {
        // Throws NullPointerException if no row shows the body, so callers first check rowShowing
        // for null.
        return rowShowing(feed, body).findViewById(R.id.content_profile_feed_photo_item_like_button_linear_layout);
    }

    @Test
    public void aFollowAndALikeMadeInTheAppReachTheOtherUsersListNewestFirstAndAnOwnLikeNoOne() throws Exception {
        Backend.androidApp(false);
        JSONObject me = Backend.logIn("Vera");
        JSONObject other = Backend.user("Xavier");
        // Each body is made unique with nanoTime: one post by the other user and one by the
        // logged-in user. This lets the last assertion show that liking one's own post notifies no
        // one.
        String[] bodies = {"post de Xavier " + System.nanoTime(), "post de Vera " + System.nanoTime()};
        Backend.textPost(other, bodies[0]);
        Backend.textPost(me, bodies[1]);
        ProfileActivity profile = ProfileTest.openProfile(other);
        TextView follow = (TextView) profile.findViewById(R.id.content_profile_follow_text_view);
        // Both the title and the follow label load asynchronously, so the click waits until they
        // show Xavier and follow.
        assertTrue(Backend.await(() -> "Xavier".contentEquals(profile.getTitle()) && profile.getString(R.string.follow).contentEquals(follow.getText())));
        profile.findViewById(R.id.content_profile_follow_relative_layout).performClick();
        assertTrue(Backend.await(() -> profile.getString(R.string.unfollow).contentEquals(follow.getText())));

        RecyclerView feed = (RecyclerView) Backend.openFeed().findViewById(R.id.content_news_feed_items_recycler_view);
        for (String body : bodies) {
            // Before each click, waits until the row is bound and its like button's tag is
            // dislike, the not-liked state, so the click adds a like rather than removing one.
            assertTrue(Backend.await(() -> rowShowing(feed, body) != null && "dislike".equals(likeOf(feed, body).getTag())));
            likeOf(feed, body).performClick();
        }
        JSONObject mine = new JSONObject().put("user", Backend.pointer("_User", me.getString("objectId")));
        // Both likes, one per post, must be stored before the session switches away from Vera.
        assertTrue(Backend.await(() -> Backend.count("Like", mine) == 2));

        // Switches the current Parse session to Xavier, so the notifications list built next is
        // his.
        ParseUser.become(other.getString("sessionToken"));
        NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.activity_notifications_list_recycler_view);
        // Newest first: the like, made after the follow, is in row 0 and the follow is in row 1.
        // The children are checked only once more than one row is attached.
        assertTrue(Backend.await(() -> rows.getChildCount() > 1 && shows(rows.getChildAt(0), "Vera curtiu sua publicação")
                && shows(rows.getChildAt(1), "Vera começou a seguir você")));
        // No notification may target Vera herself, which would come from her like on her own post.
        assertEquals(0, Backend.count("Notification", new JSONObject().put("target", Backend.pointer("_User", me.getString("objectId")))));
    }

    /** The app's unseen count, as the app bar asks for it. */
    private static int unseen() throws InterruptedException {
        // -1 means no answer yet and -2 a failed call. Both stay apart from any real count of zero
        // or more, so a failure cannot pass as 0.
        AtomicInteger count = new AtomicInteger(-1);
        CloudFunctions.countUnseenNotifications((found, e) -> count.set(e == null ? found : -2));
        // The result of await is ignored; if no answer arrives in time, the method returns -1.
        Backend.await(() -> count.get() != -1);
        return count.get();
    }

    @Test
    public void postOfTheDayIsSetAtStartKeepsItsFrequencyItsAlarmShowsItAndBootSetsItAgain() throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Starting the app is expected to schedule the post-of-the-day alarm with a one-day
        // interval.
        Backend.launch();
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);
        PostOfTheDayScheduler scheduler = new PostOfTheDayScheduler(app());
        scheduler.enable();
        // A fresh scheduler reads frequency 1, so the value set by enable outlives the instance
        // that set it.
        assertEquals(1, new PostOfTheDayScheduler(app()).getFrequency());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // Sends the scheduled alarm's PendingIntent by hand, which should post a notification with
        // the new-notification title.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        assertTrue(Backend.await(() -> posted(app().getString(R.string.notification_center_title_new_notification)) != null));

        scheduler.disable();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // After disable has removed the alarm, this writes 1 under notificationPostOfTheDay.
        // commit writes it synchronously, so the boot receiver is expected to read it and schedule
        // the alarm again.
        app().getSharedPreferences("notificationPostOfTheDay", Context.MODE_PRIVATE).edit().putInt("notificationPostOfTheDay", 1).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        assertTrue(Backend.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null));
    }

    private static SwitchCompat switchOf(RecyclerView list, String title) {
        // Only attached children are searched. The method returns null both when no row shows the
        // title and when that row is not laid out.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), title))
                return (SwitchCompat) list.getChildAt(i).findViewById(R.id.content_settings_item_switch);
        return null;
    }

    @Test
    public void aGuestSwitchesNewsOffAndANewsPushIsNotShown() throws Exception {
        Backend.androidApp(false);
        // A guest, with no user logged in, gets exactly three rows and no messages switch.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.content_settings_container_recycler_view);
        assertEquals(3, list.getChildCount());
        assertNull(switchOf(list, app().getString(R.string.messages)));
        switchOf(list, app().getString(R.string.news)).setChecked(false);
        // pause and stop run before the push so the screen can store the switched-off news setting
        // first.
        controller.pause().stop();

        push("com.parse.push.intent.RECEIVE", news("Silencio", "silent-" + System.nanoTime()));
        // The condition never holds, so this only gives the receiver time to act before checking
        // that no notification was posted.
        Backend.await(() -> false);
        assertNull(posted("Silencio"));
    }

    @Test
    public void aUserAlsoSeesTheServerSwitchesAndTheirChangeIsSaved() throws Exception {
        JSONObject me = Backend.user("Ulla");
        // A Settings row with messages on is linked to the user through a PUT on users. The screen
        // should show it as the extra messages switch.
        String settingsId = Backend.create("Settings", new JSONObject().put("notificationMessages", true));
        Backend.call("PUT", "users/" + me.getString("objectId"), new JSONObject().put("settings", Backend.pointer("Settings", settingsId)));
        ParseUser.become(me.getString("sessionToken"));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.content_settings_container_recycler_view);
        // Server settings load asynchronously, so the messages switch appears only after the
        // fetch.
        assertTrue(Backend.await(() -> switchOf(list, app().getString(R.string.messages)) != null));
        SwitchCompat messages = switchOf(list, app().getString(R.string.messages));
        assertTrue(messages.isChecked());
        messages.setChecked(false);
        // Only pause runs here. The change is expected to reach the same Settings row, found by
        // its objectId with notificationMessages now false.
        controller.pause();
        JSONObject saved = new JSONObject().put("objectId", settingsId).put("notificationMessages", false);
        assertTrue(Backend.await(() -> Backend.count("Settings", saved) == 1));
    }
}
