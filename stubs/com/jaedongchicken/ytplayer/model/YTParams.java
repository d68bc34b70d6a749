// Stand-in for ytplayer's YTParams: the options put in the embedded player's URL.
package com.jaedongchicken.ytplayer.model;

public class YTParams {

    private int autoplay;
    private int controls = 1;
    private PlaybackQuality playbackQuality;

    public void setAutoplay(int autoplay) {
        this.autoplay = autoplay;
    }

    public void setControls(int controls) {
        this.controls = controls;
    }

    public void setPlaybackQuality(PlaybackQuality playbackQuality) {
        this.playbackQuality = playbackQuality;
    }

    public int getAutoplay() {
        return autoplay;
    }

    public int getControls() {
        return controls;
    }

    public PlaybackQuality getPlaybackQuality() {
        return playbackQuality;
    }
}
