/*
 * Serves as the Android application object that holds app-wide state and sets up services when the
 * process starts: configuration, theme images, analytics, push registration, the local issue
 * repository, the downloader, GPS tracking and an optional radio player. onCreate runs this setup
 * in a fixed order, and activities reach the shared state through this instance or through the
 * static getAppContext. Small persistent state (config, login user, favorite menu tree) is kept as
 * Gson JSON in the default SharedPreferences, while issue data and server-issued ids go through a
 * Repository. Registration is a chain: the FCM token is stored as REG_ID, a device key is fetched
 * into MAVEN_ID, and the token is then sent to the push endpoint. Auto-download keeps a configured
 * number of issues flagged and queued, and deletes the older ones.
 */
package com.maven.mavenflip;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.multidex.MultiDex;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.DownloaderController;
import com.maven.mavenflip.downloader.IDownloaderController;
import com.maven.mavenflip.downloader.UpdateDataDownloader;
import com.maven.mavenflip.downloader.pdf.PdfController;
import com.maven.mavenflip.downloader.pdf.PdfFileExecute;
import com.maven.mavenflip.events.EventChangeCategoryLayout;
import com.maven.mavenflip.events.EventUpdateIssueList;
import com.maven.mavenflip.model.AppMenu;
import com.maven.mavenflip.model.AppMenuSearchResult;
import com.maven.mavenflip.model.Config;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.model.PostItJson;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.Theme;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.parser.PermissionXmlParser;
import com.maven.mavenflip.util.AlarmReceiver;
import com.maven.mavenflip.util.HandsUtil;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.util.util_iab.SkuDetails;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.ListPublishActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.Metadata;
import com.maven.noticias.model.Radio;
import com.maven.noticias.model.RegisterLocation;
import com.maven.noticias.services.TDService;
import com.maven.noticias.services.retro.MultiBuilderRetrofit;
import com.maven.noticias.util.PushRegistrationUtil;
import com.maven.noticias.util.ScalableEditText;
import com.maven.noticias.util.ScalableTextView;
import com.onesignal.OneSignal;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements OnLocationUpdatedListener, but startGPSsmart registers its own anonymous listener, so
 * onLocationUpdated here is not the callback that stores coordinates.
 */
public class MavenFlipApp extends Application implements OnLocationUpdatedListener {

