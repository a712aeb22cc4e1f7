/*
 * Parse model for wallpapers, plus the paged queries that list them. Every list query drops rows
 * whose hidden field is true and returns 30 rows per zero-based page. Each one includes the photo
 * and category so callers can show them without another fetch; the queries differ only in filter
 * and sort field. Download and view counts are never changed locally: recordDownload and
 * recordView call cloud functions with this object's id.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("Wallpaper")
public class Wallpaper extends ParseObject {

    public Photo getPhoto() {
        return (Photo) getParseObject("photo");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getAuthorName() {
        // Prefers realname and falls back to ownername when realname is absent; returns null when
        // neither is set.
        return (getString("realname") != null) ? getString("realname") : getString("ownername");
    }

    public String getOwnerProfile() {
        return getString("owner_profile");
    }

    public static void fetchNewest(int page, final FindCallback<Wallpaper> callback) {
        ParseQuery<Wallpaper> query = ParseQuery.getQuery(Wallpaper.class);
        // In Parse, whereNotEqualTo also matches rows where hidden is unset, so only rows
        // explicitly marked true are left out.
        query.whereNotEqualTo("hidden", true);
        // Page 0 skips nothing, and page 3 skips 90 and returns rows 91 to 120.
        query.setSkip(page * 30);
        query.setLimit(30);
        query.orderByDescending("createdAt");
        query.include("photo");
        query.include("category");
        query.findInBackground(new FindCallback<Wallpaper>() {
            @Override
            public void done(List<Wallpaper> wallpapers, ParseException e) {
                callback.done(wallpapers, e);
            }
        });
    }

    /**
     * Time window for fetchRanked; each value selects its own download counter field to sort on.
     */
    public enum Period {
        DAILY,
        WEEKLY,
        MONTHLY,
        ALL_TIME
    }

    public static void fetchMostLiked(int page, final FindCallback<Wallpaper> callback) {
        ParseQuery<Wallpaper> query = ParseQuery.getQuery(Wallpaper.class);
        query.whereNotEqualTo("hidden", true);
        query.setSkip(page * 30);
        query.setLimit(30);
        // Sorts by the stored likes counter, most liked first; ties have no secondary order.
        query.orderByDescending("likesCount");
        query.include("photo");
        query.include("category");
        query.findInBackground(new FindCallback<Wallpaper>() {
            @Override
            public void done(List<Wallpaper> wallpapers, ParseException e) {
                callback.done(wallpapers, e);
            }
        });
    }

    public static void fetchRanked(Period period, int page, final FindCallback<Wallpaper> callback) {
        ParseQuery<Wallpaper> query = ParseQuery.getQuery(Wallpaper.class);
        query.whereNotEqualTo("hidden", true);
        query.setSkip(page * 30);
        query.setLimit(30);

        // ALL_TIME falls through to the default branch and sorts by the total downloadsCount.
        switch (period) {
            case DAILY:
                query.orderByDescending("dailyDownloadsCount");
                break;
            case WEEKLY:
                query.orderByDescending("weeklyDownloadsCount");
                break;
            case MONTHLY:
                query.orderByDescending("monthlyDownloadsCount");
                break;
            default:
                query.orderByDescending("downloadsCount");
                break;
        }

        query.include("photo");
        query.include("category");
        query.findInBackground(new FindCallback<Wallpaper>() {
            @Override
            public void done(List<Wallpaper> wallpapers, ParseException e) {
                callback.done(wallpapers, e);
            }
        });
    }

    public static void fetchByCategory(WallpaperCategory category, int page, final FindCallback<Wallpaper> callback) {
        ParseQuery<Wallpaper> query = ParseQuery.getQuery(Wallpaper.class);
        // Matches the category pointer exactly; results are newest first.
        query.whereEqualTo("category", category);
        query.whereNotEqualTo("hidden", true);
        query.setSkip(page * 30);
        query.setLimit(30);
        query.orderByDescending("createdAt");
        query.include("photo");
        query.include("category");
        query.findInBackground(new FindCallback<Wallpaper>() {
            @Override
            public void done(List<Wallpaper> wallpapers, ParseException e) {
                callback.done(wallpapers, e);
            }
        });
    }

    public static void fetchById(String id, final GetCallback<Wallpaper> callback) {
        ParseQuery<Wallpaper> query = ParseQuery.getQuery(Wallpaper.class);
        // Includes the same two objects as the list queries, so a wallpaper fetched alone carries
        // the same data.
        query.include("photo");
        query.include("category");
        query.getInBackground(id, new GetCallback<Wallpaper>() {
            @Override
            public void done(Wallpaper wallpaper, ParseException e) {
                callback.done(wallpaper, e);
            }
        });
    }

    public int getDownloadsCount() {
        // Parse getInt returns 0 when the field is absent.
        return getInt("downloadsCount");
    }

    public void recordDownload(FunctionCallback<String> callback) {
        // Passes this object's id to the cloud function and leaves the local field alone, so
        // getDownloadsCount keeps its fetched value until the object is fetched again; the object
        // needs an id, so it must have been saved or fetched.
        CloudFunctions.incrementWallpaperDownloads(getObjectId(), callback);
    }

    public int getViewsCount() {
        return getInt("viewsCount");
    }

    public void recordView(FunctionCallback<String> callback) {
        // Same pattern as recordDownload, using the views cloud function; viewsCount here changes
        // only after a refetch.
        CloudFunctions.incrementWallpaperViews(getObjectId(), callback);
    }

    public int getLikesCount() {
        return getInt("likesCount");
    }

}
