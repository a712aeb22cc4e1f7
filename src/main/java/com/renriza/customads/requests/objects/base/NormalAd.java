package com.renriza.customads.requests.objects.base;

/**
 * An ad as the ad server sends it (read with Gson).
 */
public class NormalAd {
    /**
     * Field names are the server's JSON keys, so renaming a field stops it from being read.
     */
    public String adId;
    public String title;
    public String description;
    public String marketUrl;
    public String directUrl;
    public String imageUrl;
}
