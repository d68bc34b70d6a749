/*
 * Sends push install and authorization requests through service 0 of MavenFlipApp, assembled
 * fluently. getInstance makes a new object, addParam collects string values, and each submit call
 * reads them by fixed names. Requests run asynchronously, so the returned boolean only says
 * whether one was queued. The results arrive in the callbacks, which show server messages as
 * toasts and store returned ids in the app configuration. The context passed to submit must be the
 * MavenFlipApp object, because a successful reply casts it to that type.
 */
package com.maven.noticias.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.AppPushData;

import java.util.HashMap;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PushRegistrationUtil {


    private String APIKEY;
    private String ROOT_URL;
    /**
     * Request values by name. submitAuthorize reads chave, token, status and user; submitInstall
     * reads user, device, tipo, versao and chave. A name that was never added reads as null.
     */
    private HashMap<String, String> params = new HashMap<>();

    private PushRegistrationUtil(String rootUrl, String apikey) {
        this.ROOT_URL = rootUrl;
        this.APIKEY = apikey;
    }

    public static PushRegistrationUtil getInstance(String rootUrl, String apikey) {
        return new PushRegistrationUtil(rootUrl, apikey);
    }

    /**
     * Null values are skipped, and adding a key again replaces its earlier value.
     */
    public PushRegistrationUtil addParam(String key, String value) {
        if (value != null)
            params.put(key, value);
        return this;
    }

    public boolean submitAuthorize(final Context context) {
        // Only an empty or absent root URL stops the request; nothing else here uses the URL.
        if (ROOT_URL == null || ROOT_URL.isEmpty()) {
            return false;
        }

        Call<AppPushData> call = MavenFlipApp.getService(0, context).authorizeApp(APIKEY, params.get("chave"), params.get("token"), params.get("status"), params.get("user"));
        call.enqueue(new Callback<AppPushData>() {
            @Override
            public void onResponse(Response<AppPushData> response, Retrofit retrofit) {
                if (response.body() != null) {
                    String errorMessage = response.body().getMessage();
                    // A non-empty message in the body is treated as an error and shown, and
                    // nothing is stored.
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        String response_id = response.body().getChave();
                        Log.d("maven", "instalacao confirmada com" + response_id);
                        if (response_id != null) {
                            MavenFlipApp app = ((MavenFlipApp) context);
                            // The token and user are saved only while no TOKEN_ID is stored, so
                            // the first confirmed pair is the one kept.
                            if (app.getDatasourceReadonly().getConfig("TOKEN_ID").isEmpty()) {
                                app.getDatasourceReadonly().setConfig("TOKEN_ID", params.get("token"));
                                app.getDatasourceReadonly().setConfig("DEVICE_ID", params.get("user"));
                            }
                        }
                    }
                } else {
                    // When no body was parsed, as on an HTTP error, the status message is shown
                    // instead.
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("maven", "Erro ao autorizar app", t);
                Toast.makeText(context, R.string.erro_categorias, Toast.LENGTH_SHORT).show();

            }
        });
        // True means the request was queued, not that it was confirmed.
        return true;
    }

    public boolean submitInstall(final Context context) {

        if (ROOT_URL == null || ROOT_URL.isEmpty()) {
            return false;
        }

        Call<AppPushData> call = MavenFlipApp.getService(0, context).installApp(APIKEY, params.get("user"), params.get("device"), params.get("tipo"), params.get("versao"), params.get("chave"));
        call.enqueue(new Callback<AppPushData>() {
            @Override
            public void onResponse(Response<AppPushData> response, Retrofit retrofit) {
                if (response.body() != null) {
                    String errorMessage = response.body().getMessage();
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            String response_id = response.body().getChave();
                            Log.d("maven", "instalacao feita em " + response_id);
                            if (response_id != null && !response_id.isEmpty()) {
                                MavenFlipApp app = ((MavenFlipApp) context);
                                // The returned id is adopted only when none is held yet. If
                                // installURL is not configured, it also becomes the main MAVEN_ID.
                                if (app.mavenIDNEWS == null || app.mavenIDNEWS.isEmpty()) {
                                    app.mavenIDNEWS = response_id;
                                    app.getDatasourceWrite().setConfig("MAVEN_ID_NEWS", response_id);

                                    String url = app.getDatasourceReadonly().getConfig("installURL");
                                    if (url == null || url.isEmpty()) {
                                        app.mavenID = app.mavenIDNEWS;
                                        app.getDatasourceWrite().setConfig("MAVEN_ID", response_id);
                                    }
                                }
                                // Runs for every non-empty returned id, even when an earlier id
                                // was kept.
                                app.registerInstallMavenId();
                            }
                        } catch (Exception e) {
                            Log.e("maven", "erro em instalacao feita " + e.getMessage());
                        }
                    }
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("maven", "Erro ao instalar app", t);
                Toast.makeText(context, R.string.erro_categorias, Toast.LENGTH_SHORT).show();
            }
        });

        return true;
    }
}
