// Stand-in for ExoPlayer 2's PlaybackParameters: only passed to EventListener.onPlaybackParametersChanged.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
