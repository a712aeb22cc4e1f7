/*
 * Each drawer entry id in ENTRIES is wired to this one listener. A tap closes the drawer and then
 * starts the screen that matches the tapped view's id. Some screens start through their own static
 * start method, the others through a plain explicit Intent. The constructor looks up the drawer
 * layout in the activity, so it must run after the activity has set a content view that holds
 * drawer_layout and every id in ENTRIES.
 */
package com.welriren.imagenscomfrasesdeboanoite.base;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.views.gallery.GalleryActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.ImagesActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.NewsFeedActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.feed.GlobalFeedActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.photoeditor.PhotoEditorActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.posts.PostsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.posts.horizontal.PostsListHorizontalActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.settings.SettingsActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.WallpapersTabsActivity;

/**
 * The menu in the left drawer of a drawer-enabled screen: an entry a screen, each opening it and
 * closing the drawer.
 */
public class DrawerMenu implements View.OnClickListener {

    /**
     * Only these ids get the click listener; an id added here also needs a branch in onClick, or
     * tapping it will only close the drawer.
     */
    private static final int[] ENTRIES = {R.id.drawer_menu_news_feed, R.id.drawer_menu_global_feed, R.id.drawer_menu_images,
            R.id.drawer_menu_posts, R.id.drawer_menu_posts_horizontal, R.id.drawer_menu_wallpapers,
            R.id.drawer_menu_gallery, R.id.drawer_menu_photo_editor, R.id.drawer_menu_settings};

    private final BaseActivity activity;
    private final DrawerLayout drawerLayout;

    public DrawerMenu(BaseActivity activity) {
        this.activity = activity;
        // The layout must contain drawer_layout and each entry id, because the lookups here and in
        // the loop use their results without a null check.
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int entry : ENTRIES)
            drawerLayout.findViewById(entry).setOnClickListener(this);
    }

    public void hide() {
        // closeDrawers shuts every open drawer of the layout, not just the left one.
        drawerLayout.closeDrawers();
    }

    @Override
    public void onClick(View view) {
        // Closing before the next screen starts means the drawer is already shut when the user
        // comes back to this screen.
        hide();
        int id = view.getId();
        // An id that matches no branch falls through all of them and does nothing beyond the close
        // above.
        if (id == R.id.drawer_menu_news_feed)
            NewsFeedActivity.start(activity);
        else if (id == R.id.drawer_menu_global_feed)
            GlobalFeedActivity.start(activity);
        else if (id == R.id.drawer_menu_images)
            ImagesActivity.start(activity);
        else if (id == R.id.drawer_menu_posts)
            activity.startActivity(new Intent(activity, PostsListActivity.class));
        else if (id == R.id.drawer_menu_posts_horizontal)
            activity.startActivity(new Intent(activity, PostsListHorizontalActivity.class));
        else if (id == R.id.drawer_menu_wallpapers)
            WallpapersTabsActivity.start(activity);
        else if (id == R.id.drawer_menu_gallery)
            activity.startActivity(new Intent(activity, GalleryActivity.class));
        else if (id == R.id.drawer_menu_photo_editor)
            activity.startActivity(new Intent(activity, PhotoEditorActivity.class));
        else if (id == R.id.drawer_menu_settings)
            SettingsActivity.start(activity);
    }
}
