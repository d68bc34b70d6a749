// Stand-in for ytplayer's YoutubePlayerView: a WebView that loads the video's embed page (no YouTube player API here) and drives its <video> element.
package com.jaedongchicken.ytplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaedongchicken.ytplayer.model.YTParams;

public class YoutubePlayerView extends WebView {

    public enum STATE {
        UNSTARTED,
        ENDED,
        PLAYING,
        PAUSED,
        BUFFERING,
        CUED,
        NONE
    }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);

        void onPlaybackQualityChange(String arg);

        void onPlaybackRateChange(String arg);

        void onError(String arg);

        void onApiChange(String arg);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void logs(String log);
    }

    public YoutubePlayerView(Context context) {
        this(context, null);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes the view to a 16:9 frame as wide as the screen. */
    public void setAutoPlayerHeight(Context context) {
        int height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }

    public void initializeWithUrl(String videoId, YTParams params, final YouTubeListener listener) {
        if (videoId == null || videoId.isEmpty()) {
            listener.onError("no video id");
            return;
        }
        StringBuilder url = new StringBuilder("https://www.youtube.com/embed/").append(videoId)
                .append("?autoplay=").append(params.getAutoplay())
                .append("&controls=").append(params.getControls())
                .append("&playsinline=1");
        if (params.getPlaybackQuality() != null) {
            url.append("&vq=").append(params.getPlaybackQuality().name());
        }
        getSettings().setMediaPlaybackRequiresUserGesture(params.getAutoplay() == 0);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                // onReady fires when the embed page loads; this stub never calls onStateChange,
                // onCurrentSecond, onDuration or the other listener methods, which the real player
                // reports from its page.
                listener.onReady();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    listener.onError(String.valueOf(error.getDescription()));
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                listener.logs(message.message());
                return true;
            }
        });
        loadUrl(url.toString());
    }

    public void play() {
        evaluateJavascript("(function(){var v=document.querySelector('video');if(v){v.play();}})()", null);
    }

    public void pause() {
        evaluateJavascript("(function(){var v=document.querySelector('video');if(v){v.pause();}})()", null);
    }
}
