/*
 * Plays a video described by the intent extras. YouTube links are handed to the YouTube app or a
 * browser and the activity finishes; any other source plays in a MediaPlayer drawn on a
 * SurfaceView. The surface callbacks drive playback: surfaceCreated attaches the display and
 * prepares asynchronously, then onPrepared connects the VideoControllerView, starts playback,
 * sizes the view and takes a wake lock. onPause saves the position in stopPosition and onResume
 * restores it, and stopCounting adds watched time to tElapsed. The MediaPlayerControl methods let
 * the controller drive the same player.
 */
package com.maven.mavenflip.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.VideoControllerView;

import java.util.Timer;

public class VideoActivity extends MavenFlipBaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, VideoControllerView.MediaPlayerControl {
    private SurfaceView surfaceViewFrame;
    private int id_video, whenPaused;
    private String cd, ed;
    private boolean error, hasActiveHolder, online;
    private Timer updateTimer;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private VideoControllerView controller;
    private String path;
    private Integer stopPosition;
    private boolean first = true;
    private static final String TAG = "VideoPlayer";
    /**
     * Static, so it is shared by every instance; wakeLock releases the previous lock before
     * acquiring a new one.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private String href;
    long tStart;
    long tEnd;
    long tElapsed;
    private String video_id;

    public VideoActivity() {
        // Creating the player here makes it non-null before onCreate. The local-playback path
        // replaces it, and on the YouTube path onDestroy releases this one.
        player = new MediaPlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The launching intent must carry extras. online is 1 for a remote href, and anything else
        // means a file stored on the device.
        Bundle params = getIntent().getExtras();
        id_video = params.getInt("id_video");
        cd = params.getString("cd");
        ed = params.getString("ed");
        online = params.getInt("online") == 1;
        href = params.getString("href");
        video_id = params.getString("video_id");

        // Only remote hrefs containing ".youtu" leave the app. Other remote URLs are streamed by
        // MediaPlayer.
        Boolean isOnline = online && href.contains(".youtu");

        if(isOnline){
           if(YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)){
               Log.d("maven", "Video player = " + video_id);

               Display display = getWindowManager().getDefaultDisplay();
               int width = display.getWidth();
               int height = display.getHeight();

               openYoutubeVideo(video_id);
            }
           else{
                final String appPackageName = "com.google.android.youtube";

                Toast.makeText(this, "É necessária a última versão do YouTube para continuar", Toast.LENGTH_LONG).show();
                try {
                    // Opens the store app's page for the YouTube package; if no activity handles
                    // that scheme, the web store page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }

            // The activity shows no player of its own for YouTube links, so it finishes in both
            // branches.
            finish();
        }
        else{
            setContentView(R.layout.activity_video);
            // The stored file sits under the app files directory as cd/ed/v/id_video. For example,
            // cd "a", ed "b" and id_video 7 give <filesDir>/a/b/v/7.
            path = getApplicationContext().getFilesDir() + "/" + cd + "/" + ed + "/v/" + id_video;

            surfaceViewFrame = (SurfaceView) findViewById(R.id.surfaceViewFrame);
            holder = surfaceViewFrame.getHolder();
            holder.addCallback(this);

            player.release();
            player = new MediaPlayer();
            controller = new VideoControllerView(this);

            surfaceViewFrame.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the surface toggles the controller's visibility.
                            if (v.getId() == surfaceViewFrame.getId()) {
                                if (controller.isShowing())
                                    controller.hide();
                                else
                                    controller.show();
                            }
                        }
                    }
            );

            try {
                if (online)
                    player.setDataSource(href);
                else
                    player.setDataSource(path);
            } catch (Exception e) {
                Log.e("erro ", e.getMessage());
                // error makes onResume and onStop skip player work for this instance.
                error = true;
                Toast.makeText(this, "Não foi possível abrir o vídeo", Toast.LENGTH_LONG).show();
                finish();
            }

            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void openYoutubeVideo(String videoId) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
          Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));

          try {
              startActivity(intent);
          } catch (ActivityNotFoundException ex) {
              startActivity(intentBrowser);
          }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            player.setDisplay(holder);
            // Preparation starts only once the surface exists, so onPrepared never runs before
            // there is a display to draw on.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display stops the player from drawing to a surface that is gone; playback
        // state is left unchanged.
        hasActiveHolder = false;
        player.setDisplay(null);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The controller calls back into this activity's MediaPlayerControl methods and not into
        // the player directly.
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        player.start();
        resizeVideoViewport();
        wakeLock();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeVideoViewport();
    }

    private void resizeVideoViewport() {
        // Fits the video inside the screen while keeping its aspect ratio. For example, a
        // 1920x1080 video (1.78) on a 1080x1920 screen (0.56) is wider than the screen, so it
        // becomes 1080 wide and 1080/1.78 ≈ 607 high. Otherwise the height fills the screen and
        // the width is the ratio times that height.
        float videoProportion = ((float) player.getVideoWidth()) / ((float) player.getVideoHeight());
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = ((float) screenWidth) / ((float) screenHeight);

        android.view.ViewGroup.LayoutParams lp = surfaceViewFrame.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        surfaceViewFrame.setLayoutParams(lp);
        // Resizing also restarts a stopped player, so a configuration change resumes a paused
        // video.
        if (!player.isPlaying()) {
            player.start();
        }
        surfaceViewFrame.setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        controller.show();
        // Returning false leaves the touch unconsumed after showing the controller.
        return false;
    }


    // Fecha o video ao terminar
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        if (updateTimer != null)
            updateTimer.cancel();
        finish();
    }

    public void startCounting() {
        tStart = 0;
        tStart = System.currentTimeMillis();
        tEnd = 0;
    }

    public void stopCounting() {
        tEnd = System.currentTimeMillis();
        // Adds the span since the last startCounting to the running total, so elapsed time
        // accumulates across pauses.
        tElapsed += (tEnd - tStart);
    }

    @Override
    protected void onStart() {
        super.onStart();
        surfaceViewFrame.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (error)
            return;

        // The first resume follows onCreate and only clears first. Later resumes seek to the
        // position saved in onPause and restart playback with a new wake lock.
        if (!first) {
            player.seekTo(stopPosition);
            player.start();
            wakeLock();
        } else
            first = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseLock();
        if (player.isPlaying()) {
            player.pause();
            stopCounting();
        }
        // Saved on every pause, so onResume can seek back to it.
        stopPosition = player.getCurrentPosition();
    }

    @Override
    protected void onStop() {
        if (error) {
            super.onStop();
            return;
        }
        // A null surfaceViewFrame means the YouTube path, where there is no player state to count.
        if (surfaceViewFrame == null) {
            super.onStop();
            return;
        }

        stopCounting();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped only while it is playing, then it is released in every case along
        // with the wake lock.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        releaseLock();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Without a surface (the YouTube path) it returns before saving anything.
        if (surfaceViewFrame == null) {
            return;
        }
        player.pause();
        stopPosition = player.getCurrentPosition();
        // The paused position is stored under the key "stopPosition".
        outState.putInt("stopPosition", stopPosition);
        surfaceViewFrame.setSaveEnabled(true);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean canPause() {
        // The controller is allowed to pause and to seek in both directions at any time.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0, so the controller shows no buffering progress.
        return 0;
    }
    // controller

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
        // release; any exception is reported as not playing.
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void toggleFullScreen() {

    }

    private void wakeLock() {
        try {
            releaseLock();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running; the screen is kept on separately by
            // FLAG_KEEP_SCREEN_ON in onCreate.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "no sleep");
            wakeLock.acquire();

        }
        catch (Exception ignore) {}
    }

    private void releaseLock() {
        try {
            if (wakeLock != null) {
                // The field is not cleared after release, so a second call throws and the
                // exception is swallowed.
                wakeLock.release();
            }
        }
        catch (Exception ignore) {}
    }
}
