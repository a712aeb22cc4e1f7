/*
 * Holds the LinearLayout container of one ad row, looked up once per inflated view.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.newsfeed.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.welriren.imagenscomfrasesdeboanoite.R;

/**
 * A feed row that a native ad fills.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null if the inflated layout lacks this id.
     */
    public LinearLayout adContainer;

    public NativeAdViewHolder(View view) {
        super(view);
        adContainer = (LinearLayout) view.findViewById(R.id.ads_native_linear_recycler_300_container_linear_layout);
    }
}