    /**
     * Keys for the tracker cache in mTrackers. Only CLIENT_TRACKER takes its property id from
     * resources; the other three share one fixed property id.
     */
    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER, CLIENT_TRACKER
    }

    /**
     * Values held by blockType through getBlockType and setBlockType; blockType starts at
     * BLOCK_TYPE_ALL.
     */
    public static final int BLOCK_TYPE_ALL = 0;
    public static final int BLOCK_TYPE_PARTIAL = 1;
    public static final int BLOCK_TYPE_NONE = 2;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set by activities through setCurrentActivity and read when a background result must reach
     * the screen (token refresh, hideSoftKeyboard, radio resume). It stays null until the first
     * set and is a strong reference, so it keeps the last activity until replaced.
     */
    private Activity mCurrentActivity = null;
    public boolean isLogin = false;
    public int maxTextureSize = 0;
    /**
     * Guard against overlapping UpdateDataDownloader runs: refreshIssues and refreshIssuesOnly set
     * these to true, and nothing in this class sets them back to false.
     */
    public boolean loadingIssues = false;
    public boolean loadingPublishs = false;
    public ArrayList<Page> pages = null;
    private static final String PROPERTY_ID_EXCEPTION = "UA-XXXXXXXX-X";

    public String TAG_DEBUG = "MAVENFLIP";
    public SessionManager session;
    public String mavenID = "";

    private static String TWITTER_KEY;
    private static String TWITTER_SECRET;
    public String mavenIDNEWS = "";
    public String contactUrl = "";
    public Boolean allowRegister = false;
    public Boolean allowForget = false;
    public Boolean isPermission = false;


    /**
     * Application context stored in onCreate and returned by getAppContext; static callers get
     * null if they run before onCreate reaches that assignment.
     */
    private static Context context;

    public int year = Calendar.getInstance().get(Calendar.YEAR);
    public int month = 0;
    public static String API_KEY;
    public static String ROOT_URL;
    public static String ROOT_URL_CONTENT;
    /**
     * Favorite menu tree, at most three levels deep (items, their filhos, and those children's
     * filhos). It is loaded by getMenuFavoritesFromSP and saved as JSON by saveMenuFavorites after
     * each change.
     */
    public ArrayList<AppMenu> menuFavorites = new ArrayList<>();
    private Tracker mTracker;
    private Tracker appTracker;
    private String PROPERTY_ID = "";
    /**
     * Last configuration loaded by getConfig. getConfig overwrites it from preferences on every
     * call, so edits must go through saveConfig before the next getConfig or they are lost.
     */
    public Config config;
    private boolean isinitialized;
    public String id="", tipo="";
    public Index actualIndex = new Index();
    public String openFromPush = "";
    public String openEdFromPush = "";
    public String openCdFromPush = "";
    public String openUrlFromPush = "";
    public Issue actualIssue;
    public Publish actualPublish;
    public Drawable background;
    public Drawable logo;
    public Drawable backgroundLand;
    public Drawable publishDefault;
    public Theme mavenTheme;
    public String installUrl;
    public String lastcd = "";
    public boolean languageOn;
    public boolean loginOn;
    public boolean appRelatedOn;
    public boolean aboutOn;
    public boolean newsOn;
    public boolean isAlwaysOnine;
    public boolean facebookLogin;
    public boolean googleLogin;
    private static NotificationChannel channel;
    public String pushUrl;
    /**
     * Full menu tree searched by findAppMenuById, findFather and findGrandParent. It starts null,
     * so it must be set before any of those run or they throw NullPointerException.
     */
    public ArrayList<AppMenu> appMenu = null;
    public int currentCategoryIdFilter = -1;
    public ArrayList<Integer> selectedCategoriesFilter = new ArrayList<>();
    public EventChangeCategoryLayout currentCategoryEvent;
    private Repository datasourceWrite;
    private Repository datasourcereadonly;
    private DefaultDataSourceFactory dataSourceFactory;
    public static List<SkuDetails> subs;
    public static ArrayList<String> subsArray;
    private DefaultExtractorsFactory extractorsFactory;
    private boolean isSearchAvailable = true;
    private boolean isCommAvailable = false;
    private boolean isAccessClear = false;
    private int blockType = BLOCK_TYPE_ALL;
    /**
     * Reused by getHeader and never cleared, so a key written on one call is still in the map on
     * later calls.
     */
    private Map<String, String> clientHeader = new HashMap<>();
    /**
     * Index of the chosen station in radios. The start value only has to differ from any position
     * a shorter list could have, so the first setPlayerUrl call builds a media source.
     */
    private int selectedradio = 99999999;
    public static boolean OPENAPPFROMPUSH = Boolean.valueOf(false);
    private static Location lastLocation = null;
    /**
     * Static, so every holder of the application shares one coordinate pair; both start at 0.0 and
     * are assigned only primitive doubles.
     */
    private static Double latitude = 0.000000000, longitude = 0.000000000;
    public static String BILLING_TAG = "LOG_billing-";
    /**
     * Weak references let registered views be garbage collected. The list is created in onCreate,
     * so addTV called before onCreate would throw NullPointerException.
     */
    private static ArrayList<WeakReference<TextView>> textViews;
    private static User sessionUser;
    public static ProgressDialog progress;
    /**
     * Factor applied to each registered view's original pixel size; onCreate derives it from the
     * font_multiplier config, or sets it to 0 when that config is empty.
     */
    private static float textSizeMultiplier = 1;

    private IDownloaderController downloaderController;

    private NewsActivity newsActivity;
    /**
     * True until the player reports playWhenReady. While true, playPause prepares a fresh media
     * source instead of just resuming.
     */
    private boolean intialstage = true;
    private LoadControl loadControl;
    private DefaultBandwidthMeter bandwidthMeter;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private TrackSelector trackSelector;
    private ArrayList<Radio> radios;
    private SimpleExoPlayer exoPlayer;
    /**
     * Toggle state for playPause: true after a play request, false after pause.
     */
    private boolean playPause;
    private ExtractorMediaSource mediaSource;
    /**
     * Minimum distance in meters, as returned by Location.distanceTo, that a new fix must be from
     * lastLocation before it is stored and sent.
     */
    private int gpsRange = 5000;


    @Override
    public void onLocationUpdated(Location location) {
        Toast.makeText(getAppContext(), "batataaaa", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the new threshold, then calls startGPSsmart again, so location updates are requested
     * anew after the change.
     */
    public void setGpsRange(int gpsRange) {
        this.gpsRange = gpsRange;
        this.startGPSsmart();
    }

    public boolean isNews() {
        return getResources().getBoolean(R.bool.paginaNoticias);
    }

    public boolean isNewspaper() {
        // Both comparisons ignore case, so a skin resource of Master or NEWSPAPER also counts.
        return getResources().getString(R.string.skin).equalsIgnoreCase("newspaper") || getResources().getString(R.string.skin).equalsIgnoreCase("master");
    }

    public String getSkin() {
        return getResources().getString(R.string.skin).toLowerCase();
    }

    public boolean hasRadio() {
        // The flag is a string resource, so only the text true, in any case, enables radio; any
        // other text, including an empty string, disables it.
        return getResources().getString(R.string.hasradio).equalsIgnoreCase("true");
    }

    public boolean hasGps() {
        return getResources().getString(R.string.hasgps).equalsIgnoreCase("true");
    }

    public void setNewsActivity(NewsActivity newsActivity) {
        this.newsActivity = newsActivity;
    }

    public boolean isSearchAvailable() {
        return isSearchAvailable;
    }

    public void setSearchAvailable(boolean searchAvailable) {
        isSearchAvailable = searchAvailable;
    }

    public boolean isCommAvailable() {
        return isCommAvailable;
    }

    public void setCommAvailable(boolean commAvailable) {
        isCommAvailable = commAvailable;
    }


    public boolean isAccessClear() {
        return isAccessClear;
    }

    public void setAccessClear(boolean accessClear) {
        isAccessClear = accessClear;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public static User getSessionUser() {
        return sessionUser;
    }

    public static void setSessionUser(User sessionUser1) {
        sessionUser = sessionUser1;
    }

    /**
     * Picks the API generation by substring: any publish web service URL that contains v3 anywhere
     * counts. onCreate uses this to default loginOn when no login web service is configured.
     */
    public boolean isv3() {
        return getString(R.string.urlWebservicePublish).contains("v3");
    }

    public NewsActivity getNewsActivity() {
        return newsActivity;
    }

    /**
     * Serializes the current config field as JSON under the config key. apply() updates the
     * in-memory preferences at once, so getConfig sees the value at once, but the disk write may
     * happen later.
     */
    public void saveConfig() {
        Gson gson = new Gson();
        String json = gson.toJson(config);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("config", json).apply();
    }

    /**
     * Reads fresh from preferences each time and replaces the config field; when nothing has been
     * saved yet, it builds a default Config from the application context.
     */
    public Config getConfig() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json = preferences.getString("config", "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            config = gson.fromJson(json, Config.class);
        } else {
            config = new Config(getApplicationContext());
        }
        return config;
    }

    /**
     * Prefers the service user id and falls back to the session user's name; returns null when
     * neither is set, so callers must handle a null header map.
     */
    public Map getHeader() {
        if (!session.getUserService().getId().equalsIgnoreCase("")) {
            clientHeader.put("user-id", session.getUserService().getId());
            return clientHeader;
        } else if (sessionUser != null && sessionUser.getName() != null && !sessionUser.getName().isEmpty()) {
            clientHeader.put("username", sessionUser.getName());
            return clientHeader;
        } else {
            return null;
        }
    }

    /**
     * Returns a LoginUser marked not logged in when nothing is stored, so the result is never
     * null.
     */
    public LoginUser getLoginUser() {
        LoginUser user;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json = preferences.getString("loginUser", "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            user = gson.fromJson(json, LoginUser.class);
            // Stored JSON that does not contain the text isFlip anywhere gets both the flip and
            // gaz flags forced to true after parsing.
            if (!json.contains("isFlip")) {
                user.setFlip(true);
                user.setGaz(true);
            }
        } else {
            user = new LoginUser();
            user.setLogged(false);
        }
        return user;
    }

    /**
     * Overwrites the stored login user with its JSON form; getLoginUser reads it back.
     */
    public void saveLoginUser(LoginUser user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("loginUser", json).apply();
    }

    /**
     * Clears the stored login and every WebView cookie. On Lollipop and later, removeAllCookies
     * runs asynchronously with no completion callback.
     */
    public void clearLoginUser() {
        Log.d("maven", "login clear!!!");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().remove("loginUser").apply();

        // Uses the static context, so this needs onCreate to have run first.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Expects cookie to be Base64 of UTF-8 text. It wipes all existing cookies, then sets one
     * cookie named wrs with path / on each non-empty domain in the dominios array. Malformed
     * Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public void storeCookie(String cookie) {


        String[] dominios = getResources().getStringArray(R.array.dominios);
        // With no domains configured, nothing is cleared or set.
        if (dominios.length == 0) {
            return;
        }
        CookieSyncManager cookieSyncMngr = null;
        // Below Lollipop, cookie writes go through a CookieSyncManager, started here and flushed
        // with sync() at the end; later versions skip the sync manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncMngr.startSync();
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Existing cookies are removed before the loop, so only the newly set wrs cookies remain
        // for these domains.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        for (int i = 0; i < dominios.length; i++) {
            String dominio = dominios[i];
            if (!dominio.isEmpty()) {
                String encoded = null;
                try {
                    byte[] data = Base64.decode(cookie, Base64.DEFAULT);
                    encoded = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (encoded != null) {
                    String adicionar = null;
                    // Example: a cookie argument that decodes to abc produces the cookie string
                    // wrs=abc; path=/.
                    adicionar = "wrs=" + encoded + "; path=/";
                    cookieManager.setCookie(dominio, adicionar);
                    Log.d("1291", "Setting Cookie for " + dominio);
                }
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (cookieSyncMngr != null) {
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }
    }

    /**
     * The dialog cannot be dismissed with the back button. Ok closes it when result is true;
     * otherwise it opens login, which requires context to be a MavenFlipBaseActivity or the cast
     * throws ClassCastException.
     */
    public void showLoginAlert(final Context context, String message, final boolean result) {
        new AlertDialog.Builder(context)
                .setTitle("Login")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result) {
                            dialog.dismiss();
                        } else {
                            ((MavenFlipBaseActivity) context).openLogin();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static Context getAppContext() {
        return MavenFlipApp.context;
    }

    /**
     * Creates at most one tracker per TrackerName and caches it in mTrackers. synchronized stops
     * two concurrent first calls from building two trackers for the same name.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            // CLIENT_TRACKER uses the property id loaded from the GA string in onCreate, with
            // exception reporting off. Every other name uses PROPERTY_ID_EXCEPTION with exception
            // reporting on and a fixed app version label.
            if (trackerId == TrackerName.CLIENT_TRACKER) {
                tracker = googleAnalytics.newTracker(PROPERTY_ID);
                tracker.enableExceptionReporting(false);
            } else {
                tracker = googleAnalytics.newTracker(PROPERTY_ID_EXCEPTION);
                tracker.enableExceptionReporting(true);
                tracker.setAppVersion("1.55-MAVEN");
            }

            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Built once from the global_tracker XML resource, then reused.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * The first call fixes the property id; later calls return the same tracker and ignore their
     * argument.
     */
    synchronized public Tracker getAppTracker(String PROPERTY_ID) {
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            appTracker = analytics.newTracker(PROPERTY_ID);
        }
        return appTracker;
    }

    /**
     * Searches the favorites tree from the end at three depths, removes only the first node whose
     * id matches, and saves right after. A menu that is not among the favorites leaves the list
     * and preferences untouched.
     */
    public void removeFavoriteMenuItem(AppMenu menu) {
        for (int x = menuFavorites.size() - 1; x >= 0; x--) {
            // Ids are compared with intValue, so a null id on either side throws
            // NullPointerException.
            if (menuFavorites.get(x).id.intValue() == menu.id.intValue()) {
                menuFavorites.remove(x);
                saveMenuFavorites();
                return;
            }
            // A top-level match returns before its children are searched, so removing a parent
            // drops its whole stored subtree with it.
            ArrayList<AppMenu> filhos = menuFavorites.get(x).filhos;
            if (filhos != null && filhos.size() > 0) {
                for (int y = filhos.size() - 1; y >= 0; y--) {
                    if (filhos.get(y).id.intValue() == menu.id.intValue()) {
                        menuFavorites.get(x).filhos.remove(y);
                        saveMenuFavorites();
                        return;
                    }
                    ArrayList<AppMenu> filhos2 = filhos.get(y).filhos;
                    if (filhos2 != null && filhos2.size() > 0) {
                        for (int z = filhos2.size() - 1; z >= 0; z--) {
                            if (filhos2.get(z).id.intValue() == menu.id.intValue()) {
                                menuFavorites.get(x).filhos.get(y).filhos.remove(z);
                                saveMenuFavorites();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * First removes the item's children and grandchildren from favorites, so the clone added
     * below, which carries those children, leaves no duplicates elsewhere in the tree. The clone
     * then goes under the item's parent if that parent is a favorite, else under its grandparent
     * if that one is, else at the top of the list.
     */
    public void addFavoriteMenuItem(AppMenu menu) {
        removeAllSons(menu);
        AppMenu parent = findFather(menu);
        if (parent != null) {
            AppMenuSearchResult menuSearchResult = checkIfMenuAlreadyIsFavorite(parent);
            if (menuSearchResult.alreadyFavorite) {
                AppMenu clone = (AppMenu) menu.clone();
                addFavoriteInParent(parent, clone);
                saveMenuFavorites();
                return;
            } else {
                // findGrandParent returns only a top-level item; it is tried when the direct
                // parent is not itself a favorite.
                parent = findGrandParent(menu);
                if (parent != null) {
                    menuSearchResult = checkIfMenuAlreadyIsFavorite(parent);
                    if (menuSearchResult.alreadyFavorite) {
                        AppMenu clone = (AppMenu) menu.clone();
                        addFavoriteInParent(parent, clone);
                        saveMenuFavorites();
                        return;
                    }
                }
            }
        }

        // Index 0 puts a new top-level favorite before the existing ones.
        menuFavorites.add(0, (AppMenu) menu.clone());
        saveMenuFavorites();
    }

    /**
     * Walks two levels below menu and removes each child and grandchild from favorites wherever it
     * appears; menu itself stays in place.
     */
    public void removeAllSons(AppMenu menu) {
        if (menu.filhos != null && menu.filhos.size() > 0) {
            for (int x = menu.filhos.size() - 1; x >= 0; x--) {
                if (menu.filhos.get(x).filhos != null && menu.filhos.get(x).filhos.size() > 0) {
                    for (int y = menu.filhos.get(x).filhos.size() - 1; y >= 0; y--) {
                        removeFavoriteMenuItem(menu.filhos.get(x).filhos.get(y));
                    }
                }
                removeFavoriteMenuItem(menu.filhos.get(x));
            }
        }
    }

    /**
     * Looks the id up in appMenu at three depths, scanning top-level items from the last one
     * backwards; returns null when no node matches.
     */
    public AppMenu findAppMenuById(Integer id) {
        for (int x = appMenu.size() - 1; x >= 0; x--) {
            if (appMenu.get(x).id.intValue() == id.intValue()) {
                return appMenu.get(x);
            }
            ArrayList<AppMenu> filhos = appMenu.get(x).filhos;
            if (filhos != null && filhos.size() > 0) {
                for (int y = filhos.size() - 1; y >= 0; y--) {
                    if (filhos.get(y).id.intValue() == id.intValue()) {
                        return appMenu.get(x).filhos.get(y);
                    }
                    ArrayList<AppMenu> filhos2 = filhos.get(y).filhos;
                    if (filhos2 != null && filhos2.size() > 0) {
                        for (int z = filhos2.size() - 1; z >= 0; z--) {
                            if (filhos2.get(z).id.intValue() == id.intValue()) {
                                return appMenu.get(x).filhos.get(y).filhos.get(z);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Appends item under the favorite whose id equals from, looking only at top-level favorites
     * and their direct children; if from is not found there, nothing is added. Creates the filhos
     * list when the target has none.
     */
    public void addFavoriteInParent(AppMenu from, AppMenu item) {
        for (int x = menuFavorites.size() - 1; x >= 0; x--) {
            if (menuFavorites.get(x).id.intValue() == from.id.intValue()) {
                if (menuFavorites.get(x).filhos == null) {
                    menuFavorites.get(x).filhos = new ArrayList<>();
                }
                menuFavorites.get(x).filhos.add(item);
                return;
            } else {
                ArrayList<AppMenu> filhos = menuFavorites.get(x).filhos;
                if (filhos != null && filhos.size() > 0) {
                    for (int y = 0; y < menuFavorites.get(x).filhos.size(); y++) {
                        if (menuFavorites.get(x).filhos.get(y).id.intValue() == from.id.intValue()) {
                            if (menuFavorites.get(x).filhos.get(y).filhos == null) {
                                menuFavorites.get(x).filhos.get(y).filhos = new ArrayList<>();
                            }
                            menuFavorites.get(x).filhos.get(y).filhos.add(item);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether item's id appears anywhere in the favorites tree, and at which depth. A
     * top-level match gives depth 0 with parent -1; a child gives depth 1 with the top-level id; a
     * grandchild gives depth 2 with both the child's and the top-level ids. A miss returns the
     * no-argument result.
     */
    public AppMenuSearchResult checkIfMenuAlreadyIsFavorite(AppMenu item) {
        for (int x = 0; x < menuFavorites.size(); x++) {
            if (menuFavorites.get(x).id.intValue() == item.id.intValue()) {
                return new AppMenuSearchResult(true, -1, 0);
            } else {
                ArrayList<AppMenu> filhos = menuFavorites.get(x).filhos;
                if (filhos != null && filhos.size() > 0) {
                    for (AppMenu filho : filhos) {
                        if (filho.id.intValue() == item.id.intValue()) {
                            return new AppMenuSearchResult(true, menuFavorites.get(x).id, 1);
                        } else {
                            ArrayList<AppMenu> filhos2 = filho.filhos;
                            if (filhos2 != null && filhos2.size() > 0) {
                                for (AppMenu filho2 : filhos2) {
                                    if (filho2.id.intValue() == item.id.intValue()) {
                                        return new AppMenuSearchResult(true, filho.id, menuFavorites.get(x).id, 2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return new AppMenuSearchResult();
    }

    /**
     * Returns the appMenu node directly above item: null for a top-level item or an unknown id,
     * the top-level node for a child, and the child node for a grandchild.
     */
    public AppMenu findFather(AppMenu item) {
        for (int x = appMenu.size() - 1; x >= 0; x--) {
            if (appMenu.get(x).id.intValue() == item.id.intValue()) {
                return null;
            } else {
                ArrayList<AppMenu> filhos = appMenu.get(x).filhos;
                if (filhos != null && filhos.size() > 0) {
                    for (AppMenu filho : filhos) {
                        if (filho.id.intValue() == item.id.intValue()) {
                            return appMenu.get(x);
                        } else {
                            ArrayList<AppMenu> filhos2 = filho.filhos;
                            if (filhos2 != null && filhos2.size() > 0) {
                                for (AppMenu filho2 : filhos2) {
                                    if (filho2.id.intValue() == item.id.intValue()) {
                                        return filho;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the top-level appMenu node only when item sits at the third level; first- and
     * second-level items give null.
     */
    public AppMenu findGrandParent(AppMenu item) {
        for (int x = appMenu.size() - 1; x >= 0; x--) {
            ArrayList<AppMenu> filhos = appMenu.get(x).filhos;
            if (filhos != null && filhos.size() > 0) {
                for (AppMenu filho : filhos) {
                    ArrayList<AppMenu> filhos2 = filho.filhos;
                    if (filhos2 != null && filhos2.size() > 0) {
                        for (AppMenu filho2 : filhos2) {
                            if (filho2.id.intValue() == item.id.intValue()) {
                                return appMenu.get(x);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as checkIfMenuAlreadyIsFavorite, but by raw id and scanning from the end. A
     * third-level match reports only its direct parent's id, without the top-level id.
     */
    public AppMenuSearchResult isFatherFavorite(int id) {
        for (int x = menuFavorites.size() - 1; x >= 0; x--) {
            if (menuFavorites.get(x).id.intValue() == id) {
                return new AppMenuSearchResult(true, -1, 0);
            } else {
                ArrayList<AppMenu> fathers = menuFavorites.get(x).filhos;
                if (fathers != null && fathers.size() > 0) {
                    for (AppMenu ap : fathers) {
                        if (ap.id.intValue() == id) {
                            return new AppMenuSearchResult(true, menuFavorites.get(x).id, 1);
                        } else {
                            ArrayList<AppMenu> sunMenu = ap.filhos;
                            if (sunMenu != null && sunMenu.size() > 0) {
                                for (AppMenu sun : sunMenu) {
                                    if (sun.id.intValue() == id) {
                                        return new AppMenuSearchResult(true, ap.id, 2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return new AppMenuSearchResult();
    }

    /**
     * Replaces menuFavorites with the list parsed from preferences, or with an empty list when
     * nothing is stored.
     */
    public void getMenuFavoritesFromSP() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json = preferences.getString("menuFavorites", "");
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            AppMenu[] favs = gson.fromJson(json, AppMenu[].class);
            menuFavorites = new ArrayList<>(Arrays.asList(favs));
        } else {
            menuFavorites = new ArrayList<>();
        }
    }

    public void saveMenuFavorites() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = gson.toJson(menuFavorites);
        preferences.edit().putString("menuFavorites", json).apply();
    }

    /**
     * Starts a download for one publish's issues unless one is already marked as running. Unlike
     * refreshIssues, it ignores loadingPublishs and does not set it.
     */
    public void refreshIssuesOnly(Publish publish) {
        Log.d("maven debug", "Refresh  issues " + loadingIssues + "|" + loadingPublishs);
        if (!loadingIssues) {
            UpdateDataDownloader updateData = new UpdateDataDownloader(this);
            // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queueing it
            // behind them on the serial executor.
            updateData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publish);
            loadingIssues = true;
        }

    }

    /**
     * Wipes the local database once per configured reset version. The reset_versao integer must be
     * between 1 and 2015, and the version is recorded so the same value never triggers a second
     * reset.
     */
    public void resetIssues() {
        int versao = getResources().getInteger(R.integer.reset_versao);

        if (versao > 0 && 2015 >= versao) {
            if (!datasourceWrite.isVersaoReset(versao)) {
                datasourceWrite.resetDatabase();
                datasourceWrite.insertVersaoReset(versao);
            }
        }

    }

    /**
     * Runs the full publish-and-issue refresh only when neither load flag is set, then sets both.
     */
    public void refreshIssues() {
        Log.d("maven debug", "Refresh  issues " + loadingIssues + "|" + loadingPublishs);
        if (!loadingPublishs && !loadingIssues) {
            UpdateDataDownloader updateData = new UpdateDataDownloader(this);
            updateData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            loadingPublishs = true;
            loadingIssues = true;
        }
    }

    /**
     * MultiDex has to be installed here, before any class from a secondary dex file is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Order matters here. The static context is set before startGPSsmart, which reads it; the
     * Repository is created before resetIssues and refreshIssues, which use it; textViews is
     * created before any view can call addTV.
     */
    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();

        verifyCompat();
        // Config is loaded first so that later setup steps can read it.
        config = getConfig();
        HandsUtil.startHands(this);
        TWITTER_KEY = getResources().getString(R.string.twitter_key);
        TWITTER_SECRET = getResources().getString(R.string.twitter_secret);
        textViews = new ArrayList<>();

        API_KEY = getString(R.string.apiKey);
        ROOT_URL = getString(R.string.rootUrl);
        ROOT_URL_CONTENT = getString(R.string.rootUrlContent);

        // The first base URL is built from ROOT_URL, so ROOT_URL must be assigned just above; the
        // second comes from the collectUrl string.
        MultiBuilderRetrofit.url = new String[]{ROOT_URL+"maven-api/v1/",getString(R.string.collectUrl)};

        MultiBuilderRetrofit.classService = TDService.class;

        PROPERTY_ID = getResources().getString(R.string.GA);

        currentCategoryEvent = new EventChangeCategoryLayout(8, null);
        MavenFlipApp.context = getApplicationContext();

        startGPSsmart();

        session = new SessionManager(this);

        // Theme loading failures are only printed, so startup continues with whatever theme fields
        // were set.
        try {
            mavenTheme = new Theme();
            mavenTheme.loadTheme(this);

            // The light base theme is chosen when the theme asks for a white system bar.
            if (mavenTheme.getSystemBarWhite()) {
                setTheme(R.style.AppBaseTheme_Light);
            } else {
                setTheme(R.style.AppBaseTheme);
            }

            // Custom images load only when the theme has a URL; otherwise background, logo and the
            // other drawables stay null.
            if (!mavenTheme.getUrlTheme().isEmpty()) {
                loadThemeImages();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.getMenuFavoritesFromSP();
        // OneSignal starts only when the resource enables it and the app id is non-empty; any
        // exception is logged and startup continues.
        if (getResources().getBoolean(R.bool.enableOneSignal)) {
            try {
                String oneSignalAppId = getResources().getString(R.string.onesignal_app_id);
                if (oneSignalAppId != null && !oneSignalAppId.isEmpty()) {
                    OneSignal.initWithContext(this);
                    OneSignal.setAppId(oneSignalAppId);
                }
            } catch (Exception e) {
                Log.e(TAG_DEBUG, "Erro ao inicializar onesginal ", e);
            }
        }

        if (getResources().getBoolean(R.bool.enableKissmetrics)) {
            try {
                // Debuggable builds use the debug key and release builds the production key, read
                // from FLAG_DEBUGGABLE in the application info.
                Boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                if (isDebuggable) {
                    KISSmetricsAPI.sharedAPI(getResources().getString(R.string.kissmetrics_debug_key), getApplicationContext());
                } else {
                    KISSmetricsAPI.sharedAPI(getResources().getString(R.string.kissmetrics_production_key), getApplicationContext());
                }
            } catch (Exception e) {
                Log.e(TAG_DEBUG, "Erro ao inicializar kissmetrics ", e);
            }
        }

        // One writable Repository backs both fields, so reads through datasourcereadonly see
        // writes at once, and setConfig through either name writes to the same store.
        datasourcereadonly = datasourceWrite = new Repository(this, false);

        resetIssues();
        refreshIssues();

        // When the FCM token arrives it is saved as REG_ID; sending it to the backend waits until
        // a device key exists.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token fetch is only logged; nothing is stored or scheduled.
                        if (!task.isSuccessful()) {
                            Log.w("", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        final String token = task.getResult();
                        datasourceWrite.setConfig("REG_ID", token);
                        // Polls every second until the device is registered, then sends the push token
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Both ids are read from the repository on each tick, so a key
                                // written by registerInMavenFlip on another thread ends the
                                // polling within a second.
                                String maven = datasourcereadonly.getConfig("MAVEN_ID");
                                String mavenNews = datasourcereadonly.getConfig("MAVEN_ID_NEWS");
                                if (!maven.isEmpty() || !mavenNews.isEmpty()) {
                                    // The timer is cancelled from inside its own task, so no
                                    // further ticks run after this one.
                                    timer.cancel();
                                    sendRegistrationIdToBackend(token);
                                    Log.d("Push", "Token Firebase=" + token);
                                }
                            }
                        }, 1000, 1000);

                    }
                });
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);


        // The stored value is divided by ten and offset by one: font_multiplier 5 gives 5 / 10 + 1
        // = 1.5, and 0 gives 1.0. Text that Float.parseFloat cannot read throws
        // NumberFormatException here.
        if (!datasourcereadonly.getConfig("font_multiplier").equals("")) {
            textSizeMultiplier = (Float.parseFloat(datasourcereadonly.getConfig("font_multiplier")) / 10) + 1;
        } else {
            textSizeMultiplier = 0;
        }

        String webservice = getResources().getString(R.string.loginWebservice);
        Log.d("maven", "webservice = " + webservice);

        // Any of the three reader flags selects PdfController; otherwise DownloaderController
        // handles issue downloads.
        if (getResources().getBoolean(R.bool.readerPDF) || getResources().getBoolean(R.bool.neoFlipND) || getResources().getBoolean(R.bool.neoFlip)) {
            downloaderController = new PdfController(this);
        } else {
            downloaderController = new DownloaderController(this);
        }
        // Login is offered when a login web service is configured or, failing that, whenever the
        // publish API is not v3.
        loginOn = (webservice != null && !webservice.isEmpty());
        if (!loginOn) {
            loginOn = !isv3();
        }

        // The language option appears only when more than one locale is listed.
        languageOn = getResources().getStringArray(R.array.locale_array).length > 1;
        newsOn = (!getResources().getString(R.string.urlNews).equals(""));
        aboutOn = (!getResources().getString(R.string.urlAbout).equals(""));
        appRelatedOn = (!getResources().getString(R.string.related_app_package).equals(""));

        // Restores the login state and feature flags from repository config. Login needs exactly
        // TRUE, while allowRegister and allowForget accept true in any case.
        if (datasourcereadonly.getConfig("LOGIN").equals("TRUE")) {
            isLogin = true;
        }

        // A stored LANGUAGE code becomes the default and per-app locale at startup.
        String language = datasourcereadonly.getConfig("LANGUAGE");
        if (!language.equals("")) {
            this.setDefaultLocale(this, new Locale(language));
        }

        if (datasourcereadonly.getConfig("allowRegister").equalsIgnoreCase("true")) {
            allowRegister = true;
        }
        if (datasourcereadonly.getConfig("allowForget").equalsIgnoreCase("true")) {
            allowForget = true;
        }
        // Any non-empty permissionUrl turns on the permission checks that autoDownloadIssues
        // applies to bought issues.
        if (!datasourcereadonly.getConfig("permissionUrl").equalsIgnoreCase("")) {
            isPermission = true;
        }

        try {
            // Registers broadcastReceiver for connectivity change broadcasts; a failure here is
            // printed and startup continues.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            contactUrl = datasourcereadonly.getConfig("contactUrl");
        } catch (Exception e1) {
            contactUrl = "";
        }

        // Ensures contactUrl is never null for callers, even when the config value is missing.
        if (contactUrl == null)
            contactUrl = "";

        // Arms the one-shot auto-download alarm each time the process starts.
        scheduleAutoDownloadAlarm();



        LoginUser user = getLoginUser();
        // A stored, non-empty token is refreshed in the background; if the refresh fails, the user
        // is logged out in every place that holds login state.
        if (isLogin && user != null && user.getToken() != null && !user.getToken().isEmpty()) {
            Log.d("maven", "tentando atualizar o token");
            LoginUtil loginUtil = new LoginUtil(getApplicationContext(), (MavenFlipApp) MavenFlipApp.getAppContext());
            loginUtil.setUserLogin(user);


            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {

                    // Runs with the three null arguments passed to execute below; login(true, ...)
                    // receives them as its string arguments.
                    return loginUtil.login(true, strings);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    try {
                        // On failure, the login flag is cleared, the stored user and cookies are
                        // removed, and LOGIN is set to FALSE before the visible screen is told.
                        if (!aBoolean) {
                            Log.d("1291", "token null");
                            isLogin = false;
                            clearLoginUser();
                            datasourcereadonly.setConfig("LOGIN", "FALSE");
                            // IssueDetailActivity and ListPublishActivity are checked before the
                            // general MavenFlipBaseActivity branch so that they also get update().
                            // Any cast failure falls into the catch below and is printed.
                            if (((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity() instanceof IssueDetailActivity) {
                                Log.d("1291", "token null - deslogando IssueDetailActivity");
                                ((MavenFlipBaseActivity) ((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity()).Login(aBoolean, loginUtil.getUser(), loginUtil.getPassword(), loginUtil.getEmail(), loginUtil.getUserLogin(), true);
                                ((IssueDetailActivity) ((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity()).update();
                            } else if (((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity() instanceof ListPublishActivity) {
                                ((MavenFlipBaseActivity) ((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity()).Login(aBoolean, loginUtil.getUser(), loginUtil.getPassword(), loginUtil.getEmail(), loginUtil.getUserLogin(), true);
                                ((ListPublishActivity) ((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity()).update();
                            } else if (((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity() instanceof MavenFlipBaseActivity) {
                                Log.d("1291", "token null - deslogando MavenFlipBaseActivity");
                                ((MavenFlipBaseActivity) ((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity()).Login(aBoolean, loginUtil.getUser(), loginUtil.getPassword(), loginUtil.getEmail(), loginUtil.getUserLogin(), true);
                            }
                        } else {
                            Log.d("1291", "token != null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.execute(null, null, null);
        }

        // The player is built only in radio-enabled apps. setPlayerUrl, playPause and the listener
        // below assume exoPlayer exists; pause() checks for null.
        if (hasRadio()) {
            loadControl = new DefaultLoadControl();
            bandwidthMeter = new DefaultBandwidthMeter();
            videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // The data source and extractor factories are kept in fields so setPlayerUrl and
            // playPause can build a new ExtractorMediaSource for each station.
            dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
            extractorsFactory = new DefaultExtractorsFactory();
            // Built with the application context from getAppContext, which onCreate set earlier.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(MavenFlipApp.getAppContext(), trackSelector, loadControl);
            exoPlayer.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The first playWhenReady clears intialstage, so later playPause calls resume
                    // the prepared source instead of preparing it again.
                    if (playWhenReady) {
                        intialstage = false;
                    }

                    // Every state change shows the loader and only STATE_READY hides it, so
                    // buffering, idle and ended all leave it visible.
                    startLoader();

                    switch (playbackState) {

                        case ExoPlayer.STATE_BUFFERING:
                            break;
                        case ExoPlayer.STATE_ENDED:
                            break;

                        case ExoPlayer.STATE_IDLE:
                            break;

                        case ExoPlayer.STATE_READY:
                            stopLoader();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                // On any playback error the player is stopped, set not to play, and the loader is
                // hidden.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    exoPlayer.stop();
                    exoPlayer.setPlayWhenReady(false);
                    stopLoader();
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }

            });

        }
    }


    /**
     * Schedules one RTC_WAKEUP broadcast to AlarmReceiver at the start of the next minute. Request
     * code 123456 and the same intent give an equal PendingIntent each time, so a later call
     * replaces the pending alarm instead of adding another.
     */
    public void scheduleAutoDownloadAlarm() {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);


        // Android 12 and later require an explicit mutability flag on PendingIntents, so
        // FLAG_MUTABLE is passed there and 0 on older versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 123456, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?(
                        PendingIntent.FLAG_MUTABLE)
                        : 0);

        Calendar date = Calendar.getInstance();
        Log.d("AutoDownloadAlarm", " Today " + date.get(Calendar.YEAR) + "/" + date.get(Calendar.MONTH) + "/" + date.get(Calendar.DAY_OF_MONTH) + " " + date.get(Calendar.HOUR_OF_DAY) + ":" + (date.get(Calendar.MINUTE) + 1));

        // Next full minute
        date.add(Calendar.MINUTE, 1);
        // Example: when called at 10:41:37.250, the alarm time becomes 10:42:00.000.
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        Log.d("AutoDownloadAlarm", " set to " + date.get(Calendar.YEAR) + "/" + date.get(Calendar.MONTH) + "/" + date.get(Calendar.DAY_OF_MONTH) + " " + date.get(Calendar.HOUR_OF_DAY) + ":" + (date.get(Calendar.MINUTE) + 1));

        // set() schedules a single, non-repeating alarm, and Android may deliver it later than the
        // requested minute.
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
    }

    /**
     * Trims auto-downloaded issues. If auto download is off, every auto issue loses its auto flag;
     * if it is on, only those past the keep count do. Unflagged issues with download status 30
     * that are not favorites are then deleted from disk and database.
     */
    public void deleteAutoDownloads() {
        Log.d("1236", "APAGANDO AUTO DOWNLOADS");
        ArrayList<Issue> issues = datasourcereadonly.getAllIssueAuto();
        int keepConfig = 0;
        if (issues != null && !issues.isEmpty()) {
            // Keep values of 7 and above keep every auto issue
            keepConfig = config.getKeepAvailableValue() > 6 ? issues.size() : config.getKeepAvailableValue() + 1;
            if (!getConfig().isAutoDownload()) {
                for (int i = issues.size() - 1; i >= 0; i--) {
                    if (issues.get(i).getAuto() == 1) {
                        issues.get(i).setAuto(0);
                        // Writing the row back means later auto-issue queries no longer return
                        // this issue.
                        datasourcereadonly.updateIssueAuto(issues.get(i));
                        if (issues.get(i).getDownloadStatus() == 30 && issues.get(i).getFavority() == 0) {
                            deleteIssue(issues.get(i).getDbId());
                        }
                    }
                }
            } else {
                for (int i = 0; i < issues.size(); i++) {
                    // Positions follow the order in which getAllIssueAuto returns the issues;
                    // indexes below keepConfig are left untouched.
                    if (i >= keepConfig && issues.get(i).getAuto() == 1) {
                        issues.get(i).setAuto(0);
                        datasourcereadonly.updateIssueAuto(issues.get(i));
                        if (issues.get(i).getDownloadStatus() == 30 && issues.get(i).getFavority() == 0) {
                            deleteIssue(issues.get(i).getDbId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues each auto issue that is not yet downloaded and that the user may access, then asks
     * the downloader to start its check. Does nothing unless auto download is on and such issues
     * exist.
     */
    public void autoDownloadIssues() {
        // Set here and cleared by broadcastReceiver on the next connectivity change.
        isAlwaysOnine = true;
        ArrayList<Issue> issues = datasourcereadonly.getAllIssueAutoNotDownloaded();
        if (issues != null && !issues.isEmpty() && getConfig().isAutoDownload()) {
            // With no braces, this condition guards only the loop: PdfController skips the
            // queueing but still gets createCheckAutoDownloadRunnable below.
            if (!(getDownloaderController() instanceof PdfController))
                for (int i = 0; i < issues.size(); i++) {
                    Issue iss = issues.get(i);
                    // Access rules: free issues always; bought issues when logged in and there is
                    // no permission URL, getBuy() equals 2, or loginOn is set; subscriber issues
                    // when logged in. Access types are lower-cased and compared with string
                    // resources.
                    if (iss.getAcesso().toLowerCase().equals(getString(R.string.type_access_free))
                            || (iss.getAcesso().toLowerCase().equals(getString(R.string.type_access_buy)) && isLogin && (!isPermission || iss.getBuy() == 2 || loginOn))
                            || (iss.getAcesso().toLowerCase().equals(getString(R.string.type_access_assinante)) && isLogin)) {
                        getDownloaderController().addIssueForDownload(iss.getDbId());
                        Log.d("1236", "AUTO DOWNLOAD: " + iss.getTitulo());
                    }
                }
            getDownloaderController().createCheckAutoDownloadRunnable();
        }
    }


    /**
     * Re-applies the auto-download setting to all issues. The first keep-count issues are flagged
     * auto, then deleteAutoDownloads trims the rest and autoDownloadIssues queues whatever is
     * still missing.
     */
    public void adjustAutoIssuesAfterChange() {
        ArrayList<Issue> issues = datasourcereadonly.getAllIssue();
        if (issues != null && !issues.isEmpty()) {
            for (int i = 0; i < issues.size(); i++) {
                Config config = getConfig();
                // Same keep rule as deleteAutoDownloads: above 6 means all issues, otherwise the
                // value plus one. Config is re-read from preferences on every pass.
                int lastIndex = config.getKeepAvailableValue() > 6 ? issues.size() : config.getKeepAvailableValue() + 1;
                if (config.isAutoDownload() && i < lastIndex) {

                    if (issues.get(i).getAuto() == 0) {
                        Log.d("1236", "Setando auto download: " + issues.get(i).getTitulo());

                        if (issues.get(i).getAuto() == 0) {
                            issues.get(i).setAuto(1);
                            datasourcereadonly.updateIssueAuto(issues.get(i));
                        }

                    }
                }
            }
            // Trimming runs after flagging so it sees the new auto flags. Queueing runs last, so
            // trimmed issues, now unflagged, are not queued again.
            deleteAutoDownloads();
            autoDownloadIssues();
        }
    }

    /**
     * Each image is decoded from files/Theme when present and otherwise taken from the bundled
     * drawables; the landscape background and the default publish image fall back to the plain
     * background drawable.
     */
    public void loadThemeImages() {

        try {


            File f = new File(getFilesDir() + "/Theme/" + "fundo.jpg");
            if (f.exists()) {
                Bitmap mImg = BitmapFactory.decodeFile(f.getAbsolutePath());
                background = new BitmapDrawable(getResources(), mImg);
            } else {
                background = getResources().getDrawable(R.drawable.fundo);
            }

            File f2 = new File(getFilesDir() + "/Theme/" + "fundo-land.jpg");
            if (f2.exists()) {
                Bitmap mImg = BitmapFactory.decodeFile(f2.getAbsolutePath());
                backgroundLand = new BitmapDrawable(getResources(), mImg);
            } else {
                backgroundLand = getResources().getDrawable(R.drawable.fundo);
            }


            File f3 = new File(getFilesDir() + "/Theme/" + "logo.png");
            if (f3.exists()) {
                Bitmap mImg = BitmapFactory.decodeFile(f3.getAbsolutePath());
                logo = new BitmapDrawable(getResources(), mImg);
            } else {
                logo = getResources().getDrawable(R.drawable.logo);
            }

            File f4 = new File(getFilesDir() + "/Theme/" + "publish_default.png");
            if (f4.exists()) {
                Bitmap mImg = BitmapFactory.decodeFile(f4.getAbsolutePath());
                publishDefault = new BitmapDrawable(getResources(), mImg);
            } else {
                publishDefault = getResources().getDrawable(R.drawable.fundo);
            }


        } catch (Exception ex) {
            // Any failure is printed to standard output and leaves the remaining drawables as they
            // were.
            System.out.println("mavenflip - Erro ao instalar temas " + ex.getMessage());

            ex.printStackTrace(System.out);
        }
    }

    /**
     * Works out which registration steps are still needed: obtain a device key when none exists,
     * and send the push token when no TOKEN_ID is stored yet and a REG_ID is available.
     */
    public void registerInstallMavenId() {
        mavenID = datasourcereadonly.getConfig("MAVEN_ID");

        // A stored key containing newlines is cleaned and saved back, so later reads get it
        // without them.
        if (mavenID != null && mavenID.contains("\n")) {
            datasourcereadonly.setConfig("MAVEN_ID", mavenID.replace("\n", ""));
            mavenID = mavenID.replace("\n", "");
        }

        String installUrl = datasourcereadonly.getConfig("installURL");

        // Without an install URL, the news key decides: none means register; otherwise only the
        // push token may still need sending.
        if (installUrl == null || installUrl.isEmpty()) {
            mavenIDNEWS = datasourcereadonly.getConfig("MAVEN_ID_NEWS");
            if (mavenIDNEWS == null || mavenIDNEWS.isEmpty())
                registerInMavenFlip();
            else {
                String token = datasourcereadonly.getConfig("TOKEN_ID");

                if (token == null || token.length() == 0) {

                    String regId = datasourcereadonly.getConfig("REG_ID");
                    if (!regId.isEmpty()) {
                        sendRegistrationIdToBackend(regId);
                    } else {
                        Log.d("MavenFlipApp", "Nao consegui pegar o REG_ID do MyC2DM");
                    }
                }
            }

        } else {
            // registerInMavenFlip runs asynchronously, so the token send below may start before
            // mavenID is filled; sendRegistrationIdToBackend returns early while both ids are
            // empty.
            if (mavenID.isEmpty()) {
                registerInMavenFlip();
            }

            String token = datasourcereadonly.getConfig("TOKEN_ID");

            if (token == null || token.length() == 0) {

                String regId = datasourcereadonly.getConfig("REG_ID");
                if (!regId.isEmpty()) {
                    sendRegistrationIdToBackend(regId);
                } else {
                    Log.d("MavenFlipApp", "Nao consegui pegar o REG_ID do MyC2DM");
                }
            }
        }

    }

    /**
     * Obtains the device key in the background. Without installURL it only submits an install
     * through PushRegistrationUtil. With one, it requests the key by HTTP GET, stores it as
     * MAVEN_ID, submits the install, and sends the push token if REG_ID is known. No onPostExecute
     * reads the returned text.
     */
    public void registerInMavenFlip() {
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {

                String response = "";

                try {

                    String url = datasourcereadonly.getConfig("installURL");
                    String ver = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                    String username = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // ANDROID_ID is used as the user value; when it is missing, registration stops
                    // with an error string.
                    if (username == null || username.isEmpty()) {
                        Log.e("maven", "################### NAO CONSEGUI OBTER O USERNAME ################ ");
                        return "Error: Nao tenho permissao para obter username";
                    }
                    Log.d("maven", " installurl " + username);
                    if (url == null || url.isEmpty()) {
                        Log.d("maven", "Nao possui installurl " + username);
                        // Sends the news key as chave with the device details, and returns
                        // response only when submitInstall reports success.
                        PushRegistrationUtil prUtil = PushRegistrationUtil.getInstance(ROOT_URL, API_KEY).addParam("chave", mavenIDNEWS).addParam("user", username).addParam("device", getDeviceName()).addParam("tipo", "I").addParam("versao", ver);
                        if (prUtil.submitInstall(context)) {
                            return "response";
                        }
                        return "Error: URL de registro ainda nao esta ativa";
                    }

                    // Example query: ?user=…&device=Acme+X1&tipo=I&versao=…, where URLEncoder
                    // encodes user, device and version and turns the space into +.
                    url = url + "?user=" + URLEncoder.encode(username, "UTF-8") + "&device=" + URLEncoder.encode(getDeviceName(), "UTF-8") + "&tipo=I&versao=" + URLEncoder.encode(ver, "UTF-8");

                    // The cd resource wins over ep; at most one of them is appended, without
                    // encoding.
                    if (!getApplicationContext().getResources().getString(R.string.cd).equals("")) {
                        String cd = getApplicationContext().getResources().getString(R.string.cd);
                        url = url + "&cd=" + cd;
                    } else if (!getApplicationContext().getResources().getString(R.string.ep).equals("")) {
                        String ep = getApplicationContext().getResources().getString(R.string.ep);
                        url = url + "&ep=" + ep;
                    }

                    URL u = new URL(url);
                    URLConnection c = u.openConnection();
                    // Read timeout of 10 s and connect timeout of 15 s; a timeout raises an
                    // IOException that is handled below.
                    c.setReadTimeout(10000);
                    c.setConnectTimeout(15000);
                    c.connect();

                    InputStream is = c.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder out = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            out.append(line + "\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The whole response body, with line breaks removed, becomes the key.
                    String key = out.toString().replace("\n", "");
                    datasourcereadonly.setConfig("MAVEN_ID", key);
                    mavenID = key;
                    response = "response";
                    Log.d(TAG_DEBUG, "maven CHAVE GERADA : " + key);

                    // The install is also submitted with the news key here, but its result does
                    // not change the response.
                    PushRegistrationUtil prUtil = PushRegistrationUtil.getInstance(ROOT_URL, API_KEY).addParam("chave", mavenIDNEWS).addParam("user", username).addParam("device", getDeviceName()).addParam("tipo", "I").addParam("versao", ver);
                    prUtil.submitInstall(context);

                    if (!datasourcereadonly.getConfig("REG_ID").isEmpty()) {
                        String token = datasourcereadonly.getConfig("REG_ID");
                        Log.d("maven", "Configuracao da chave - TOKEN = " + token);
                        sendRegistrationIdToBackend(token);
                    } else {
                        Log.d("maven", "Configuracao da chave - sem chave no momento");
                    }

                    response = "response";

                } catch (IOException e) {
                    Log.d(TAG_DEBUG, "Maven erro ao registrar chave ", e);

                    response = "Error :" + e.getMessage();
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG_DEBUG, "Maven erro ao registrar chave ", e);

                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG_DEBUG, "Maven erro ao registrar chave ", e);
                    response = "Error :" + e.getMessage();
                }

                return response;
            }
        };

        // execute uses the serial AsyncTask executor, so this task waits behind other serially
        // executed tasks.
        task.execute(null, null, null);

    }

    /**
     * On each connectivity change the auto-download mode flag is cleared; when a connected network
     * is active, issues are refreshed and downloads restarted.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            isAlwaysOnine = false;
            if (isOnline()) {
                refreshIssues();
                getDownloaderController().restartDownload();
            }
        }
    };

    /**
     * True only when an active network exists and reports connected; with no active network it
     * returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Masks the screen layout to its size bits. The literal 4 equals SCREENLAYOUT_SIZE_XLARGE, and
     * any other value gives undefined.
     */
    private static String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case 4:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    public IDownloaderController getDownloaderController() {
        return downloaderController;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Uses the stored current activity, which must have been set; a null activity throws
     * NullPointerException.
     */
    public void hideSoftKeyboard() {
        hideSoftKeyboard(mCurrentActivity);
    }

    /**
     * Sets the JVM default locale and, on Lollipop and later, the AppCompat per-app locale list.
     */
    public void setDefaultLocale(Context context, Locale loc) {
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(loc));
        }
    }

    /**
     * Creates a read-only Repository only if the field is empty; after onCreate it already holds
     * the shared writable instance.
     */
    public Repository getDatasourceReadonly() {
        if (datasourcereadonly == null) {
            datasourcereadonly = new Repository(this, true);
        }

        return datasourcereadonly;
    }

    public Repository getDatasourceWrite() {
        if (datasourceWrite == null) {
            datasourceWrite = new Repository(this, false);
        }

        return datasourceWrite;
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory. Each delete's boolean result is dropped, so failures pass silently.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * synchronized, so two deletions do not interleave. Cancels any running download first so no
     * new files arrive while rows and folders are removed, resets status and progress to 0, and
     * finally posts EventUpdateIssueList so listeners refresh.
     */
    public synchronized void deleteIssue(int issueId) {
        getDownloaderController().cancelDownloadIssue(issueId);
        Repository repo = getDatasourceWrite();
        Issue iss = repo.getIssue(issueId);
        Publish pub = repo.getPublish(iss.getIdPublish());
        iss.setDownloadStatus(0);
        iss.setDownloadActual(0);

        // In PDF reader mode, each page's PDF is removed through PdfFileExecute while the page
        // rows still exist to list them.
        if (context.getResources().getBoolean(R.bool.readerPDF)) {
            List<Page> pagelst = repo.getAllPage(iss.getDbId(), false);
            for (Page page : pagelst) {
                PdfFileExecute.delete(this, page.getPdf(), page.getEd());
            }
        }

        List<Page> pages = repo.getAllPage(iss.getDbId(), false);
        // Child rows are removed page by page before deleteAllPages, so no links, videos,
        // galleries or sounds are left pointing at pages that no longer exist.
        for (int i = 0; i < pages.size(); i++) {
            int id_pagina = pages.get(i).getPageId();
            repo.deleteAllLinks(id_pagina);
            repo.deleteAllVideos(id_pagina);
            repo.deleteAllGalleries(id_pagina);
            repo.deleteAllSounds(id_pagina);
        }

        repo.deleteAllPages(iss.getDbId());
        repo.updateIssueDownload(iss);

        // Uses the publish's cd, or the cd resource when the publish row is missing; both
        // files/<cd>/<ed> and files/<ed> are removed if present.
        String cd = (pub == null) ? getString(R.string.cd) : pub.getCd();
        File old_cd = new File(getFilesDir() + "/" + cd + "/" + iss.getEd() + "/");
        if (old_cd.exists()) {
            DeleteRecursive(old_cd);
        }

        File old = new File(getFilesDir() + "/" + iss.getEd() + "/");
        if (old.exists()) {
            DeleteRecursive(old);
        }

        Log.d("1236", "apagando issue " + iss.getTitulo());
        EventBus.getDefault().post(new EventUpdateIssueList());
    }

    public String getEmail() {
        return getDatasourceReadonly().getConfig("EMAIL");
    }

    public String getTipoUsuario() {
        return getDatasourceReadonly().getConfig("TIPO");
    }

    public String getUsername() {
        return getDatasourceReadonly().getConfig("USER");
    }

    public String getDeviceKey() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Example: manufacturer acme and model X1 give Acme X1; a model acme X1 already starts with
     * the manufacturer and also gives Acme X1, without repeating it. The prefix test is
     * case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uppercases only the first character; null or empty input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void sendRegistrationIdToBackend(String token) {
        new sendRegistrationIdToBackendASyncTask(token).execute();
    }

    public void sendPostit(PostIt postIt, Integer pageid) {
        new sendPostIt(postIt, pageid).execute();
    }


    /**
     * Registers the push token with the backend off the main thread; skipped while neither device
     * key exists.
     */
    private class sendRegistrationIdToBackendASyncTask extends AsyncTask<Void, Void, Void> {

        String token;

        public sendRegistrationIdToBackendASyncTask(String token) {
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                Log.d("maven", "push registration " + mavenID + " ou " + mavenIDNEWS);

                // With both ids empty there is no device key yet, and the token stays unsent until
                // a later call.
                if (mavenID.isEmpty() && mavenIDNEWS.isEmpty()) {
                    Log.d("maven debug", "SEM MAVEN ID: Ainda não registrado na Maven.");
                    return null;
                }

                String username = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // With a pushURL, the token goes first to that endpoint by GET and then to
                // PushRegistrationUtil; without one, only PushRegistrationUtil is called.
                String url = datasourcereadonly.getConfig("pushURL");
                Log.d("maven", "push registration for " + url);

                if (url != null && !url.isEmpty()) {

                    // cd is preferred over ep, and with neither only chave and token are sent;
                    // username is appended last in every case, without encoding.
                    if (!getResources().getString(R.string.cd).isEmpty()) {
                        String cd = getResources().getString(R.string.cd);
                        url = url + "?chave=" + mavenID + "&token=" + this.token + "&cd=" + cd;
                    } else if (!getResources().getString(R.string.ep).isEmpty()) {
                        String ep = getResources().getString(R.string.ep);
                        url = url + "?chave=" + mavenID + "&token=" + this.token + "&ep=" + ep;
                    } else {
                        url = url + "?chave=" + mavenID + "&token=" + this.token;
                    }

                    url = url + "&username=" + username;

                    URL u = new URL(url);
                    Log.d(TAG_DEBUG, url);
                    URLConnection c = u.openConnection();
                    c.setReadTimeout(10000);
                    c.setConnectTimeout(15000);
                    c.connect();

                    InputStream is = c.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder out = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            out.append(line + "\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Success means only that the request did not throw; the body content is not
                    // checked. TOKEN_ID, which registerInstallMavenId checks before resending, is
                    // stored only past this point.
                    Log.d("maven", "TOKEN GCM PUSH: " + token);
                    if (token != null && token.length() > 0) {
                        datasourcereadonly.setConfig("TOKEN_ID", token);
                        datasourcereadonly.setConfig("DEVICE_ID", username);

                        PushRegistrationUtil prUtil = PushRegistrationUtil.getInstance(ROOT_URL, API_KEY).addParam("chave", mavenIDNEWS).addParam("user", URLEncoder.encode(username, "UTF-8")).addParam("token", this.token);
                        prUtil.submitAuthorize(context);
                    }

                } else {

                    PushRegistrationUtil prUtil = PushRegistrationUtil.getInstance(ROOT_URL, API_KEY).addParam("chave", mavenIDNEWS).addParam("user", URLEncoder.encode(username, "UTF-8")).addParam("token", this.token);
                    prUtil.submitAuthorize(context);

                }

            } catch (Exception e) {
                Log.e("maven", "Error :" + e.getMessage(), e);
            }

            return null;
        }
    }

    /**
     * Uploads one sticky note for a page and stores the id returned by the server on the local
     * note row.
     */
    public class sendPostIt extends AsyncTask<Void, Void, Void> {
        private final PostIt postIt;
        private final Integer pageid;

        public sendPostIt(PostIt postIt, Integer pageid) {
            this.postIt = postIt;
            this.pageid = pageid;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Notes are not sent until MAVEN_ID exists; in that case the local note gets no
                // server id.
                if (mavenID.isEmpty()) {
                    System.out.println("SEM MAVEN ID: Ainda não registrado na Maven.");
                    return null;
                }

                String url = datasourcereadonly.getConfig("postIt");

                List<Issue> list = datasourcereadonly.getAllPostIts();

                PostItJson postItJson = new PostItJson();
                postItJson.setChave(mavenID);
                postItJson.setDevice(getDeviceName());
                postItJson.setPg(String.valueOf(this.pageid));
                postItJson.setDescricao(this.postIt.getText());
                postItJson.setTop(String.valueOf(this.postIt.getY()));
                postItJson.setLeft(String.valueOf(this.postIt.getX()));
                // Size is fixed at 100 by 100 and type at P; only position, text and page come
                // from the note.
                postItJson.setHeight("100");
                postItJson.setWidth("100");
                postItJson.setTipo("P");

                Gson gson = new Gson();
                String json = gson.toJson(postItJson);

                // The single note is wrapped in a JSON array and sent, URL-encoded, as the data
                // query parameter of a GET request.
                url = url + "?data=" + URLEncoder.encode("[" + json + "]", "UTF-8");

                URL u = new URL(url);
                Log.d(MavenFlipApp.this.TAG_DEBUG, "POSTIT: " + url);

                URLConnection c = u.openConnection();
                c.setReadTimeout(10000);
                c.setConnectTimeout(15000);
                c.connect();

                InputStream is = c.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder out = new StringBuilder();
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        out.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                System.out.println("postid: " + out.toString());
                // Takes the text between the first colon and the next double quote as the new id.
                // A body with no colon throws here, the catch logs it, and nothing is updated.
                String postid = out.toString().split(":")[1].split("\"")[0];
                datasourceWrite.updatePostItId(this.postIt.getDbId(), postid);
            } catch (Exception e) {
                Log.e(TAG_DEBUG, "Erro ao enviar postit " + e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Runs the network request on the calling thread, so callers must be off the main thread. When
     * validation is disabled it records PERMISSION_SIZE 0 and returns. Otherwise it fetches the
     * permission XML, saves it as permission.xml in private storage, parses it, and stores the
     * permissions and their count.
     */
    public void DownloadPermission(Context context) {
        try {
            Repository repo = null;

            if (getResources().getBoolean(R.bool.disable_permissions_validation)) {
                datasourcereadonly.setConfig("PERMISSION_SIZE", "0");
                return;
            }

            String permissionUrl = datasourcereadonly.getConfig("permissionUrl");
            String username = datasourcereadonly.getConfig("USER");
            String pass = datasourcereadonly.getConfig("PASSWORD");

            // The USER value becomes the username parameter and PASSWORD the senha parameter; the
            // + that URLEncoder emits for spaces is replaced with %20.
            String passURLEncoded = URLEncoder.encode(username, "utf-8");
            passURLEncoded = passURLEncoded.replaceAll("\\+", "%20");


            String userURLEncoded = URLEncoder.encode(pass, "utf-8");
            userURLEncoded = userURLEncoded.replaceAll("\\+", "%20");

            // permissionUrl must already contain a query string, since the parameters are appended
            // with &.
            String url = permissionUrl + "&username=" + passURLEncoded + "&senha=" + userURLEncoded;

            String cd = getResources().getString(R.string.cd);
            if (cd != null) {
                url += "&cd=" + cd;
            }

            Log.d("maven", "permissions = " + permissionUrl);

            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            conn.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));

            conn.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
            conn.connect();

            InputStream input = new BufferedInputStream(conn.getInputStream());
            int lenghtOfFile = conn.getContentLength();
            OutputStream output = null;
            try {
                output = context.openFileOutput("permission.xml", Context.MODE_PRIVATE);

                // Copies the response to the file in 50 KB chunks until the end of the stream.
                byte data[] = new byte[1024 * 50];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            } finally {
                if (output != null) {
                    output.close();
                }
                input.close();
            }
            FileInputStream fs;

            PermissionXmlParser parser = new PermissionXmlParser();
            fs = context.openFileInput("permission.xml");
            ArrayList permi;
            try {
                permi = parser.parseXml(fs);
            } finally {
                fs.close();
            }

            // A null parse result records 0. Otherwise the writable repository replaces
            // datasourcereadonly and receives the new permission list and count; context must be
            // this application for the cast to work.
            if (permi != null) {
                repo = ((MavenFlipApp) context).getDatasourceWrite();
                datasourcereadonly = repo;
                repo.updatePermission(permi);
                datasourcereadonly.setConfig("PERMISSION_SIZE", String.valueOf(permi.size()));
            } else {
                datasourcereadonly.setConfig("PERMISSION_SIZE", "0");
            }

            return;

        } catch (Exception e) {
            // Any failure, network or parsing, is only printed, and PERMISSION_SIZE keeps its
            // previous value.
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Casts the service from MultiBuilderRetrofit to TDService, the class that onCreate assigns as
     * classService.
     */
    public static TDService getService(int type, Context context) {
        return (TDService) MultiBuilderRetrofit.getService(type, context);
    }

    /**
     * Only ScalableEditText or ScalableTextView instances should be registered, because
     * setTextSizeMultiplier casts every other TextView to ScalableTextView.
     */
    public static void addTV(TextView t) {
        textViews.add(new WeakReference<>(t));
    }

    public static float getTextSizeMultiplier() {
        return textSizeMultiplier;
    }

    /**
     * Example: a view with an original size of 20 px and a multiplier of 1.5 is set to 30 px.
     * Entries whose view has been collected are skipped but stay in the list.
     */
    public static void setTextSizeMultiplier(float multiplier) {
        textSizeMultiplier = multiplier;
        for (int i = 0; i < textViews.size(); i++) {
            TextView t = textViews.get(i).get();
            if (t != null) {
                if (t instanceof ScalableEditText) {
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ScalableEditText) t).getOriginalSize() * multiplier);
                } else {
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ScalableTextView) t).getOriginalSize() * multiplier);
                }
            }
        }
    }

    public boolean isInitialized() {
        return isinitialized;
    }

    /**
     * Choosing a different station pauses playback, marks the player for a fresh prepare and
     * builds a new source; choosing the current one changes nothing. radios must be set and
     * contain postion.
     */
    public void setPlayerUrl(int postion) {

        isinitialized = true;

        if (selectedradio != postion) {
            exoPlayer.setPlayWhenReady(false);
            intialstage = true;
            playPause = false;
            selectedradio = postion;
            mediaSource = new ExtractorMediaSource(Uri.parse(radios.get(selectedradio).getUrl()), dataSourceFactory, extractorsFactory, null, null);
        }
    }

    public void setRadios(ArrayList<Radio> radios) {
        this.radios = radios;
    }

    public ArrayList<Radio> getRadios() {
        return radios;
    }

    /**
     * Toggles playback. On first play, or after a station change, it prepares the source and
     * starts. Once the player has been ready, it only resumes and hides the loader, which needs
     * the current activity to be a NewsActivity. A call while playing pauses.
     */
    public void playPause() {
        if (!playPause) {
            if (intialstage) {
                mediaSource = new ExtractorMediaSource(Uri.parse(radios.get(selectedradio).getUrl()), dataSourceFactory, extractorsFactory, null, null);
                exoPlayer.prepare(mediaSource);
                exoPlayer.setPlayWhenReady(true);
            } else {
                exoPlayer.setPlayWhenReady(true);
                ((NewsActivity) ((MavenFlipApp) MavenFlipApp.getAppContext()).getCurrentActivity()).stoploader();
            }
            playPause = true;
        } else {
            pause();
        }
    }

    /**
     * Checks for a null player, so apps built without radio can call it.
     */
    public void pause() {
        try {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                playPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    /**
     * Each loader helper goes through getNewsActivity; when no activity is set, the resulting
     * NullPointerException is caught and printed.
     */
    public void startLoader() {
        try {
            ((MavenFlipApp) MavenFlipApp.getAppContext()).getNewsActivity().showloader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoader() {
        try {
            ((MavenFlipApp) MavenFlipApp.getAppContext()).getNewsActivity().stoploader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoaderFail() {
        try {
            ((MavenFlipApp) MavenFlipApp.getAppContext()).getNewsActivity().stoploaderfail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLatitude(double latitude) {
        MavenFlipApp.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        MavenFlipApp.longitude = longitude;
    }

    public void setLastLocation(Location lastLocation) {
        MavenFlipApp.lastLocation = lastLocation;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getLatitudeString() {
        return String.valueOf(latitude);
    }

    public String getLongitudeString() {
        return String.valueOf(longitude);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Both fields start at 0.0 and are only assigned primitive doubles, so they are not null here.
     */
    public boolean hasCoordinates() {
        return (latitude != null && longitude != null);
    }

    /**
     * Copies the library's last known fix into lastLocation and the static coordinates, making it
     * the baseline for the distance check in startGPSsmart.
     */
    public void updateAllLocations(){
        lastLocation = getGPSsmart().location().getLastLocation();
        longitude = lastLocation.getLongitude();
        latitude = lastLocation.getLatitude();
    }
    
    /**
     * Starts updates only when the hasgps resource is true, and needs the static context. A fix is
     * stored and sent only when lastLocation is set and the fix is at least gpsRange meters from
     * it: with gpsRange 5000, a 4,900 m move is ignored. While lastLocation is null, every update
     * is ignored.
     */
    public void startGPSsmart() {
        if(!hasGps()) {
            return;
        }

        SmartLocation.with(context).location().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(final Location location) {
                if (lastLocation != null && lastLocation.distanceTo(location) >= gpsRange) {
                    setLatitude(location.getLatitude());
                    setLongitude(location.getLongitude());
                    registerId(location);
                }

            }
        });
    }

    /**
     * Sends the current coordinates with the service user's details when a service id exists. A
     * non-null response body makes location the new lastLocation, so the next fix is measured from
     * here.
     */
    public void registerId(final Location location) {
        Log.d("debug gps", "ID = " + session.getUserService().getId());
        if (!session.getUserService().getId().equalsIgnoreCase("")) {
            RegisterLocation registerLocation = ((MavenFlipApp) getApplicationContext()).getRegisterLocation();
            getService(1, this).registerLocation(getString(R.string.authorization), registerLocation).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Response<Object> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        Log.d("debug gps", "response = " + response.body());
                        Object object = response.body();
                        lastLocation = location;
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                }
            });
        }

    }

    /**
     * Sends reader metadata with the fixed value {+}1 and the current timestamp, only for users
     * with a service id.
     */
    public void readplus() {
        if (!session.getUserService().getId().equalsIgnoreCase("")) {
            Metadata metadata = new Metadata(session.getUserService().getId(), "reader", "{+}1", getCurrentTime());
            getService(1, this).metaData(getString(R.string.authorization), metadata).enqueue(new Callback<Object>() {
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

    /**
     * Sends the session user's name as username metadata when both a service id and a name exist.
     */
    public void registerLoginUserService() {
        String name = session.getUserDetails().getName();
        if (!session.getUserService().getId().equalsIgnoreCase("")) {
            if (name != null) {
                getService(1, this).metaData(getString(R.string.authorization), new Metadata(session.getUserService().getId(), "username", session.getUserDetails().getName(), getCurrentTime())).enqueue(new Callback<Object>() {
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
    }

    /**
     * Each call asks SmartLocation.with for a handle bound to the static context.
     */
    public SmartLocation getGPSsmart() {
        return SmartLocation.with(context);
    }

    public void stopGPSsmart() {
        SmartLocation.with(context).location().stop();
    }

    /**
     * Formats the time with the pattern yyyy-MM-dd'T'HH:mm:ss in the device time zone, with
     * 24-hour hours and no zone suffix.
     */
    public String getCurrentTime() {
        CharSequence s = DateFormat
                .format("yyyy-MM-dd'T'HH:mm:ss", new Date());
        return s.toString();
    }

    /**
     * Builds the request body from the session's service user and the stored coordinates, which
     * stay 0.0 until a fix is stored.
     */
    public RegisterLocation getRegisterLocation() {
        RegisterLocation registerLocation = new RegisterLocation();
        RegisterLocation.User user = new RegisterLocation.User();
        user.setId(session.getUserService().getId());
        user.setDeviceKey(session.getUserService().getDeviceKey());
        user.setCid(session.getUserService().getCid());
        user.setRegDate(session.getUserService().getRegDate());
        user.setUpdDate(session.getUserService().getUpdDate());
        user.setLastIp(session.getUserService().getLastIp());
        user.setDateDeleted(session.getUserService().getDateDeleted());
        RegisterLocation.UserLocation userLocation = new RegisterLocation.UserLocation();
        userLocation.setLongitude(((MavenFlipApp) getApplicationContext()).getLongitude());
        userLocation.setLatitude(((MavenFlipApp) getApplicationContext()).getLatitude());
        registerLocation.setUser(user);
        registerLocation.setUserLocation(userLocation);
        return registerLocation;
    }

    /**
     * True when the products_array resource lists at least one product id.
     */
    public boolean hasSubscriptions() {
        ArrayList<String> subsArray = new ArrayList<>();
        String[] subsSku = getResources().getStringArray(R.array.products_array);
        for (String s : subsSku) {
            subsArray.add(s);
        }
        return (subsArray.size() > 0) ? true : false;
    }

    public static List<SkuDetails> getSubs() {
        return subs;
    }

    public static void cancelSubs(String productId) {

    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Builds a new channel on every call and overwrites the static field. NotificationChannel
     * exists only from API 26, so callers must check the version first. The vibration pattern
     * alternates wait and vibrate times in milliseconds, starting with a 100 ms wait.
     */
    public static NotificationChannel getChannel() {
        channel = new NotificationChannel("channel_id",
                "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        channel.setDescription("channel_description");
        return channel;
    }

    /**
     * Only on API 19, asks Google Play services to update the security provider; any failure is
     * logged and startup continues.
     */
    private void verifyCompat() {
        if (Build.VERSION.SDK_INT == 19) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {
                Log.d("KitKat", "ProviderInstaller " + e.getMessage());
            }
        }
    }

    /**
     * Cache for getTracker, created along with the object, so it exists before the first call.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

}
