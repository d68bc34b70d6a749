// Stand-in for ExoPlayer 2's TransferListener: a marker for objects told about data transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
