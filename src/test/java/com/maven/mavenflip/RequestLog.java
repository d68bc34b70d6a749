package com.maven.mavenflip;

import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the URI of each HTTP request the app makes: the JDK's URLConnection and OkHttp ask the
 * default CookieHandler for the cookies of every request. install() before the app starts.
 */
public final class RequestLog extends CookieHandler {

    private static final RequestLog LOG = new RequestLog();
    private final List<URI> uris = new CopyOnWriteArrayList<>();
    private CookieHandler previous;

    public static void install() {
        LOG.previous = CookieHandler.getDefault();
        CookieHandler.setDefault(LOG);
    }

    public static void uninstall() {
        CookieHandler.setDefault(LOG.previous);
    }

    /** The decoded query of the latest request whose path ends with pathEnd and whose query has the given pairs. */
    public static Map<String, String> find(String pathEnd, String... pairs) {
        for (int k = LOG.uris.size() - 1; k >= 0; k--) {
            URI uri = LOG.uris.get(k);
            Map<String, String> q = new LinkedHashMap<>();
            if (uri.getRawQuery() != null) {
                for (String kv : uri.getRawQuery().split("&")) {
                    int i = kv.indexOf('=');
                    q.put(kv.substring(0, i < 0 ? kv.length() : i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            boolean match = uri.getPath().endsWith(pathEnd);
            for (int p = 0; match && p < pairs.length; p += 2) {
                match = pairs[p + 1].equals(q.get(pairs[p]));
            }
            if (match) {
                return q;
            }
        }
        return null;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        uris.add(uri);
        return Collections.emptyMap();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
    }
}
