// Stand-in for ExoPlayer 2's TrackGroupArray: only passed to EventListener.onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
