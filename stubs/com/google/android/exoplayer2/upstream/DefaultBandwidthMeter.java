// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: a bandwidth meter that also listens to transfers (measures nothing).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
