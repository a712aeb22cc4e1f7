/*
 * Shows a screen whose whole content is the activity_video layout and adds no behavior beyond
 * inflating it.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.videos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welriren.imagenscomfrasesdeboanoite.R;

public class VideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }
}
