/*
 * Keeps the signed-in user's session in a private SharedPreferences file and runs the password and
 * Google sign-in flows that fill it. Each login path calls a remote service asynchronously through
 * Retrofit. On success it saves the user to the repository, records login flags in the app config,
 * writes the preferences through createLoginSession, logs an analytics event, posts a metadata
 * entry and refreshes whichever screen is showing. The constructor must run first, because it
 * opens the preferences, the shared editor, the repository and the Google client that later
 * methods use. A second group of keys holds a separate service user, whose id decides whether
 * metadata posts anything.
 */
package com.maven.mavenflip.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.events.EventLogin;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.NewLoginPost;
import com.maven.mavenflip.model.NewUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.ListIssueActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.PublishActivity;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.Metadata;
import com.maven.noticias.util.AnalyticsApplication;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A single editor instance is shared by every write method here, and each of those methods ends
 * with a synchronous commit.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    /**
     * Set only by saveGoogleResult; loginGoogle takes its result as a parameter instead of reading
     * this field.
     */
    public GoogleSignInResult googleResult;

    /**
     * Reassigned on every successful login that does not use Firebase, choosing between an app
     * tracker and the default one based on getGA.
     */
    public Tracker tracker;

    /**
     * Built and connected in the constructor. logoutUser signs out through it only when it reports
     * being connected.
     */
    public GoogleApiClient mGoogleApiClient;
    public GoogleSignInOptions mGoogleSignInOptions;
    public AnalyticsApplication analyticsApplication;
    /**
     * The app's writable repository; it receives created users and supplies the labels that getGA
     * scans.
     */
    public Repository datasource;


    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "loginprefs";

    /**
     * Written as true by createLoginSession and removed by logoutUser's clear; isLoggedIn reads a
     * missing key as false.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * These keys hold the login user: createLoginSession writes them and getUserDetails reads them
     * back. KEY_ID is stored as an int and the rest as strings.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_GOOGLE_RESULT = "google_result";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_LAST_LOGIN = "lastLogin";
    public static final String KEY_TYPE = "type";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_STATUS = "status";

    // Services User
    public static final String ID_SERVICE = "user_id";
    /**
     * These keys hold the separate service user, written by setUserService and read by
     * getUserService, with HAVE_USER_ID as its presence flag.
     */
    public static final String DEVICE_KEY = "device_key";
    public static final String CID = "cid";
    public static final String REG_DATE = "reg_date";
    public static final String UPD_DATE = "upd_date";
    public static final String LAST_IP = "last_ip";
    public static final String DATE_DELETED = "date_deleted";
    public static final String HAVE_USER_ID = "have_user_id";

    // Constructor
    public SessionManager(Context context) {
        this.context = context;
        // A mode of 0 is Context.MODE_PRIVATE, so only this app can read the file.
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Keeping one editor means edits staged by one method stay pending until that method's
        // commit.
        editor = pref.edit();
        // The application context must be a MavenFlipApp, otherwise this cast throws
        // ClassCastException and no session can be built.
        datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceWrite();

        // Supplies trackers for the login events when Firebase analytics is not enabled.
        analyticsApplication = new AnalyticsApplication();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .build();

        // Kept public so callers can reuse the same sign-in options, which request id, email and
        // profile.
        mGoogleSignInOptions = gso;

        // GOOGLE
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Connecting is asynchronous, so the client may not yet be connected when logoutUser
        // checks isConnected.
        mGoogleApiClient.connect();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(User user) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing user data in pref
        editor.putInt(KEY_ID, user.getId());
        // For Android SharedPreferences, putString with a null value removes the key, so a null
        // field here reads back as null in getUserDetails.
        editor.putString(KEY_NAME, user.getName());
        editor.putString(KEY_EMAIL, user.getEmail());
        editor.putString(KEY_TOKEN, user.getToken());
        editor.putString(KEY_LAST_LOGIN, user.getLastLogin());
        editor.putString(KEY_TYPE, user.getType());
        editor.putString(KEY_AVATAR, user.getAvatar());
        editor.putString(KEY_STATUS, user.getStatus());

        // commit changes
        editor.commit();
    }

    /**
     * Only stores the result in memory; nothing here writes it to preferences.
     */
    public void saveGoogleResult(GoogleSignInResult googleResult) {
        this.googleResult = googleResult;
    }

    /**
     * Check login method will check user login status
     * If true it will redirect user to the news page
     * Else won't do anything
     * */
    public void checkLogin() {
        // isLoggedIn is read again in the check below; both reads come from the same preferences
        // value.
        Log.d("SESSIONMANAGER", "checkLogin: isOn? " + isLoggedIn());
        // Check login status
        if (isLoggedIn()) {

            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
            // starting an activity from a non-activity context requires it.
            Intent i = new Intent(context, NewsActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting News Activity
            context.startActivity(i);
        }
    }

    /**
     * Gives the same answer as isLoggedIn.
     */
    public boolean checkLoginBoolean() {
        if (isLoggedIn()) {
            return true;
        }
        return false;
    }

    /**
     * Get stored session data
     * */
    public User getUserDetails(){
        // Missing keys fall back to 0 or null, so after logoutUser this returns a User with id 0
        // and every text field null.
        User user = new User();
         user.setId(pref.getInt(KEY_ID, 0));
         user.setName(pref.getString(KEY_NAME, null));
         user.setEmail(pref.getString(KEY_EMAIL, null));
         user.setToken(pref.getString(KEY_TOKEN, null));
         user.setLastLogin(pref.getString(KEY_LAST_LOGIN, null));
         user.setType(pref.getString(KEY_TYPE, null));
         user.setAvatar(pref.getString(KEY_AVATAR, null));
         user.setStatus(pref.getString(KEY_STATUS, null));

        return user;
    }

    /**
     * Validates the credentials against one of two endpoints. Every outcome ends in a "login-done"
     * broadcast whose logado extra carries true or false.
     */
    public void autenticateUser(final String username, String password,
                         final ProgressDialog progressDialog, final LoginDialogSplash loginDialogSplash) {
        Log.d("LOGIN_DIALOG", "LOGIN (autenticate user) " + username);

        final User user = new User();

        // An empty urlNewLogin resource selects the legacy form-encoded auth call with the API
        // key; any other value is used as the URL for a JSON login post.
        String urlNewLogin = this.context.getResources().getString(R.string.urlNewLogin);
        Call<User> call = null;
        if (urlNewLogin.isEmpty()) {
            call = MavenFlipApp.getService(0, context).auth(MavenFlipApp.API_KEY, "application/x-www-form-urlencoded", username, password);
        } else {
            NewLoginPost newLoginPost = new NewLoginPost(username, password);
            call = MavenFlipApp.getService(0, context).newLogin(urlNewLogin, "application/json", newLoginPost);
        }
        // The request runs asynchronously, so this method returns before either callback fires.
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Response<User> response, Retrofit retrofit) {
                int statusCode = response.code();
                Log.d("LOGIN_DIALOG", "response: " + response.body() + " statusCode: " + statusCode);

                MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();
                boolean isValidUserResponse = false;
                // The legacy endpoint counts as valid only when the body has a non-empty email.
                // The new endpoint only needs status 200, so a 200 response with an empty email
                // still passes.
                if(urlNewLogin.isEmpty()){
                    isValidUserResponse = response.body() != null && (response.body().getEmail() != null && !response.body().getEmail().isEmpty());
                } else {
                    isValidUserResponse = statusCode == 200;
                }

                // On rejection, the dialog is reattached as the login button's click listener, the
                // app-level login user is cleared and a false result is broadcast.
                if (!isValidUserResponse) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(context, "Usuário não encontrado", Toast.LENGTH_SHORT).show();
                    loginDialogSplash.getmLogin().setOnClickListener(loginDialogSplash);

                    // This is sent through the dialog's activity, whereas onFailure broadcasts
                    // through this.context.
                    Intent intent = new Intent("login-done");
                    intent.putExtra("logado", false);
                    LocalBroadcastManager.getInstance(loginDialogSplash.getActivity()).sendBroadcast(intent);

                    applicationContext.isLogin = false;
                    applicationContext.clearLoginUser();
                } else {
                    boolean isSubscriber = false;
                    boolean isPremium = false;
                    // The legacy response is copied field by field and always grants both
                    // subscriber and premium.
                    if(urlNewLogin.isEmpty()){
                        User userResponse = response.body();

                        user.setId(userResponse.getId());
                        user.setName(userResponse.getName());
                        user.setEmail(userResponse.getEmail());
                        user.setToken(userResponse.getToken());
                        user.setLastLogin(userResponse.getLastLogin());
                        user.setType(userResponse.getType());
                        user.setAvatar(userResponse.getAvatar());
                        user.setStatus(userResponse.getStatus());

                        isSubscriber = true;
                        isPremium = true;
                    } else {
                        // For the new endpoint, the nested usuario object supplies the user; its
                        // planoId is expected to be a numeric string when present.
                        NewUser usuario = response.body().getUsuario();
                        if (usuario.getPlanoId() != null && !usuario.getPlanoId().isEmpty()) {
                            int planoId = Integer.parseInt(usuario.getPlanoId());
                            // A planoId of 0 takes the same rejection path as an invalid response,
                            // and the return exits before anything is saved.
                            if (planoId == 0) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                Toast.makeText(context, "Usuário inválido", Toast.LENGTH_SHORT).show();
                                loginDialogSplash.getmLogin().setOnClickListener(loginDialogSplash);

                                Intent intent = new Intent("login-done");
                                intent.putExtra("logado", false);
                                LocalBroadcastManager.getInstance(loginDialogSplash.getActivity()).sendBroadcast(intent);

                                applicationContext.isLogin = false;
                                applicationContext.clearLoginUser();
                                return;
                            }

                            // Worked values: 31 gives subscriber and premium, 32 gives subscriber
                            // only, and any other non-zero value gives neither. A null or empty
                            // planoId also leaves both false.
                            isSubscriber = planoId == 31 || planoId == 32;
                            isPremium = planoId == 31;
                        }

                        user.setId(usuario.getId());
                        user.setName(usuario.getNome());
                        user.setEmail(usuario.getEmail());
                        // Prefers usuario's token and falls back to the top-level token. If both
                        // are empty, the user's token stays unset.
                        if(usuario.getToken() != null && usuario.getToken().length() > 0) {
                            user.setToken(usuario.getToken());
                        }else if(response.body().getToken() != null && response.body().getToken().length() > 0){
                            user.setToken(response.body().getToken());
                        }
                        // An empty tipo defaults to "ASSINANTE".
                        user.setType(usuario.getTipo().isEmpty() ? "ASSINANTE" : usuario.getTipo());
                        user.setAvatar(usuario.getFoto());
                    }

                    // Persistence order is repository, app LoginUser, config entries, then
                    // preferences through createLoginSession.
                    datasource.createUser(user);

                    // The isPremium and isSubscriber values worked out above are passed as the
                    // last two arguments.
                    LoginUser loginUser = new LoginUser(true, "", user.getToken(), user.getEmail(), user.getName(), "", isPremium, isSubscriber);
                    ((MavenFlipApp) context.getApplicationContext()).saveLoginUser(loginUser);

                    applicationContext.isLogin = true;
                    applicationContext.getDatasourceReadonly().setConfig("LOGIN", "TRUE");
                    // USER records the username as typed, not the name returned by the server.
                    applicationContext.getDatasourceReadonly().setConfig("USER", username);
                    if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                        applicationContext.getDatasourceReadonly().setConfig("EMAIL", user.getEmail());
                    } else if (loginUser.getEmail() != null && !loginUser.getEmail().isEmpty()) {
                        applicationContext.getDatasourceReadonly().setConfig("EMAIL", loginUser.getEmail());
                    }
                    if (loginUser.getTipo() != null && !loginUser.getTipo().isEmpty()) {
                        applicationContext.getDatasourceReadonly().setConfig("TIPO", loginUser.getTipo());
                    }
                    applicationContext.getDatasourceReadonly().setConfig("PASSWORD", password);
                    // LAST_LOGIN is stored as milliseconds since the epoch in string form.
                    applicationContext.getDatasourceReadonly().setConfig("LAST_LOGIN", String.valueOf(new Date().getTime()));

                    createLoginSession(user);
                    // The news screen's user bar is refreshed only if the app currently holds a
                    // NewsActivity.
                    if (applicationContext.getNewsActivity() != null) {
                        applicationContext.getNewsActivity().setUserBar();
                    }

                    // When Firebase is enabled it records the login event. Otherwise getGA picks
                    // the tracker, and its "fail" result falls back to the default tracker.
                    if (FirebaseAnalyticsUtil.useFirebaseAnalytics(context)) {
                        FirebaseAnalyticsUtil.addEntry(context, "Login", "User: " + user.getName(), "Normal");
                    } else {
                        if (!getGA().equalsIgnoreCase("fail")) {
                            tracker = analyticsApplication.getAppTracker(getGA());
                        } else {
                            tracker = analyticsApplication.getDefaultTracker();
                        }

                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Login")
                                    .setAction("Normal")
                                    .setLabel("User: " + user.getName())
                                    .build());
                        }
                    }

                    // This sends nothing unless a service user id is stored.
                    metadata("username", user.getName());

                    progressDialog.dismiss();

                    // These are independent checks rather than an else-if chain, so a context that
                    // is several of these types receives each call.
                    if (context instanceof IssueDetailActivity) {
                        ((IssueDetailActivity)context).update();
                    }
                    if (context instanceof PublishActivity) {
                        ((PublishActivity)context).update();
                    }
                    if (context instanceof MavenFlipBaseActivity) {
                        ((MavenFlipBaseActivity)context).restartActivity();
                    }

                    // When the context is the application itself, it refreshes the issues and
                    // download permission and updates an open issue screen.
                    if (context instanceof  MavenFlipApp) {
                        ((MavenFlipApp) context).refreshIssues();
                        ((MavenFlipApp) context).DownloadPermission(context);
                        if (((MavenFlipApp)context).getCurrentActivity() instanceof IssueDetailActivity) {
                            ((IssueDetailActivity)((MavenFlipApp) context).getCurrentActivity()).update();

                            // The update is repeated 5000 ms later, and the current activity is
                            // checked again because it may have changed during the delay.
                            progressDialog.show();
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                progressDialog.dismiss();
                                if (((MavenFlipApp) context).getCurrentActivity() instanceof IssueDetailActivity) {
                                    ((IssueDetailActivity)((MavenFlipApp) context).getCurrentActivity()).update();
                                }
                            }, 5000);
                        }
                    }
                    // Subscribers to EventLogin hear of a successful login before the "login-done"
                    // broadcast is sent.
                    EventBus.getDefault().post(new EventLogin());

                    Intent intent = new Intent("login-done");
                    intent.putExtra("logado", true);
                    LocalBroadcastManager.getInstance(loginDialogSplash.getActivity()).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // onFailure covers transport failures. Unlike the rejection path, it does not
                // reset the app's isLogin flag or clear the login user.
                Log.d("LOGIN_DIALOG", "onFailure  T: " + t.toString());

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(context,
                        "não foi possível autenticar sua conta, verifique sua conexão com a internet",
                        Toast.LENGTH_SHORT).show();
                loginDialogSplash.getmLogin().setOnClickListener(loginDialogSplash);

                Intent intent = new Intent("login-done");
                intent.putExtra("logado", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }


    /**
     * Turns a Google sign-in result into an account on the social-login service and reports the
     * outcome once through loginResult.
     */
    public void loginGoogle(GoogleSignInResult result, LoginResultDelegate loginResult) {
        if (result.isSuccess()) {
            mGoogleApiClient.connect();
            Log.d("GOGLEPLUSLOGIN", "isSuccess:" +result.isSuccess());
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            String nome = acct.getDisplayName();
            Uri pixImagePath = acct.getPhotoUrl();
            String email = acct.getEmail();

            Log.d("GOGLEPLUSLOGIN", "acct name: " + acct.getDisplayName());
            Log.d("GOGLEPLUSLOGIN", "acct email: " + acct.getEmail());
            Log.d("GOGLEPLUSLOGIN", "acct photo: " + acct.getPhotoUrl());

            // Sends the display name, email, the provider "Google" and the photo URL, using an
            // empty string when there is no photo.
            Call<LoginDialogSplash.MavenSocialResponse> response = MavenFlipApp.getService(0, context).authSocialLogin(MavenFlipApp.API_KEY, nome, email, "Google", pixImagePath != null ? pixImagePath.toString() : "");
            response.enqueue(new Callback<LoginDialogSplash.MavenSocialResponse>() {
                @Override
                public void onResponse(Response<LoginDialogSplash.MavenSocialResponse> response, Retrofit retrofit) {

                    // A missing body counts as failure, and no state is changed.
                    if (response.body() == null) {
                        loginResult.LoginResult(false);
                        return;
                    }

                    String status = response.body().getStatus();

                    // Only the exact, case-sensitive status "SUCCESS" logs the user in.
                    if (status.equals("SUCCESS")) {
                        MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();

                        // The response does not supply an id, so the stored KEY_ID comes from
                        // whatever the new User holds by default.
                        final User user = new User();

                        user.setName(response.body().getName());
                        user.setEmail(response.body().getEmail());
                        user.setToken(response.body().getToken());
                        user.setType(response.body().getType());
                        user.setAvatar(response.body().getAvatar());
                        user.setStatus(status);

                        datasource.createUser(user);

                        // Google logins always grant both premium and subscriber.
                        LoginUser loginUser = new LoginUser(true, "", user.getToken(), user.getEmail(), user.getName(), "", true, true);
                        ((MavenFlipApp) context.getApplicationContext()).saveLoginUser(loginUser);

                        applicationContext.isLogin = true;
                        applicationContext.getDatasourceReadonly().setConfig("LOGIN", "TRUE");
                        // USER holds the returned name here. This path writes no PASSWORD entry.
                        applicationContext.getDatasourceReadonly().setConfig("USER", response.body().getName());
                        if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                            applicationContext.getDatasourceReadonly().setConfig("EMAIL", user.getEmail());
                        } else if (loginUser.getEmail() != null && !loginUser.getEmail().isEmpty()) {
                            applicationContext.getDatasourceReadonly().setConfig("EMAIL", loginUser.getEmail());
                        }
                        if (loginUser.getTipo() != null && !loginUser.getTipo().isEmpty()) {
                            applicationContext.getDatasourceReadonly().setConfig("TIPO", loginUser.getTipo());
                        }
                        applicationContext.getDatasourceReadonly().setConfig("LAST_LOGIN", String.valueOf(new Date().getTime()));

                        createLoginSession(user);

                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(context)) {
                            FirebaseAnalyticsUtil.addEntry(context, "Login", "User: " + user.getName(), "Google");
                        } else {
                            if (!getGA().equalsIgnoreCase("fail")) {
                                tracker = analyticsApplication.getAppTracker(getGA());
                            } else {
                                tracker = analyticsApplication.getDefaultTracker();
                            }

                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Login")
                                        .setAction("Google")
                                        .setLabel("User: " + user.getName())
                                        .build());
                            }
                        }

                        metadata("username", user.getName());

                        // Compared with the password path, there is no PublishActivity update and
                        // no delayed second update.
                        if (context instanceof IssueDetailActivity) {
                            ((IssueDetailActivity)context).update();
                        }
                        if (context instanceof MavenFlipBaseActivity) {
                            ((MavenFlipBaseActivity)context).restartActivity();
                        }

                        if (context instanceof  MavenFlipApp) {
                            ((MavenFlipApp) context).refreshIssues();
                            ((MavenFlipApp) context).DownloadPermission(context);

                            // Exactly one branch runs, chosen by the type of the current activity.
                            // An issue screen is updated and its assinar view hidden; the news
                            // screen refreshes its bar and action; the issue list is marked as
                            // logged in.
                            if (((MavenFlipApp)context).getCurrentActivity() instanceof IssueDetailActivity) {
                                IssueDetailActivity currentActivity = (IssueDetailActivity) ((MavenFlipApp) context).getCurrentActivity();
                                currentActivity.update();
                                currentActivity.updateButton();
                                currentActivity.assinar.setVisibility(View.GONE);

                                if (((MavenFlipApp)context).getNewsActivity() != null) {
                                    ((MavenFlipApp) context).getNewsActivity().setLogAction();
                                }
                            } else if (((MavenFlipApp)context).getCurrentActivity() instanceof NewsActivity) {
                                NewsActivity currentActivity = (NewsActivity) ((MavenFlipApp) context).getCurrentActivity();
                                currentActivity.setUserBar();
                                currentActivity.setLogAction();
                            } else if (((MavenFlipApp)context).getCurrentActivity() instanceof ListIssueActivity) {
                                ListIssueActivity currentActivity = (ListIssueActivity) ((MavenFlipApp) context).getCurrentActivity();
                                currentActivity.setLogged();
                            }
                        }

                        // The success result is reported only after every UI refresh above has
                        // run.
                        loginResult.LoginResult(true);
                    } else {
                        Log.d("DEBUG", "NAO LOGADO");

                        loginResult.LoginResult(false);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.d("GOGLEPLUSLOGIN", "onMavenFailure: " + t.toString());
                    loginResult.LoginResult(false);
                }
            });

        } else {
            // A failed sign-in result reports false without making any network call.
            Log.d("GOGLEPLUSLOGIN", "isFail:" + result.isSuccess());
            loginResult.LoginResult(false);
        }

    }


    /**
     * Every branch of loginGoogle calls LoginResult exactly once.
     */
    public interface LoginResultDelegate {

        public void LoginResult(boolean result);
    }

    /**
     * Resolves the analytics id. A "GoogleAnalyticsApp" label takes priority, then the GA string
     * resource, then the literal "fail".
     */
    public String getGA() {
        String googleAnalytics = context.getString(R.string.GA);
        String ga = "";

        // The loop does not break, so if several labels match, the last one wins.
        for (Labels l : datasource.getAllLabels()) {
            if (l.getName().equalsIgnoreCase("GoogleAnalyticsApp")) {
                ga = l.getValue();
            }
        }

        // Example: if the label is empty and the resource is empty, the result is "fail", and the
        // callers then use the default tracker.
        if (!ga.equalsIgnoreCase("")) {
            return ga;
        } else if (ga.equalsIgnoreCase("") && !googleAnalytics.equalsIgnoreCase("")) {
            return googleAnalytics;
        } else {
            return "fail";
        }
    }

    /**
     * Clear session details
     * */
    public void logoutUser(AppCompatActivity act){
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear also removes the service-user keys, so afterwards haveUserIdService returns false
        // and metadata stops posting.
        editor.commit();

        ((MavenFlipApp)act.getApplicationContext()).clearLoginUser();

        // Also ends any Facebook login session.
        if (LoginManager.getInstance() != null){
                LoginManager.getInstance().logOut();
        }

        // Google sign-out is attempted only on a connected client; any exception is printed and
        // not rethrown, so logout still completes.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            try {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        // Returns false when the key is missing, including after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean haveUserIdService() {
        // Becomes true only after setUserService has been called, and returns false again after
        // logoutUser.
        return pref.getBoolean(HAVE_USER_ID, false);
    }

    /**
     * Stores the service user's fields as strings, sets the HAVE_USER_ID flag and commits
     * synchronously.
     */
    public void setUserService(com.maven.noticias.model.User user) {
        // Storing service user flag as TRUE
        editor.putBoolean(HAVE_USER_ID, true);

        // Storing service user data in pref
        editor.putString(ID_SERVICE, user.getId());
        editor.putString(DEVICE_KEY, user.getDeviceKey());
        editor.putString(CID, user.getCid());
        editor.putString(REG_DATE, user.getRegDate());
        editor.putString(UPD_DATE, user.getUpdDate());
        editor.putString(LAST_IP, user.getLastIp());
        editor.putString(DATE_DELETED, user.getDateDeleted());
        // commit changes
        editor.commit();
    }

    /**
     * Missing keys default to an empty string, which is how metadata detects that no service user
     * is stored.
     */
    public com.maven.noticias.model.User getUserService(){
        com.maven.noticias.model.User user = new com.maven.noticias.model.User();
        user.setId(pref.getString(ID_SERVICE, ""));
        user.setDeviceKey(pref.getString(DEVICE_KEY, ""));
        user.setCid(pref.getString(CID, ""));
        user.setRegDate(pref.getString(REG_DATE, ""));
        user.setUpdDate(pref.getString(UPD_DATE, ""));
        user.setLastIp(pref.getString(LAST_IP, ""));
        user.setDateDeleted(pref.getString(DATE_DELETED, ""));

        return user;
    }

    /**
     * Posts a key and value for the stored service user, or does nothing when the stored id is
     * empty. The response body is ignored and failures are only printed.
     */
    public void metadata(String key, String value) {
        if (!getUserService().getId().equalsIgnoreCase("")) {
            Metadata metadata = new Metadata(getUserService().getId(), key, value, getCurrentTime());
            // Uses service 1 with the authorization string resource, and takes its context from
            // MavenFlipApp.getAppContext() rather than this.context.
            Call<Object> call = MavenFlipApp.getService(1, MavenFlipApp.getAppContext()).metaData(MavenFlipApp.getAppContext().getString(R.string.authorization), metadata);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Response<Object> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        Object object = response.body();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    public String getCurrentTime() {
        // Uses local time with no zone and a 24-hour clock; for example, 2:05:09 pm produces a
        // time part of T14:05:09.
        return DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", new Date()).toString();
    }
}
