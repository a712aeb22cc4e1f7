/*
 * Drives the wallpaper screens under Robolectric against the backend through the Backend helper:
 * seeded Wallpaper rows must show up in the tabbed pager, in a category's list and on the
 * single-wallpaper screen, and taps are checked through the intents they start and through backend
 * row counts. wallpaper() seeds a row with its own author and photo, firstItem() finds the first
 * bound grid item among visible views, and opened() takes the intent a tap started, checks it and
 * builds the WallpaperActivity from it. Most tests mark the shortcut as created before building
 * the tabs, so its prompt stays out of the way; the last test covers that prompt.
 */
package com.welriren.imagenscomfrasesdeboanoite;

import static com.welriren.imagenscomfrasesdeboanoite.Backend.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.base.LocalPreferences;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.WallpapersTabsActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.list.WallpapersListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.wallpaper.WallpaperActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallpaper browser: its tabs and lists, a category, the wallpaper screen with its like and
 * set-as-wallpaper, and the shortcut prompt, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    /**
     * Runs after every test; the tests count Wallpaper and Like rows by exact field values, so
     * they rely on this reset between tests.
     */
    @After
    public void tearDown() {
        Backend.reset();
    }

    /** A wallpaper of the given fields, its photo one uploaded image; returns its id. */
    private static String wallpaper(JSONObject fields) throws Exception {
        // Each call creates a new user named Autor and uploads a photo of type wallpaper for that
        // user.
        JSONObject author = Backend.user("Autor");
        String photoId = Backend.photo(Backend.pointer("_User", author.getString("objectId")), "wallpaper");
        // JSONObject.put changes fields in place, so the caller's object also gains the photo
        // pointer and the ownername.
        return Backend.create("Wallpaper", fields.put("photo", Backend.pointer("Photo", photoId)).put("ownername", "Autor"));
    }

    /** The first grid item of the visible page that is bound with a click. */
    private static View firstItem(View view) {
        // Only VISIBLE views are searched, so a GONE or INVISIBLE parent hides every item below
        // it.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // A view counts only if it is a grid item image and already has a click listener; the
        // search is depth-first in child order, so the first match found wins.
        if (view.getId() == R.id.content_wallpapers_list_item_image_view && view.hasOnClickListeners())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View item = firstItem(((ViewGroup) view).getChildAt(i));
                if (item != null)
                    return item;
            }
        return null;
    }

    /**
     * Consumes the next started intent, so each tap must be checked before the next one.
     */
    private static WallpaperActivity opened(android.app.Activity from, String wallpaperId) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(wallpaperId, intent.getStringExtra("wallpaperId"));
        // Builds the screen from that same intent, so it starts with the extras the list passed.
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    @Test
    public void tabsShowEachListAndTheNewestAndFeaturedWallpapersOpenTheirScreen() throws Exception {
        // Marked as created before the tabs are built, so the shortcut prompt does not open over
        // them.
        LocalPreferences.markWallpapersShortcutCreated();
        // Sol is created first and is featured, while Lua is created later; the default page must
        // list Lua first, and page 3 must list Sol first.
        String featured = wallpaper(new JSONObject().put("title", "Sol").put("featured", true));
        String newest = wallpaper(new JSONObject().put("title", "Lua"));
        WallpapersTabsActivity tabs = Robolectric.buildActivity(WallpapersTabsActivity.class).setup().get();
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.wallpapers_tabs_tab_layout);
        // The TabLayout stub adds one TextView per pager page, so 8 children means 8 pages, and
        // child 3 carries the featured title.
        assertEquals(8, tabLayout.getChildCount());
        assertEquals(tabs.getString(R.string.featured), ((TextView) tabLayout.getChildAt(3)).getText().toString());
        // The search starts at the decor view, so it covers whichever page is currently shown.
        View root = tabs.getWindow().getDecorView();
        assertTrue(Backend.await(() -> firstItem(root) != null));
        firstItem(root).performClick();
        opened(tabs, newest);

        ((ViewPager) tabs.findViewById(R.id.content_wallpapers_tabs_container_view_pager)).setCurrentItem(3);
        assertTrue(Backend.await(() -> firstItem(root) != null));
        firstItem(root).performClick();
        opened(tabs, featured);
    }

    @Test
    public void eachPeriodRanksByItsOwnDownloadCount() throws Exception {
        LocalPreferences.markWallpapersShortcutCreated();
        // The current time in milliseconds is a very large count, so each seeded wallpaper ranks
        // above any existing one in its own period; it has 0 in the other period, so page 4 must
        // show Hoje first and page 5 must show Semana first.
        long most = System.currentTimeMillis();
        String today = wallpaper(new JSONObject().put("title", "Hoje").put("dailyDownloadsCount", most).put("weeklyDownloadsCount", 0));
        String thisWeek = wallpaper(new JSONObject().put("title", "Semana").put("dailyDownloadsCount", 0).put("weeklyDownloadsCount", most));
        WallpapersTabsActivity tabs = Robolectric.buildActivity(WallpapersTabsActivity.class).setup().get();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.content_wallpapers_tabs_container_view_pager);
        View root = tabs.getWindow().getDecorView();
        pager.setCurrentItem(4);
        assertTrue(Backend.await(() -> firstItem(root) != null));
        firstItem(root).performClick();
        opened(tabs, today);
        pager.setCurrentItem(5);
        assertTrue(Backend.await(() -> firstItem(root) != null));
        firstItem(root).performClick();
        opened(tabs, thisWeek);
    }

    @Test
    public void aCategoryOpensTheListOfItsWallpapers() throws Exception {
        JSONObject app = Backend.androidApp(false);
        // The nanoTime suffix makes the category name unique, so shows() matches only this
        // category.
        String name = "Flores " + System.nanoTime();
        String categoryId = Backend.create("WallpaperCategory", new JSONObject().put("locale_pt", name).put("order", -1));
        String inCategory = wallpaper(new JSONObject().put("title", "Rosa").put("category", Backend.pointer("WallpaperCategory", categoryId)));
        LocalPreferences.markWallpapersShortcutCreated();
        WallpapersTabsActivity tabs = Robolectric.buildActivity(WallpapersTabsActivity.class).setup().get();
        ((ViewPager) tabs.findViewById(R.id.content_wallpapers_tabs_container_view_pager)).setCurrentItem(0);
        View root = tabs.getWindow().getDecorView();
        assertTrue(Backend.await(() -> shows(root, name)));
        View row = root.findViewById(R.id.fragment_wallpapers_list_categories_recycler_view);
        // Taps the container of each category row whose text contains the name; because the name
        // is unique, this is one row.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
            if (shows(((ViewGroup) row).getChildAt(i), name))
                ((ViewGroup) row).getChildAt(i).findViewById(R.id.fragment_wallpapers_list_categories_item_container_linear_layout).performClick();
        Intent list = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WallpapersListActivity.class.getName(), list.getComponent().getClassName());

        WallpapersListActivity category = Robolectric.buildActivity(WallpapersListActivity.class, list).setup().get();
        View grid = category.findViewById(R.id.content_wallpapers_list_recycler_view);
        assertTrue(Backend.await(() -> firstItem(grid) != null));
        // The category's grid must hold exactly one child: the Rosa wallpaper, which points at
        // this category.
        assertEquals(1, ((ViewGroup) grid).getChildCount());
        firstItem(grid).performClick();
        opened(category, inCategory);
    }

    @Test
    public void theWallpaperScreenCountsAViewAndLikeAndUnlikePersist() throws Exception {
        Backend.logIn("Vini");
        String id = wallpaper(new JSONObject().put("title", "Mar"));
        // Opened directly with the wallpaperId and by=id extras, not through a tap in a list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class).putExtra("wallpaperId", id).putExtra("by", "id");
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        assertTrue(Backend.await(() -> shows(screen.getWindow().getDecorView(), "Mar") && shows(screen.getWindow().getDecorView(), "Autor")));
        // Matching objectId together with viewsCount 1 checks that opening the screen counted
        // exactly one view on this wallpaper's row.
        JSONObject viewed = new JSONObject().put("objectId", id).put("viewsCount", 1);
        assertTrue(Backend.await(() -> Backend.count("Wallpaper", viewed) == 1));

        View fab = screen.findViewById(R.id.fab);
        // The fab's tag follows the like state: it starts as dislike, becomes like once a tap
        // creates a Like row, and returns to dislike once a second tap deletes that row.
        assertTrue(Backend.await(() -> "dislike".equals(fab.getTag())));
        JSONObject likes = new JSONObject().put("wallpaper", Backend.pointer("Wallpaper", id));
        fab.performClick();
        assertTrue(Backend.await(() -> Backend.count("Like", likes) == 1 && "like".equals(fab.getTag())));
        fab.performClick();
        assertTrue(Backend.await(() -> Backend.count("Like", likes) == 0 && "dislike".equals(fab.getTag())));
    }

    @Test
    @Config(shadows = WallpaperManagerShadow.class)
    public void setAsWallpaperCropsTheImageSetsItAndCountsTheDownload() throws Exception {
        Backend.logIn("Xico");
        String id = wallpaper(new JSONObject().put("title", "Campo"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class).putExtra("wallpaperId", id).putExtra("by", "id");
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        assertTrue(Backend.await(() -> shows(screen.getWindow().getDecorView(), "Campo")));
        screen.findViewById(R.id.content_wallpaper_set_as_wallpaper_relative_layout).performClick();
        // The crop screen is not started immediately after the tap, so the test waits until some
        // started activity exists before taking it.
        assertTrue(Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        // The cropper finishes during its own setup.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertTrue(cropper.isFinishing());
        // Its result code and result intent are passed back to the wallpaper screen by hand with
        // receiveResult.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(Backend.await(() -> screen.getString(R.string.successfully_installed).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(WallpaperManagerShadow.image.length > 0);
        // After the set, the wallpaper's row must show downloadsCount 1 and dailyDownloadsCount 1.
        JSONObject downloaded = new JSONObject().put("objectId", id).put("downloadsCount", 1).put("dailyDownloadsCount", 1);
        assertTrue(Backend.await(() -> Backend.count("Wallpaper", downloaded) == 1));
    }

    @Test
    public void theShortcutIsOfferedUntilAcceptedAndThenAddedOnce() throws Exception {
        Backend.androidApp(false);
        // Nothing marks the shortcut as created in this test, so the tabs screen is expected to
        // prompt for it.
        WallpapersTabsActivity tabs = Robolectric.buildActivity(WallpapersTabsActivity.class).setup().get();
        // Pin support is switched on after setup but before the positive button is tapped.
        shadowOf(tabs.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.would_you_like_to_create_wallpapers_shortcut), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting must pin exactly one shortcut and record it in LocalPreferences.
        assertTrue(Backend.await(() -> tabs.getSystemService(ShortcutManager.class).getPinnedShortcuts().size() == 1));
        assertTrue(LocalPreferences.isWallpapersShortcutCreated());

        // The shadow's record of dialogs is cleared, so the check below only sees a dialog the new
        // tabs screen opens; none may be showing now that the shortcut is recorded.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(WallpapersTabsActivity.class).setup();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
