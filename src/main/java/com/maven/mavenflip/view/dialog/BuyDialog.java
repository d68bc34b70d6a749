/*
 * Shows a dialog that combines a login form with a purchase option for one issue. onCreateDialog
 * inflates the layout and wires clicks through findViews. It then reads the forgot-username and
 * forgot-password URLs from the repository config and the subscription URL from a string resource,
 * and asks BillingUtil for the issue's product details. When products come back, onQuerySuccess
 * keeps the first one and shows its price on the buy button. A buy click starts the billing
 * purchase and, on success, marks the matching issue as bought and opens it. A login click runs
 * loginASync in the background and closes the dialog; the task reopens a fresh dialog on failure
 * or notifies the hosting activity on success.
 */
package com.maven.mavenflip.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.BillingError;
import com.maven.mavenflip.util.BillingUtil;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.TextViewMaven;
import com.maven.mavenflip.view.activity.GenericWebActivity;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.PublishActivity;
import com.maven.mavenflip.view.activity.WebStoreActivity;

import java.util.List;

public class BuyDialog extends DialogFragment implements View.OnClickListener, BillingUtil.OnQueryProductsListener {

    private Button mLogin;
    private EditText mEditLogin;
    private TextViewMaven mTxtForget;
    private TextViewMaven mTxtForgetPassword;
    private TextViewMaven mTxtForgetUserName;
    private EditText mEditPassword;
    private Context context;

    private ImageView mFundo;

    /**
     * Static, so it is shared by every instance; each run of the three-argument constructor
     * replaces it, and loginASync reads it when it builds the replacement dialog.
     */
    private static Issue issue;
    private Button mBtnBuy;
    private Button mBtnAssine;
    private BillingUtil billingUtil;
    /**
     * Stays null until onQuerySuccess receives at least one product; while it is null a buy click
     * skips the billing purchase.
     */
    private SkuDetails skuDetails;

    private MavenFlipApp App;
    private static Publish publish;
    private View mLineView;
    private String urlForgetUsername;
    private String forgetUrl;
    private View mLLForgets;
    private String assineUrl;

    /**
     * A fragment is not attached at construction, so getActivity() gives null here; onCreateDialog
     * fills in context and App once the fragment is attached.
     */
    public BuyDialog() {
        this.context = getActivity();
    }

    /**
     * Besides keeping the context, this stores the issue and publish in the static fields and
     * records the publish as the app's actualPublish.
     */
    public BuyDialog(Context context, Issue i, Publish publish) {
        this.context = context;
        this.App = (MavenFlipApp) context.getApplicationContext();
        BuyDialog.issue = i;
        BuyDialog.publish = publish;
        this.App.actualPublish = publish;
    }

