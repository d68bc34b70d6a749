// Stand-in for ExoPlayer 2's BandwidthMeter: a marker type handed to track selection.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
