// Stand-in for ExoPlayer 2's TrackSelector: handed to the player factory (MediaPlayer chooses tracks itself).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
