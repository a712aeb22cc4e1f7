/*
 * Gives the SDK's resource ids under stable names, grouped by resource type into nested classes.
 * Each field copies one id from the R class of this package, so a resource renamed or removed in
 * res/ stops this class from compiling instead of failing at run time.
 */
package com.renriza.customads;

/**
 * The SDK's resources, which ship in the host app's res/ and are made into R by aapt.
 */
public class ResourceIds {

    /**
     * Layouts of the SDK: the policies dialog, the simple banner, the single interstitial, and the
     * app list with an action together with the layout of one row of that list.
     */
    public static class LayoutIds {
        public static final int dialog_custom_ads_policies = R.layout.dialog_custom_ads_policies;
        public static final int view_custom_banner_ad_simple = R.layout.view_custom_banner_ad_simple;
        public static final int fragment_custom_interstitial_ad_simple = R.layout.fragment_custom_interstitial_ad_simple;
        public static final int fragment_custom_interstitial_ad_interstitial_list_with_action = R.layout.fragment_custom_interstitial_ad_interstitial_list_with_action;
        public static final int fragment_custom_interstitial_ad_interstitial_list_with_action_listview_item = R.layout.fragment_custom_interstitial_ad_interstitial_list_with_action_listview_item;
    }

    /**
     * Texts of the SDK; AdsSdk reads custom_ads_install_text straight from R for the
     * app-of-the-day dialog's positive button, so both name the same resource.
     */
    public static class StringIds {
        public static final int custom_ads_install_text = R.string.custom_ads_install_text;
        public static final int custom_ads_cta_info_default = R.string.custom_ads_cta_info_default;
        public static final int custom_ads_banner_ad_simple_block_3_line_1 = R.string.custom_ads_banner_ad_simple_block_3_line_1;
        public static final int custom_ads_banner_ad_simple_block_3_line_2 = R.string.custom_ads_banner_ad_simple_block_3_line_2;
        public static final int custom_ads_banner_ad_simple_description = R.string.custom_ads_banner_ad_simple_description;
        public static final int custom_ads_policies_body = R.string.custom_ads_policies_body;
        public static final int custom_ads_policies_link = R.string.custom_ads_policies_link;
        public static final int custom_ads_error_unknown = R.string.custom_ads_error_unknown;
        public static final int custom_ads_download_for_free_here = R.string.custom_ads_download_for_free_here;
    }

