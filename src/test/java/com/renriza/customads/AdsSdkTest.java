package com.renriza.customads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.GlideTestReset;
import com.renriza.customads.ads.appoftheday.AppOfTheDayListener;
import com.renriza.customads.ads.banner.BannerListener;
import com.renriza.customads.ads.interstitial.InterstitialActivity;
import com.renriza.customads.ads.interstitial.InterstitialListener;
import com.renriza.customads.ads.interstitial.simple.InterstitialAdListener;
import com.renriza.customads.requests.loaders.BannerAdLoader;
import com.renriza.customads.ads.interstitial.AppListCallback;
import com.renriza.customads.error.ErrorReporter;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.policy.PrivacyPolicyDialog;
import com.renriza.customads.requests.loaders.AppOfTheDayLoader;
import com.renriza.customads.requests.loaders.InterstitialListLoader;
import com.renriza.customads.util.RequestValidator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The ads SDK driven from its entry, as the app calls it, against the ad server stand-in
 * (stubs/server/ads.js), which must be running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsSdkTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test gets an SDK bound to its own application instance.
        AdsSdk.init(RuntimeEnvironment.getApplication());
        // Reporting starts off, so within this class errors reach the server only in the test that
        // turns reporting on.
        AdPreferences.getInstance().setErrorReportingEnabled(false);
    }

    @After
    public void tearDown() {
        // Without this reset, Glide would keep this test's application for the next test.
        GlideTestReset.reset();
    }

    /** Runs the main looper until the reference is set, as the SDK posts its results there. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds; if nothing arrives it returns null, and
        // the caller's assertion fails.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return result.get();
    }

    /**
     * How many rows of one kind (event, error, referrer) the ad server has recorded with the given
     * field values, once the SDK's requests have had time to arrive.
     */
    private static int recorded(String kind, String... fieldValues) throws Exception {
        return recordedAfter(0, kind, fieldValues);
    }

    /**
     * The same count, waited for until it is above the given one; the server keeps what earlier
     * runs sent, so a fixed ad id counts from what it had before.
     */
    private static int recordedAfter(int before, String kind, String... fieldValues) throws Exception {
        int count = before;
        // Polls up to 40 times, waiting 300 ms before the first read and 50 ms before each later
        // one, about 2.3 seconds in all, and stops once the count passes before. With before -1
        // any count stops it, so a single read is made after 300 ms. With before 0, an absent row
        // is waited for the full time before 0 is returned.
        for (int attempt = 0; attempt < 40 && count <= before; attempt++) {
            Thread.sleep(attempt == 0 ? 300 : 50);
            Request request = new Request.Builder().url("http://127.0.0.1:1337/ads/recorded").build();
            JSONArray rows = new JSONObject(new OkHttpClient().newCall(request).execute().body().string())
                    .getJSONArray(kind);
            // The count is rebuilt from scratch on each read; the last read is returned even if it
            // never passed before.
            count = 0;
            for (int i = 0; i < rows.length(); i++) {
                boolean matches = true;
                // fieldValues are name, value pairs: ("adId", "banner-1", "event", "click")
                // matches rows where both fields equal those values. optString gives "" for a
                // missing field, so such a row fails any non-empty value.
                for (int f = 0; f < fieldValues.length; f += 2) {
                    matches &= fieldValues[f + 1].equals(rows.getJSONObject(i).optString(fieldValues[f]));
                }
                if (matches) count++;
            }
        }
        return count;
    }

    @Test
    public void appOfTheDayReachesItsListenerOnTheMainThread() throws Exception {
        final AtomicReference<AdModel> loaded = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        AppOfTheDayLoader.load(new AppOfTheDayListener() {
            @Override
            public void onLoaded(AdModel ad) {
                // Checked inside the callback, because the calling thread can only be seen there.
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                loaded.set(ad);
            }

            @Override
            public void onError(ErrorInfo error) { }
        });

        // The expected ad id and package come from the server's app-of-the-day data.
        assertEquals("daily-1", await(loaded).getAdId());
        assertEquals("com.example.app.do.dia", loaded.get().getPackageName());
        assertTrue(onMain.get());
    }

    @Test
    public void bannerLoadsIntoItsContainerAndAClickOpensTheStoreAndLoadsAnotherWhichRotatesUntilItsScreenCloses() throws Exception {
        // setup takes the activity through create, start and resume, so the banner gets a live
        // screen.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        final AtomicReference<Boolean> loaded = new AtomicReference<>();
        final AtomicReference<Boolean> clicked = new AtomicReference<>();
        new BannerAdLoader(activity, container, new BannerListener() {
            @Override
            public void onLoaded() {
                loaded.set(true);
            }

            @Override
            public void onError(ErrorInfo error) { }

            @Override
            public void onClicked() {
                clicked.set(true);
            }
        });

        assertTrue(await(loaded));
        TextView title = activity.findViewById(R.id.customBannerAdSimpleBlock1TitleTextView);
        assertEquals("Frases do Dia", title.getText().toString());
        // A positive height is how a loaded banner shows in its container.
        assertTrue(container.getLayoutParams().height > 0);
        // Reads the current click total for this fixed id; the -1 makes recordedAfter return after
        // a single read.
        int clicks = recordedAfter(-1, "event", "adId", "banner-1", "event", "click");

        activity.findViewById(R.id.customBannerAdSimpleContainerRelativeLayout).performClick();
        assertTrue(clicked.get());
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("market://details?id=com.example.frases"));
        // The click collapses the container to height 0 until the next banner loads.
        assertEquals(0, container.getLayoutParams().height);
        // Exactly one more click row must appear for the id.
        assertEquals(clicks + 1, recordedAfter(clicks, "event", "adId", "banner-1", "event", "click"));
        // Clearing the flag makes the next await wait for a fresh onLoaded from the banner loaded
        // after the click.
        loaded.set(null);
        assertTrue(await(loaded));
        assertTrue(container.getLayoutParams().height > 0);

        View[] blocks = {activity.findViewById(R.id.customBannerAdSimpleTextBlock1LinearLayout),
                activity.findViewById(R.id.customBannerAdSimpleTextBlock2LinearLayout),
                activity.findViewById(R.id.customBannerAdSimpleTextBlock3LinearLayout)};
        String before = rotation(blocks);
        // Advances the main looper's clock by 4.6 s so that rotation steps due in that time run;
        // the state must differ afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertFalse(before.equals(rotation(blocks)));
        // Once the screen is destroyed, the same advance must leave the blocks as they were.
        screen.pause().stop().destroy();
        String closed = rotation(blocks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(closed, rotation(blocks));
    }

    /** The visibility and offset of a banner's text blocks, which each rotation changes. */
    private static String rotation(View... blocks) {
        StringBuilder state = new StringBuilder();
        for (View block : blocks)
            state.append(block.getVisibility()).append('/').append(block.getTranslationY()).append(' ');
        return state.toString();
    }

    /** Asks the SDK for the list interstitial with a listener that records what it hears; the intent it opens. */
    private static Intent showList(Activity host, final AtomicReference<String> heard) {
        // "Continue abaixo" and "Baixar" are the texts handed to the list screen; the tests look
        // for "Baixar" on its action button.
        AdsSdk.showAd(host, "Continue abaixo", "Baixar", new InterstitialListener() {
            @Override public void onListShown() { heard.set("shown"); }
            @Override public void onError(ErrorInfo error) { heard.set("error"); }
            @Override public void onDetached() { }
            @Override public void onCloseClicked() { }
            @Override public void onActionClicked() { heard.set("action"); }
            @Override public void onItemSelected() { }
        });
        // The SDK starts its screen from the host; Robolectric records that intent instead of
        // running it, so the caller builds the screen from it.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void interstitialListShowsTheAdsAndItsActionFinishesAndReachesTheListener() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> heard = new AtomicReference<>();
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, showList(host, heard)).setup().get();

        assertEquals("shown", await(heard));
        ListView list = screen.findViewById(R.id.customInterstitialAdInterstitialListWithActionDownloadItemsListView);
        // The server's list holds two ads.
        assertEquals(2, list.getAdapter().getCount());
        Button action = screen.findViewById(R.id.customInterstitialAdInterstitialListWithActionActionButton);
        assertEquals("Baixar", action.getText().toString());
        action.performClick();
        // The listener hears the action, and the screen finishes.
        assertEquals("action", heard.get());
        assertTrue(screen.isFinishing());
    }

    private static Configuration landscape(Activity activity) {
        // A copy, so the activity's own configuration object is not altered.
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return rotated;
    }

    @Test
    public void interstitialListLoadsThroughARotationIsRecreatedWithItsTextsAndMayCloseBeforeItLoads() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> heard = new AtomicReference<>();
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, showList(host, heard)).setup();
        // The configuration change may land while the list request is still running; the listener
        // must still hear "shown", and the screen must still show both ads.
        screen.configurationChange(landscape(screen.get()));
        assertEquals("shown", await(heard));
        ListView list = screen.get().findViewById(R.id.customInterstitialAdInterstitialListWithActionDownloadItemsListView);
        assertEquals(2, list.getAdapter().getCount());

        // recreate rebuilds the screen from its intent and saved state; the button text must
        // survive it.
        screen.recreate();
        Button action = screen.get().findViewById(R.id.customInterstitialAdInterstitialListWithActionActionButton);
        assertEquals("Baixar", action.getText().toString());
        // The screen is destroyed with its work possibly still pending, then the looper is idled
        // for about 1 s so any late callback runs; the test fails only if that throws.
        screen.pause().stop().destroy();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Asks the SDK for the single interstitial, loaded by its screen, with a recording listener; the intent it opens. */
    private static Intent showSingle(Activity host, final AtomicReference<String> heard) {
        AdsSdk.showInterstitial(host, true, new InterstitialAdListener() {
            @Override public void onAdReady() { heard.set("ready"); }
            @Override public void onAdError(ErrorInfo error) { heard.set("error"); }
            @Override public void onInstallClicked() { }
            @Override public void onDetached() { }
            @Override public void onCloseClicked() { heard.set("closed"); }
        });
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void singleInterstitialLoadsThroughARotationAndIsRecreated() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> heard = new AtomicReference<>();
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, showSingle(host, heard)).setup();
        screen.configurationChange(landscape(screen.get()));
        assertEquals("ready", await(heard));

        screen.recreate();
        TextView title = screen.get().findViewById(R.id.customInterstitialAdSimpleTitleTextView);
        // The recreated screen may fill its title later, so this waits up to about 5 s for text to
        // appear.
        for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(title.getText().length() > 0);
        // Recreation must not close the screen.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void singleInterstitialShowsOneAdAndItsCloseFinishes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> heard = new AtomicReference<>();
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, showSingle(host, heard)).setup().get();

        assertEquals("ready", await(heard));
        TextView title = screen.findViewById(R.id.customInterstitialAdSimpleTitleTextView);
        assertTrue(title.getText().length() > 0);
        // The close button must reach the listener and finish the screen.
        screen.findViewById(R.id.customInterstitialAdSimpleCloseImageView).performClick();
        assertEquals("closed", heard.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offerwallListsTheServersAdsAndAFailedLoadReachesTheErrorPath() throws Exception {
        final AtomicReference<List<AdModel>> apps = new AtomicReference<>();
        // Loads from the SDK's own offerwall address on the server.
        InterstitialListLoader.loadFrom(AdsSdk.getOfferwallUrl(), new AppListCallback() {
            @Override
            public void onAppsLoaded(List<AdModel> list) {
                apps.set(list);
            }

            @Override
            public void onError(ErrorInfo error) { }
        });
        assertEquals(2, await(apps).size());
        assertEquals("Mensagens de Bom Dia", apps.get().get(0).getTitle());

        final AtomicReference<ErrorInfo> failed = new AtomicReference<>();
        // A loopback port expected to refuse the connection, which drives the loader's error path.
        InterstitialListLoader.loadFrom("http://127.0.0.1:9/offerwall", new AppListCallback() {
            @Override
            public void onAppsLoaded(List<AdModel> list) { }

            @Override
            public void onError(ErrorInfo error) {
                failed.set(error);
            }
        });
        // The error carries the name of the request that failed.
        assertEquals("CAInterstitialListWithActionRequest", await(failed).getName());
    }

    @Test
    public void shownAndClickAreSentOncePerAd() throws Exception {
        // A fresh id, so rows from earlier runs cannot match.
        String adId = "once-" + System.nanoTime();
        AdModel ad = new AdModel(adId, "Title", "com.example.once", "http://127.0.0.1/once", "logo");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Two shown reports and two opens must still yield only one row each.
        ad.reportShown();
        ad.reportShown();
        ad.openAd(activity);
        ad.openAd(activity);

        // The first started activity is the store page, with a referrer that carries the ad id.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getData().toString().startsWith("market://details?id=com.example.once&referrer="));
        assertTrue(store.getData().toString().contains(adId));
        assertEquals(1, recorded("event", "adId", adId, "event", "shown"));
        assertEquals(1, recorded("event", "adId", adId, "event", "click"));
    }

    @Test
    public void errorsAreSentOnlyWhileReportingIsOn() throws Exception {
        String off = "off-" + System.nanoTime();
        // Sent while reporting is still off from setUp.
        ErrorReporter.report(new ErrorInfo(off, "step", "message"));
        String on = "on-" + System.nanoTime();
        AdPreferences.getInstance().setErrorReportingEnabled(true);
        ErrorReporter.report(new ErrorInfo(on, "step", "message"));

        // The "on" error is awaited first; the "off" count then polls for its full time, leaving
        // room for a late arrival before 0 is accepted.
        assertEquals(1, recorded("error", "name", on));
        assertEquals(0, recorded("error", "name", off));
    }

    @Test
    public void requestValidatorNamesTheMissingFields() {
        // With only non-null values, no error is produced.
        assertNull(new RequestValidator("Req").check("adId", "1").check("title", "t").getError());

        ErrorInfo error = new RequestValidator("Req").check("adId", "1").check("title", null).getError();
        assertNotNull(error);
        assertEquals("Req", error.getName());
        // The message lists every checked field as "{ name => value }", the null one included.
        assertTrue(error.getMessage().contains("{ title => null }"));
        assertTrue(error.getMessage().contains("{ adId => 1 }"));
    }

    @Test
    public void installReferrerBroadcastIsForwardedToTheServer() throws Exception {
        String referrer = "utm_source=test-" + System.nanoTime();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // The broadcast is addressed to the app's own package.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("referrer", referrer);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // One idle runs the receiver, which passes the referrer on to the server.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, recorded("referrer", "referrer", referrer));
    }

    @Test
    public void privacyPolicyShowsItsTextWithTheLinkAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity);
        dialog.show();

        TextView body = dialog.findViewById(R.id.custom_ads_policies_body_text_view);
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), URLSpan.class);
        // Exactly one link, pointing at the policy link string.
        assertEquals(1, links.length);
        assertEquals(activity.getString(R.string.custom_ads_policies_link), links[0].getURL());
        // No unfilled "{" placeholder may remain in the shown text.
        assertFalse(body.getText().toString().contains("{"));

        dialog.findViewById(R.id.custom_ads_privacy_policies_close_relative_layout).performClick();
        // The close control dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
