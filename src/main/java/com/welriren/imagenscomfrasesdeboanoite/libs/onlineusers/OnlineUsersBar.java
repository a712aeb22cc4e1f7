/*
 * Drives a bar in the host activity that shows how many users are online, or shows a prompt when
 * none are. Views are looked up once in the constructor, and clicks are forwarded to an optional
 * listener. refresh asks a cloud function for the count, then recolors the bar, sets its text and
 * grows it from zero height with HeightAnimation. collapse sets the height straight back to 0. The
 * activity's layout must already contain the bar when this object is built, because the lookup
 * never runs again.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs.onlineusers;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.parse.FunctionCallback;
import com.parse.ParseException;

public class OnlineUsersBar {
    private BaseActivity activity;
    private TextView countText;
    private View statusView;
    private RelativeLayout barLayout;
    /**
     * The click handler reads this field at click time, so the listener can be set or replaced
     * after construction. While it is null, clicks do nothing.
     */
    private OnBarClickListener listener;

    public OnlineUsersBar(BaseActivity activity) {
        this.activity = activity;

        setupViews();
    }

    public void setListener(OnBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * findViewById returns null when the current layout lacks an id, which is why collapse and
     * refresh check these fields before using them.
     */
    private void setupViews() {
        this.barLayout = (RelativeLayout) activity.findViewById(R.id.users_online_relative_layout);
        this.countText = (TextView) activity.findViewById(R.id.users_online_count_text_view);
        this.statusView = activity.findViewById(R.id.users_online_count_status_view);

        if(barLayout != null) {
            barLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onBarClick();
                    }
                }
            });
        }
    }

    public void collapse() {
        if(this.barLayout != null) {
            // Posting to the UI thread lets callers collapse the bar from any thread, since layout
            // params must be changed on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    barLayout.getLayoutParams().height = 0;
                    barLayout.requestLayout();
                }
            });
        }
    }

    /**
     * Returns without any network call when a view is missing or no longer attached to a parent,
     * so later callbacks never touch detached views.
     */
    public void refresh() {
        if(barLayout == null
            || countText == null
            || statusView == null
            || barLayout.getParent() == null
            || countText.getParent() == null
            || statusView.getParent() == null) {
            return;
        }

        final int greenColor = Color.parseColor("#1dcf81");
        final int blueColor = Color.parseColor("#2196F3");

        // Both done overloads funnel into onCountLoaded, casting the result to Integer and the
        // error to ParseException.
        CloudFunctions.countUsersOnline(new FunctionCallback() {
            @Override
            public void done(Object object, Throwable error) {
                onCountLoaded((Integer) object, (ParseException) error);
            }

            @Override
            public void done(Object object, ParseException e) {
                onCountLoaded((Integer) object, e);
            }

            public void onCountLoaded(Integer count, ParseException e) {
                String text;

                // A count of 1 uses the singular string. A count of 5 uses the plural template
                // with "{number}" replaced by "5".
                if(e == null && count > 0) {
                    text = activity.getString(R.string.one_member_is_online);

                    if (count > 1) {
                        text = activity.getString(R.string.number_members_online_now)
                                .replace("{number}", String.valueOf(count));
                    }

                    countText.setText(text);
                    barLayout.setBackgroundColor(greenColor);
                    // The status dot shows only while someone is online.
                    statusView.setVisibility(View.VISIBLE);

                    // The animation is posted to run after the text and color change. It always
                    // starts from height 0 and grows by the bar-height dimension over 250 ms, so a
                    // collapsed bar reopens to full height.
                    barLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int deltaHeight = (int) activity.getResources().getDimension(R.dimen.online_users_bottom_bar_height);

                                HeightAnimation heightAnimation = new HeightAnimation(barLayout, deltaHeight, 0);
                                heightAnimation.setDuration(250);
                                barLayout.startAnimation(heightAnimation);
                                ((View) barLayout.getParent()).invalidate();

                            } catch (Exception e) {
                                // Any failure while animating is only logged, and the bar keeps
                                // its current height.
                                Application.logMessage(e.getMessage());
                            }
                        }
                    });
                } else {
                    // An error or a count of 0 lands here: a blue prompt with the status dot
                    // removed from layout, followed by the same grow animation.
                    countText.setText(activity.getString(R.string.tap_here_to_make_new_friends));
                    barLayout.setBackgroundColor(blueColor);
                    statusView.setVisibility(View.GONE);

                    barLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int deltaHeight = (int) activity.getResources().getDimension(R.dimen.online_users_bottom_bar_height);
                                HeightAnimation heightAnimation = new HeightAnimation(barLayout, deltaHeight, 0);
                                heightAnimation.setDuration(250);
                                barLayout.startAnimation(heightAnimation);
                                ((View) barLayout.getParent()).invalidate();
                            } catch (Exception e) {
                                Application.logMessage(e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Callback fired when the user taps the bar. It is optional, see setListener.
     */
    public interface OnBarClickListener {
        void onBarClick();
    }
}
