/*
 * Exposes back, openLogin and isLogged to JavaScript in a WebView. Bridge calls arrive off the UI
 * thread, so UI work is posted with runOnUiThread. openLogin starts a subscription query whose
 * callback fills hasSubscription. isLogged reports true when the session is logged in or that
 * query found a subscription.
 */
package com.maven.mavenflip.util;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.android.billingclient.api.Purchase;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;

import java.util.List;

public class MavenAppExportAuth {
    /**
     * Null until the billing callback runs, and Boolean.TRUE.equals treats that as no
     * subscription.
     */
    private Boolean hasSubscription;
    private SessionManager session;
    private Activity activity;

    public MavenAppExportAuth(Activity ac) {
        activity = ac;
        session = new SessionManager(activity.getApplicationContext());
    }

    @JavascriptInterface
    public void back() {
        activity.runOnUiThread(activity::onBackPressed);
    }

    @JavascriptInterface
    public void openLogin() {
        BillingUtil bu = new BillingUtil(activity);
        bu.hasSubscriptions(new BillingUtil.OnQueryPurchaseListener() {
            @Override
            public void hasSubscription(boolean b) {
                hasSubscription = b;
            }

            @Override
            public void getPurchaseProducts(List<? extends Purchase> purchases) {
            }
        });
        Log.d("JavaScriptConsole","::openLogin()");

        activity.runOnUiThread(() -> {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            LoginDialogSplash ld=LoginDialogSplash.newInstance(true);
            // The fragment is tagged with the layout resource id written as a string.
            ft.add(ld, String.valueOf(R.layout.fragment_login_splash));
            ft.commit();
        });
    }

    @JavascriptInterface
    public boolean isLogged() {
        boolean logged = session.isLoggedIn() || Boolean.TRUE.equals(hasSubscription);
        Log.d("JavaScriptConsole","::isLogged()="+logged);
        return logged;
    }
}
