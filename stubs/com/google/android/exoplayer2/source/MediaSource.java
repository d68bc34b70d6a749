// Stand-in for ExoPlayer 2's MediaSource: what SimpleExoPlayer needs to open a stream with MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public interface MediaSource {

    Uri getUri();

    Map<String, String> getRequestHeaders();

    void onLoadError(IOException error);
}
