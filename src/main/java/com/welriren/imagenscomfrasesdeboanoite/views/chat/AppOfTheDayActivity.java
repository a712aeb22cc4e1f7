package com.welriren.imagenscomfrasesdeboanoite.views.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renriza.customads.ErrorInfo;
import com.renriza.customads.ads.appoftheday.AppOfTheDayListener;
import com.renriza.customads.model.AdModel;
import com.renriza.customads.requests.loaders.AppOfTheDayLoader;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.alarms.AppOfTheDayAlarm;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

/**
 * The app of the day of the ads SDK: once it is loaded, its install button opens it in the store.
 * Opening it turns the app-of-the-day alarm off for the day.
 */
public class AppOfTheDayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_of_the_day);
        // Marked before the load, so the alarm stays off for the day even when the load fails.
        AppOfTheDayAlarm.setOpenedToday();

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final View installButton = findViewById(R.id.activity_app_of_the_day_install_button);
        AppOfTheDayLoader.load(new AppOfTheDayListener() {
            @Override
            public void onLoaded(final AdModel ad) {
                // The click listener is set only here, so the button opens an ad only after one
                // has loaded.
                progressBar.setVisibility(View.GONE);
                installButton.setVisibility(View.VISIBLE);
                installButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.openAd(getActivity());
                    }
                });
                // Reported shown once the install button is visible.
                ad.reportShown();
            }

            @Override
            public void onError(ErrorInfo error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                // A failed load leaves nothing to show, so the screen closes after the message.
                finish();
            }
        });
    }
}
