// Stand-in for ExoPlayer 2's SimpleExoPlayer: plays a MediaSource through android.media.MediaPlayer and reports states to listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
            setState(STATE_READY);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + " (" + extra + ")"));
            return true;
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        source = mediaSource;
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri(), mediaSource.getRequestHeaders());
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException e) {
            fail(e);
        } catch (RuntimeException e) {
            fail(new IOException("Cannot open " + mediaSource.getUri(), e));
        }
    }

    public void setPlayWhenReady(boolean play) {
        if (released || play == playWhenReady) {
            return;
        }
        playWhenReady = play;
        if (prepared) {
            if (play) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void stop() {
        if (released) {
            return;
        }
        prepared = false;
        mediaPlayer.reset();
        setState(STATE_IDLE);
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        prepared = false;
        mediaPlayer.release();
        listeners.clear();
    }

    /** Used by SimpleExoPlayerView to show the video. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (!released) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (IllegalStateException e) {
                // applied on the next prepare
            }
        }
    }

    /** Used by SimpleExoPlayerView to keep the video's aspect ratio. */
    public void setVideoSizeListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        if (!released) {
            mediaPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * ExoPlayer reports a source failure as an ExoPlaybackException of source type. This stub
     * instead resets MediaPlayer, tells the media source, drops to idle and gives listeners an
     * exception with only a message and cause.
     */
    private void fail(IOException cause) {
        prepared = false;
        mediaPlayer.reset();
        if (source != null) {
            source.onLoadError(cause);
        }
        setState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(cause.getMessage(), cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
