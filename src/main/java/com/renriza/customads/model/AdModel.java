/*
 * Describes one ad, with its id, target package and web URL, texts, image URLs, size and display
 * flags, and can open or report it. The two longer constructors fill the texts with defaults from
 * the app's string resources, so AdsSdk's application must be set when they run; the
 * three-argument one leaves these texts null. The setters for description, install text, CTA info
 * and the block lines ignore null, so a missing value keeps the default. reportShown and openAd
 * each reach the tracker at most once per instance, and openAd opens the store page or the web URL
 * with referrer data.
 */
package com.renriza.customads.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renriza.customads.AdsSdk;
import com.renriza.customads.ResourceIds;
import com.renriza.customads.policy.PrivacyPolicyDialog;
import com.renriza.customads.referrer.ReferrerReceiver;
import com.renriza.customads.requests.tracking.AdEventTracker;

public class AdModel {

    private String adId;
    private String packageName;
    private String webUrl;
    private String title;
    private String logoUrl;
    /**
     * Default size, kept until setWidth or setHeight replaces it.
     */
    private int width = 673;
    private int height = 268;
    private boolean enabled;
    private String bannerUrl;
    private String description;
    private String installText;
    private String ctaText;
    private String ctaInfo;
    private String block3Line1;
    private String block3Line2;
    private String mainTitle;
    private String ctaImageUrl;
    private boolean visible;
    private boolean app;
    private boolean logoHasAlpha;

    /**
     * Once-only flags for each instance; a new AdModel with the same id reports again.
     */
    private boolean clickReported = false;
    private boolean shownReported = false;

    /**
     * Skips initDefaults, so mainTitle and every default text stay null.
     */
    public AdModel(String adId, String packageName, String webUrl) {
        this.adId = adId;
        this.packageName = packageName;
        this.webUrl = webUrl;
    }

    public AdModel(String adId, String title, String packageName, String webUrl, String logoUrl) {
        this.adId = adId;
        this.title = title;
        this.packageName = packageName;
        this.webUrl = webUrl;
        this.logoUrl = logoUrl;

        initDefaults();
    }

    public AdModel(String adId, String title, String packageName, String webUrl, String logoUrl, String bannerUrl) {
        this.adId = adId;
        this.title = title;
        this.packageName = packageName;
        this.webUrl = webUrl;
        this.logoUrl = logoUrl;
        this.bannerUrl = bannerUrl;

        initDefaults();
    }

    private void initDefaults() {
        // Copied before any getTitle call, so a null title leaves mainTitle null rather than "".
        this.mainTitle = this.title;
        // Each default comes from the application that AdsSdk returns at construction time.
        this.installText = AdsSdk.getApplication().getString(ResourceIds.StringIds.custom_ads_install_text);
        this.ctaInfo = AdsSdk.getApplication().getString(ResourceIds.StringIds.custom_ads_cta_info_default);
        this.block3Line1 = AdsSdk.getApplication().getString(ResourceIds.StringIds.custom_ads_banner_ad_simple_block_3_line_1);
        this.block3Line2 = AdsSdk.getApplication().getString(ResourceIds.StringIds.custom_ads_banner_ad_simple_block_3_line_2);
        this.description = AdsSdk.getApplication().getString(ResourceIds.StringIds.custom_ads_banner_ad_simple_description);
    }

    public String getAdId() {
        // Null becomes "" and is stored, so every later read returns the same empty string.
        if (adId == null) adId = "";
        return adId;
    }

    public String getTitle() {
        if (title == null) title = "";
        return title;
    }

    public void setMainTitle(String newTitle) {
        // Null is ignored, which keeps the title copied by initDefaults or an earlier value.
        if(newTitle!=null)
            mainTitle = newTitle;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getPackageName() {
        // A null package becomes "", which sends openAd to the web URL.
        if (packageName == null) packageName = "";
        return packageName;
    }

    public String getWebUrl() {
        if (webUrl == null) webUrl = "";
        return webUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Null is ignored, so the resource default survives.
     */
    public void setDescription(String description) {
        if (description != null)
            this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setInstallText(String installText) {
        if (installText != null)
            this.installText = installText;
    }

    public String getInstallText() {
        return installText;
    }

    /**
     * Unlike setDescription and setInstallText, this accepts null.
     */
    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaImageUrl(String ctaImageUrl) {
        this.ctaImageUrl = ctaImageUrl;
    }

    public String getCtaImageUrl() {
        return ctaImageUrl;
    }

    public void setCtaInfo(String ctaInfo) {
        if (ctaInfo != null)
            this.ctaInfo = ctaInfo;
    }

    public String getCtaInfo() {
        return ctaInfo;
    }

    public void setBlock3Line1(String line) {
        if (line != null)
            block3Line1 = line;
    }

    public String getBlock3Line1() {
        return block3Line1;
    }

    public void setBlock3Line2(String line){
        if (line != null)
            block3Line2 = line;
    }

    public String getBlock3Line2(){
        return block3Line2;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void reportShown() {
        if (!shownReported) {
            shownReported = true;
            // Uses the adId field rather than getAdId, so an id that was never read and is null is
            // passed as null.
            AdEventTracker.reportShown(adId);
        }
    }

    public void openAd(Activity activity){

        // The click is reported before the target opens, and only on the first openAd call.
        if (!clickReported) {
            clickReported = true;
            AdEventTracker.reportClick(adId);
        }

        // Referrer data is built from the ad id and appended to whichever URL is opened.
        String referrerData = ReferrerReceiver.buildReferrerParams(AdsSdk.buildUtmParams(adId));

        if(getPackageName() != null && getPackageName().length() > 0) {

            try {   //Open google play
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + getPackageName() + referrerData));
                activity.startActivity(i);
            } catch (Exception e) {   //Open in browser
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getWebUrl() + referrerData));
                activity.startActivity(i);
            }
        }else{ //Open in browser

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getWebUrl() + referrerData));
            activity.startActivity(i);
        }
    }

    /** An app ad's banner cycles through all three of its text blocks. */
    public void setApp(boolean app) {
        this.app = app;
    }

    /**
     * Reads the flag that setApp stores.
     */
    public boolean isAlternateRotation() {
        return app;
    }

    /** A logo with transparent edges is drawn with padding around it. */
    public void setLogoHasAlpha(boolean logoHasAlpha) {
        this.logoHasAlpha = logoHasAlpha;
    }

    /**
     * Reads the flag that setLogoHasAlpha stores.
     */
    public boolean hasLogoPadding() {
        return logoHasAlpha;
    }

    /**
     * Shows the privacy policy dialog on the given activity; no field of the ad is used.
     */
    public void showInfoDialog(Activity activity) {
        new PrivacyPolicyDialog(activity).show();
    }
}
