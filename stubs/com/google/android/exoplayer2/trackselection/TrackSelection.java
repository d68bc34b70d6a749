// Stand-in for ExoPlayer 2's TrackSelection: only its Factory type is used (MediaPlayer chooses tracks itself).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
