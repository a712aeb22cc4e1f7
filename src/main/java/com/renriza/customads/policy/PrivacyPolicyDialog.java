/*
 * Dialog without a title bar that shows the privacy policy text from string resources, with a
 * clickable link to the policy URL and a close area that dismisses it.
 */
package com.renriza.customads.policy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.customads.ResourceIds.LayoutIds;
import com.renriza.customads.ResourceIds.StringIds;
import com.renriza.customads.ResourceIds.ViewIds;

public class PrivacyPolicyDialog extends Dialog {

    private Context context;
    private RelativeLayout closeLayout;
    private TextView bodyText;

    public PrivacyPolicyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialog_custom_ads_policies);
        closeLayout = (RelativeLayout)findViewById(ViewIds.custom_ads_privacy_policies_close_relative_layout);
        bodyText = (TextView)findViewById(ViewIds.custom_ads_policies_body_text_view);
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        // the string resource writes its HTML tags with braces
        String text = context.getString(StringIds.custom_ads_policies_body);
        // The link placeholders are replaced before toHtmlTags runs, because that call would
        // otherwise turn {link} into a <link> tag instead of an anchor carrying the policy URL.
        text = text.replace("{link}", "<a href=\"" + context.getString(StringIds.custom_ads_policies_link) + "\">");
        text = text.replace("{/link}", "</a>");
        bodyText.setText(Html.fromHtml(toHtmlTags(text)));
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Turns every brace into an angle bracket, so any literal brace in the resource text also
     * becomes part of a tag; for example, {b}x{/b} becomes <b>x</b>.
     */
    private String toHtmlTags(String text) {
        text = text.replace("{", "<");
        text = text.replace("}", ">");
        return text;
    }

}
