/*
 * Login dialog fragment that hands the work to SessionManager. It validates the fields, then
 * passes the e-mail, the password, a progress dialog and itself to autenticateUser. It also starts
 * Google sign-in and passes the result to loginGoogle, and calls the password-reset endpoint
 * through Retrofit. A local receiver, registered in onCreate and removed in onDestroy, closes the
 * dialog when a "login-done" intent carries logado=true; the Google path sends that intent itself.
 * The cancelable argument controls both back-press cancelling and the close button.
 */
package com.maven.mavenflip.view.dialog;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.SessionManager;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Login of the news API (SessionManager): e-mail and password, Google, forgotten password.
 * Shown by adding it to the activity's FragmentManager with the tag String.valueOf(R.layout.fragment_login_splash);
 * it closes itself when the "login-done" broadcast reports a login.
 */
public class LoginDialogSplash extends DialogFragment implements View.OnClickListener {

    private static final String ARG_CANCELABLE = "cancelable";
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in reply.
     */
    private static final int RC_GOOGLE_SIGN_IN = 101;

    private Button mLogin;
    private EditText mEmail;
    private EditText mPassword;
    private View mForgot;
    private View mGoogle;
    private View mClose;

    private SessionManager session;
    private ProgressDialog progressDialog;

    /**
     * Reacts to any "login-done" broadcast. The isAdded check keeps it from dismissing a fragment
     * that is no longer attached to an activity.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("logado", false) && isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Stores the flag in the arguments so it survives re-creation of the fragment.
     */
    public static LoginDialogSplash newInstance(boolean cancelable) {
        LoginDialogSplash fragment = new LoginDialogSplash();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public accessor for the login button, whose listener login() removes while a request is
     * running.
     */
    public Button getmLogin() {
        return mLogin;
    }

    /**
     * True when no arguments were set or the flag is absent, so only newInstance(false) makes the
     * dialog non-cancelable.
     */
    private boolean isCancelableByUser() {
        return getArguments() == null || getArguments().getBoolean(ARG_CANCELABLE, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(isCancelableByUser());
        session = new SessionManager(getActivity().getApplicationContext());
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance and not only its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, new IntentFilter("login-done"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_splash, container, false);

        mEmail = view.findViewById(R.id.login_splash_email);
        mPassword = view.findViewById(R.id.login_splash_password);
        mLogin = view.findViewById(R.id.login_splash_enter);
        mForgot = view.findViewById(R.id.login_splash_forgot);
        mGoogle = view.findViewById(R.id.login_splash_google);
        mClose = view.findViewById(R.id.login_splash_close);

        mLogin.setOnClickListener(this);
        mForgot.setOnClickListener(this);
        mGoogle.setOnClickListener(this);
        mClose.setOnClickListener(this);

        // The Google button shows only when the googleLogin resource flag is true. The close
        // button follows the cancelable flag, the same one passed to setCancelable.
        mGoogle.setVisibility(getResources().getBoolean(R.bool.googleLogin) ? View.VISIBLE : View.GONE);
        mClose.setVisibility(isCancelableByUser() ? View.VISIBLE : View.GONE);

        // Pre-fills the e-mail of the stored user, if one is set.
        if (session.getUserDetails().getEmail() != null) {
            mEmail.setText(session.getUserDetails().getEmail());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate. A progress dialog that is still showing is closed
        // so it does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in onCreateView.
        if (v == mLogin) {
            login();
        } else if (v == mForgot) {
            forgotPassword();
        } else if (v == mGoogle) {
            // Uses the GoogleApiClient held by the session. The reply arrives in onActivityResult
            // under RC_GOOGLE_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(session.mGoogleApiClient);
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        } else if (v == mClose) {
            dismiss();
        }
    }

    private void login() {
        // The e-mail is trimmed, but the password is sent exactly as typed. If either field is
        // empty, an error is set on it and nothing is sent.
        String username = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (username.isEmpty()) {
            mEmail.setError(getString(R.string.email_valido));
            return;
        }
        if (password.isEmpty()) {
            mPassword.setError(getString(R.string.loginErrorMsg));
            return;
        }

        // SessionManager gives the button its listener back when the login fails
        mLogin.setOnClickListener(null);

        // The progress dialog is cancelable, and cancelling it gives the login button its listener
        // back, so the user can retry without waiting for the request.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.processing);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> mLogin.setOnClickListener(this));
        progressDialog.show();

        // SessionManager takes over from here with the progress dialog and this fragment; nothing
        // after this call waits for the result.
        session.autenticateUser(username, password, progressDialog, this);
    }

    private void forgotPassword() {
        String email = mEmail.getText().toString().trim();
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError(getString(R.string.email_valido));
            return;
        }
        // The application context is captured so the toasts in the callbacks do not depend on this
        // dialog's activity.
        final Context appContext = getActivity().getApplicationContext();
        // Calls service index 0 with the API key and a form-encoded content type. Only whether the
        // call succeeded is read, never the reply body.
        MavenFlipApp.getService(0, appContext)
                .authForgotPassword(MavenFlipApp.API_KEY, "application/x-www-form-urlencoded", email)
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Response<User> response, Retrofit retrofit) {
                        // isSuccess picks the "sent" message only for a 2xx reply. Any other
                        // status shows the error text, as onFailure does for network errors.
                        Toast.makeText(appContext, response.isSuccess()
                                ? R.string.login_splash_forgot_sent
                                : R.string.login_splash_forgot_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Toast.makeText(appContext, R.string.login_splash_forgot_error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and a reply that carries no data intent.
        if (requestCode != RC_GOOGLE_SIGN_IN || data == null) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            return;
        }
        // The Google result is saved in the session before the server login runs, whatever that
        // login's outcome.
        session.saveGoogleResult(result);
        final Context appContext = getActivity().getApplicationContext();
        // On success this sends the same local "login-done" broadcast with logado=true that
        // loginReceiver listens for, which dismisses this dialog. On failure only a short toast
        // appears and the dialog stays open.
        session.loginGoogle(result, logged -> {
            if (logged) {
                Intent intent = new Intent("login-done");
                intent.putExtra("logado", true);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            } else {
                Toast.makeText(appContext, R.string.loginErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Reply of auth/socialLogin. */
    public static class MavenSocialResponse {
        /**
         * There are no setters: these fields are set only by whatever deserialises the reply, and
         * each getter returns null for a key the reply lacks.
         */
        private String status;
        private String name;
        private String email;
        private String token;
        private String type;
        private String avatar;

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getToken() {
            return token;
        }

        public String getType() {
            return type;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
