// Stand-in for ExoPlayer 2's Timeline: only passed to EventListener.onTimelineChanged.
package com.google.android.exoplayer2;

public final class Timeline {
}
