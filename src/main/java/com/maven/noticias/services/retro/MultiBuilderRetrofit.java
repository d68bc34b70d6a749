/*
 * Caches at most one service object per index. Each is built lazily against url[id] as an
 * implementation of classService. Callers must fill url and classService before the first
 * getService, because build reads both; create only allocates the arrays. Passing a Context gives
 * a client with custom timeouts, while passing none leaves Retrofit on its default client.
 */
package com.maven.noticias.services.retro;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.maven.noticias.services.TDService;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.SimpleXmlConverterFactory;

public class MultiBuilderRetrofit {

    /**
     * Base URLs indexed by service id; create gives this array three slots.
     */
    public static String[] url;
    public static Class classService;
    private static Object service[];
    public static long timeOut;

    /**
     * Allocates a three-slot array only where none exists yet, so a url array set earlier keeps
     * its own length.
     */
    public static void create() {
        if (url == null)
            url = new String[3];
        if (service == null)
            service = new Object[3];
    }

    public static Object getService(int id, Context context) {

        // Sizes the cache from url, so url must already be set at this point.
        if (service == null)
            service = new Object[url.length];


        if (service[id] == null) {
            build(id, context);
        }
        return service[id];
    }


    @Deprecated
    public static Object getService(int id) {


        if (service[id] == null)
            build(id);
        return service[id];
    }

    @Deprecated
    private static void build(int id) {
        build(id, null);
    }

    /**
     * A non-null context only switches on the 40-second read and 30-second connect timeouts;
     * nothing else uses it. JSON dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss, which
     * has no zone part.
     */
    private static void build(int id, Context context) {
        OkHttpClient client = null;
        if (context != null) {
            client = new OkHttpClient();
            client.setReadTimeout(40, TimeUnit.SECONDS);
            client.setConnectTimeout(30, TimeUnit.SECONDS);
        }

        Retrofit.Builder retrofit = new Retrofit.Builder();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        retrofit.baseUrl(url[id]);
        retrofit.addConverterFactory(GsonConverterFactory.create(gson));

        if (client != null)
            retrofit.client(client);

        service[id] = retrofit.build().create(classService);
    }

    /**
     * Builds a new service on every call, never cached, that reads Simple XML replies. The result
     * is cast to TDService, so classService must be that interface.
     */
    public static TDService buildXmlConverter(Context context) {
        OkHttpClient client = null;
        if (context != null) {
            client = new OkHttpClient();
            client.setReadTimeout(40, TimeUnit.SECONDS);
            client.setConnectTimeout(30, TimeUnit.SECONDS);
        }

        Retrofit.Builder retrofit = new Retrofit.Builder();

        retrofit.addConverterFactory(SimpleXmlConverterFactory.create());
        retrofit.baseUrl("https://your.api.url/");

        if (client != null)
            retrofit.client(client);

        return (TDService)retrofit.build().create(classService);
    }


}
