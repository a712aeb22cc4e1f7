package com.renriza.customads;

/**
 * The SDK's resources, which ship in the host app's res/ and are made into R by aapt.
 */
public class ResourceIds {

    public static class LayoutIds {
        public static final int dialog_custom_ads_policies = R.layout.dialog_custom_ads_policies;
    }

    public static class StringIds {
        public static final int custom_ads_install_text = R.string.custom_ads_install_text;
        public static final int custom_ads_cta_info_default = R.string.custom_ads_cta_info_default;
        public static final int custom_ads_banner_ad_simple_block_3_line_1 = R.string.custom_ads_banner_ad_simple_block_3_line_1;
        public static final int custom_ads_banner_ad_simple_block_3_line_2 = R.string.custom_ads_banner_ad_simple_block_3_line_2;
        public static final int custom_ads_banner_ad_simple_description = R.string.custom_ads_banner_ad_simple_description;
        public static final int custom_ads_policies_body = R.string.custom_ads_policies_body;
        public static final int custom_ads_policies_link = R.string.custom_ads_policies_link;
    }

    public static class ViewIds {
        public static final int custom_ads_privacy_policies_close_relative_layout = R.id.custom_ads_privacy_policies_close_relative_layout;
        public static final int custom_ads_policies_body_text_view = R.id.custom_ads_policies_body_text_view;
    }
}