    /**
     * View ids, kept with their names as they stand, which mix snake case and camel case; each
     * name must be declared as an id in the resources, or its R field doesn't exist and this class
     * won't compile.
     */
    public static class ViewIds {
        public static final int custom_ads_privacy_policies_close_relative_layout = R.id.custom_ads_privacy_policies_close_relative_layout;
        public static final int custom_ads_policies_body_text_view = R.id.custom_ads_policies_body_text_view;
        public static final int ads_info_relative_layout = R.id.ads_info_relative_layout;
        public static final int customBannerAdSimpleBlock1DescriptionTextView = R.id.customBannerAdSimpleBlock1DescriptionTextView;
        public static final int customBannerAdSimpleBlock1TitleTextView = R.id.customBannerAdSimpleBlock1TitleTextView;
        public static final int customBannerAdSimpleBlock2TitleTextView = R.id.customBannerAdSimpleBlock2TitleTextView;
        public static final int customBannerAdSimpleBlock3Line1TextView = R.id.customBannerAdSimpleBlock3Line1TextView;
        public static final int customBannerAdSimpleBlock3Line2TextView = R.id.customBannerAdSimpleBlock3Line2TextView;
        public static final int customBannerAdSimpleCTATextView = R.id.customBannerAdSimpleCTATextView;
        public static final int customBannerAdSimpleContainerRelativeLayout = R.id.customBannerAdSimpleContainerRelativeLayout;
        public static final int customBannerAdSimpleLogoImageView = R.id.customBannerAdSimpleLogoImageView;
        public static final int customBannerAdSimpleTextBlock1LinearLayout = R.id.customBannerAdSimpleTextBlock1LinearLayout;
        public static final int customBannerAdSimpleTextBlock2LinearLayout = R.id.customBannerAdSimpleTextBlock2LinearLayout;
        public static final int customBannerAdSimpleTextBlock3LinearLayout = R.id.customBannerAdSimpleTextBlock3LinearLayout;
        public static final int customBannerAdSimpleTextBlockContainerRelativeLayout = R.id.customBannerAdSimpleTextBlockContainerRelativeLayout;
        public static final int customInterstitialAdInterstitialContainerRelativeLayout = R.id.customInterstitialAdInterstitialContainerRelativeLayout;
        public static final int customInterstitialAdInterstitialListWithActionActionButton = R.id.customInterstitialAdInterstitialListWithActionActionButton;
        public static final int customInterstitialAdInterstitialListWithActionCloseImageView = R.id.customInterstitialAdInterstitialListWithActionCloseImageView;
        public static final int customInterstitialAdInterstitialListWithActionDescriptionTextView = R.id.customInterstitialAdInterstitialListWithActionDescriptionTextView;
        public static final int customInterstitialAdInterstitialListWithActionDownloadItemsListView = R.id.customInterstitialAdInterstitialListWithActionDownloadItemsListView;
        public static final int customInterstitialAdInterstitialListWithActionItemDescriptionTextView = R.id.customInterstitialAdInterstitialListWithActionItemDescriptionTextView;
        public static final int customInterstitialAdInterstitialListWithActionItemLogoImageView = R.id.customInterstitialAdInterstitialListWithActionItemLogoImageView;
        public static final int customInterstitialAdInterstitialListWithActionItemLogoProgressBar = R.id.customInterstitialAdInterstitialListWithActionItemLogoProgressBar;
        public static final int customInterstitialAdInterstitialListWithActionItemTitleTextView = R.id.customInterstitialAdInterstitialListWithActionItemTitleTextView;
        public static final int customInterstitialAdInterstitialListWithActionOptionsLinearLayout = R.id.customInterstitialAdInterstitialListWithActionOptionsLinearLayout;
        public static final int customInterstitialAdInterstitialListWithActionProgressBar = R.id.customInterstitialAdInterstitialListWithActionProgressBar;
        public static final int customInterstitialAdSimpleCloseImageView = R.id.customInterstitialAdSimpleCloseImageView;
        public static final int customInterstitialAdSimpleContainerLinearLayout = R.id.customInterstitialAdSimpleContainerLinearLayout;
        public static final int customInterstitialAdSimpleDescriptionTextView = R.id.customInterstitialAdSimpleDescriptionTextView;
        public static final int customInterstitialAdSimpleInstallButtonRelativeLayout = R.id.customInterstitialAdSimpleInstallButtonRelativeLayout;
        public static final int customInterstitialAdSimpleInstallIconImageView = R.id.customInterstitialAdSimpleInstallIconImageView;
        public static final int customInterstitialAdSimpleInstallTextView = R.id.customInterstitialAdSimpleInstallTextView;
        public static final int customInterstitialAdSimpleLogoImageView = R.id.customInterstitialAdSimpleLogoImageView;
        public static final int customInterstitialAdSimplePreviewImageView = R.id.customInterstitialAdSimplePreviewImageView;
        public static final int customInterstitialAdSimpleProgressBar = R.id.customInterstitialAdSimpleProgressBar;
        public static final int customInterstitialAdSimpleTitle2TextView = R.id.customInterstitialAdSimpleTitle2TextView;
        public static final int customInterstitialAdSimpleTitleTextView = R.id.customInterstitialAdSimpleTitleTextView;
    }

    /**
     * custom_banner_ad_simple_height appears here and in DimenIds, but R.integer and R.dimen are
     * separate classes, so the two ids don't clash and hold different kinds of value.
     */
    public static class IntegerIds {
        public static final int custom_banner_ad_simple_height = R.integer.custom_banner_ad_simple_height;
        public static final int custom_banner_ad_simple_height_50 = R.integer.custom_banner_ad_simple_height_50;
    }

    /**
     * Dimensions of the simple banner: its height, the four paddings of its logo, and only the
     * left padding of its text container.
     */
    public static class DimenIds {
        public static final int custom_banner_ad_simple_height = R.dimen.custom_banner_ad_simple_height;
        public static final int custom_banner_ad_simple_logo_padding_left = R.dimen.custom_banner_ad_simple_logo_padding_left;
        public static final int custom_banner_ad_simple_logo_padding_top = R.dimen.custom_banner_ad_simple_logo_padding_top;
        public static final int custom_banner_ad_simple_logo_padding_right = R.dimen.custom_banner_ad_simple_logo_padding_right;
        public static final int custom_banner_ad_simple_logo_padding_bottom = R.dimen.custom_banner_ad_simple_logo_padding_bottom;
        public static final int custom_banner_ad_simple_text_container_padding_left = R.dimen.custom_banner_ad_simple_text_container_padding_left;
    }

    public static class DrawableIds {
        public static final int custom_ads_ic_action_android = R.drawable.custom_ads_ic_action_android;
    }
}
