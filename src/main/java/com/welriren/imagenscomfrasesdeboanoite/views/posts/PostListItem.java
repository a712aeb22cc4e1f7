/*
 * Each constructor fixes the row type and fills only the one payload that goes with it. Callers
 * therefore read getType first and then the matching getter; the getters for the other payloads
 * return null. Only the wall-post constructor sets a source page.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.posts;

import com.welriren.imagenscomfrasesdeboanoite.models.WallPost;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads.NormalNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativeads.RecommendedNativeAd;

/**
 * One row of PostsAdapter: a wall post with the page it came from, or one of its kinds of ad.
 */
public class PostListItem {

    public enum PostListItemType {WALL_POST, NATIVE_AD_NORMAL, NATIVE_AD_RECOMMENDED, NATIVE_AD_OC}

    /**
     * Final, so a row never changes kind, though setWallPost can swap the post itself.
     */
    private final PostListItemType type;
    private WallPost wallPost;
    /**
     * Stays 0 on ad rows.
     */
    private int source;
    private NormalNativeAd normalNativeAd;
    private RecommendedNativeAd recommendedNativeAd;
    private OcNativeAd ocNativeAd;

    public PostListItem(WallPost wallPost, int source) {
        this.type = PostListItemType.WALL_POST;
        this.wallPost = wallPost;
        this.source = source;
    }

    public PostListItem(NormalNativeAd ad) {
        this.type = PostListItemType.NATIVE_AD_NORMAL;
        this.normalNativeAd = ad;
    }

    public PostListItem(RecommendedNativeAd ad) {
        this.type = PostListItemType.NATIVE_AD_RECOMMENDED;
        this.recommendedNativeAd = ad;
    }

    public PostListItem(OcNativeAd ad) {
        this.type = PostListItemType.NATIVE_AD_OC;
        this.ocNativeAd = ad;
    }

    public PostListItemType getType() {
        return type;
    }

    public WallPost getWallPost() {
        return wallPost;
    }

    /**
     * Replaces the post in place; the type and the source page are kept.
     */
    public void setWallPost(WallPost wallPost) {
        this.wallPost = wallPost;
    }

    /** The page of the list that the post was loaded with. */
    public int getSource() {
        return source;
    }

    public NormalNativeAd getNormalNativeAd() {
        return normalNativeAd;
    }

    public RecommendedNativeAd getRecommendedNativeAd() {
        return recommendedNativeAd;
    }

    public OcNativeAd getOcNativeAd() {
        return ocNativeAd;
    }
}
