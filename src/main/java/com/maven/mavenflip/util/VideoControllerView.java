/*
 * The caller calls setAnchorView, which inflates the control layout and wires its buttons and seek
 * bar, and setMediaPlayer. show then attaches this view to the bottom of the anchor and schedules
 * two runnables on a main-thread handler: showProgress refreshes the seek bar and times about once
 * a second while playing, and fadeOut calls hide after the timeout. Each button press or seek
 * resets that timeout, and hide detaches the view and stops the progress refresh.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.maven.mavenflip.R;

import java.util.Locale;

/**
 * Play/pause, seek bar, times and a full-screen button laid over the bottom of an anchor
 * FrameLayout; it drives a MediaPlayerControl and hides itself after a few seconds.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds the controls stay visible after the last interaction.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private View root;
    private ImageButton pauseButton;
    private SeekBar progress;
    private TextView endTime;
    private TextView currentTime;
    /**
     * Tracks whether this view is attached to the anchor, so show never adds it twice and hide
     * only removes it once.
     */
    private boolean showing;
    /**
     * True while the user holds the seek thumb; the progress refresh skips updates so the bar is
     * not moved under the finger.
     */
    private boolean dragging;
    /**
     * Bound to the main looper so the posted runnables touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!dragging && showing && player != null && player.isPlaying()) {
                // Waits until the next whole second of playback: at pos 12,340 ms it waits 1000 -
                // 340 = 660 ms. It stops rescheduling once playback is paused, the controls are
                // hidden or the user is dragging; show posts it again.
                handler.postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
        // Clears earlier content so a repeated setAnchorView replaces the controls instead of
        // stacking them.
        removeAllViews();
        root = LayoutInflater.from(getContext()).inflate(R.layout.view_media_controller, this, false);
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Until this runs, progress and pauseButton are null, and setProgress and updatePausePlay
        // return early.
        initControllerView(root);
    }

    private void initControllerView(View v) {
        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            }
        });
        v.findViewById(R.id.fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.toggleFullScreen();
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        progress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        // A maximum of 1000 makes the bar a per-mille scale of the duration.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Keeps the controls up for an hour (3,600,000 ms) while dragging;
                // onStopTrackingTouch restores the default timeout.
                show(3600000);
                dragging = true;
                handler.removeCallbacks(showProgress);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // Progress set from code also fires this callback with fromUser false; ignoring it
                // avoids seeking to the position just read.
                if (player == null || !fromUser) {
                    return;
                }
                // Converts per-mille to milliseconds in long arithmetic: value 250 on a 240,000 ms
                // video gives 60,000 ms.
                long newPosition = ((long) player.getDuration() * value) / 1000L;
                // A seek in a direction the player does not allow is dropped, leaving playback
                // where it was.
                if ((newPosition < player.getCurrentPosition() && !player.canSeekBackward())
                        || (newPosition > player.getCurrentPosition() && !player.canSeekForward())) {
                    return;
                }
                player.seekTo((int) newPosition);
                currentTime.setText(stringForTime((int) newPosition));
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                setProgress();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
        });
        endTime = (TextView) v.findViewById(R.id.time);
        currentTime = (TextView) v.findViewById(R.id.time_current);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(int timeout) {
        // Attaches only on the first show; later calls just refresh the button, the progress and
        // the timer.
        if (!showing && anchor != null) {
            setProgress();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            anchor.addView(this, lp);
            showing = true;
        }
        updatePausePlay();
        handler.post(showProgress);
        handler.removeCallbacks(fadeOut);
        // A timeout of 0 leaves the controls visible until hide is called.
        if (timeout != 0) {
            handler.postDelayed(fadeOut, timeout);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        // Before setAnchorView, hide does nothing.
        if (anchor == null) {
            return;
        }
        if (showing) {
            anchor.removeView(this);
            handler.removeCallbacks(showProgress);
            showing = false;
        }
    }

    private int setProgress() {
        // Returns 0 when there is nothing to update, which showProgress then treats as position 0
        // for its delay.
        if (player == null || dragging || progress == null) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // Skipping a zero or unknown duration avoids dividing by zero; for example, 30,000 of
        // 120,000 ms gives 250.
        if (duration > 0) {
            progress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage (0 to 100) is multiplied by 10 to match the bar's 1000 maximum.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        endTime.setText(stringForTime(duration));
        currentTime.setText(stringForTime(position));
        return position;
    }

    /**
     * Truncates to whole seconds and adds hours only when needed: 3,725,000 ms gives 1:02:05, and
     * 65,000 ms gives 01:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    private void updatePausePlay() {
        if (pauseButton == null || player == null) {
            return;
        }
        // Shows the pause icon while playing and the play icon otherwise, so the icon always
        // offers the opposite action.
        pauseButton.setImageResource(player.isPlaying() ? R.drawable.bt_sound_pause : R.drawable.bt_sound_play);
    }

    private void doPauseResume() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            // When the player is playing but cannot pause, the press leaves playback unchanged.
            if (player.canPause()) {
                player.pause();
            }
        } else {
            player.start();
        }
        updatePausePlay();
    }
}
