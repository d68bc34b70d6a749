/*
 * Base activity that the app's screens extend, holding their shared setup, navigation, login and
 * issue-opening logic. onCreate reads the current theme id by reflection and swaps it for a light
 * or dark variant, onStart applies the background and action bar and reports a screen view, and
 * onResume registers the activity as the app's current one and may force a logout when the stored
 * login is too old. Login and openLogout write login keys to the repository and the shared
 * MavenFlipApp fields, then refresh whichever list or detail screen is showing. The openIssue,
 * openViewIssue and openViewActivity methods route an issue to its detail page or to a reader
 * according to its download status, purchase flag and resource flags.
 */
package com.maven.mavenflip.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.common.push.PushGCMOpenAction;
import com.maven.common.push.PushGCMUtil;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.pdf.PdfFileExecute;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.AdvancedWebViewActivity;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.view.activity.issueList.IssueListActivity;
import com.maven.mavenflip.view.adapter.IssueAdapter;
import com.maven.mavenflip.view.adapter.IssueNewAdapter;
import com.maven.mavenflip.view.dialog.LanguageDialog;
import com.maven.mavenflip.view.dialog.LoginDialogCPF;
import com.maven.mavenflip.view.dialog.LoginDialogNew;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.noticias.NewsActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MavenFlipBaseActivity extends AppCompatActivity {

    /**
     * Application object, cast in onCreate, so the app's Application class must be MavenFlipApp;
     * it holds the shared login state, trackers, background drawables and the current-activity
     * reference.
     */
    protected MavenFlipApp App;
    /**
     * Taken from App.getDatasourceReadonly() in onCreate and used both to read config and to write
     * it, for example the LANGUAGE key in saveLanguage.
     */
    private Repository datasource;
    public static Tracker easyTracker;
    /**
     * Captured once in onCreate, so a later rotation without recreation does not change which
     * background onStart applies.
     */
    public boolean landscapeStart;
    /**
     * Subclasses must assign this before onStart for the background to be applied; when it is null
     * onStart leaves every view alone.
     */
    public View viewBackground;
    /**
     * Created in onCreate; onStart, onResume and showRate all call into it, so they rely on
     * onCreate having run first.
     */
    private EasyRatingDialog easyRatingDialog;
    /**
     * Written by openIssue(AdapterView, ...) together with selectView to record the tapped row.
     */
    private int selectPosition;
    private View selectView;
    /**
     * vHelpPager and lastHelpPage must be set by the subclass before clickHelp runs; lastHelpPage
     * is the indicator currently drawn as selected.
     */
    protected ViewPager vHelpPager;
    protected ImageView lastHelpPage;
    /**
     * Kept only when openLogin falls through to LoginDialogNew, so onActivityResult can forward
     * the Google sign-in result to that dialog.
     */
    private LoginDialogNew loginDialogNew;
    private static final int RC_GOOGLE_PLUS_SIGN_IN = 100;
    /**
     * Set to true in onStart once a layout toolbar becomes the support action bar, which stops the
     * custom actionbar_layout being applied; nothing here sets it back to false.
     */
    boolean isToolbar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("ANALYTICS", "Setting screen name: " + getClass().getSimpleName());

        // Everything later in the lifecycle reads App, so this cast has to come before any other
        // use of the field.
        App = (MavenFlipApp) this.getApplicationContext();
        datasource = App.getDatasourceReadonly();

        int configOrietnation = this.getResources().getConfiguration().orientation;
        Configuration con = this.getResources().getConfiguration();
        // ORIENTATION_LANDSCAPE gives true; portrait, square and undefined all count as portrait.
        landscapeStart = (configOrietnation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
        try {
            // getThemeResId is looked up by name through reflection; if the lookup or call fails,
            // the exception is printed and the theme from the manifest stays unchanged.
            Method m = ContextThemeWrapper.class.getMethod("getThemeResId");
            m.setAccessible(true);
            // With a white system bar, AppBaseTheme or AppBaseTheme_Light becomes
            // AppBaseTheme_Light, the two NoActionBar themes become MyLight_NoActionBar, and any
            // other theme becomes the full-screen one; e.g. a screen declared with
            // Theme_AppCompat_Dark_NoActionBar is switched to the light variant.
            if (App.mavenTheme != null && App.mavenTheme.getSystemBarWhite()) {
                //Seta o tema padrão do Flip Design

                if ((Integer) m.invoke(this) == R.style.AppBaseTheme_Light
                        || (Integer) m.invoke(this) == R.style.AppBaseTheme) {//para telas brancas
                    setTheme(R.style.AppBaseTheme_Light);
                } else {
                    if ((Integer) m.invoke(this) == R.style.Theme_AppCompat_MyLight_NoActionBar
                            || (Integer) m.invoke(this) == R.style.Theme_AppCompat_Dark_NoActionBar) {
                        setTheme(R.style.Theme_AppCompat_MyLight_NoActionBar);
                    } else {
                        setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
                    }
                }

            } else {

                if ((Integer) m.invoke(this) == R.style.AppBaseTheme_Light
                        || (Integer) m.invoke(this) == R.style.AppBaseTheme) {//para telas brancas
                    setTheme(R.style.AppBaseTheme);
                } else {
                    if ((Integer) m.invoke(this) == R.style.Theme_AppCompat_MyLight_NoActionBar
                            || (Integer) m.invoke(this) == R.style.Theme_AppCompat_Dark_NoActionBar) {
                        setTheme(R.style.Theme_AppCompat_Dark_NoActionBar);
                    } else {
                        setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Needs a Context, so it is created after the theme choice and before onStart, which calls
        // into it.
        easyRatingDialog = new EasyRatingDialog(this);

    }

    @Override
    protected void onStart() {

        // Portrait uses App.background and landscape uses App.backgroundLand; a null drawable
        // leaves the view's current background in place.
        if (!landscapeStart) {
            if (App.background != null) {
                if (viewBackground != null)
                    viewBackground.setBackground(App.background);
            }
        } else {
            if (App.backgroundLand != null) {
                if (viewBackground != null)
                    viewBackground.setBackground(App.backgroundLand);
            }
        }

        // The resource is compared as the literal text "true"; any other value skips the whole
        // action bar setup.
        if ("true".equals(getResources().getString(R.string.action_bar_logo_centered))) {
            ActionBar actionBar = getSupportActionBar();
            // No action bar comes from the theme (the NoActionBar themes), so a toolbar from the
            // layout is used instead, chosen with the same white-system-bar flag as the theme in
            // onCreate, and the matching logo image is made visible.
            if (actionBar == null) {
                Toolbar toolbar = null;
                if (App.mavenTheme != null && App.mavenTheme.getSystemBarWhite()) {
                    toolbar = (Toolbar) findViewById(R.id.toolbar);
                    if ((ImageView) findViewById(R.id.actionBarLogoLight) != null) {
                        ((ImageView) findViewById(R.id.actionBarLogoLight)).setVisibility(View.VISIBLE);
                    }

                } else {
                    toolbar = (Toolbar) findViewById(R.id.toolbar_dark);
                    if ((ImageView) findViewById(R.id.actionBarLogoDark) != null) {
                        ((ImageView) findViewById(R.id.actionBarLogoDark)).setVisibility(View.VISIBLE);
                    }
                }

                // Either toolbar id may be absent from a layout; then actionBar stays null and the
                // block below is skipped.
                if (toolbar != null) {
                    isToolbar = true;
                    toolbar.setVisibility(View.VISIBLE);
                    setSupportActionBar(toolbar);
                    actionBar = getSupportActionBar();

                }

            }
            Log.d("maven debug", "ACTIONBAR = " + actionBar);
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                // The custom logo layout is applied only when the action bar came from the theme,
                // because a layout toolbar supplies its own logo views.
                if (!isToolbar) {
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setCustomView(R.layout.actionbar_layout);
                }
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setIcon(R.drawable.logoback);
                if (R.color.actionBarBackgroundColor > 0) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarBackgroundColor)));
                }
            }

        }



        // super.onStart runs only after the action bar has been set up, so the screen appears with
        // its final bar.
        super.onStart();

        // Any failure in the rating dialog or analytics is caught and printed so it cannot break
        // onStart. With Firebase the screen is always named "SplashActivity"; otherwise the app
        // tracker gets that fixed name and the client tracker gets the activity title.
        try {
            easyRatingDialog.onStart();
            if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
                FirebaseAnalyticsUtil.addScreen(this, "SplashActivity");
            } else {
                Tracker t = App.getTracker(MavenFlipApp.TrackerName.APP_TRACKER);
                t.setScreenName("SplashActivity");
                t.send(new HitBuilders.ScreenViewBuilder().build());
                t = App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);
                t.setScreenName(getTitle().toString());
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates actionbar_layout and centres its logo by setting a left margin of half the screen
     * width, minus the widths of the toolbar's first two children, minus half the logo's measured
     * width, clamped at zero. Example: a 1080 px wide screen, children 144 and 0 px wide and a 300
     * px logo give 540 - 144 - 150 = 246.
     */
    public void addCenteredLogoToActionBar(ActionBar actionBar, Toolbar toolbar) {

        View v = LayoutInflater.from(MavenFlipBaseActivity.this)
                .inflate(R.layout.actionbar_layout, null);

        ImageView logo = (ImageView) v.findViewById(R.id.actionBarLogo);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        // measure(0, 0) passes UNSPECIFIED in both directions, so the logo reports its natural
        // size.
        logo.measure(0, 0);
        int logoMesuredWidth = logo.getMeasuredWidth();
        // combined width of the first two toolbar children, 0 if unavailable
        int logoWidth = 0;
        // getChildAt returns null for a missing index, so a toolbar with fewer than two children
        // throws here and logoWidth stays 0; children not yet laid out report width 0.
        try {
            View left = toolbar.getChildAt(0);
            View right = toolbar.getChildAt(1);

            int leftWidth = left.getWidth();
            int rightWidth = right.getWidth();
            logoWidth = leftWidth + rightWidth;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The layout params are read after setCustomView, once the view is held by the action bar;
        // the margin is then changed in place on those params.
        actionBar.setCustomView(v);

        if (v != null) {
            ActionBar.LayoutParams param = (ActionBar.LayoutParams) v.getLayoutParams();
            if (param != null) {
                int leftMargin = (width / 2) - (logoWidth) - (logoMesuredWidth / 2);
                param.leftMargin = (leftMargin > 0) ? leftMargin : 0;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the work when the activity is already finishing or destroyed, so a closing screen
        // never becomes App's current activity.
        if (!isFinishing() && !isDestroyed()) {
            // Paired with clearReferences in onPause and onDestroy.
            App.setCurrentActivity(this);

            easyRatingDialog.showIfNeeded();

            // When the "logado" key exists in the "label" preferences and holds 0, a logout is
            // forced; it is then set to 1 so that this trigger fires only once.
            SharedPreferences prefs = getSharedPreferences("label", 0);
            boolean exist = prefs.contains("logado");
            Integer logado = prefs.getInt("logado", 0);

            // A non-positive expire_login turns expiry off. LAST_LOGIN holds epoch milliseconds as
            // text, written by Login.
            if (getResources().getInteger(R.integer.expire_login) > 0) {
                try {
                    if (!datasource.getConfig("LAST_LOGIN").equals("")) {
                        long last_update_here = Long.parseLong(datasource.getConfig("LAST_LOGIN"));

                        Date last_update = new Date();
                        last_update.setTime(last_update_here);

                        Date now = new Date();
                        long diff = now.getTime() - last_update.getTime();

                        // Integer division gives whole days: 10.5 days, or 907200000 ms, yields
                        // 10, and with expire_login 7 that is over the limit and the user is
                        // logged out.
                        long diffDays = diff / (24 * 60 * 60 * 1000);
                        Log.d("maven", "login " + diffDays + "|" + logado + "|" + getResources().getInteger(R.integer.expire_login));

                        if (diffDays > getResources().getInteger(R.integer.expire_login) || (exist && logado == 0)) {
                            prefs.edit().putInt("logado", 1).commit();
                            openLogout(null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }
    }

    @Override
    protected void onPause() {
        // Clearing on pause as well as on destroy means App never points at an activity that is in
        // the background.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Clears App's current activity only when it is this one, so a newer screen that has already
     * registered in its onResume is not removed.
     */
    private void clearReferences() {
        Activity currActivity = App.getCurrentActivity();
        if (currActivity != null && currActivity.equals(this)) {
            App.setCurrentActivity(null);
        }
    }

    public void openAbout(MenuItem mi) {
        openAbout();
    }

    public void openAbout(View v) {
        openAbout();
    }

    /**
     * An empty urlAbout opens nothing. The value "about:help" opens the tutorial and closes this
     * screen, and any other value opens AboutActivity without passing the URL.
     */
    private void openAbout() {
        String url = getString(R.string.urlAbout);
        if (url == null || url.isEmpty() == true) {
            return;
        }
        if ("about:help".equals(url)) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    public void openGeneric2(MenuItem mi) {
        openGenericUrl(getString(R.string.url_generic_2));
    }

    public void openGeneric2(View v) {
        openGenericUrl(getString(R.string.url_generic_2));
    }

    public void openNews(MenuItem mi) {
        startActivity(new Intent(this, NewsActivity.class));
    }

    public void openNews(View v) {
        startActivity(new Intent(this, NewsActivity.class));
    }

    public void openPosSplash(MenuItem mi) {
        startActivity(new Intent(this, PosSplashActivity.class));
    }

    public void openPosSplash(View v) {
        startActivity(new Intent(this, PosSplashActivity.class));
    }

    public void openAssine(MenuItem mi) {
        openGenericUrl(getResources().getString(R.string.urlWebserviceAssine));
    }

    /**
     * The type checks run in order and the first match picks the help string. A screen that
     * matches none of them, or whose string is empty, opens no help page.
     */
    public void openHelp(MenuItem mi) {

        String url = null;
        if ((this instanceof ViewActivity)) {
            url = getResources().getString(R.string.help_view);
        } else if ((this instanceof CategoriesActivity)) {
            url = getResources().getString(R.string.help_categories);
        } else if ((this instanceof CategoryActivity)) {
            url = getResources().getString(R.string.help_category);
        } else if ((this instanceof IssueDetailActivity)) {
            url = getResources().getString(R.string.help_issueDetail);
        } else if ((this instanceof NewsStandActivity)) {
            url = getResources().getString(R.string.help_NewsStand);
        } else if ((this instanceof SearchableActivity)) {
            url = getResources().getString(R.string.help_searchable);
        } else if ((this instanceof SearchableWordActivity)) {
            url = getResources().getString(R.string.help_searchableWord);
        } else if ((this instanceof ListIssueActivity)) {
            url = getResources().getString(R.string.help_listIssue);
        } else if ((this instanceof ListPublishActivity)) {
            url = getResources().getString(R.string.help_listPublish);
        }


        if (url != null && url.isEmpty() == false) {
            openGenericUrl(url);
        }


    }

    /**
     * The view's tag must be a String holding a 1-based page number, e.g. "3" selects pager item
     * 2. The old indicator is drawn as inactive before the tapped one becomes lastHelpPage.
     */
    public void clickHelp(View v) {
        int page = Integer.valueOf((String) v.getTag());

        vHelpPager.setCurrentItem(page - 1, true);
        lastHelpPage.setImageResource(R.drawable.help_pickerdesativado);
        lastHelpPage = (ImageView) v;
        lastHelpPage.setImageResource(R.drawable.help_picker);
    }

    /**
     * Downloads and favorites share MyDownloadsActivity and are told apart only by the "content"
     * extra.
     */
    public void openMyDownloads(MenuItem mi) {
        Intent i;
        i = new Intent(this, MyDownloadsActivity.class);
        i.putExtra("content", "downloads");
        startActivity(i);
    }

    public void openMyFavorites(MenuItem mi) {
        Intent i;
        i = new Intent(this, MyDownloadsActivity.class);
        i.putExtra("content", "favorites");
        startActivity(i);
    }

    /**
     * top chooses whether the image gets height or width set to 100%. An empty path gives a
     * centred image and any other path gives the second markup; path is only tested for emptiness
     * and its text never reaches the HTML.
     */
    public String HtmlBanner(String img, String path, boolean top) {
        String x = "";
        if (top) {
            x = "height";
        } else {
            x = "width";
        }


        if (path.equals("")) {
            return "<html><body style='margin:0px'><div style='max-width: 100%;max-height: 100%;bottom: 0;left: 0;margin: auto;overflow: auto;position: fixed;right: 0;top: 0;'><img style=\"display:block;top:50%;margin:-50%;\" src='" + img + "' " + x + "='100%' /></div></body></html>";
        } else {
            return "<html><body style='margin:0px' width=100%><div style='max-width: 100%;max-height: 100%;bottom: 0;left: 0;margin: auto;overflow: auto;position: fixed;right: 0;top: 0;'><img src='" + img + "' " + x + "=100% ></a></div></body></html>";
        }
    }

    /**
     * The first "{0}" in the template is replaced with img exactly as given; the top argument does
     * not change the markup.
     */
    protected String ImageBanner(String img, boolean top) {
        StringBuffer strBuff = new StringBuffer(
                "<html><body style='margin:0px' width=\u2018100%\u2019><img src='{0}' " +
                        "style='width:100%;position: absolute;top: 50%;-ms-transform: translateY(-50%);transform: translateY(-50%);'/></body></html>");
        int idx = strBuff.indexOf("{0}");
        strBuff.replace(idx, idx + 3, img);
        return strBuff.toString();
    }

    public void openLogin(View v) {
        openLogin(false);
    }

    public void openLogin(MenuItem mi) {
        openLogin(false);
    }

    public void openLogin() {
        openLogin(false);
    }

    /**
     * Order decides the dialog: the loginByCPF flag wins, then a non-empty urlNewLogin, then a
     * news app when force is false, and otherwise LoginDialogNew. For example, a news app with no
     * CPF flag and no new-login URL shows the splash dialog when force is false and LoginDialogNew
     * when it is true.
     */
    public void openLogin(boolean force) {
        if (getResources().getBoolean(R.bool.loginByCPF)) {
            new LoginDialogCPF().show(getSupportFragmentManager(), "");
        } else if (!getResources().getString(R.string.urlNewLogin).isEmpty()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = LoginDialogSplash.newInstance(true);
            // The splash dialog is added through the framework fragment manager, tagged with the
            // layout id as text, while the CPF dialog uses the support manager.
            ft.add(prev, String.valueOf(R.layout.fragment_login_splash));
            ft.commit();
        } else if (((MavenFlipApp) getApplicationContext()).isNews() && force == false) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = LoginDialogSplash.newInstance(true);
            ft.add(prev, String.valueOf(R.layout.fragment_login_splash));
            ft.commit();
        } else {
            loginDialogNew = new LoginDialogNew(this);
            loginDialogNew.show(getFragmentManager(), "login");
        }
    }

    public void openLanguage(MenuItem mi) {
        new LanguageDialog(this).show(getFragmentManager(), "language");
    }

    /**
     * The activity is restarted so the screen is rebuilt after the LANGUAGE key changes.
     */
    public void saveLanguage(String language) {
        datasource.setConfig("LANGUAGE", language);
        restartActivity();
    }

    /**
     * Empty here; Login and openLogout call it after changing the login state, so a subclass
     * override is where it can refresh its own views.
     */
    public void updateLogin() {

    }

    /**
     * Records the login outcome in App and in the repository config. On success it downloads
     * permissions in the background and may revoke the login afterwards. Last, it shows
     * loginUser's message, or a generic error on failure, unless silent is true.
     */
    public void Login(boolean result, String user, String password, String email, LoginUser loginUser, boolean silent) {

        String message = null;
        if (result == false) {
            App.isLogin = false;
            App.clearLoginUser();
            // A failed login clears the in-memory user and the stored LOGIN flag but keeps USER,
            // EMAIL and PASSWORD.
            App.getDatasourceReadonly().setConfig("LOGIN", "FALSE");

            Log.d("1291","login result false");
        } else {

            App.isLogin = true;

            Log.d("1291","login result true");

            App.getDatasourceReadonly().setConfig("LOGIN", "TRUE");
            App.getDatasourceReadonly().setConfig("USER", user);

            // The email argument is used first; the LoginUser's email is used only when the
            // argument is null or empty, and if both are empty EMAIL is left as it was.
            if (email != null && email.isEmpty() == false) {
                App.getDatasourceReadonly().setConfig("EMAIL", email);
            } else {
                if (loginUser != null && loginUser.getEmail() != null && loginUser.getEmail().isEmpty() == false) {
                    App.getDatasourceReadonly().setConfig("EMAIL", loginUser.getEmail());
                }
            }

            if (loginUser != null && loginUser.getTipo() != null && loginUser.getTipo().isEmpty() == false) {
                App.getDatasourceReadonly().setConfig("TIPO", loginUser.getTipo());
            }

            App.getDatasourceReadonly().setConfig("PASSWORD", password);
            // Stored as epoch milliseconds in text form; onResume parses it to work out how many
            // days the login is old.
            App.getDatasourceReadonly().setConfig("LAST_LOGIN", String.valueOf(new Date().getTime()));

            if (getResources().getBoolean(R.bool.neoFlip)) {
                App.saveLoginUser(loginUser);
            }

            // doInBackground downloads the permissions off the main thread; onPostExecute then
            // runs on the main thread, so the dialogs and adapters below are touched only after
            // the download has finished.
            new AsyncTask() {

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    try {
                        if (getResources().getBoolean(R.bool.no_permissions_allow_user)) {
                            String permissionSize = App.getDatasourceReadonly().getConfig("PERMISSION_SIZE");
                            Log.d("maven", "Debug permissions " + permissionSize);
                            // Missing, empty or non-positive PERMISSION_SIZE undoes the login: "",
                            // "0" and "-1" all revoke it, while "3" keeps it. A non-numeric value
                            // throws, which is caught and logged below.
                            if (permissionSize == null || permissionSize.length() <= 0 || Integer.parseInt(permissionSize) <= 0) {
                                App.isLogin = false;
                                App.clearLoginUser();
                                App.getDatasourceReadonly().setConfig("LOGIN", "FALSE");
                                AlertDialog alertDialog = new AlertDialog.Builder(MavenFlipBaseActivity.this).create();
                                alertDialog.setTitle(R.string.loginError);
                                alertDialog.setMessage(getResources().getString(R.string.loginPermissionsErrorMsg));
                                alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing OK reopens the login flow with force false.
                                        openLogin();
                                    }
                                });
                                alertDialog.show();
                                return;
                            }
                        }

                        // The detail check uses the app's current activity, while the list check
                        // uses this activity; ListIssueActivity refreshes the adapter that matches
                        // its blurMode and then reloads.
                        if (App.getCurrentActivity() instanceof IssueDetailActivity) {
                            ((IssueDetailActivity) App.getCurrentActivity()).update();
                        } else if (MavenFlipBaseActivity.this instanceof ListIssueActivity) {
                            if (((ListIssueActivity) MavenFlipBaseActivity.this).blurMode) {

                                ((IssueNewAdapter) ((ListIssueActivity) MavenFlipBaseActivity.this).expandedGridView.getAdapter()).updateAllIssues();
                            } else {
                                ((IssueAdapter) ((ListIssueActivity) MavenFlipBaseActivity.this).mGridview1.getAdapter()).updateAllIssues();
                            }
                            if (MavenFlipBaseActivity.this instanceof ListIssueActivity) {
                                ((ListIssueActivity) MavenFlipBaseActivity.this).onRefresh();
                            }
                        }
                        // The analytics session is reset before the login event is registered, so
                        // the event is recorded under the new identity.
                        KissmetricsUtil.logoutKissMetrics();
                        KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.REALIZOULOGIN, App).registerEvent();
                    } catch (Exception ex) {
                        Log.e("maven", "Erro apos login", ex);
                    }
                }

                @Override
                protected Void doInBackground(Object[] objects) {
                    App.DownloadPermission(getApplicationContext());

                    return null;
                }
            }.execute(null, null, null);

            // Runs right away, not after the permission check, so the menu is rebuilt with isLogin
            // true even if the login is revoked later.
            invalidateOptionsMenu();

            updateLogin();
        }

        // A non-empty server message takes precedence and is shown even after a successful login;
        // with no such message, a success shows nothing.
        if (loginUser != null && loginUser.getMessage() != null && loginUser.getMessage().isEmpty() == false) {
            message = loginUser.getMessage();
        } else if (result == false) {
            message = getResources().getString(R.string.loginErrorMsg);
        }

        if (message != null && silent == false) {


            App.showLoginAlert(this, message, result);

        }

    }

    /**
     * The in-memory login is cleared at once, so the menu rebuild and updateLogin below already
     * see the user as logged out while the stored config is still being cleared in the background.
     */
    public void openLogout(MenuItem mi) {
        App.isLogin = false;
        App.clearLoginUser();

        if (App.facebookLogin) {
            LoginManager.getInstance().logOut();
            App.facebookLogin = false;
        }

        // The background step blanks the stored credentials, sets PERMISSION_SIZE to "0" and
        // updates permissions, optionally resetting the database; onPostExecute then refreshes the
        // list, issue-list or publish screen that this activity is.
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                try {

                    if (MavenFlipBaseActivity.this instanceof ListIssueActivity) {
                        if (((ListIssueActivity) MavenFlipBaseActivity.this).blurMode) {

                            ((IssueNewAdapter) ((ListIssueActivity) MavenFlipBaseActivity.this).expandedGridView.getAdapter()).updateAllIssues();
                        } else {
                            ((IssueAdapter) ((ListIssueActivity) MavenFlipBaseActivity.this).mGridview1.getAdapter()).updateAllIssues();
                        }
                        ((ListIssueActivity) MavenFlipBaseActivity.this).onRefresh();
                    } else if (MavenFlipBaseActivity.this instanceof IssueListActivity) {
                        ((IssueListActivity) MavenFlipBaseActivity.this).updateMenu(true);
                    } else if (MavenFlipBaseActivity.this instanceof ListPublishActivity) {
                        ((ListPublishActivity) MavenFlipBaseActivity.this).onRefresh();
                    }
                } catch (Exception ex) {
                    Log.e("maven", "maven erro apos logout", ex);
                }
            }

            @Override
            protected Void doInBackground(Object[] objects) {
                // Uses the write datasource, unlike Login, which writes through the read-only one.
                App.getDatasourceWrite().setConfig("LOGIN", "FALSE");
                App.getDatasourceWrite().setConfig("USER", "");
                App.getDatasourceWrite().setConfig("EMAIL", "");
                App.getDatasourceWrite().setConfig("PASSWORD", "");
                App.getDatasourceWrite().setConfig("PERMISSION_SIZE", "0");

                App.getDatasourceWrite().updatePermissionLogout();

                if (getResources().getBoolean(R.bool.reset_database_after_logout)) {
                    App.getDatasourceWrite().resetDatabase();
                }

                KissmetricsUtil.logoutKissMetrics();
                return null;
            }
        }.execute(null, null, null);
        invalidateOptionsMenu();

        updateLogin();

    }

    @SuppressWarnings("deprecation")
    public void restartActivity() {
        // The same intent, with its extras, is started again after finish, so the screen is
        // rebuilt with the new settings.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    //Buttons click
    public void openPublishs(View v) {
        startActivity(new Intent(this, PublishActivity.class));
    }

    public void openCategories(View v) {

        startActivity(new Intent(this, CategoriesActivity.class));
    }

    public void openCategory(int cat) {
        Intent intent = new Intent(this, CategoryActivity.class);
        Bundle b = new Bundle();
        b.putInt("id_cat", cat);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void openpublish(String cd) {
        Intent intent = new Intent(this, IssueActivity.class);
        Bundle b = new Bundle();
        b.putString("cd", cd);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * App.pages is reset before any issue opens. A downloadStatus of 0 goes to the detail page;
     * any other status is handed to openViewIssue, which may still do nothing when too little has
     * been downloaded.
     */
    public void openIssue(AdapterView<?> parent, View v, int position, long id) {
        App.pages = null;
        Issue issue = ((Issue) parent.getItemAtPosition(position));

        TextView button = (TextView) v.findViewById(R.id.button);
        selectView = v;
        selectPosition = position;

        //SE NÃO TEM EDIÇÃO DISPONIVEL PARA DOWLOAD, ABRE OS DETALHES
        if (issue.getDownloadStatus() == 0) {
            Intent intent = new Intent(this, IssueDetailActivity.class);
            Bundle b = new Bundle();
            b.putInt("id_issue", issue.getDbId());
            intent.putExtras(b);
            stopUpdate();
            startActivity(intent);
        } else {

            openViewIssue(issue.getDbId());

        }
    }

    public void openIssue(int id) {
        App.pages = null;

        // getAllPage must return at least one page when readerPDF is set and the status is 100,
        // because only the first page's PDF is tested for compatibility.
        Issue issue = this.datasource.getIssue(id);

        boolean hasCompatibilityPdf = true;
        boolean showAlways = getResources().getBoolean(R.bool.show_details_page_always);

        if (getResources().getBoolean(R.bool.readerPDF) && issue.getDownloadStatus() == 100) {
            List<Page> pages = datasource.getAllPage(issue.getDbId(), false);
            Page page = pages.get(0);
            hasCompatibilityPdf = PdfFileExecute.hasCompatibility(this, page.getPdf(), page.getEd());
            // An incompatible PDF has its download state reset to 0 and stored, so the issue goes
            // to the detail page with hasCompatibilityPdf false and counts as not downloaded from
            // then on.
            if (!hasCompatibilityPdf) {
                issue.setDownloadStatus(0);
                issue.setDownloadActual(0);
                datasource.updateIssueDownload(issue);
            }
        }

        //SE NÃO TEM EDIÇÃO DISPONIVEL PARA DOWLOAD, ABRE OS DETALHES
        if (showAlways || issue.getDownloadStatus() == 0 || hasCompatibilityPdf == false) {
            Intent intent = new Intent(this, IssueDetailActivity.class);
            Bundle b = new Bundle();
            b.putInt("id_issue", issue.getDbId());
            b.putBoolean("hasCompatibilityPdf", hasCompatibilityPdf);
            intent.putExtras(b);
            stopUpdate();
            startActivity(intent);
        } else {
            // With the PDF reader, an issue that is partly downloaded while the downloader is idle
            // opens the detail page with actionDownload true. Example: status 50 with the
            // downloader idle goes to the details, while status 50 with a download running goes to
            // the reader.
            if (getResources().getBoolean(R.bool.readerPDF) && App.getDownloaderController().isDownloading() == false && issue.getDownloadStatus() < 100) {
                Intent intent = new Intent(this, IssueDetailActivity.class);
                Bundle b = new Bundle();
                b.putInt("id_issue", issue.getDbId());
                b.putBoolean("actionDownload", true);
                intent.putExtras(b);
                stopUpdate();
                startActivity(intent);
            } else {
                openViewIssue(issue.getDbId());
            }
        }
    }

    public void openIssue(int id, int page) {
        App.pages = null;

        Issue issue = this.datasource.getIssue(id);

        // Unlike openIssue(int), this skips the PDF compatibility check and the show-always flag,
        // and it passes the page through to the reader.
        if (issue.getDownloadStatus() == 0) {
            Intent intent = new Intent(this, IssueDetailActivity.class);
            Bundle b = new Bundle();
            b.putInt("id_issue", issue.getDbId());
            intent.putExtras(b);
            stopUpdate();
            startActivity(intent);
        } else {
            openViewIssue(issue.getDbId(), page);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home/up button behaves like Back instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; go back.
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Page 0 means no specific page, so openViewActivity adds no id_page extra.
     */
    public void openViewIssue(int id) {
        openViewIssue(id, 0);
    }

    /**
     * startUpdate and stopUpdate are empty hooks called around opening an issue.
     */
    private void startUpdate() {

    }

    private void stopUpdate() {

    }

    public void openViewIssue(int id, int page) {
        App.pages = null;

        Issue issue = this.datasource.getIssue(id);

        startUpdate();

        //SE NÃO TEM EDIÇÃO DISPONIVEL PARA DOWLOAD, ABRE OS DETALHES
        if (issue.getDownloadStatus() == 0) {
            Intent intent = new Intent(this, IssueDetailActivity.class);
            Bundle b = new Bundle();
            b.putInt("id_issue", issue.getDbId());
            intent.putExtras(b);
            stopUpdate();
            startActivity(intent);
        } else {

            // The reader opens only at status 30 or above 20% downloaded. Example: 3 of 10 gives
            // 0.3 and opens it, while 2 of 10 gives exactly 0.2 and does nothing unless the status
            // is 30. With a max of 0, a positive actual gives Infinity and opens it, and 0/0 gives
            // NaN and does not.
            float percent = (float) issue.getDownloadActual() / (float) issue.getDownloadMax();
            if (issue.getDownloadStatus() == 30 || percent > 0.2) {
                Log.d("maven", "open view issue " + issue.getBuy() + "|" + issue.getAcesso() + "|" + issue.getDownloadStatus());
                openViewActivity(issue.getDbId(), issue.getDownloadStatus(), page, issue.getBuy());

                stopUpdate();
            }
        }
    }

    /**
     * Opens the PDF reader in online mode, passing the whole Issue as a Serializable with download
     * 0 instead of a database id.
     */
    public void openViewActivityOnline(Issue mIssue) {
        Intent i = null;

        i = new Intent(this, PdfViewActivity.class);

        Bundle mBundle = new Bundle();

        mBundle.putSerializable("issue", mIssue);
        mBundle.putInt("download", 0);
        mBundle.putBoolean("online", true);

        i.putExtras(mBundle);
        startActivity(i);
    }

    public void openViewActivity(int id, int downloadStatus, int page, int buy) {

        Log.d("maven", "Open view activity " + id + "|" + downloadStatus + "|" + page + "|" + buy);

        // The two lines reduce to: reading is allowed when need_login_for_read is false, the user
        // is logged in, or buy is 1. Only a required login, no login and an unbought issue
        // together lead to the login dialog.
        boolean canReadBeforeBuy = !getResources().getBoolean(R.bool.need_login_for_read) || App.isLogin;
        canReadBeforeBuy = canReadBeforeBuy || !getResources().getBoolean(R.bool.need_login_for_read) || buy == 1;
        if (!canReadBeforeBuy && buy != 1) {
            openLogin((MenuItem) null);
        } else {
            Intent intent = null;

            // readerPDF chooses PdfViewActivity or ViewActivity; both get the same id_issue,
            // download and optional id_page extras.
            if (getResources().getBoolean(R.bool.readerPDF)) {
                intent = new Intent(this, PdfViewActivity.class);
                Bundle b = new Bundle();
                b.putInt("id_issue", id);
                b.putInt("download", downloadStatus);
                if (page != 0) {
                    b.putInt("id_page", page);
                }
                intent.putExtras(b);
                startActivity(intent);
            } else {
                intent = new Intent(this, ViewActivity.class);
                Bundle b = new Bundle();
                b.putInt("id_issue", id);
                b.putInt("download", downloadStatus);
                if (page != 0) {
                    b.putInt("id_page", page);
                }
                intent.putExtras(b);
                startActivity(intent);
            }

        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request 1001 is the in-app purchase result, and data must not be null here. On RESULT_OK
        // the purchase JSON's productId finds the issue by SKU, marks it bought and stores it,
        // then opens it for reading; a JSON error is only printed.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            JSONObject jo;
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    Issue issue = datasource.getIssueBySku(productId);
                    issue.setBuy(1);

                    datasource.updateIssuePricePlayBySku(issue);

                    openViewIssue(issue.getDbId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else

            if (requestCode == RC_GOOGLE_PLUS_SIGN_IN) {
            if (loginDialogNew != null) {
                loginDialogNew.myActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reads a static int field by name from a class such as a generated R subclass, e.g.
     * getResId("logoback", R.drawable.class) returns R.drawable.logoback. The Field passed to
     * getInt is ignored as the receiver of a static field, and any failure, such as an unknown
     * name, returns -1.
     */
    public static int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void showRate(MenuItem mi) {
        easyRatingDialog.rateNow();
    }

    /**
     * A non-empty App.contactUrl opens ContactActivity directly. Otherwise urlFaleConosco is
     * cached into App.contactUrl before opening it, and when both are empty the custom contact
     * screen is used.
     */
    public void showContact(MenuItem mi) {

        if (!App.contactUrl.isEmpty()) {
            startActivity(new Intent(this, ContactActivity.class));
        } else {
            String url = getString(R.string.urlFaleConosco);
            if (!url.isEmpty()) {
                App.contactUrl = url;
                startActivity(new Intent(this, ContactActivity.class));
            } else {
                startActivity(new Intent(this, ContactCustomActivity.class));
            }
        }


    }

    public void showChat(MenuItem mi) {

        openGenericUrl(getResources().getString(R.string.urlWebserviceChat));

    }

    /**
     * An installed related app is launched, and otherwise its store page opens through a market:
     * URI. Any exception, such as no handler for that URI, falls back to the web store page in the
     * in-app web view.
     */
    public void openAppRelated(MenuItem mi) {

        String packageName = getResources().getString(R.string.related_app_package);
        try {

            if (appInstalledOrNot(packageName)) {
                //This intent will help you to launch if the package is already installed
                Intent LaunchIntent = getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                startActivity(LaunchIntent);
            } else {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(String.format("market://details?id=%s", packageName)));
                startActivity(goToMarket);
            }
        } catch (Exception ex) {
            Log.e("maven base", ex.getMessage());
            openGenericUrl("https://play.google.com/store/apps/details?id=" + packageName);

        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only "not installed" signal used here.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void openSettings(MenuItem mi) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void openFiterCategoryActivity(MenuItem mi) {
        startActivity(new Intent(this, FilterCategoryActivity.class));
    }

    public void openContact(View v) {
        startActivity(new Intent(this, ContactActivity.class));
    }

    /**
     * The newsstand replaces this screen rather than being stacked on it.
     */
    public void showIndex(MenuItem mi) {
        startActivity(new Intent(this, NewsStandActivity.class));
        finish();
    }

    /**
     * openGenericUrl and openAdvancedWebView differ only in the target web view activity; both
     * pass the address as the "url" extra.
     */
    public void openGenericUrl(String url) {
        Log.d("Maven", "openGenericUrl " + url);
        Intent i = new Intent(this, com.maven.noticias.WebViewActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    public void openAdvancedWebView(String url){
        Intent i = new Intent(this, AdvancedWebViewActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * PushGCMUtil decides between the two callbacks: a URL opens in the web view, and otherwise an
     * edition named by the push is looked up and opened.
     */
    public void tratarOpenPush() {
        PushGCMUtil.tratarOpenPush(new PushGCMOpenAction() {
            @Override
            public void openUrl(String url) {
                Log.d("maven", "openGenericUrl - openUrl " + url);
                openGenericUrl(url);
            }

            @Override
            public void otherwise() {
                // The push must name an edition and either a publication code or a default cd
                // resource; the pushed code is tried first and the default cd is the fallback.
                if (!App.openEdFromPush.isEmpty() && (!App.openCdFromPush.isEmpty() || !getResources().getString(R.string.cd).isEmpty())) {

                    Publish pub = datasource.getPublishByCd(App.openCdFromPush);
                    if (pub == null) {
                        pub = datasource.getPublishByCd(getResources().getString(R.string.cd));
                    }
                    if (pub != null) {
                        Issue issue = datasource.getIssueByEd(pub.getDbId(), App.openEdFromPush);

                        if (issue != null) {
                            openIssue(issue.getDbId());
                            // The push fields are cleared only after a successful open, so an
                            // edition that cannot be found stays pending in App.
                            App.openEdFromPush = "";
                            App.openCdFromPush = "";

                        }
                    }

                }
            }
        });
    }
}
