/*
 * Shows a login dialog that signs the user in with a typed username and password, with Google, or
 * with Facebook, and then tells the hosting activity the outcome. onCreateDialog inflates the
 * layout, binds the views through findViews, builds the Google client and the Facebook callback,
 * sets which links and buttons are visible from app config and resource flags, and fills in stored
 * credentials. Clicks go to onClick. Credential and Facebook logins run in loginASync, which calls
 * LoginUtil off the main thread, reports to the host activity according to its type, and closes
 * the dialog. Google results come back through onActivityResult to SessionManager.loginGoogle.
 */
package com.maven.mavenflip.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.EditTextMaven;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.util.StorageUtils;
import com.maven.mavenflip.util.TextViewMaven;
import com.maven.mavenflip.view.activity.GenericWebActivity;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.ListIssueActivity;
import com.maven.mavenflip.view.activity.ListPublishActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.PublishActivity;
import com.maven.mavenflip.view.activity.WebViewActivity;
import com.maven.mavenflip.view.activity.issueList.IssueListActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and links, and as the connection-failure listener
 * of the GoogleApiClient it builds.
 */
public class LoginDialogNew extends DialogFragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private ImageView mFundo;

    private Button mLogin;
    private Button mCadastrar;
    private TextViewMaven mTxtForget;
    private View mLineView;
    private Button mBtnGoogle;
    private LoginButton mBtnFacebook;
    private Profile mFacebookUser;
    private AppCompatEditText mEditLogin;
    private AppCompatEditText mEditPassword;
    private TextViewMaven mTxtForgetUserName;
    private TextViewMaven mTxtForgetPassword;
    private View mLLForgets;


    private String userId;
    private SessionManager session;

    /**
     * Static, so every instance shares one client. It is replaced each time onCreateDialog runs,
     * and onStop releases it from the activity.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Request code that onActivityResult uses to tell Google sign-in results apart from
     * Facebook's, which go to callbackManager instead.
     */
    private static final int RC_GOOGLE_PLUS_SIGN_IN = 100;

    /**
     * Shared static state read and written only by resolveSignInError.
     */
    private static ConnectionResult mConnectionResult;
    private static boolean mIntentInProgress;

    /**
     * Optional username prefilled by findViews. It is reset to null after use, so the prefill is
     * applied once.
     */
    private String currentUser = null;


    private ProfileTracker mProfileTracker;
    private Context context;
    private MavenFlipApp App;
    private View privacyLink;

    /**
     * Casts the application context to MavenFlipApp, so the app must run under that Application
     * class or this throws ClassCastException.
     */
    public LoginDialogNew(Context context) {
        this.context = context;
        App = (MavenFlipApp) this.context.getApplicationContext();
    }

    public LoginDialogNew(Context context, String currentUser) {
        this.context = context;
        App = (MavenFlipApp) this.context.getApplicationContext();
        this.currentUser = currentUser;
    }

    /**
     * No-argument form used when the framework recreates the fragment. onCreateDialog resolves
     * context and App again when context is still null.
     */
    public LoginDialogNew() {
        // Empty constructor required for DialogFragment

        context = getActivity();
    }


    private GoogleSignInOptions gso;

    private EditTextMaven textUser;
    private EditTextMaven textPassword;

    private CallbackManager callbackManager;

    private TextInputLayout tilEmail;
    private TextInputLayout tilPassword;
    private String forgetUrl;
    private String urlForgetUsername;
    public static boolean signedUser;
    private String username;

    /**
     * Builds the dialog view. findViews runs first because every later step uses the fields it
     * assigns.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Fallback for instances made with the no-argument constructor, where context was never
        // set.
        if (context == null) {
            context = getActivity();
            App = (MavenFlipApp) context.getApplicationContext();

        }

        // The session is only used later by onActivityResult to finish a Google login.
        session = new SessionManager(getActivity().getApplication().getApplicationContext());


        // Without a context no view can be inflated, so the method returns null instead of a
        // dialog.
        if (context != null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.fragment_login_new, null);
            findViews(view);


            // Asks Google for email and profile. The account's email is what handleSignInResult
            // passes on as the user.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            // enableAutoManage ties the client's connect and disconnect to the hosting
            // FragmentActivity, so the host must be a FragmentActivity. onStop calls
            // stopAutoManage so that a later dialog can register a new managed client on the same
            // activity.
            mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .enableAutoManage((FragmentActivity) getActivity(), this)
                    .build();


            // Only the button is hidden. The permissions and callback below are still set up.
            if (!getActivity().getResources().getBoolean(R.bool.facebookLogin)) {
                mBtnFacebook.setVisibility(View.GONE);
            }

            // The email permission is needed for getFacebookEmail to find an "email" field in the
            // Graph response.
            mBtnFacebook.setReadPermissions(Arrays.asList("email", "public_profile"));
            // Sends the Facebook login activity result to this fragment, where onActivityResult
            // forwards it to callbackManager.
            mBtnFacebook.setFragment(this);

            callbackManager = CallbackManager.Factory.create();
            mBtnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("FACEBOOK", "login!");
                    // Starts an asynchronous token refresh. The login does not wait for it.
                    AccessToken.refreshCurrentAccessTokenAsync();

                    // Right after login the profile may not be loaded yet. The tracker waits for
                    // the first profile change, stops itself so it only fires once, and then
                    // fetches the email.
                    if (Profile.getCurrentProfile() == null) {
                        mProfileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(
                                    Profile oldProfile,
                                    Profile currentProfile) {
                                mProfileTracker.stopTracking();
                                mFacebookUser = currentProfile;
                                getFacebookEmail(loginResult);
                                Log.d("FACEBOOK", "get new profile !");
                            }
                        };
                    } else {
                        mFacebookUser = Profile.getCurrentProfile();
                        getFacebookEmail(loginResult);
                        Log.d("FACEBOOK", "get profile !");
                    }
                }

                // A cancelled login shows the same error toast as a failed one.
                @Override
                public void onCancel() {
                    Toast.makeText(getActivity(), "Erro ao conectar com facebook", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d("FACEBOOK", "login error!");
                    Toast.makeText(getActivity(), "Erro ao conectar com facebook", Toast.LENGTH_LONG).show();
                }
            });

            // Configuration.ORIENTATION_LANDSCAPE is 2. So landscape gives index 1, while portrait
            // (1) and undefined (0) both give index 0.
            int orientationSituation = getResources().getConfiguration().orientation;
            // 1 when landscape, 0 otherwise
            int orientationIndex = orientationSituation == 2 ? 1 : 0;

            // Both config values are used with isEmpty right away, so getConfig has to return
            // non-null strings for these keys.
            urlForgetUsername = ((MavenFlipApp) getActivity().getApplication()).getDatasourceReadonly().getConfig("urlForgetUsername");

            forgetUrl = ((MavenFlipApp) getActivity().getApplication()).getDatasourceReadonly().getConfig("forgetUrl");

            // If both URLs are empty, the whole row of links is hidden. If only one is empty, that
            // link becomes INVISIBLE rather than GONE, so it keeps its space. For example, an
            // empty forgetUrl with a set urlForgetUsername hides only the password link, and the
            // username link stays where it was.
            if (urlForgetUsername.isEmpty() && forgetUrl.isEmpty()) {

                mLLForgets.setVisibility(View.GONE);

            } else {
                if (urlForgetUsername.isEmpty()) {

                    mTxtForgetUserName.setVisibility(View.INVISIBLE);
                } else {
                    if (forgetUrl.isEmpty()) {
                        mTxtForgetPassword.setVisibility(View.INVISIBLE);
                    }
                }

            }


            // Picks the portrait or landscape background kept by the app. When the matching
            // drawable is null, the layout's own image stays.
            if (orientationIndex == 0) {
                if (App.background != null) {
                    ImageView mFundo = (ImageView) view.findViewById(R.id.fundo);
                    mFundo.setImageDrawable(App.background);

                }
            } else {
                if (App.backgroundLand != null) {
                    ImageView mFundo = (ImageView) view.findViewById(R.id.fundo);
                    mFundo.setImageDrawable(App.backgroundLand);

                }
            }


            // These lookups return the same views that findViews already bound, because they use
            // the same ids in the same inflated view.
            tilEmail = (TextInputLayout) view.findViewById(R.id.tilEmail);
            tilPassword = (TextInputLayout) view.findViewById(R.id.tilPassword);
            mEditLogin = (AppCompatEditText) view.findViewById(R.id.editLogin);
            mEditPassword = (AppCompatEditText) view.findViewById(R.id.editPassword);

            // The social-network container is only forced visible when the googleLogin resource is
            // true. Otherwise it keeps the visibility set in the layout.
            if (getActivity().getResources().getBoolean(R.bool.googleLogin)) {

                LinearLayout loginButtons = (LinearLayout) view.findViewById(R.id.layoutSocialNetwork);
                loginButtons.setVisibility(View.VISIBLE);

            }

            // The same color is passed for both the text and the hint, so the labels look the same
            // whether or not they have focus.
            int editTextColor = getResources().getColor(R.color.login_edittext_color);
            setInputTextLayoutColor(tilEmail, editTextColor, editTextColor);
            setInputTextLayoutColor(tilPassword, editTextColor, editTextColor);

            mEditLogin.setTextColor(editTextColor);
            mEditPassword.setTextColor(editTextColor);

            MavenFlipApp mApp = ((MavenFlipApp) this.context.getApplicationContext());

            // When registration is turned off, the register button and its divider are both
            // hidden, so no divider is left without its button.
            if (!mApp.allowRegister) {
                mLineView.setVisibility(View.GONE);
                mCadastrar.setVisibility(View.GONE);
            }

            // Logs a HITPAYWALL analytics event each time the dialog is built.
            KissmetricsUtil hitPaywall = KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.HITPAYWALL, mApp);
            hitPaywall.registerEvent();

            // Index 0 is the saved user and index 1 the saved password, as stored by loginASync
            // after a successful login. Because this runs after findViews, it replaces any
            // currentUser prefill.
            String[] user = StorageUtils.getUser(getActivity());
            mEditLogin.setText(user[0]);
            mEditPassword.setText(user[1]);

            // The dialog has no buttons of its own. All actions go through the view's listeners in
            // onClick.
            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .create();

        } else
            return null;

    }

    /**
     * Runs a Graph "me" request with the new access token. When the response has an email, it
     * starts loginASync with that email as the user, an empty password and the Facebook flag set.
     * Without an email nothing further happens and no message is shown.
     */
    public void getFacebookEmail(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object.has("email")) {
                            try {
                                String email = object.getString("email");
                                new loginASync(context, email, "", true, false).execute();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameter = new Bundle();
        // The field list decides what the Graph response holds. Only email is read here.
        parameter.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
        request.setParameters(parameter);
        request.executeAsync();
    }

    /**
     * Binds the layout views to the fields and sets this fragment as the click listener of each
     * tappable view, so onClick can tell them apart by reference.
     */
    private void findViews(View view) {
        mFundo = (ImageView) view.findViewById(R.id.fundo);
        mEditLogin = (AppCompatEditText) view.findViewById(R.id.editLogin);
        mEditPassword = (AppCompatEditText) view.findViewById(R.id.editPassword);
        mLogin = (Button) view.findViewById(R.id.login);
        mLineView = view.findViewById(R.id.lineView);
        mTxtForget = (TextViewMaven) view.findViewById(R.id.txtForget);
        mLLForgets = view.findViewById(R.id.LLForgets);
        mTxtForgetPassword = (TextViewMaven) view.findViewById(R.id.txtForgetPassword);
        mTxtForgetUserName = (TextViewMaven) view.findViewById(R.id.txtForgetUserName);
        mCadastrar = (Button) view.findViewById(R.id.register);
        mBtnGoogle = (Button) view.findViewById(R.id.google_login_button);
        mBtnFacebook = (LoginButton) view.findViewById(R.id.login_button);
        privacyLink = view.findViewById(R.id.loginPrivacyPolicyItem);
        mTxtForgetPassword.setOnClickListener(this);
        mTxtForgetUserName.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mCadastrar.setOnClickListener(this);
        mBtnGoogle.setOnClickListener(this);
        privacyLink.setOnClickListener(this);

        // Fills in the username given to the two-argument constructor, then clears it so it is not
        // applied again.
        if (currentUser != null) {
            mEditLogin.setText(currentUser);
            currentUser = null;
        }
    }

    /**
     * Routes activity results. Google sign-in uses its own request code, and everything else is
     * assumed to belong to the Facebook SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == RC_GOOGLE_PLUS_SIGN_IN) {
            super.onActivityResult(requestCode, resultCode, data);

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A failed or cancelled Google result is dropped without any message.
            if (result.isSuccess()) {
                // SessionManager finishes the Google login. On success the dialog closes,
                // otherwise an "invalid login" alert is shown.
                session.loginGoogle(result, new SessionManager.LoginResultDelegate() {
                    @Override
                    public void LoginResult(boolean isLogged) {
                        if (isLogged) {
                            dismiss();
                        } else {
                            showMessage("Login com Google", "Login inválido.");
                        }
                    }
                });
            }
        } else {
            // Lets the Facebook SDK run the FacebookCallback registered in onCreateDialog.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Releases the static Google client from the activity's auto-management and disconnects it if
     * it is connected. The null check covers the case where onCreateDialog returned before
     * building the client.
     */
    public void onStop() {
        super.onStop();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) getActivity());
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }


    /**
     * The first argument is the title and the second the message. The OK button has no action
     * beyond closing the alert.
     */
    private void showMessage(String authGoogleSignIn, String s) {

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());

        alertDlg.setMessage(s).setTitle(authGoogleSignIn);
        alertDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDlg.create().show();

    }


    /**
     * Views are compared by reference with the fields bound in findViews, so each branch handles
     * exactly one view.
     */
    @Override
    public void onClick(View v) {
        if (v == mLogin) {
            // A plain credential login, so both the Facebook and Google flags are false.
            new loginASync(context, mEditLogin.getText().toString(), mEditPassword.getText().toString(), false, false).execute();


        } else if (v == mCadastrar) {
            MavenFlipApp mApp = ((MavenFlipApp) context.getApplicationContext());
            String url = mApp.getDatasourceReadonly().getConfig("cadastroUrl");


            // With no registration URL configured, an in-app RegisterDialog opens. Otherwise
            // WebViewActivity starts, and the URL is not passed in the intent.
            if (url == null || url.isEmpty()) {
                new RegisterDialog(context).show(getFragmentManager(), "register");
            } else {

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                startActivity(intent);
            }
        } else if (v == mTxtForgetUserName) {
            // Opens the configured username-recovery URL. This link is only visible when that URL
            // is not empty.
            Intent it = new Intent(context, GenericWebActivity.class);
            it.putExtra("url", urlForgetUsername);
            context.startActivity(it);


        } else if (v == mTxtForgetPassword) {
            Intent it = new Intent(context, GenericWebActivity.class);
            it.putExtra("url", forgetUrl);
            context.startActivity(it);

        } else if (v == mBtnGoogle) {
            googlePlusLogin();
        } else if (v == privacyLink) {
            // The privacy policy address comes from a string resource, not from the app config.
            Intent it = new Intent(context, GenericWebActivity.class);
            it.putExtra("url", getString(R.string.privacy_policy_url));
            context.startActivity(it);
        }

    }


    /**
     * If the client is connected while the app reports no logged-in user, it signs out first, so
     * the sign-in intent does not silently reuse the previous Google account.
     */
    public void googlePlusLogin() {
        String TAG = "Debug";
        if (mGoogleApiClient.isConnected() && !App.isLogin) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            Log.d(TAG, "GOOGLE::isConnected()");
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Started from the fragment, so the result arrives in this fragment's onActivityResult
        // with RC_GOOGLE_PLUS_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_PLUS_SIGN_IN);

    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }


    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(getActivity(), RC_GOOGLE_PLUS_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }

    }


    /**
     * Entry point for a host activity that receives the Google result itself. Only the Google
     * request code is handled, and it goes to handleSignInResult.
     */
    public void myActivityResult(int requestCode, int responseCode, Intent data) {

        if (requestCode == RC_GOOGLE_PLUS_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    /**
     * On success, the account's email is passed as the user with an empty password and the Google
     * flag set, so loginASync marks the session as a Google login.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String name = acct.getDisplayName();
            String personId = acct.getId();
            String idToken = acct.getIdToken();
            Uri userPhoto = acct.getPhotoUrl();
            String rawPassword = acct.getEmail();
            new loginASync(context, rawPassword, "", false, true).execute();

        }
    }


    /**
     * Sets private TextInputLayout fields through reflection. Each ColorStateList has one entry,
     * so the same color applies in every state. Any reflection failure is printed and ignored, and
     * the layout keeps its default colors.
     */
    public static void setInputTextLayoutColor(TextInputLayout textInputLayout, int textColor, int hintColor) {


        try {

            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            fDefaultTextColor.setAccessible(true);
            fDefaultTextColor.set(textInputLayout, new ColorStateList(new int[][]{{0}},
                    new int[]{textColor}));
            Field fFocusedTextColor = TextInputLayout.class.getDeclaredField("mFocusedTextColor");
            fFocusedTextColor.setAccessible(true);
            fFocusedTextColor.set(textInputLayout, new ColorStateList(new int[][]{{0}},
                    new int[]{hintColor}));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Inner task, so it uses the outer App and edit texts. Each instance must be run only once, as
     * AsyncTask allows.
     */
    class loginASync extends AsyncTask<String, Void, Boolean> {

        LoginUtil util;
        Context context;
        ProgressDialog progressDialog;


        /**
         * All login data goes to a new LoginUtil. At most one of the facebook and google flags is
         * true in the calls shown.
         */
        public loginASync(Context ctx, String user, String pass, boolean facebook, boolean google) {
            context = ctx;
            util = new LoginUtil(ctx, App);
            util.setPassword(pass);
            util.setUser(user);
            util.setFacebook(facebook);
            util.setGoogle(google);

        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.processing);
            progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

        }


        @Override
        protected Boolean doInBackground(String... params) {

            boolean resp = util.login(false, params);

            return resp;
        }

        /**
         * Runs on the main thread. It closes the spinner, records the login type, notifies the
         * host activity and closes this dialog.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A successful credential login leaves both social flags unchanged. Only Facebook or
            // Google logins set them.
            if (result) {
                if (util.isFacebook()) {
                    App.facebookLogin = true;
                    App.googleLogin = false;
                } else if (util.isGoogle()) {
                    App.googleLogin = true;
                    App.facebookLogin = false;
                }
                // Saves the current contents of the edit texts rather than LoginUtil's user. For a
                // social login, this is whatever the fields held at that moment.
                StorageUtils.saveUser(context, mEditLogin.getText().toString(), mEditPassword.getText().toString());

            } else {
                // After a failed Facebook login the SDK session is cleared, so the next attempt
                // starts from a fresh Facebook login.
                if (util.isFacebook()) {
                    LoginManager.getInstance().logOut();
                }
            }

            // The specific activity types are checked before the general MavenFlipBaseActivity, so
            // each of them also gets its own update call. Each one is cast to
            // MavenFlipBaseActivity for Login, so each must extend it.
            if (context instanceof IssueDetailActivity) {
                ((MavenFlipBaseActivity) context).Login(result, util.getUser(), util.getPassword(), util.getEmail(), util.getUserLogin(), false);
                ((IssueDetailActivity) context).update();
            } else if (context instanceof PublishActivity) {
                ((MavenFlipBaseActivity) context).Login(result, util.getUser(), util.getPassword(), util.getEmail(), util.getUserLogin(), false);
                ((PublishActivity) context).update();
            } else if (context instanceof ListPublishActivity) {

                ((MavenFlipBaseActivity) context).Login(result, util.getUser(), util.getPassword(), util.getEmail(), util.getUserLogin(), false);
                ((ListPublishActivity) context).update();
            } else if (context instanceof ListIssueActivity) {

                ((MavenFlipBaseActivity) context).Login(result, util.getUser(), util.getPassword(), util.getEmail(), util.getUserLogin(), false);
                ((ListIssueActivity) context).update();


            } else if (context instanceof MavenFlipBaseActivity) {

                ((MavenFlipBaseActivity) context).Login(result, util.getUser(), util.getPassword(), util.getEmail(), util.getUserLogin(), false);
                // Only the issue list gets a menu refresh after Login. This happens whether the
                // login succeeded or failed.
                if (context instanceof IssueListActivity) {
                    ((IssueListActivity) context).updateMenu(true);
                }

            }
            // Closes the dialog even if the host has already saved its state, where a plain
            // dismiss would throw IllegalStateException.
            dismissAllowingStateLoss();
        }

    }

    private class forgetASync extends AsyncTask<String, Void, String> {

        Context context;
        ProgressDialog progressDialog;
        String user;


        public forgetASync(Context ctx, String u) {
            context = ctx;
            user = u;

        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.processing);
            progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

        }


        @Override
        protected String doInBackground(String... params) {
            try {
                String url = ((MavenFlipApp) getActivity().getApplication()).getDatasourceReadonly().getConfig("forgetUrl") + "?";

                Configuration config = getResources().getConfiguration();
                Locale locale = config.locale;


                if (!getResources().getString(R.string.cd).equals("")) {
                    url += "username=" + this.user + "&lang=" + locale.getLanguage() + "&cd=" + getResources().getString(R.string.cd);
                } else if (!getResources().getString(R.string.ep).equals("")) {
                    url += "username=" + this.user + "&lang=" + locale.getLanguage() + "&ep=" + getResources().getString(R.string.ep);
                } else {
                    url += "username=" + this.user + "&lang=" + locale.getLanguage();
                }

                URL loginUser = new URL(url);

                URLConnection connection = loginUser.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.connect();

                InputStream input = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                StringBuilder builder = new StringBuilder();

                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String result = builder.toString();
                Log.d("maven", "RETORNO DA SENHA: " + result);
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String newResult) {

            Log.d("maven on post execute", newResult);
            progressDialog.dismiss();

            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);

            confirmDialog.setTitle(R.string.processing);
            confirmDialog.setMessage(newResult);
            confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            confirmDialog.show();

        }

    }

}
