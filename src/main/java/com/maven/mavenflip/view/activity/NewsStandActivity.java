/*
 * Shows the newsstand screen: three horizontal lists of categories, news issues and publications
 * filled from the read-only repository, plus a category spinner, an optional banner web view and
 * action-bar tabs that filter the lists. When the jumpNewsStand string resource is "true",
 * onCreate starts PublishActivity without building any views, and onResume then finishes this
 * activity. While App.loadingPublishs is set at creation, a Timer polls every 100 ms; once loading
 * ends it refreshes the lists and hands off to a task that re-polls every 10 s while
 * App.loadingIssues stays set. onDestroy cancels the shared timer field and sets it to null, and
 * every queued task checks for that null before it runs.
 */
package com.maven.mavenflip.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.maven.common.push.PushGCMUtil;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Category;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.HandsUtil;
import com.maven.mavenflip.view.adapter.CategoryAdapter;
import com.maven.mavenflip.view.adapter.IssueAdapter;
import com.maven.mavenflip.view.adapter.PublishAdapter;
import com.maven.mavenflip.view.adapter.SpinCategoriesAdapter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsStandActivity extends MavenFlipBaseActivity implements IssueAdapter.CustomListListener {

    /**
     * Assigned only in the non-jump branch of onCreate, so the timer tasks and onResume null-check
     * it before reading the selected tab.
     */
    ActionBar actionBar;
    private HorizontalListView gridCategories, gridNews, gridPublishs;
    private Repository datasource;
    private WebView webView;
    private Spinner spinnerCategories;
    /**
     * Created only when App.loadingPublishs is true in onCreate; every one-shot task is scheduled
     * on this same instance, and null means the activity was destroyed.
     */
    private Timer timer;
    private LinearLayout progressBarCenter;
    /**
     * capTabs holds the tab titles and capId the matching filter ids; both are indexed by tab
     * position, so capId needs at least as many entries as capTabs.
     */
    private String[] capTabs;
    private String[] capId;

    private GridView gridView;

    /**
     * Fires on the Timer thread and moves its work to the UI thread. It reschedules itself every
     * 100 ms until App.loadingPublishs turns false, then refreshes the lists, starts the issue
     * poller 3 s later and hides the center progress view.
     */
    class UpdateTimePublishsTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Set to null by onDestroy; returning here stops the chain before
                    // timer.schedule is called on a null reference.
                    if (timer == null) {
                        return;
                    }
                    if(!App.loadingPublishs) {

                        Repository datasourceReadonly = App.getDatasourceReadonly();
                        // With a tab selected, the refresh keeps that tab's filter through
                        // updateContent; without one, the lists are reloaded unfiltered.
                        if (actionBar != null && actionBar.getSelectedTab() != null) {
                            updateContent(actionBar.getSelectedTab().getPosition());
                        } else {
                            gridCategories.setAdapter(new CategoryAdapter(NewsStandActivity.this, datasourceReadonly.getAllCategoryWithPublish()));

                            gridPublishs.setAdapter(new PublishAdapter(NewsStandActivity.this, datasourceReadonly.getPublishsLimit(20)));

                            gridNews.setAdapter(new IssueAdapter(NewsStandActivity.this, datasourceReadonly.getAllNewsIssues()));
                        }

                        // Each task is one-shot, so polling continues only by scheduling a fresh
                        // task on the same Timer.
                        timer.schedule(new UpdateTimeNewsTask(), 3000);

                        progressBarCenter.setVisibility(View.INVISIBLE);
                    }else{
                        // Still loading: try again in 100 ms with a new instance of this task.
                        timer.schedule(new UpdateTimePublishsTask(), 100);
                    }

                }
            });
        }
    }


    /**
     * Refreshes categories and issues on the UI thread, re-arming itself every 10 s while
     * App.loadingIssues is true; the first run after the publications poller ends reloads
     * unconditionally, and once loading is false the chain stops.
     */
    class UpdateTimeNewsTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    if (timer == null) {
                        return;
                    }

                    Repository datasourceReadonly = App.getDatasourceReadonly();

                    if (actionBar != null && actionBar.getSelectedTab() != null) {
                        updateContent(actionBar.getSelectedTab().getPosition());
                    } else {
                        gridCategories.setAdapter(new CategoryAdapter(NewsStandActivity.this, datasourceReadonly.getAllCategoryWithPublish()));
                        gridNews.setAdapter(new IssueAdapter(NewsStandActivity.this, datasourceReadonly.getAllNewsIssues()));
                    }

                    if (App.loadingIssues) {
                        timer.schedule(new UpdateTimeNewsTask(), 10000);
                    }
                }
            });
        }
    }

    SharedPreferences prefs;
    Context context;

    AtomicInteger msgId = new AtomicInteger();

    String regid;
    static final String TAG = "GCMDemo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This repository serves every list refresh in this activity and stores the language
        // setting in saveLanguage.
        datasource = App.getDatasourceReadonly();

        PushGCMUtil.registerListener(this);

        Log.d("maven gcm", "Newsstand on create ");

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // Jump mode: no content view is set and no fields are assigned, which is why onResume
        // checks the same resource before touching gridNews.
        if (getResources().getString(R.string.jumpNewsStand).equalsIgnoreCase("true")) {

            Intent intent;
            intent = new Intent(NewsStandActivity.this, PublishActivity.class);
            startActivity(intent);

        } else {

            // Window features must be requested before setContentView, so this order is required.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setProgressBarIndeterminateVisibility(true);

            setContentView(R.layout.activity_newsstand);

            viewBackground = findViewById(R.id.activity_view);
            gridCategories = (HorizontalListView) findViewById(R.id.gridCategories);
            gridNews = (HorizontalListView) findViewById(R.id.gridNews);
            gridPublishs = (HorizontalListView) findViewById(R.id.gridPublishs);
            spinnerCategories = (Spinner) findViewById(R.id.spinnerCategories);
            progressBarCenter = (LinearLayout) findViewById(R.id.progressCenter);

            gridCategories.setAdapter(new CategoryAdapter(this, datasource.getAllCategoryWithPublish()));


            gridNews.setAdapter(new IssueAdapter(this, datasource.getAllNewsIssues()));
            gridPublishs.setAdapter(new PublishAdapter(this, datasource.getPublishsLimit(20)));

            // The spinner holds the categories returned by getCategoryArray(6) and starts on its
            // first entry.
            spinnerCategories.setAdapter(new SpinCategoriesAdapter(this, android.R.layout.simple_spinner_item, datasource.getCategoryArray(6)));
            spinnerCategories.setSelection(0);

            // A category id above 0 opens that category, id 0 opens the full category list, and
            // negative ids are ignored; for example id 5 calls openCategory(5). After a handled
            // pick the selection returns to 0, so the same entry can be chosen again.
            spinnerCategories.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // On selecting a spinner item

                    if (((Category) adapterView.getItemAtPosition(i)).getCategoryId() > -1) {

                        if (((Category) adapterView.getItemAtPosition(i)).getCategoryId() > 0) {

                            openCategory(((Category) adapterView.getItemAtPosition(i)).getCategoryId());

                        } else {

                            openCategories(null);
                        }

                        spinnerCategories.setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            webView = (WebView) findViewById(R.id.webView);

            // The banner loads only when urlBannerNewsStand is non-empty; otherwise the web view
            // stays as the layout defines it.
            if (!getResources().getString(R.string.urlBannerNewsStand).equals("")) {

                webView.setWebViewClient(new WebViewClient() {

                    // Uses the older four-argument callback and reports the load error's
                    // description in a short toast.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Handle the error

                        Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    }

                });

                webView.loadUrl(getResources().getString(R.string.urlBannerNewsStand));

                // Set the visibility of webView
                webView.setVisibility(View.VISIBLE);

                // Permission for Javascript Enabled
                webView.getSettings().setJavaScriptEnabled(true);

                webView.setBackgroundColor(Color.TRANSPARENT);

            }


            // Still loading: start the 100 ms poller. If loading is done but the categories or
            // publications list is empty, nothing is done and both progress indicators stay
            // visible. Otherwise both are hidden now.
            if (App.loadingPublishs) {
                timer = new Timer();

                timer.schedule(new UpdateTimePublishsTask(), 100);

            } else if (gridCategories.getAdapter().getCount() == 0 || gridPublishs.getAdapter().getCount() == 0) {

            } else {
                setProgressBarIndeterminateVisibility(false);
                progressBarCenter.setVisibility(View.INVISIBLE);
            }

            // Both click listeners read the model object at the tapped position: a category by its
            // id, a publication by getCd.
            gridCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openCategory(((Category) parent.getItemAtPosition(position)).getCategoryId());
                }
            });


            gridPublishs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openpublish(((Publish) parent.getItemAtPosition(position)).getCd());
                }
            });


            actionBar = getSupportActionBar();
            // Tabs navigation mode is needed before tabs are added; selecting a tab calls
            // updateContent with its position.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            ActionBar.TabListener tabListener = new ActionBar.TabListener() {
                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }

                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                    int number = tab.getPosition();
                    updateContent(number);
                }

                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }
            };

            capTabs = getResources().getStringArray(R.array.tabs_tit);
            capId = getResources().getStringArray(R.array.tabs_id);

            // Adds one tab per title, all sharing a listener, so tab position doubles as the index
            // into capId.
            for (int i = 0; i < capTabs.length; i++) {
                actionBar.addTab(
                        actionBar.newTab()
                                .setText(capTabs[i])
                                .setTabListener(tabListener));
            }

            tratarOpenPush();

            HandsUtil.startGPSService(this);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 9001 results go to HandsUtil; any other code goes to the base class.
        switch (requestCode) {
            case 9001:
                HandsUtil.onRequestPermissionResult(this, permissions, grantResults);

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    /**
     * Position 0 loads unfiltered data; any other position passes capId[number] as the filter to
     * all three queries. Publications are capped at 20 in both cases. For example, tab 2 uses
     * capId[2].
     */
    private void updateContent(int number) {

        if (number == 0) {

            gridCategories.setAdapter(new CategoryAdapter(this, datasource.getAllCategoryWithPublish()));
            gridNews.setAdapter(new IssueAdapter(this, datasource.getAllNewsIssues()));
            gridPublishs.setAdapter(new PublishAdapter(this, datasource.getPublishsLimit(20)));

        } else {

            gridCategories.setAdapter(new CategoryAdapter(this, datasource.getAllCategoryWithPublish(capId[number])));
            gridNews.setAdapter(new IssueAdapter(this, datasource.getAllNewsIssues(capId[number])));
            gridPublishs.setAdapter(new PublishAdapter(this, datasource.getPublishsLimit(20, capId[number])));
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Finishing here keeps the user from returning to this empty activity from
        // PublishActivity; the return also skips App.onResume.
        if (getResources().getString(R.string.jumpNewsStand).equalsIgnoreCase("true")) {
            finish();
            return;

        } else {

            ((IssueAdapter) gridNews.getAdapter()).notifyDataSetInvalidated();

            // While either load flag is set, returning to the screen reloads the selected tab's
            // data.
            if (App.loadingPublishs || App.loadingIssues) {

                if (actionBar != null) {

                    if (actionBar.getSelectedTab() != null) {
                        updateContent(actionBar.getSelectedTab().getPosition());
                    }
                }
            }
        }
        // Reached only outside jump mode.
        App.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancelling drops scheduled tasks, and setting null makes any runnable already posted to
        // the UI thread return early.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The logo view may be missing, for example in jump mode where no layout is set, so null
        // is checked. App.logo takes precedence over the bundled drawable.
        ImageView imgLogo = (ImageView) findViewById(R.id.logo);

        if (imgLogo != null) {
            if (App.logo != null) {
                imgLogo.setImageDrawable(App.logo);
            } else {
                imgLogo.setImageResource(R.drawable.logo);
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Wires the search view to this activity's searchable info, hides menu items whose App feature
     * flags are off, always shows contact, and hides help when help_NewsStand is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publish, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        //**** Remove itens of menu case not set App Feature in the administration
        if (!App.loginOn) {
            // With login off, both items stay hidden; onPrepareOptionsMenu toggles them only when
            // login is on.
            menu.findItem(R.id.menuLogin).setVisible(false);
            menu.findItem(R.id.menuLogout).setVisible(false);
        }

        if (!App.languageOn) {
            menu.findItem(R.id.menu_language).setVisible(false);
        }

        if (!App.newsOn) {
            menu.findItem(R.id.menu_news).setVisible(false);
        }

        if (!App.aboutOn) {
            menu.findItem(R.id.menu_sobre).setVisible(false);
        }

        menu.findItem(R.id.action_contact).setVisible(true);

        if (App.appRelatedOn) {
            menu.findItem(R.id.menuAppRelated).setVisible(true);
        } else {
            menu.findItem(R.id.menuAppRelated).setVisible(false);
        }

        if (getResources().getString(R.string.help_NewsStand).isEmpty()) {
            menu.findItem(R.id.menu_help).setVisible(false);
        }

        return true;
    }

    /**
     * Runs before each menu display and shows exactly one of login and logout, based on
     * App.isLogin.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //********** Check if already exists user Logged
        if (App.loginOn) {

            MenuItem itemLogin = menu.findItem(R.id.menuLogin);
            MenuItem itemLogout = menu.findItem(R.id.menuLogout);

            if (App.isLogin) {

                itemLogout.setVisible(true);
                itemLogin.setVisible(false);

            } else {

                itemLogout.setVisible(false);
                itemLogin.setVisible(true);
            }
        }
        return true;
    }

    /**
     * Stores the language under the "LANGUAGE" config key, then restarts the activity so the new
     * setting is applied.
     */
    @Override
    public void saveLanguage(String language) {

        datasource.setConfig("LANGUAGE", language);

        restartActivity();
    }

    /**
     * The issue callbacks are required by IssueAdapter.CustomListListener and do nothing on this
     * screen.
     */
    @Override
    public void onButtonClick(Issue issue) {

    }

    @Override
    public void onIssueClick(Issue issue) {

    }

    @Override
    public void onFavClick(Issue issue) {

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A non-recoverable result also logs and
        // finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("PUSH MAVENFLIP", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Request code for the Play Services error dialog, separate from the 9001 permission code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId() {

        // getConfig must return non-null here, because isEmpty is called on its result directly.
        String registrationId = datasource.getConfig("GCM_ID");

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        return registrationId;
    }

    public void onReceive(Context context, Intent intent) {

        // getAction must be non-null; REGISTRATION intents are routed to handleRegistration.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

        }
    }

    private void handleRegistration(Context context, Intent intent) {
        // The extras are checked in order: error, then unregistered, then a non-null registration
        // id.
        String registration = intent.getStringExtra("registration_id");
        if (intent.getStringExtra("error") != null) {
            // Registration failed
        } else if (intent.getStringExtra("unregistered") != null) {
            // unregistration done, new messages from the authorized sender will be rejected
        } else if (registration != null) {
        }
    }

}
