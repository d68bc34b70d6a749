// Stand-in for ExoPlayer 2's DefaultLoadControl: the default buffering policy (MediaPlayer's own).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
