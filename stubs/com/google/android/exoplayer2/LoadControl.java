// Stand-in for ExoPlayer 2's LoadControl: buffering policy handed to the player factory (MediaPlayer buffers by itself).
package com.google.android.exoplayer2;

public interface LoadControl {
}
