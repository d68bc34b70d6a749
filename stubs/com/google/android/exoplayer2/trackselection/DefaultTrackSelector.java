// Stand-in for ExoPlayer 2's DefaultTrackSelector: handed to the player factory (MediaPlayer chooses tracks itself).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory selectionFactory) {
    }
}