    /**
     * Must run before any click arrives, because onClick tells buttons apart by comparing view
     * identity with these fields.
     */
    private void findViews(View root) {
        mFundo = (ImageView) root.findViewById(R.id.fundo);
        mEditLogin = (EditText) root.findViewById(R.id.editLogin);
        mEditPassword = (EditText) root.findViewById(R.id.editPassword);
        mLogin = (Button) root.findViewById(R.id.login);
        mLineView = (View) root.findViewById(R.id.lineView);
        mTxtForget = (TextViewMaven) root.findViewById(R.id.txtForget);
        mLLForgets = (View) root.findViewById(R.id.LLForgets);
        mTxtForgetPassword = (TextViewMaven) root.findViewById(R.id.txtForgetPassword);
        mTxtForgetUserName = (TextViewMaven) root.findViewById(R.id.txtForgetUserName);
        mBtnBuy = (Button)  root.findViewById(R.id.btn_buy);
        mBtnAssine = (Button)  root.findViewById(R.id.btn_assineby);

        mTxtForgetPassword.setOnClickListener(this);
        mTxtForgetUserName.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
        mBtnAssine.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed right after the task starts; the task keeps its own context, so
        // its result is handled after the dialog is gone.
        if (view == mLogin) {
            loginASync async = new loginASync(context, mEditLogin.getText().toString(), mEditPassword.getText().toString());
            async.execute();
            dismiss();
        } else if (view == mBtnBuy) {
            // A non-empty store URL opens WebStoreActivity, and the billing purchase below still
            // runs after it.
            if(publish.getLojaProdutoUrl() != null && !publish.getLojaProdutoUrl().isEmpty()){
                startActivity(new Intent(getActivity(), WebStoreActivity.class));
            }
            // Both the billing client and a queried product are required, so a click before
            // onQuerySuccess, or after a failed query, starts no purchase.
            if (billingUtil != null && skuDetails != null) {
                billingUtil.purchase(getActivity(), skuDetails, new BillingUtil.OnPurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(final Purchase purchase) {
                        // The database update and the navigation below run on the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Repository dataSource = App.getDatasourceReadonly();
                                // Only the first SKU of the purchase is used to find the local
                                // issue; setBuy(1) marks it as bought, and
                                // updateIssuePricePlayBySku then persists it before the issue is
                                // opened by its database id.
                                Issue issueTemp = dataSource.getIssueBySku(purchase.getSkus().get(0));
                                issueTemp.setBuy(1);
                                dataSource.updateIssuePricePlayBySku(issueTemp);
                                ((MavenFlipBaseActivity) context).openViewIssue(issueTemp.getDbId());
                            }
                        });
                    }

                    @Override
                    public void onPurchaseFailure(BillingError error) {

                    }
                });
            }
        } else if (view == mTxtForgetUserName) {
            // Each link click opens GenericWebActivity with its URL in the "url" extra; the three
            // URLs are filled in by onCreateDialog.
            Intent i = new Intent(context, GenericWebActivity.class);
            i.putExtra("url", urlForgetUsername);
            context.startActivity(i);
        } else if (view == mTxtForgetPassword) {
            Intent i = new Intent(context, GenericWebActivity.class);
            i.putExtra("url", forgetUrl);
            context.startActivity(i);
        } else if(view == mBtnAssine){
            Intent i = new Intent(context, GenericWebActivity.class);
            i.putExtra("url", assineUrl);
            context.startActivity(i);
        }
    }

    /**
     * Its constructor loads the credentials into a LoginUtil. onPreExecute shows a progress dialog
     * that cannot be cancelled, doInBackground calls login, and onPostExecute closes the progress
     * dialog and then acts on the result.
     */
    private class loginASync extends AsyncTask<String, Void, Boolean> {

        Context context;
        LoginUtil util;
        ProgressDialog progressDialog;

        public loginASync(Context context, String user, String password) {
            this.context = context;
            this.util = new LoginUtil(context, App);
            this.util.setPassword(password);
            this.util.setUser(user);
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
        protected Boolean doInBackground(String... strings) {
            // execute() is called with no arguments, so strings is an empty array here.
            Boolean result = this.util.login(false, strings);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (!result) {
                // Failed login: reopen the dialog so the user can try again
                BuyDialog buyDialog = new BuyDialog(context, issue, publish);
                // The context must be an Activity, because the new dialog is shown under the tag
                // "loginbuy" through that activity's FragmentManager.
                android.app.FragmentManager fm = ((Activity) context).getFragmentManager();
                buyDialog.show(fm, "loginbuy");
            } else {
                // The two specific activities are tested before the general base activity so they
                // also get update(). A context that is none of these gets no callback.
                if (context instanceof IssueDetailActivity) {
                    ((MavenFlipBaseActivity) context).Login(result, this.util.getUser(), this.util.getPassword(), this.util.getEmail(), this.util.getUserLogin(), false);
                    ((IssueDetailActivity) context).update();
                } else if (context instanceof PublishActivity) {
                    ((MavenFlipBaseActivity) context).Login(result, this.util.getUser(), this.util.getPassword(), this.util.getEmail(), this.util.getUserLogin(), false);
                    ((PublishActivity) context).update();
                } else if (context instanceof MavenFlipBaseActivity) {
                    ((MavenFlipBaseActivity) context).Login(result, this.util.getUser(), this.util.getPassword(), this.util.getEmail(), this.util.getUserLogin(), false);
                }
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reached when the no-argument constructor was used; context and App are then taken from
        // the attached activity.
        if (this.context == null) {
            this.context = getActivity();
            this.App = (MavenFlipApp) this.context.getApplicationContext();
        }
        // No dialog is built and null is returned when no context is available.
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.fragment_buy, null);

            findViews(dialogView);

            urlForgetUsername = ((MavenFlipApp)getActivity().getApplication()).getDatasourceReadonly().getConfig("urlForgetUsername");
            forgetUrl = ((MavenFlipApp)getActivity().getApplication()).getDatasourceReadonly().getConfig("forgetUrl");

            // When both URLs are empty the whole links row is removed. When only one is empty,
            // that link is made INVISIBLE, which keeps its space in the layout.
            if (urlForgetUsername.isEmpty() && forgetUrl.isEmpty()) {
                mLLForgets.setVisibility(View.GONE);
            } else if (urlForgetUsername.isEmpty()) {
                mTxtForgetUserName.setVisibility(View.INVISIBLE);
            } else if (forgetUrl.isEmpty()) {
                mTxtForgetPassword.setVisibility(View.INVISIBLE);
            }

            // The subscription button also serves as the link to this URL, and it is hidden when
            // the string is empty.
            String liveString = getResources().getString(R.string.urlWebserviceAssine);
            assineUrl = liveString;

           if(liveString == null || liveString.isEmpty())
            mBtnAssine.setVisibility(View.GONE);

            int orientation = getResources().getConfiguration().orientation;
            Configuration config = getResources().getConfiguration();

            // The app's landscape or portrait background replaces the layout's image only when the
            // matching drawable is non-null.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (App.backgroundLand != null) {
                    ImageView imageViewBg = ((ImageView) dialogView.findViewById(R.id.fundo));
                    imageViewBg.setImageDrawable(App.backgroundLand);
                }
            } else {
                if (App.background != null) {
                    ImageView imageViewBg = ((ImageView) dialogView.findViewById(R.id.fundo));
                    imageViewBg.setImageDrawable(App.background);
                }
            }

            // The line colour is applied only when a theme exists and it defines a line colour.
            if(App != null && App.mavenTheme != null){
                if(App.mavenTheme.hasColorLineColor())
                    mLineView.setBackgroundColor(App.mavenTheme.getColorLineColor());
            }

            // A new billing client is created on each dialog creation and queried with the issue's
            // SKU, with this fragment receiving the results; onDestroy disconnects it.
            billingUtil = new BillingUtil(context);
            billingUtil.queryProducts(issue.getSku(), this);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setView(dialogView);
            return builder.create();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingUtil != null) {
            billingUtil.disconnect();
        }
    }

    @Override
    public void onQuerySuccess(List<? extends SkuDetails> inApps) {
        // Only the first product is used; an empty list leaves skuDetails null and the button text
        // unchanged.
        if (inApps.size() > 0) {
            skuDetails = inApps.get(0);
            mBtnBuy.setText(skuDetails.getPrice());
        }
    }

    @Override
    public void onQueryFailure(BillingError error) {
        // A failure is only logged, so the button keeps its layout text and the purchase path
        // stays disabled.
        Log.d("BuyDialog", "Falha ao chamar Billing Play");
    }
}
