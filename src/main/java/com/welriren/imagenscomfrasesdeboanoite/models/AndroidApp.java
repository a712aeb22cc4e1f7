/*
 * Parse model holding configuration for one application package. fetchByPackage loads the record
 * matching a package name, and the getters read its house-ad flags, ad order, rating-prompt rules
 * and feed options. A missing boolean field reads as false and a missing int as 0, through
 * ParseObject's getters. findWallPosts pages through wall posts whose post shares this record's
 * app and language.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Iterator;
import java.util.List;

@ParseClassName("AndroidApp")
public class AndroidApp extends ParseObject {

    /**
     * Including app and language makes getApp and getLanguage return fetched objects. The callback
     * gets the first match, or Parse's error when none exists.
     */
    public static void fetchByPackage(String packageName, final GetCallback<AndroidApp> callback) {
        ParseQuery<AndroidApp> query = ParseQuery.getQuery(AndroidApp.class);

        query.include("app");
        query.include("language");

        query.whereEqualTo("package", packageName);
        query.getFirstInBackground(new GetCallback<AndroidApp>() {
            @Override
            public void done(AndroidApp object, ParseException error) {
                handleResult(object, error);
            }

            public void handleResult(AndroidApp androidApp, ParseException e) {
                callback.done(androidApp, e);
            }
        });
    }

    public App getApp() {
        return (App) this.getParseObject("app");
    }

    public Language getLanguage() {
        return (Language) this.getParseObject("language");
    }

    public String getAppUrl() {
        return this.getString("appUrl");
    }

    public int getAppSharesMin() {
        return this.getInt("appSharesMin");
    }

    public boolean isHouseAdsEnable() {
        return this.getBoolean("appHouseAdsEnable");
    }

    public boolean isHouseAdInterstitialEnable() {
        return this.getBoolean("appHouseAdInterstitialEnable");
    }

    public boolean isHouseAdBannerEnable() {
        return this.getBoolean("appHouseAdBannerEnable");
    }

    public boolean isHouseAdNativeEnable() {
        return this.getBoolean("appHouseAdNativeEnable");
    }

    public boolean isHouseAdAppOfTheDayEnable() {
        return this.getBoolean("appHouseAdAppOfTheDayEnable");
    }

    public boolean isHouseAdAppOfTheDayDaily() {
        return this.getBoolean("appHouseAdAppOfTheDayDaily");
    }

    public boolean isHouseAdInterstitialListEnable() {
        return this.getBoolean("appHouseAdInterstitialListEnable");
    }

    public boolean isHouseAdNativePostListEnable() {
        return this.getBoolean("appHouseAdNativePostListEnable");
    }

    public boolean isNewsFeedFabEnable() {
        return this.getBoolean("newsFeedFabEnable");
    }

    public List<String> getAdsOrder() {
        return this.getList("adsOrder");
    }

    public List<String> getRateShowIn() {
        return this.getList("rateShowIn");
    }

    public int getRateNumberOfAccess() {
        return this.getInt("rateNumberOfAccess");
    }

    /**
     * Pages are zero-based with 20 posts each, so page 2 skips 40 and returns posts 41 to 60. The
     * inner query limits matches to posts with this record's app and language, so those pointers
     * must be set. whereNotEqualTo also keeps rows where hidden is unset. The nested includes load
     * each post's user and photo in the same request.
     */
    public void findWallPosts(final int page, final FindCallback<WallPost> callback) {
        ParseQuery<Post> postQuery = ParseQuery.getQuery(Post.class);

        postQuery.whereEqualTo("app", this.getApp());
        postQuery.whereEqualTo("language", this.getLanguage());

        ParseQuery<WallPost> query = ParseQuery.getQuery(WallPost.class);

        query.whereNotEqualTo("hidden", true);
        query.whereMatchesQuery("post", postQuery);
        query.setSkip(page * 20);
        query.setLimit(20);
        query.include("post");
        query.include("post.user");
        query.include("post.photo");
        query.findInBackground(new FindCallback<WallPost>() {
            @Override
            public void done(List<WallPost> posts, ParseException e) {
                callback.done(posts, e);
            }
        });
    }

    /**
     * Returns true only when type exactly equals an entry of rateShowIn. A missing list gives
     * false.
     */
    public boolean isRateShowIn(String type) {
        if (this.getRateShowIn() != null) {
            Iterator<String> it = this.getRateShowIn().iterator();

            while (it.hasNext()) {
                if (it.next().equals(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Falls back to "showcase" when the field is unset.
     */
    public String getDiscoveryTutorialType() {
        return this.getString("discoveryTutorialType") == null ? "showcase" : this.getString("discoveryTutorialType");
    }

    public boolean isAppNewsFeedBannerEnable() {
        return this.getBoolean("appNewsFeedBannerEnable");
    }

}
