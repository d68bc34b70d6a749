/*
 * Runs the splash screen and decides which screen comes next. If the session is already logged in
 * or the paginaNoticias flag is off, it goes straight to startApp; otherwise tentaLogin fetches
 * labels over Retrofit, stores them in the repository and then calls startApp. Failed label calls
 * are retried through the shared count field, and after several failures the activity falls back
 * to labels already stored or to dialogerror. startApp registers the device or its location,
 * copies push extras from the launch intent into static app fields, and then opens the tutorial or
 * PosSplashActivity after the configured delay through splashHandler, which onDestroy clears.
 */
package com.maven.mavenflip.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.RegisterDevice;
import com.maven.noticias.model.RegisterDeviceResponse;
import com.maven.noticias.model.RegisterLocation;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SplashActivity extends MavenFlipBaseActivity
{
    public String tipoacesso = "";
    public Repository datasource;
    /**
     * Number of failed label requests since the last reset; onCreate and the dialog's retry button
     * set it back to 0.
     */
    private int count = 0;
    public SessionManager session;
    private boolean openPosSplash;
    private boolean openTutorial;
    /**
     * Holds the delayed navigation runnables posted by startApp, so that onDestroy can drop them
     * all in one call.
     */
    private final Handler splashHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        count=0;
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_splash);

        session = new SessionManager(getApplication().getApplicationContext());
        datasource = App.getDatasourceWrite();

        boolean paginaNoticias = getResources().getBoolean(R.bool.paginaNoticias);

        // Lets Firebase Messaging create its token on its own, without waiting for a later
        // explicit call.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        if (session.checkLoginBoolean() || !paginaNoticias) {
            startApp();
        }
        else
        {
            tentaLogin();
        }
    }

    public void tentaLogin() {
        // Each call sends one asynchronous request, and its callback either starts the app or
        // feeds the retry logic in onFailure.
        final Call<ArrayList<Labels>> labels = MavenFlipApp.getService(0,this).labels(MavenFlipApp.API_KEY);
        labels.enqueue(new Callback<ArrayList<Labels>>() {
            @Override
            public void onResponse(Response<ArrayList<Labels>> response, Retrofit retrofit) {
                // A null or empty label list counts as a failure and goes through the same retry
                // path as a network error.
                if (response.body() != null && response.body().size() > 0) {

                    Labels tipoAcesso = new Labels();

                    for (Labels labels1 : response.body()) {

                        // Every label received is saved, not just TipoAcesso, so registerDevice
                        // and the offline fallback can read them later.
                        datasource.saveLabel(labels1);
                        if (labels1.getName().equalsIgnoreCase("TipoAcesso")) {
                            tipoAcesso.setValue(labels1.getValue());
                            Log.d("SPLASHCALL", " onResponse: " + response.body().get(response.body().size() - 1));
                        }

                    }
                    ((MavenFlipApp)getApplicationContext()).registerLoginUserService();
                    startApp();
                } else {
                    // Passes null as the Throwable; onFailure only logs and never reads it.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {

                Log.d("SPLASHCALL", " onFail: ");
                // Trace with count starting at 0: failures at 0, 1 and 2 each enqueue a retry, and
                // the failure at 3 goes to the fallback. That makes four requests in all. Because
                // enqueue returns at once, count is raised before the retried request's callback
                // runs.
                if (count <= 2)
                {
                    Log.d("SPLASHCALL", " tentalogin");
                    tentaLogin();
                }
                if (count > 2) {
                    // After the retries, the app can still start offline if an earlier run stored
                    // a TipoAcesso label; without one, the user gets the error dialog.
                    if (!datasource.getAllLabels().isEmpty() && datasource.doesLabelExists("TipoAcesso"))
                        startApp();
                    else {
                        dialogerror();
                    }
                }
                count++;
            }
        });

        // Runs on every tentaLogin call, retries included, and only when the GPS helper already
        // has a last known location.
        if (((MavenFlipApp) getApplicationContext()).getGPSsmart().location().getLastLocation() != null) {
            ((MavenFlipApp) getApplicationContext()).updateAllLocations();
        }
    }

    public void dialogerror(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(SplashActivity.this);

        // The message depends on connectivity: when a network is connected the service is blamed
        // (error_service); when none is, error_first_access is shown.
        if (isOnline())
            builder1.setMessage(getString(R.string.error_service)).setTitle(getString(R.string.warning));
        else
            builder1.setMessage(getString(R.string.error_first_access)).setTitle(getString(R.string.warning));

        builder1.setPositiveButton(getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resets count so that the retry gets the full set of attempts again.
                        count=0;
                        tentaLogin();
                    }
                });
        builder1.setNegativeButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                });
        // The dialog can't be dismissed with back or an outside tap, so the user has to choose
        // retry or exit.
        builder1.setCancelable(false);

        AlertDialog alert11 = builder1.create();
        if (null != alert11) {
            try {
                alert11.show();
            } catch (Exception ignore) {
                // the activity may no longer be able to show a window
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle b = intent.getExtras();

        // If the extras are missing or empty, the static push fields keep whatever values they
        // already had.
        if (b != null && !b.isEmpty()) {
            if (b.containsKey("message")) {

                try {
                    // The "Abriu Push" event goes either to Firebase Analytics or to the Google
                    // Analytics client tracker, depending on useFirebaseAnalytics; an exception is
                    // only logged, so the flag below is still set.
                    if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
                        FirebaseAnalyticsUtil.addEntry(this, "Clientes Flip - "
                                +  getResources().getString(R.string.ga_costumer), b.getString("message"), "Abriu Push");
                    } else {
                        Tracker cl = App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);
                        HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder()
                                .setCategory("Clientes Flip - " + getResources().getString(R.string.ga_costumer))
                                .setAction("Abriu Push")
                                .setLabel(b.getString("message"));
                        cl.send(ev.build());
                    }


                } catch (Exception e) {
                    Log.e("maven", "Erro ao registrar analytics do push " + e.getMessage(), e);
                }

                MavenFlipApp.OPENAPPFROMPUSH = true;
            }
            else
                MavenFlipApp.OPENAPPFROMPUSH = false;

            // Each missing key resets its static field to "", so the ed, cd or url of an earlier
            // push doesn't carry over to this launch.
            if (b.containsKey("ed")) {
                App.openEdFromPush = b.getString("ed");
            }
            else
            {
                App.openEdFromPush = "";
            }

            if (b.containsKey("cd")) {
                App.openCdFromPush = b.getString("cd");
            }
            else
            {
                App.openCdFromPush = "";
            }

            if (b.containsKey("url")) {
                App.openUrlFromPush = b.getString("url");
            }
            else
            {
                App.openUrlFromPush = "";
            }


        }
    }

    void openPosSplash() {
        Log.d("Splash", "openPosSplash");
        Intent i = new Intent(this, PosSplashActivity.class);
        startActivity(i);
        // finish removes the splash from the back stack, so back from the next screen doesn't
        // return here.
        finish();
    }

    void openTutorial() {
        Log.d("Splash", "openTutorial");
        Intent i = new Intent(this, TutorialActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed navigation, so a destroyed splash doesn't start the tutorial
        // or PosSplashActivity later.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment whose tag is the decimal string of the fragment_login_splash
        // layout id.
        if(getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)) != null) {
            getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startApp(){
        // Both branches end in registerId, because a successful registerDevice response calls it
        // after storing the user.
        if (!session.haveUserIdService()) {
            registerDevice();
        }
        else{
            registerId();
        }

        // Calls onNewIntent on the launch intent, so push extras from a cold start are handled the
        // same way as those from a new intent.
        onNewIntent(getIntent());
        // A timeSplash of "0" skips both the tutorial and the delay. Any other value must parse as
        // an integer of milliseconds; for example "2000" waits two seconds.
        if (getString(R.string.timeSplash).equals("0")) {
            openPosSplash = true;
            openPosSplash();
        } else {
            // The tutorial is shown only when the resource enables it and the TUTORIAL_READ config
            // is not "true".
            boolean useTutorial = "true".equals(getResources().getString(R.string.tutorial_slider_enabled));
            if (useTutorial) {
                // pega do banco
                useTutorial = !"true".equals(App.getDatasourceReadonly().getConfig("TUTORIAL_READ"));
            }
            if (useTutorial) {
                int timeSplash = Integer.valueOf(getString(R.string.timeSplash));
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openTutorial = true;
                        openTutorial();
                    }
                }, timeSplash);
            } else {
                int timeSplash = Integer.valueOf(getString(R.string.timeSplash));
                openPosSplash = true;
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPosSplash();
                    }
                }, timeSplash);
            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports being connected.
        return netInfo != null && netInfo.isConnected();
    }

    public void registerDevice(){

        List<Labels> labels = datasource.getAllLabels();

        String cid = null;

        // The match on CID ignores case; the last matching label wins, and cid stays null if none
        // exists.
        for(int i = 0; i < labels.size(); i++){
            if(labels.get(i).getName().equalsIgnoreCase("CID")){
                cid = labels.get(i).getValue();
            }
        }

        RegisterDevice registerDevice = new RegisterDevice();

        RegisterDevice.User user = new RegisterDevice.User();
        user.setDeviceKey(((MavenFlipApp)getApplicationContext()).getDeviceKey());
        user.setCid(cid);

        registerDevice.setUser(user);

        final Call<RegisterDeviceResponse> registerDeviceResponseCall = MavenFlipApp.getService(1,this).registerDevice(getString(R.string.authorization), registerDevice);
        registerDeviceResponseCall.enqueue(new Callback<RegisterDeviceResponse>() {
            @Override
            public void onResponse(Response<RegisterDeviceResponse> response, Retrofit retrofit) {
                // Only a response with a body stores the user and goes on to location
                // registration. A failure is just printed and nothing here retries it.
                if(response.body() != null){
                    session.setUserService(response.body().getUser());
                    registerId();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void registerId(){
        RegisterLocation registerLocation = ((MavenFlipApp)getApplicationContext()).getRegisterLocation();

        // Sends the app's current RegisterLocation; the response body is not read.
        final Call<java.lang.Object> registerLocationCall = MavenFlipApp.getService(1,this).registerLocation(getString(R.string.authorization), registerLocation);
        registerLocationCall.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Response<Object> response, Retrofit retrofit) {
                if (response.body() != null) {

                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }



}
