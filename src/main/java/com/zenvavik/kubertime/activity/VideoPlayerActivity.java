/*
 * Plays the "url" extra in a VideoView with standard media controls. If the extra is missing or
 * empty, it shows a toast and closes.
 */
package com.zenvavik.kubertime.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.utils.DisplayMessage;

/**
 * Plays the video of the "url" extra.
 */
public class VideoPlayerActivity extends BaseActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Video");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = findViewById(R.id.videoView);

        // the screens that link a video send it before their data has arrived too
        String url = getIntent().getStringExtra("url");
        // The null test comes first, so equals is never called on null.
        if (url == null || url.equals("")) {
            new DisplayMessage().displayToastLong(this, "Video is not available.");
            finish();
            // Returning stops onCreate before any player setup.
            return;
        }

        MediaController mediaController = new MediaController(this);
        // The playback controls are positioned against the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        // Playback is requested right after the source is set. The VideoView begins once the
        // stream is prepared.
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
