/*
 * Plays a stored video file with a VideoView and the platform MediaController, using the same cd,
 * ed and id_video extras as VideoActivity. The VideoView is added to videoSurfaceContainer at
 * runtime and started as soon as its URI is set.
 */
package com.maven.mavenflip.view.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.maven.mavenflip.R;

import java.io.File;

public class VideoActivityOld extends MavenFlipBaseActivity {
    SurfaceView surfaceViewFrame;
    private String src;
    private VideoView videoView;
    private MediaPlayer player;
    private int id_video;
    private String cd, ed;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Bundle params = getIntent().getExtras();

        id_video = params.getInt("id_video");
        cd = params.getString("cd");
        ed = params.getString("ed");

        surfaceViewFrame = (SurfaceView) findViewById(R.id.surfaceViewFrame);
        videoView = new VideoView(this);
        ((FrameLayout) findViewById(R.id.videoSurfaceContainer)).addView(videoView);

        player = new MediaPlayer();

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        // Uses the same folder layout as VideoActivity: files directory, then cd, ed, "v" and the
        // video id.
        final String path = getApplicationContext().getFilesDir() + "/" + cd + "/" + ed + "/v/" + id_video;

        File file = new File(path);

        videoView.setVideoURI(Uri.fromFile(file));

        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // The MediaPlayer created in onCreate is separate from the VideoView; it is released and
        // its reference set to null here.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
