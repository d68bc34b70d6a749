// Stand-in for ExoPlayer 2's ExtractorMediaSource: a media Uri plus the request headers of its data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * This stub ignores the extractors factory, unlike ExoPlayer, which uses it to parse the
     * container. Only the Uri, the user agent of a DefaultDataSourceFactory and the listener are
     * kept.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (dataSourceFactory instanceof DefaultDataSourceFactory) {
            String userAgent = ((DefaultDataSourceFactory) dataSourceFactory).getUserAgent();
            if (userAgent != null) {
                headers.put("User-Agent", userAgent);
            }
        }
        return headers;
    }

    @Override
    public void onLoadError(final IOException error) {
        if (eventListener == null) {
            return;
        }
        if (eventHandler != null) {
            eventHandler.post(() -> eventListener.onLoadError(error));
        } else {
            eventListener.onLoadError(error);
        }
    }
}
