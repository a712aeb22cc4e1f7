/*
 * The player's listeners are set up first, and then the video record is fetched in the background.
 * Once the record arrives, its file URL is handed to the VideoView, which prepares it; the
 * prepared callback hides the spinner and starts playback. A failed fetch closes the screen.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.videoplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.Video;

/**
 * Plays a chat's video, fetched by its id, with the system's playback controls.
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_ID = "videoId";

    /**
     * The id travels as a string extra; if it is missing, fetchById receives null.
     */
    public static void start(BaseActivity activity, String videoId) {
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra(EXTRA_VIDEO_ID, videoId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        final VideoView videoView = (VideoView) findViewById(R.id.activity_video_player_video_view);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Playback starts only once the media is prepared, and the spinner is hidden at
                // that same moment.
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });
        Video.fetchById(getIntent().getStringExtra(EXTRA_VIDEO_ID), new GetCallback<Video>() {
            @Override
            public void done(Video video, ParseException e) {
                if (e == null)
                    videoView.setVideoURI(Uri.parse(video.getVideo().getUrl()));
                else
                    finish();
            }
        });
    }
}
