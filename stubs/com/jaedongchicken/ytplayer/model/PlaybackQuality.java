// Stand-in for ytplayer's PlaybackQuality: the video quality asked of the embedded player.
package com.jaedongchicken.ytplayer.model;

public enum PlaybackQuality {
    small,
    medium,
    large,
    hd720,
    hd1080
}
