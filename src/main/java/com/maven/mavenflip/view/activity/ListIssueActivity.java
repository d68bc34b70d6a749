/*
 * Shows a grid of issues read from the local Repository, in one of three layouts chosen by string
 * resources: a RecyclerView fed by IssueNewAdapter with a featured issue header in blur mode,
 * otherwise a GridView fed by IssueAdapter. Each reload chooses its query from filtro_ano_inicial
 * (date filter on or off), whether cd is empty, App.currentCategoryIdFilter (-1 means no category)
 * and blurMode. Two timers cooperate: `timer` runs one-shot tasks that poll App.loadingIssues
 * every second and rebuild the list once it clears, and `autoupdate` refreshes the adapter every
 * three seconds while any issue has download status 10 or 20. EventBus is registered in onResume
 * and unregistered in onStop. Billing queries fill in Play prices and a subscription flag that
 * hides the login and logout items.
 */
package com.maven.mavenflip.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.events.EventChangeCategoryLayout;
import com.maven.mavenflip.events.EventLogin;
import com.maven.mavenflip.events.EventUpdateIssueList;
import com.maven.mavenflip.events.RefreshListIssue;
import com.maven.mavenflip.model.AppMenu;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.BillingError;
import com.maven.mavenflip.util.BillingUtil;
import com.maven.mavenflip.util.BlurActivityView;
import com.maven.mavenflip.util.HandsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.TextViewMaven;
import com.maven.mavenflip.view.adapter.IssueAdapter;
import com.maven.mavenflip.view.adapter.IssueNewAdapter;
import com.maven.mavenflip.view.fragment.NavigationDrawerFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the swipe-to-refresh listener, where onRefresh asks App for fresh data and reloads from
 * the database after a delay, and as the drawer callback, where picking a category toggles the
 * category filter.
 */
public class ListIssueActivity
            extends MavenFlipBaseActivity
            implements SwipeRefreshLayout.OnRefreshListener,
            NavigationDrawerFragment.NavigationDrawerCallbacks {
  private SwipeRefreshLayout mSwipeRefresh;
  /**
   * Grid used whenever blurMode is false; startUpdate, UpdateTimeTask and onResume cast its
   * adapter to IssueAdapter, so it must hold that adapter type.
   */
  public GridView            mGridview1;
  /**
   * Grid used only in blurMode, laid out with a two-column GridLayoutManager and fed by
   * IssueNewAdapter.
   */
  public RecyclerView        expandedGridView;
  private ImageView          mImgFundo;
  /**
   * In the blur layout its scroll position decides whether pull-to-refresh is enabled.
   */
  private NestedScrollView   scrollView;
  private WebView            mWebViewTopoI;
  private WebView            mWebViewRodapeI;
  private WebView            mWebViewLateralI;
  private AppBarLayout       appBarLayout;
  /**
   * Read from the "cd" intent extra, falling back to the R.string.cd resource when the extra is
   * empty; an empty value selects the repository queries that take no cd argument, and a non-empty
   * one also loads actualPublish.
   */
  private String             cd;
  /**
   * Written asynchronously by the billing callback, so it stays false until that query answers;
   * when true every menu method hides both login and logout.
   */
  private boolean            hasSubscription;
  /**
   * Recomputed from the current configuration in onCreate and Banner; landscape shows only a
   * lateral banner, portrait shows the other two kinds.
   */
  private boolean            landscape;
  /**
   * Only assigned by initDrawer when R.bool.navigationDrawer is true, otherwise it stays null,
   * which is why onResume checks it first.
   */
  private NavigationDrawerFragment mNavigationDrawerFragment;
  private CharSequence             mTitle;
  /**
   * Null when the navigation drawer is disabled, so onBackPressed tests it before asking whether
   * the drawer is open.
   */
  private DrawerLayout             mDrawerLayout;
  public boolean                   closeApp;
  public boolean                   backPressed;
  private Spinner       spinnerYear;
  private Spinner       spinnerMonth;
  private LinearLayout  llSpinners;
  /**
   * Divider under the year and month spinners; shown and tinted only when a date filter is
   * configured.
   */
  private View          view;
  private LinearLayout  categoryNameLL;
  private TextView      categoryNameTV;
  /**
   * Read-only repository handle fetched from App; several reload paths fetch it again before
   * querying.
   */
  private Repository    datasource;
  /**
   * Full-screen loading overlay; showProgress and closeProgress tolerate layouts that lack it.
   */
  private RelativeLayout viewProgress;
  private Toolbar              toolbar;
  /**
   * Rebuilt on every initDrawer call, which happens on each onStart, so the old instance is
   * detached from the drawer before a new one is attached.
   */
  private ActionBarDrawerToggle toggle;
  /**
   * Carries the one-shot loading poll tasks; stopUpdate cancels and nulls it, and the poll tasks
   * only reschedule themselves while it is non-null, so nulling it ends the polling chain.
   */
  private Timer timer;
  /**
   * Carries the repeating UpdateTimeTask (first run after 2000 ms, then every 3000 ms) while
   * downloads are in progress.
   */
  private Timer autoupdate;
  /**
   * Set when startUpdate schedules the repeating task; onResume writes it to the log.
   */
  private boolean indownload = false;
  /**
   * Saved at the end of onCreateOptionsMenu; setLogged and the EventLogin handler read it, so they
   * rely on the menu having been created first.
   */
  private Menu        menu;
  private MenuItem    searchItem;
  private MenuItem item;
  /**
   * True only when bigPreview is not "true" and blurPreview is "true"; chooses RecyclerView and
   * IssueNewAdapter over GridView and IssueAdapter everywhere.
   */
  public boolean blurMode = false;
  /**
   * Last column width applied to the GridView in pixels; 0 means none was applied yet, and
   * onCreate reapplies it when it is positive.
   */
  private int lastGridWidth = 0;
  private int originalGridWidth = 0;
  /**
   * Publication loaded for a non-empty cd; it drives the background image, the banners and the
   * toolbar title, and stays null when cd is empty.
   */
  private Publish actualPublish;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i("SPEED UP LOADING ISSUES", "Iniciando a IssueActivity");
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so this call has to stay ahead of
    // the layout choice.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    // bigPreview is checked first, so when both bigPreview and blurPreview are "true" the big
    // layout wins and blurMode stays false.
    if (getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
      setContentView(R.layout.activity_issue_big);
    } else if (getResources().getString(R.string.blurPreview).equalsIgnoreCase("true")) {
      setContentView(R.layout.activity_issue_blur);
      blurMode = true;
    } else {
      setContentView(R.layout.activity_issue);
    }
    // Each layout carries both a light and a dark app bar and toolbar; the light pair is used only
    // when a theme exists and asks for a white system bar, otherwise the dark ids are used.
    if (App.mavenTheme != null && App.mavenTheme.getSystemBarWhite()) {
      appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
      toolbar = (Toolbar) findViewById(R.id.toolbar);
    } else {
      appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout_dark);
      toolbar = (Toolbar) findViewById(R.id.toolbar_dark);
    }
    if (appBarLayout != null) {
      appBarLayout.setVisibility(View.VISIBLE);
    }
    toolbar.setVisibility(View.VISIBLE);
    // The toolbar becomes the support action bar unless action_bar_logo_centered is "true".
    if (!"true".equals(getResources().getString(R.string.action_bar_logo_centered))) {
      setSupportActionBar(toolbar);
    }
    showProgress();
    setProgressBarIndeterminateVisibility(true);
    // The intent must carry extras with a "cd" entry, because cd.equals is called on the value
    // without a null check.
    Bundle bundle = getIntent().getExtras();
    bundle.getString("url");
    cd = bundle.getString("cd");
    App.lastcd = cd;
    // Example: an empty extra with a non-empty R.string.cd makes both cd and App.lastcd take the
    // resource value; a non-empty extra is kept as is.
    if (cd.equals("") && !getResources().getString(R.string.cd).equals("")) {
      cd = getResources().getString(R.string.cd);
      App.lastcd = cd;
    }
    findViews();
    // Adiciona a ação de Pull To Refresh
    mSwipeRefresh.setOnRefreshListener(this);
    ArrayList<Issue> lstIssue = null;
    // inicia o database
    Log.i("SPEED UP LOADING ISSUES", "mavenflip - Get database");
    datasource = App.getDatasourceReadonly();
    // An empty filtro_ano_inicial lists issues without date filtering; any other value switches to
    // the date searches. In blurMode the first issue is fetched separately to fill the featured
    // header, and the list comes from the matching Blur query.
    if (getResources().getString(R.string.filtro_ano_inicial).equals("")) {
      if (cd.equals("")) {
        lstIssue = datasource.getAllIssue();
      } else {
        actualPublish = datasource.getPublishByCd(cd);
        if(blurMode){
          blurView(datasource.getFirstIssue(cd));
          lstIssue = datasource.getAllIssueBlur(cd);
        } else {
          lstIssue = datasource.getAllIssue(cd);
        }
      }
    } else {
      if (cd.equals("")) {
        lstIssue = datasource.searchIssueByDate();
      } else {
        actualPublish = datasource.getPublishByCd(cd);
        if(blurMode){
          blurView(datasource.searchFirstIssueByDate(cd));
          lstIssue = datasource.searchIssueByDateBlur(cd);
        } else {
          lstIssue = datasource.searchIssueByDate(actualPublish);
        }
      }
    }
    // The year and month spinners and their divider appear only when filtro_ano_inicial is set;
    // the divider uses the theme font color when present, otherwise text_color.
    if (!getResources().getString(R.string.filtro_ano_inicial).equals("")) {
      initSpinners();
      llSpinners.setVisibility(View.VISIBLE);
      view.setVisibility(View.VISIBLE);
      if (App.mavenTheme != null && App.mavenTheme.hasColorFontColor()) {
        view.setBackgroundColor(App.mavenTheme.getColorFontColor());
      } else {
        view.setBackgroundColor(getResources().getColor(R.color.text_color));
      }
    }
    Log.i("SPEED UP LOADING ISSUES", "Get all issues");
    // One issue with status 10 or 20 is enough to start polling, and break keeps startUpdate from
    // being called once per downloading issue. At this moment the grid has no adapter yet, so
    // startUpdate skips its all-finished check and just schedules the repeating task.
    for (Issue issue : lstIssue) {
      if (issue.getDownloadStatus() == 20 || issue.getDownloadStatus() == 10) {
        startUpdate();
        break;
      }
    }
    Log.i("SPEED UP LOADING ISSUES", "Verificou se tem alguma realizando download");
    if(blurMode){
      // Nested scrolling is turned off so the RecyclerView moves with the surrounding
      // NestedScrollView instead of scrolling on its own.
      expandedGridView.setLayoutManager(new GridLayoutManager(this, 2));
      expandedGridView.setNestedScrollingEnabled(false);
      expandedGridView.setAdapter(new IssueNewAdapter(this, lstIssue, issuePosition -> {
        openIssue(issuePosition);
      }));
      // Pull-to-refresh is allowed only at the very top, so a downward drag inside scrolled
      // content scrolls back instead of starting a refresh.
      scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
        int scrollY = scrollView.getScrollY();
        mSwipeRefresh.setEnabled(scrollY == 0);
      });
    } else {
      mGridview1.setAdapter(new IssueAdapter(this, lstIssue));
      mGridview1.setOnItemClickListener(
        (adapterView, view, i, l) -> openIssue(adapterView, view, i, l));
    }
    // The up arrow is shown when either the news stand or the publication screen is not skipped,
    // i.e. when at least one of the two flags is "false".
    if (getResources().getString(R.string.jumpNewsStand).equalsIgnoreCase("false") ||
        getResources().getString(R.string.jumpPublish).equalsIgnoreCase("false")) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    if (!blurMode) {
      // Read before any width override below, so it holds the column width the layout defined.
      originalGridWidth = mGridview1.getColumnWidth();
    }
    // Verifica se existe apenas uma edicao
    if(lstIssue.size() == 1 && !blurMode) {
      // Largura da tela
      Display display = getWindowManager().getDefaultDisplay();
      // With exactly one issue the column is widened to the full display width so the cover fills
      // the screen; for example a 1080 px wide display gives column width 1080 and lastGridWidth
      // 1080. Otherwise a previously applied width is reapplied.
      Point size = new Point();
      display.getSize(size);
      int width = size.x;
      // Verifica se o proprio app já não mudou a largura
      if(mGridview1.getWidth() != width)
        lastGridWidth = mGridview1.getWidth();
      mGridview1.setColumnWidth(width);
      lastGridWidth = width;
    } else if(lastGridWidth > 0) {
      mGridview1.setColumnWidth(lastGridWidth);
    }
    // While App.loadingIssues is true the progress overlay stays up and UpdateTimePublishsTask
    // checks the flag every second, rescheduling itself until the flag is false and then
    // rebuilding the list.
    if (App.loadingIssues) {
      showProgress();
      timer = new Timer();
      timer.schedule(new UpdateTimePublishsTask(), 1000);
    } else {
      setProgressBarIndeterminateVisibility(false);
    }
    Log.i("SPEED UP LOADING ISSUES", "Analisando pagos");
    // SKUs das edicoes pagas
    ArrayList<String> lstProducts = new ArrayList<String>();
    // Only issues whose access type matches type_access_buy are priced, and at most ten SKUs are
    // sent; with 14 paid issues only the first 10 in list order get a Play price.
    for (Issue i : lstIssue) {
      if (i.getAcesso().equalsIgnoreCase(getString(R.string.type_access_buy))) {
        if (lstProducts.size() < 10) {
          lstProducts.add(i.getSku());
        }
      }
    }
    // Billing
    Log.i("SPEED UP LOADING ISSUES", "Chamando google play");
    BillingUtil billingUtil2 = new BillingUtil(this);
    // The query answers asynchronously; onQuerySuccess moves its work onto the UI thread because
    // it touches views and adapters.
    billingUtil2.queryProducts(lstProducts, new BillingUtil.OnQueryProductsListener() {
      
      @Override
      public void onQuerySuccess(final List<? extends SkuDetails> products) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Each returned SKU must match an issue in the database, since the price is set on the
            // looked-up issue without a null check and then written back by SKU.
            for (SkuDetails p : products) {
              String sku = p.getSku();
              String price = p.getPrice();
              Issue issue = datasource.getIssueBySku(sku);
              issue.setPricePlay(price);
              datasource.updateIssuePricePlayBySku(issue);
            }
            // atualiza a lista de issues principal
            ArrayList<Issue> lstIssue;
            // After the prices are stored the list is queried again with the same rules as
            // onCreate, so the new adapter shows the Play prices.
            datasource = App.getDatasourceReadonly();
            if (getResources().getString(R.string.filtro_ano_inicial).equals("")) {
              if (cd.equals("")) {
                lstIssue = datasource.getAllIssue();
              } else {
                actualPublish = datasource.getPublishByCd(cd);
                if(blurMode){
                  blurView(datasource.getFirstIssue(cd));
                  lstIssue = datasource.getAllIssueBlur(cd);
                } else {
                  lstIssue = datasource.getAllIssue(cd);
                }
              }
            } else {
              if (cd.equals("")) {
                lstIssue = datasource.searchIssueByDate();
              } else {
                actualPublish = datasource.getPublishByCd(cd);
                if(blurMode){
                  blurView(datasource.searchFirstIssueByDate(cd));
                  lstIssue = datasource.searchIssueByDateBlur(cd);
                } else {
                  lstIssue = datasource.searchIssueByDate(cd);
                }
              }
            }
            // Verifica se tem alguma edicao em download
            for (Issue issue : lstIssue) {
              if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
                startUpdate();
                break;
              }
            }
            if(blurMode){
              expandedGridView.setAdapter(new IssueNewAdapter(ListIssueActivity.this, lstIssue, issuePosition -> {
                openIssue(issuePosition);
              }));
            } else {
              mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, lstIssue));
            }
            // The product-query client is disconnected before a second client checks
            // subscriptions; that one disconnects inside its own callback after storing the
            // result.
            billingUtil2.disconnect();
            BillingUtil billingUtil = new BillingUtil(ListIssueActivity.this);
            billingUtil.hasSubscriptions(new BillingUtil.OnQueryPurchaseListener() {
              @Override
              public void getPurchaseProducts(List<? extends Purchase> purchases) {}

              @Override
              public void hasSubscription(boolean has) {
                // The menu is not invalidated here, so the new flag shows up the next time the
                // menu is prepared or an EventLogin arrives.
                hasSubscription = has;
                billingUtil.disconnect();
              }
            });
          }
        });
      }
      
      @Override
      public void onQueryFailure(BillingError billingError) {
        // On failure prices keep whatever the database already held.
        Log.i("onQueryFailure", billingError.getDebugMessage());
      }
      
    });
    // Seleciona o Fundo
    Log.i("SPEED UP LOADING ISSUES", "mavenflip - Seleciona fundo");
    // oculta a barra de progresso
    if (!App.loadingIssues) {
      setProgressBarIndeterminateVisibility(false);
    }
    // The background and banners need a publication, so nothing is loaded when cd is empty or no
    // publication matched. The background URL is picked by orientation and skipped when null or
    // empty.
    if (actualPublish != null) {
      int orientation = getResources().getConfiguration().orientation;
      landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
      if (landscape) {
        if (actualPublish.getBackgroundlandscape() != null && !actualPublish.getBackgroundlandscape()
                  .isEmpty()) {
          Picasso.with(this).load(actualPublish.getBackgroundlandscape()).into(mImgFundo);
        }
      } else {
        if (actualPublish.getBackgroundportrait() != null && !actualPublish.getBackgroundportrait()
                  .isEmpty()) {
          Picasso.with(this).load(actualPublish.getBackgroundportrait()).into(mImgFundo);
        }
      }
      Banner();
    }
    // verifica se foi aberto por push
    tratarOpenPush();
    // Starts HandsUtil's location service, registers the install id and records the VISITOUGALERIA
    // event on every creation; onResume records the same event again.
    HandsUtil.startGPSService(this);
    App.registerInstallMavenId();
    KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUGALERIA, App).registerEvent();
  }
  
  /**
   * Fills the featured header of the blur layout from the given issue; a null issue leaves the
   * header as it was. The cover is loaded sharp into the switcher and, blurred by
   * BlurActivityView, into the background view.
   */
  public void blurView(Issue issue) {
    Log.d("maven", "maven blur view");
    ImageView imageSwitcher = findViewById(R.id.image_switcher);
    TextView edicao = findViewById(R.id.edicao_blur);
    TextView dataText = findViewById(R.id.data_edicao_blur);
    TextView titulo = findViewById(R.id.titulo_edicao_blur);
    TextViewMaven buttonIssue = findViewById(R.id.button_issue);
  
    if (issue != null) {
      String capaUrl = issue.getCapaedicao();
      try {
        Glide.with(this).load(capaUrl).fitCenter().into(imageSwitcher);
      } catch (Exception e) {
        e.printStackTrace();
      }
      ImageView imageViewBlur = (ImageView) findViewById(R.id.image_view_blur);
      Picasso.with(this).load(capaUrl).transform(new BlurActivityView(ListIssueActivity.this)).into(imageViewBlur);
      // MULTIPLY with rgb(123,123,123) scales each color channel by 123/255, about 0.48, so a
      // white pixel (255) becomes 123 and the blurred cover is darkened under the text.
      imageViewBlur.setColorFilter(Color.rgb(123,123,123), PorterDuff.Mode.MULTIPLY);
      // Edition number and date are hidden together when the issue has no date text; their text is
      // still set, so showing them again later needs no extra call.
      if (issue.getDataText() != null && !issue.getDataText().isEmpty()) {
        edicao.setVisibility(View.VISIBLE);
        dataText.setVisibility(View.VISIBLE);
      } else {
        edicao.setVisibility(View.GONE);
        dataText.setVisibility(View.GONE);
      }
      edicao.setText("Ed. " + issue.getNumero());
      dataText.setText(issue.getDataText());
      titulo.setText(issue.getTitulo());
  
      // The default label and background are the details ones; status 30 switches both to the view
      // label and tag_ver. allow_modified_colors then applies the view_issue_button color on top.
      buttonIssue.setText(getResources().getText(R.string.detalhesRevista));
      buttonIssue.setBackgroundResource(R.drawable.tag_free);
      if (issue.getDownloadStatus() == 30) {
        buttonIssue.setText(getResources().getText(R.string.view));
        buttonIssue.setBackgroundResource(R.drawable.tag_ver);
      }
      if ("true".equals(getResources().getString(R.string.allow_modified_colors))) {
        buttonIssue.setCustomColor(R.color.view_issue_button);
      }
      
      // Button and cover both open the issue by database id; the lambdas capture this issue, so a
      // later blurView call installs new listeners for the new issue.
      buttonIssue.setOnClickListener(v -> openIssue(issue.getDbId()));
      imageSwitcher.setOnClickListener(v -> openIssue(issue.getDbId()));
    }
  }
  
  /**
   * Called from onStart on every start. Without the navigation drawer it sets the title from
   * actualPublish and shows a back icon; with it, it wires the drawer fragment, rebuilds the
   * toggle and restores the category label from App.currentCategoryEvent.
   */
  public void initDrawer() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    if (!getResources().getBoolean(R.bool.navigationDrawer)) {
      if (actualPublish != null) {
        ListIssueActivity.super.setTitle(actualPublish.getTitulo());
        Log.d("maven", "Atual publish = " + actualPublish.getTitulo());
        getSupportActionBar().setTitle(actualPublish.getTitulo());
        // Example: a publication titled exactly like app_name gets an empty subtitle so the name
        // is not shown twice; any other title gets app_name as subtitle.
        if (actualPublish.getTitulo().equals(getResources().getString(R.string.app_name))) {
          getSupportActionBar().setSubtitle("");
        } else {
          getSupportActionBar().setSubtitle(R.string.app_name);
        }
      } else {
        ListIssueActivity.super.setTitle(R.string.app_name);
        Log.d("maven", "sem Atual publish = ");
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle("");
      }
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    } else {
      mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
      mTitle = getTitle();
      mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
      mDrawerLayout.setFocusableInTouchMode(false);
      mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
      // Removing the previous toggle keeps drawer listeners from piling up across repeated onStart
      // calls.
      if (toggle != null) {
        mDrawerLayout.removeDrawerListener(toggle);
      }
      toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
      mDrawerLayout.addDrawerListener(toggle);
      toggle.syncState();
      categoryNameLL.setVisibility(View.VISIBLE);
      // The label reflects the last category event only when it is visible and carries a menu
      // item; its colors go through Color.parseColor, which throws on unparsable strings, and the
      // catch leaves the previous color in place. Otherwise the default lancamentos label and
      // drawer colors are used.
      if (App.currentCategoryEvent != null && App.currentCategoryEvent.visibility != View.GONE
                && App.currentCategoryEvent.menuItem != null) {
        categoryNameLL.setVisibility(View.VISIBLE);
        categoryNameTV.setText(App.currentCategoryEvent.menuItem.nome);
        if (App.currentCategoryEvent.menuItem.bgcolor != null) {
          try {
            categoryNameLL.setBackgroundColor(Color.parseColor(App.currentCategoryEvent.menuItem.bgcolor));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (App.currentCategoryEvent.menuItem.color != null) {
          try {
            categoryNameTV.setTextColor(Color.parseColor(App.currentCategoryEvent.menuItem.color));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        categoryNameTV.setText(getResources().getString(R.string.lancamentos));
        categoryNameTV.setTextColor(getResources().getColor(R.color.navigationDrawerItemTextColor));
        categoryNameLL.setBackgroundColor(getResources().getColor(R.color.navigationDrawerColor));
      }
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home finishes the activity; every item, home included, is still passed to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Sorts the publication's banners into three lists by type, ignoring unknown types, and shows
   * one random banner per slot: a lateral one in landscape, a topo and a rodape one in portrait.
   * Callers must ensure actualPublish is non-null.
   */
  private void Banner() {
    Log.i("SPEED UP LOADING ISSUES", "mavenflip - Chamando Banner");
    final ArrayList<Banner> listtopo;
    listtopo = new ArrayList<Banner>();
    final ArrayList<Banner> listinferior;
    listinferior = new ArrayList<Banner>();
    final ArrayList<Banner> listlateral;
    listlateral = new ArrayList<Banner>();
    int orientation = getResources().getConfiguration().orientation;
    landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
    for (Banner b : actualPublish.getBanners()) {
      if (b.getType().equals("LATERALAPP")) {
        listlateral.add(b);
      } else if (b.getType().equals("TOPOAPP")) {
        listtopo.add(b);
      } else if (b.getType().equals("RODAPEAPP")) {
        listinferior.add(b);
      }
    }
    //BANNERS TOPO, RODAPE E LATERAL
    Random rand = new Random();
    // All three views are hidden first so a banner from the other orientation does not stay
    // visible; in landscape with no lateral banner nothing is shown at all.
    mWebViewLateralI.setVisibility(View.GONE);
    mWebViewTopoI.setVisibility(View.GONE);
    mWebViewRodapeI.setVisibility(View.GONE);
    if (landscape && listlateral.size() > 0) {
      RenderBanner(listlateral.get(rand.nextInt(listlateral.size())), "lateral");
    } else if (!landscape) {
      if (listtopo.size() > 0) {
        RenderBanner(listtopo.get(rand.nextInt(listtopo.size())), "topo");
      }
      if (listinferior.size() > 0) {
        RenderBanner(listinferior.get(rand.nextInt(listinferior.size())), "rodape");
      }
    }
    Log.i("SPEED UP LOADING ISSUES", "Fim Banner");
  }
  
  private void initSpinners() {
    // Spinner year
    ArrayList<String> arrayYears = new ArrayList<String>();
    Calendar calendar = Calendar.getInstance();
    int actualYear = calendar.get(Calendar.YEAR);
    int initialYear = Integer.valueOf(getResources().getString(R.string.filtro_ano_inicial));
    // An initial year Y and current year C give C - Y + 1 entries; if Y is after C the list is
    // empty.
    for (int i = initialYear; i <= actualYear; i++) {
      arrayYears.add("" + i);
    }
    ArrayAdapter<String> adapterYear
              = new ArrayAdapter<String>(this, R.layout.view_spinnerdate,
              arrayYears);
    spinnerYear.setAdapter(adapterYear);
    // The last entry, the current year, is selected by default.
    spinnerYear.setSelection(spinnerYear.getCount() - 1);
    // Listener ao selecionar o spinner
    spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        App.year = Integer.valueOf(spinnerYear.getSelectedItem().toString());
        spinnerMonth.setSelection(0);
        App.month = 0;
        showProgress();
        setProgressBarIndeterminateVisibility(true);
        // Ativa o progressbar indicando que carregamento
        mSwipeRefresh.setRefreshing(true);
        // inicia o database
        datasource = App.getDatasourceReadonly();
        // verifica se esta filtrando por categoria ou nao
        if (App.currentCategoryIdFilter == -1) {
          if (cd.equals("")) {
            datasource.searchIssueByDate();
          } else {
            if(blurMode){
              blurView(datasource.searchFirstIssueByDate(cd));
              datasource.searchIssueByDateBlur(cd);
            } else {
              datasource.searchIssueByDate(cd);
            }
          }
        } else {
          if (cd.equals("")) {
            datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter);
          } else {
            actualPublish = datasource.getPublishByCd(cd);
            datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter, cd);
          }
        }
        // Clearing the flag first means the check below only sees a load that refreshIssuesOnly
        // itself started.
        App.loadingIssues = false;
        App.refreshIssuesOnly(actualPublish);
        // Verifica se ainda existe edicoes para carregar informacoes do servidor
        if (App.loadingIssues) {
          // The previous timer is cancelled so two polling chains never run side by side; the list
          // is rebuilt by UpdateTimePublishsTaskByDate once loading finishes.
          if (timer != null) {
            timer.cancel();
          }
          timer = new Timer();
          timer.schedule(new UpdateTimePublishsTaskByDate(), 1000);
        }
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // Spinner month
    ArrayList<String> arrayMonths = new ArrayList<String>();
    // Index 0 means all months and indexes 1 to 12 follow calendar order, so the selected position
    // is the month number; "Março" at position 3 sets App.month to 3.
    arrayMonths.add("Todos");
    arrayMonths.add("Janeiro");
    arrayMonths.add("Fevereiro");
    arrayMonths.add("Março");
    arrayMonths.add("Abril");
    arrayMonths.add("Maio");
    arrayMonths.add("Junho");
    arrayMonths.add("Julho");
    arrayMonths.add("Agosto");
    arrayMonths.add("Setembro");
    arrayMonths.add("Outubro");
    arrayMonths.add("Novembro");
    arrayMonths.add("Dezembro");
    ArrayAdapter<String> adapterMonth
              = new ArrayAdapter<String>(this, R.layout.view_spinnerdate,
              arrayMonths);
    spinnerMonth.setAdapter(adapterMonth);
    spinnerMonth.setSelection(0);
    // Listener ao selecionar o spinner
    spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // App.month is updated before the date queries run and the adapter is replaced with their
        // result; the swipe spinner is only shown while that happens.
        App.month = spinnerMonth.getSelectedItemPosition();
        // Ativa o progressbar indicando que carregamento
        mSwipeRefresh.setRefreshing(true);
        // inicia o database
        datasource = App.getDatasourceReadonly();
        // verifica se esta filtrando por categoria ou nao
        ArrayList<Issue> lstIssue = null;
        if (App.currentCategoryIdFilter == -1) {
          if (cd.equals("")) {
            lstIssue = datasource.searchIssueByDate();
          } else {
            if(blurMode){
              blurView(datasource.searchFirstIssueByDate(cd));
              lstIssue = datasource.searchIssueByDateBlur(cd);
            } else {
              lstIssue = datasource.searchIssueByDate(cd);
            }
          }
        } else {
          if (cd.equals("")) {
            lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter);
          } else {
            actualPublish = datasource.getPublishByCd(cd);
            lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter, cd);
          }
        }
        // The download check is skipped when no list came back.
        if (lstIssue != null) {
          // verifica se tem alguma edicao para baixar
          for (Issue issue : lstIssue) {
            if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
              startUpdate();
              break;
            }
          }
        }
        if(blurMode){
          expandedGridView.setAdapter(new IssueNewAdapter(ListIssueActivity.this, lstIssue, issuePosition -> {
            openIssue(issuePosition);
          }));
        } else {
          mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, lstIssue));
        }
        // desativa o progress
        mSwipeRefresh.setRefreshing(false);
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }
  
  /**
   * Shows one banner in the WebView for the given slot; "lateral", "topo" and "rodape" are the
   * recognised slots and any other string does nothing. Content comes from media type "Imagem"
   * (HTML built by HtmlBanner), "Html" (stored markup) or, for the lateral slot, "Zip" (an
   * unpacked local page).
   */
  private void RenderBanner(final Banner banner, String type) {
    if (type.equals("lateral")) {
      mWebViewLateralI = (WebView) findViewById(R.id.webViewLateralI);
      mWebViewLateralI.setVisibility(View.VISIBLE);
      mWebViewLateralI.getSettings().setJavaScriptEnabled(true);
      mWebViewLateralI.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    WebView wv = (WebView) findViewById(R.id.webViewLateralI);
                    ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
                    // Width follows the measured height at the banner's aspect ratio: a 600 px
                    // tall view with a 300x600 banner gives 600/600*300 = 300 px. The float cast
                    // avoids integer division; the listener removes itself so the size is set only
                    // once.
                    layoutParams.width = (int) (((float) wv.getHeight() / banner.getHeight()) * banner
                              .getWidth());
                    wv.setLayoutParams(layoutParams);
                    wv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  }
                });
      if (banner.getMedia().equals("Imagem")) {
        String imagem = HtmlBanner(banner.getSrc(), banner.getLink(), true);
        mWebViewLateralI.loadDataWithBaseURL("", imagem, "text/html", "UTF-8", "");
        mWebViewLateralI.setMinimumWidth(100);
      } else if (banner.getMedia().equals("Html")) {
        String html = banner.getHtml();
        mWebViewLateralI.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        mWebViewLateralI.setMinimumHeight(100);
      } else if (banner.getMedia().equals("Zip")) {
        // index.htm is tried before index.html in the folder named by the banner's database id;
        // when neither exists nothing is loaded.
        String filePath = getFilesDir() + "/Zip/" + banner.getDbId() + "/index.htm";
        if (!new File(filePath).exists()) {
          filePath = getFilesDir() + "/Zip/" + banner.getDbId() + "/index.html";
        }
        if (new File(filePath).exists()) {
          mWebViewLateralI.setVisibility(View.VISIBLE);
          mWebViewLateralI.getSettings().setJavaScriptEnabled(true);
          mWebViewLateralI.loadUrl("file:///" + filePath);
        }
      }
    } else if (type.equals("topo")) {
      mWebViewTopoI.setVisibility(View.VISIBLE);
      mWebViewTopoI.getSettings().setJavaScriptEnabled(true);
      mWebViewTopoI.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    WebView wv = (WebView) findViewById(R.id.webViewTopoI);
                    ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
                    // Height follows the measured width: a 1080 px wide view with a 728x90 banner
                    // gives 1080/728*90 = 133.5, truncated to 133 px. Without the float cast
                    // 1080/728 would be 1 and the height 90.
                    layoutParams.height = (int) (((float) wv.getWidth() / banner.getWidth()) * banner
                              .getHeight());
                    wv.setLayoutParams(layoutParams);
                    wv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  }
                });
      if (banner.getMedia().equals("Imagem")) {
        String imagem = HtmlBanner(banner.getSrc(), banner.getLink(), false);
        mWebViewTopoI.loadDataWithBaseURL("", imagem, "text/html", "UTF-8", "");
        mWebViewTopoI.setMinimumHeight(100);
        // ACTION_DOWN opens the banner link and consumes the touch, so any touch that starts on
        // the banner opens it; other actions return false and go to the WebView.
        mWebViewTopoI.setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              Log.e("BANNER TOPO: ", "CLIQUE");
              openAdvancedWebView(banner.getLink());
              return true;
            }
            return false;
          }
        });
      } else if (banner.getMedia().equals("Html")) {
        String html = banner.getHtml();
        mWebViewTopoI.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        mWebViewTopoI.setMinimumHeight(100);
      }
    } else if (type.equals("rodape")) {
      mWebViewRodapeI = (WebView) findViewById(R.id.webViewRodapeI);
      mWebViewRodapeI.setVisibility(View.VISIBLE);
      mWebViewRodapeI.getSettings().setJavaScriptEnabled(true);
      mWebViewRodapeI.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    WebView wv = (WebView) findViewById(R.id.webViewRodapeI);
                    ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
                    // Same width-to-height scaling as the topo slot, applied once after the first
                    // layout pass.
                    layoutParams.height = (int) (((float) wv.getWidth() / banner.getWidth()) * banner
                              .getHeight());
                    wv.setLayoutParams(layoutParams);
                    wv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  }
                });
      if (banner.getMedia().equals("Imagem")) {
        String imagem = HtmlBanner(banner.getSrc(), banner.getLink(), false);
        mWebViewRodapeI.loadDataWithBaseURL("", imagem, "text/html", "UTF-8", "");
        mWebViewRodapeI.setMinimumHeight(100);
        // Same touch handling as the topo image banner: the first finger-down opens the link.
        mWebViewRodapeI.setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              Log.e("BANNER RODAPE: ", "CLIQUE");
              openAdvancedWebView(banner.getLink());
              return true;
            }
            return false;
          }
        });
      } else if (banner.getMedia().equals("Html")) {
        String html = banner.getHtml();
        mWebViewRodapeI.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        mWebViewRodapeI.setMinimumHeight(100);
      } else if (banner.getMedia().equals("Zip")) {
      
      }
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Log.d("maven debug", "menu create");
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.publish, menu);
    searchItem = menu.findItem(R.id.search);
    MenuItem treeItem = menu.findItem(R.id.tree);
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(
              menu.findItem(R.id.search));
    if (searchViewAndroidActionBar != null) {
      searchViewAndroidActionBar.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
    }
    MenuItemCompat.setOnActionExpandListener(searchItem,
              new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                  // Do something when collapsed
                  setItemsVisibility(menu, searchItem, treeItem, true);
                  return true; // Return true to collapse action view
                }
                
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                  // Do something when expanded
                  setItemsVisibility(menu, searchItem, treeItem, false);
                  return true; // Return true to expand action view
                }
              });
    // Login and logout are hidden when login is off, in news mode or with a subscription;
    // hasSubscription is usually still false here because billing answers later.
    if (!App.loginOn || App.isNews() || hasSubscription) {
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
    if (getResources().getString(R.string.help_listIssue).isEmpty()) {
      menu.findItem(R.id.menu_help).setVisible(false);
    }
    // Configura as cores dos icones
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      Drawable menuIcon = item.getIcon();
      if (menuIcon != null) {
        // mutate gives this item its own drawable state, so the tint does not leak into other
        // users of the same icon resource. Dark icons go on a white system bar, light icons
        // otherwise.
        menuIcon.mutate();
        if (App.mavenTheme != null && App.mavenTheme.getSystemBarWhite()) {
          menuIcon.setColorFilter(getResources().getColor(R.color.actionBarDark),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
          menuIcon.setColorFilter(getResources().getColor(R.color.actionBarWhite),
                    PorterDuff.Mode.SRC_ATOP);
        }
      }
    }
    this.menu = menu;
    return true;
  }
  
  /**
   * Sets every item except `exception` and `search2` to `visible`, but login and logout follow the
   * login state instead. The subscription and configuration checks come last so they override
   * everything before them. Example: on expand (visible false) a logged-in user keeps logout
   * visible, while a logged-out user's login item is hidden.
   */
  private void setItemsVisibility(Menu menu, MenuItem exception, MenuItem search2,
            boolean visible) {
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (App.isLogin) {
        if (item.getItemId() == R.id.menuLogin) {
          item.setVisible(false);
        } else {
          if (item.getItemId() == R.id.menuLogout) {
            item.setVisible(true);
          } else {
            if (item != exception && item != search2)
              item.setVisible(visible);
          }
        }
      } else {
        if (item.getItemId() == R.id.menuLogin && visible) {
          item.setVisible(true);
        } else {
          if (item.getItemId() == R.id.menuLogout) {
            item.setVisible(false);
          } else {
            if (item != exception && item != search2)
              item.setVisible(visible);
          }
        }
      }
      if (hasSubscription) {
        if (item.getItemId() == R.id.menuLogin || item.getItemId() == R.id.menuLogout) {
          item.setVisible(false);
        }
      }
      if (isHiddenByConfig(item.getItemId())) {
        item.setVisible(false);
      }
    }
  }
  
  /**
   * Mirrors the hiding rules of onCreateOptionsMenu so that collapsing the search view does not
   * bring back items that configuration turned off.
   */
  private boolean isHiddenByConfig(int id) {
    return ((id == R.id.menuLogin || id == R.id.menuLogout) && (!App.loginOn || App.isNews()))
              || (id == R.id.menu_language && !App.languageOn)
              || (id == R.id.menu_news && !App.newsOn)
              || (id == R.id.menu_sobre && !App.aboutOn)
              || (id == R.id.menuAppRelated && !App.appRelatedOn)
              || (id == R.id.menu_help && getResources().getString(R.string.help_listIssue).isEmpty());
  }
  
  /**
   * Requires onCreateOptionsMenu to have run, since it reads the saved menu.
   */
  public void setLogged() {
    MenuItem settingItem = menu.findItem(R.id.menuLogin);
    menu.findItem(R.id.menuLogout).setVisible(true);
    settingItem.setVisible(false);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (App.loginOn) {
      MenuItem menuItemLogin = menu.findItem(R.id.menuLogin);
      MenuItem menuItemLogout = menu.findItem(R.id.menuLogout);
      if (App.isLogin) {
        menuItemLogout.setVisible(true);
        menuItemLogin.setVisible(false);
      } else {
        menuItemLogout.setVisible(false);
        menuItemLogin.setVisible(true);
      }
      if (hasSubscription) {
        menuItemLogout.setVisible(false);
        menuItemLogin.setVisible(false);
      }
    }
    return true;
  }
  
  /**
   * Starts the repeating download refresh unless every issue in the GridView is already finished.
   * Statuses are re-read from the database by id because the adapter's copies can be stale.
   */
  private void startUpdate() {
  
    if (mGridview1 != null && (IssueAdapter) mGridview1.getAdapter() != null
              && ((IssueAdapter) mGridview1.getAdapter()).issues != null) {
      boolean finalizou = true;
      for (Issue issue : ((IssueAdapter) mGridview1.getAdapter()).issues) {
        Issue i = datasource.getIssue(issue.getDbId());
        if (i.getDownloadStatus() == 10 || i.getDownloadStatus() == 20) {
          finalizou = false;
        }
      }
      if (finalizou) {
        // run() only posts a refresh to the UI thread, so that last refresh executes after
        // stopUpdate has already cleared the timers.
        new UpdateTimeTask().run();
        stopUpdate();
        return;
      }
    }
    // First run after 2000 ms, then every 3000 ms until UpdateTimeTask sees no issue left with
    // status 10 or 20.
    if (autoupdate == null) {
      autoupdate = new Timer();
      autoupdate.scheduleAtFixedRate(new UpdateTimeTask(), 2000, 3000);
      indownload = true;
    } else {
      autoupdate.scheduleAtFixedRate(new UpdateTimeTask(), 2000, 3000);
      indownload = true;
    }
    if (timer == null) {
      timer = new Timer();
    }
  }
  
  /**
   * Cancels and purges both timers and nulls them, because a cancelled java.util.Timer cannot take
   * new tasks; the next startUpdate or poll works on fresh instances.
   */
  private void stopUpdate() {
    if (mGridview1 != null) {
      IssueAdapter adapter = ((IssueAdapter) mGridview1.getAdapter());
      if (adapter != null) {
        adapter.clearUpdatingList();
      }
    }
    if (autoupdate != null) {
      autoupdate.cancel();
      autoupdate.purge();
      autoupdate = null;
    }
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    initDrawer();
  }
  
  @Override
  protected void onStop() {
    // The finally block makes sure super.onStop runs even if unregistering throws; timers are
    // stopped afterwards so no task touches the views while the screen is stopped.
    try {
      EventBus.getDefault().unregister(this);
    } finally {
      super.onStop();
    }
    stopUpdate();
  }
  
  @Override
  protected void onResume() {
    Log.i("SPEED UP LOADING ISSUES", "onResume - inicio updateallissues:" + indownload);
    super.onResume();
    ArrayList<Issue> lstIssue = null;
    // EventBus rejects registering the same subscriber twice, and onResume runs many times, so
    // registration is guarded.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    this.invalidateOptionsMenu();
    // The drawer menu is reloaded from SharedPreferences, from "menuFavorites" when tab 1 is
    // selected and from "menuJson" otherwise, both defaulting to an empty string.
    if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.mAdapter != null) {
      if (mNavigationDrawerFragment.tabLayout != null
                && mNavigationDrawerFragment.tabLayout.getSelectedTabPosition() == 1) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                  ListIssueActivity.this);
        String menuJSON = sharedPrefs.getString("menuFavorites", "");
        mNavigationDrawerFragment.mAdapter.updateMenu(menuJSON);
        mNavigationDrawerFragment.clearSearchView();
      } else {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                  ListIssueActivity.this);
        String menuJSON = sharedPrefs.getString("menuJson", "");
        mNavigationDrawerFragment.mAdapter.updateMenu(menuJSON);
        mNavigationDrawerFragment.clearSearchView();
      }
    }
    if (searchItem != null) {
      searchItem.collapseActionView();
    }
    // Spinner backgrounds take the theme font color when defined, otherwise text_color.
    if (App.mavenTheme != null && App.mavenTheme.hasColorFontColor()) {
      spinnerMonth.getBackground().setColorFilter(App.mavenTheme.getColorFontColor(),
                PorterDuff.Mode.SRC_ATOP);
      spinnerYear.getBackground().setColorFilter(App.mavenTheme.getColorFontColor(),
                PorterDuff.Mode.SRC_ATOP);
    } else {
      spinnerMonth.getBackground()
                .setColorFilter(getResources().getColor(R.color.text_color), PorterDuff.Mode.SRC_ATOP);
      spinnerYear.getBackground()
                .setColorFilter(getResources().getColor(R.color.text_color), PorterDuff.Mode.SRC_ATOP);
    }
    if (App.getDownloaderController().isDownloading()) {
      startUpdate();
    } else if ("yes".equals(App.openFromPush)) {
      onRefresh();
    } else {
      if (getResources().getString(R.string.filtro_ano_inicial).equals("")) {
        if (App.currentCategoryIdFilter == -1) {
          if (cd.equals("")) {
            lstIssue = datasource.getAllIssue();
          } else {
            actualPublish = datasource.getPublishByCd(cd);
            if(blurMode){
              blurView(datasource.getFirstIssue(cd));
              lstIssue = datasource.getAllIssueBlur(cd);
            } else {
              lstIssue = datasource.getAllIssue(cd);
            }
          }
        } else {
          if (cd.equals("")) {
            lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter);
          } else {
            lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter, cd);
          }
        }
      } else {
        App.month = 0;
        spinnerMonth.setSelection(0);
        if (App.currentCategoryIdFilter == -1) {
          if (cd.equals("")) {
            lstIssue = datasource.searchIssueByDate();
          } else {
            actualPublish = datasource.getPublishByCd(cd);
            if(blurMode){
              blurView(datasource.searchFirstIssueByDate(cd));
              lstIssue = datasource.searchIssueByDateBlur(cd);
            } else {
              lstIssue = datasource.searchIssueByDate(cd);
            }
          }
        } else {
          if (cd.equals("")) {
            lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter);
          } else {
            actualPublish = datasource.getPublishByCd(cd);
            lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter, cd);
          }
        }
      }
      // An empty result leaves the adapter unchanged; a non-empty one updates the existing adapter
      // in place rather than creating a new one.
      if (lstIssue != null && !lstIssue.isEmpty()) {
        if(blurMode){
          ((IssueNewAdapter) expandedGridView.getAdapter()).setIssues(lstIssue);
          runOnUiThread(new Runnable() {
            public void run() {
              ((IssueNewAdapter) expandedGridView.getAdapter()).updateAllIssues();
            }
          });
        } else {
          ((IssueAdapter) mGridview1.getAdapter()).setIssues(lstIssue);
          runOnUiThread(new Runnable() {
            public void run() {
              ((IssueAdapter) mGridview1.getAdapter()).updateAllIssues();
            }
          });
        }
      }
    }
    // onStop nulls the timer through stopUpdate, so a fresh one is created for later schedules.
    if (timer == null) {
      timer = new Timer();
    }
    App.onResume();
    tratarOpenPush();
    KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUGALERIA, App).registerEvent();
    Log.i("SPEED UP LOADING ISSUES", "onResume - fim updateallissues");
  }
  
  @Override
  public void updateLogin() {
    
    ArrayList<Issue> lstIssue = null;
    if (getResources().getString(R.string.filtro_ano_inicial).equals("")) {
      if (App.currentCategoryIdFilter == -1) {
        if (cd.equals("")) {
          lstIssue = datasource.getAllIssue();
        } else {
          actualPublish = datasource.getPublishByCd(cd);
          if(blurMode){
            blurView(datasource.getFirstIssue(cd));
            lstIssue = datasource.getAllIssueBlur(cd);
          } else {
            lstIssue = datasource.getAllIssue(cd);
          }
        }
      } else {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter);
        } else {
          lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter, cd);
        }
      }
      
    } else {
      if (App.currentCategoryIdFilter == -1) {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByDate();
        } else {
          actualPublish = datasource.getPublishByCd(cd);
          if(blurMode){
            blurView(datasource.searchFirstIssueByDate(cd));
            lstIssue = datasource.searchIssueByDateBlur(cd);
          } else {
            lstIssue = datasource.searchIssueByDate(cd);
          }
        }
      } else {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter);
        } else {
          actualPublish = datasource.getPublishByCd(cd);
          lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter, cd);
        }
      }
    }
    Log.i("SPEED UP LOADING ISSUES", "Get all issues");
    for (Issue issue : lstIssue) {
      if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
        stopUpdate();
        startUpdate();
        break;
      }
    }
    Log.i("SPEED UP LOADING ISSUES", "Verficiou se tem alguma realizando download");
    final ArrayList<Issue> finalIssues = lstIssue;
    runOnUiThread(new Runnable() {
      public void run() {
        if(blurMode){
          expandedGridView.setAdapter(new IssueNewAdapter(ListIssueActivity.this, finalIssues, issuePosition -> {
            openIssue(issuePosition);
          }));
        } else {
          mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, finalIssues));
        }
      }
    });
  }
  
  @Override
  public void onRefresh() {
    Log.d("maven", "Refresh issues ");
    App.refreshIssues();
    App.month = 0;
    spinnerMonth.setSelection(0);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Para de dar refresh a lista
        mSwipeRefresh.setRefreshing(false);
        updateAllIssues();
      }
    }, 6000);
  }
  
  @Override
  public void onNavigationDrawerItemSelected(int position, AppMenu aux) {
    Log.d("ITEMSELECTED", "position = " + position + "menuName = " + aux.nome + " menuId = " + aux.id);
    datasource = App.getDatasourceReadonly();
    ArrayList<Issue> lstIssue = null;
    if (getResources().getString(R.string.filtro_ano_inicial).equals("")) {
      if (App.currentCategoryIdFilter == aux.id) {
        if (cd.equals("")) {
          lstIssue = datasource.getAllIssue();
        } else {
          if(blurMode){
            blurView(datasource.getFirstIssue(cd));
            lstIssue = datasource.getAllIssueBlur(cd);
          } else {
            lstIssue = datasource.getAllIssue(cd);
          }
        }
        App.currentCategoryIdFilter = -1;
      } else {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByCategory(aux.id);
          App.currentCategoryIdFilter = aux.id;
        } else {
          lstIssue = datasource.searchIssueByCategory(aux.id, cd);
          App.currentCategoryIdFilter = aux.id;
        }
      }
    } else {
      if (App.currentCategoryIdFilter == aux.id) {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByDate();
        } else {
          if(blurMode){
            blurView(datasource.searchFirstIssueByDate(cd));
            lstIssue = datasource.searchIssueByDateBlur(cd);
          } else {
            lstIssue = datasource.searchIssueByDate(cd);
          }
        }
        App.currentCategoryIdFilter = -1;
      } else {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByDateAndCategory(aux.id);
          App.currentCategoryIdFilter = aux.id;
        } else {
          actualPublish = datasource.getPublishByCd(cd);
          lstIssue = datasource.searchIssueByDateAndCategory(aux.id, cd);
          App.currentCategoryIdFilter = aux.id;
        }
      }
    }
    if (lstIssue != null) {
      if(blurMode){
        expandedGridView.setAdapter(new IssueNewAdapter(this, lstIssue, issuePosition -> {
          openIssue(issuePosition);
        }));
      } else {
        mGridview1.setAdapter(new IssueAdapter(this, lstIssue));
      }
    }
  }
  
  /**
   * bringToFront draws the overlay above the grid and banners already in the same parent.
   */
  private void showProgress() {
    if (viewProgress != null) {
      viewProgress.setVisibility(View.VISIBLE);
      viewProgress.bringToFront();
    }
  }
  
  private void closeProgress() {
    if (viewProgress != null) {
      viewProgress.setVisibility(View.GONE);
    }
  }
  
  /**
   * Converts dp to pixels by multiplying by screen density and truncating: 10 dp at density 1.5
   * gives 15 px, 48 dp at 2.75 gives 132 px.
   */
  public int dpToPixel(int dp) {
    float density = getResources().getDisplayMetrics().density;
    return (int) ((float) dp * density);
  }
  
  /**
   * Loading poll for the date spinners: the timer thread only posts to the UI thread, and the
   * posted code either reschedules itself one second later while App.loadingIssues is true or
   * rebuilds the list with the date searches. It also resets the column width and ends the overlay
   * and swipe spinner.
   */
  class UpdateTimePublishsTaskByDate extends TimerTask {
    public void run() {
      runOnUiThread(new Runnable() {
        public void run() {
          Log.i("SPEED UP LOADING ISSUES",
                    "onTask3 - inicio updateissues:" + App.loadingIssues);
          if (!App.loadingIssues) {
            ArrayList<Issue> lstIssue = null;
            // inicia o database
            datasource = App.getDatasourceReadonly();
            // verifica se esta filtrando por categoria ou nao
            if (App.currentCategoryIdFilter == -1) {
              if (cd.equals("")) {
                lstIssue = datasource.searchIssueByDate();
              } else {
                if(blurMode){
                  blurView(datasource.searchFirstIssueByDate(cd));
                  lstIssue = datasource.searchIssueByDateBlur(cd);
                } else {
                  lstIssue = datasource.searchIssueByDate(cd);
                }
              }
            } else {
              if (cd.equals("")) {
                lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter);
              } else {
                actualPublish = datasource.getPublishByCd(cd);
                lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter, cd);
              }
            }
            // verifica se tem alguma edicao em download, se estiver ativa o progress para cada
            // grid que iniciar o download
            if (lstIssue != null) {
              for (Issue issue : lstIssue) {
                if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
                  startUpdate();
                  break;
                }
              }
            }
            // One issue takes the full display width; otherwise the width comes from the
            // columns_width_big or columns_width dimension, and blurMode only records it without
            // touching the GridView. getDimension returns pixels as a float, so the int cast
            // truncates.
            if (lstIssue != null && lstIssue.size() == 1 && !blurMode) {
              // Largura da tela
              Display display = getWindowManager().getDefaultDisplay();
              Point size = new Point();
              display.getSize(size);
              int width = size.x;
              // Verifica se o proprio app já não mudou a largura
              if(mGridview1.getWidth() != width) {
                lastGridWidth = mGridview1.getWidth();
              }
              mGridview1.setColumnWidth(width);
              lastGridWidth = width;
            } else {
              if (!blurMode) {
                if (getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
                  lastGridWidth = (int) getResources().getDimension(R.dimen.columns_width_big);
                  mGridview1.setColumnWidth(lastGridWidth);
                } else {
                  lastGridWidth = (int) getResources().getDimension(R.dimen.columns_width);
                  mGridview1.setColumnWidth(lastGridWidth);
                }
              } else {
                if (getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
                  lastGridWidth = (int) getResources().getDimension(R.dimen.columns_width_big);
                } else {
                  lastGridWidth = (int) getResources().getDimension(R.dimen.columns_width);
                }
              }
            }
            if(blurMode){
              expandedGridView.setAdapter(new IssueNewAdapter(ListIssueActivity.this, lstIssue, issuePosition -> {
                openIssue(issuePosition);
              }));
            } else {
              mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, lstIssue));
            }
            setProgressBarIndeterminateVisibility(false);
            closeProgress();
            mSwipeRefresh.setRefreshing(false);
          } else {
            // The next check is skipped when stopUpdate has nulled the timer, which ends the
            // chain.
            if (timer != null)
              timer.schedule(new UpdateTimePublishsTaskByDate(), 1000);
          }
          Log.i("SPEED UP LOADING ISSUES", "onTask3 - fim updateissues");
        }
      });
    }
  }
  
  /**
   * Loading poll used by onCreate: waits while App.loadingIssues is true, then rebuilds the list
   * honoring both the date setting and the category filter. Unlike the date version it leaves
   * column widths and the swipe spinner alone.
   */
  class UpdateTimePublishsTask extends TimerTask {
    public void run() {
      runOnUiThread(new Runnable() {
        public void run() {
          Log.i("SPEED UP LOADING ISSUES",
                    "refresh - inicio updateissues:" + App.loadingIssues);
          if (!App.loadingIssues) {
            ArrayList<Issue> lstIssue = null;
            // inicia o database
            datasource = App.getDatasourceReadonly();
            if (getResources().getString(R.string.filtro_ano_inicial).equals("")) {
              if (App.currentCategoryIdFilter == -1) {
                if (cd.equals("")) {
                  lstIssue = datasource.getAllIssue();
                } else {
                  actualPublish = datasource.getPublishByCd(cd);
                  if(blurMode){
                    blurView(datasource.getFirstIssue(cd));
                    lstIssue = datasource.getAllIssueBlur(cd);
                  } else {
                    lstIssue = datasource.getAllIssue(cd);
                  }
                }
              } else {
                if (cd.equals("")) {
                  lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter);
                } else {
                  lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter, cd);
                }
              }
            } else {
              if (App.currentCategoryIdFilter == -1) {
                if (cd.equals("")) {
                  lstIssue = datasource.searchIssueByDate();
                } else {
                  actualPublish = datasource.getPublishByCd(cd);
                  if(blurMode){
                    blurView(datasource.searchFirstIssueByDate(cd));
                    lstIssue = datasource.searchIssueByDateBlur(cd);
                  } else {
                    lstIssue = datasource.searchIssueByDate(cd);
                  }
                }
              } else {
                if (cd.equals("")) {
                  lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter);
                } else {
                  actualPublish = datasource.getPublishByCd(cd);
                  lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter, cd);
                }
              }
            }
            if (lstIssue != null) {
              // verifica se tem alguma edicao para baixar
              for (Issue issue : lstIssue) {
                if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
                  startUpdate();
                  break;
                }
              }
            }
            if(blurMode){
              expandedGridView.setAdapter(new IssueNewAdapter(ListIssueActivity.this, lstIssue, issuePosition -> {
                openIssue(issuePosition);
              }));
            } else {
              mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, lstIssue));
            }
            setProgressBarIndeterminateVisibility(false);
            closeProgress();
          } else {
            if (timer != null)
              timer.schedule(new UpdateTimePublishsTask(), 1000);
          }
          Log.i("SPEED UP LOADING ISSUES", "onTask2 - fim updateissues");
        }
      });
    }
  }
  
  /**
   * Repeating download refresh scheduled by startUpdate: stops all timers once no GridView issue
   * has status 10 or 20 in the database, otherwise asks the current adapter to redraw its issues.
   * When the GridView has no IssueAdapter the finished check is skipped and the redraw runs on
   * every tick.
   */
  class UpdateTimeTask extends TimerTask {
    public void run() {
      runOnUiThread(new Runnable() {
        public void run() {
          boolean finalizou = true;
          if (mGridview1 != null && (IssueAdapter) mGridview1.getAdapter() != null
                    && ((IssueAdapter) mGridview1.getAdapter()).issues != null) {
            for (Issue issue : ((IssueAdapter) mGridview1.getAdapter()).issues) {
              Issue i = datasource.getIssue(issue.getDbId());
              if (i.getDownloadStatus() == 10 || i.getDownloadStatus() == 20) {
                finalizou = false;
              }
            }
            if (finalizou) {
              stopUpdate();
              return;
            }
          }
          if(blurMode){
            ((IssueNewAdapter) expandedGridView.getAdapter()).updateAllIssues();
          } else{
            ((IssueAdapter) mGridview1.getAdapter()).updateIssues();
          }
        }
      });
    }
  }
  
  /**
   * Reloads the list with the same filter rules as onResume and replaces the adapter; an empty
   * result leaves the screen as it was. Called when the refresh delay ends.
   */
  public void updateAllIssues() {
    Log.d("maven debug", "ATUALIZANDO TODAS AS EDICOES");
    ArrayList<Issue> lstIssue = null;
    if (getResources().getString(R.string.filtro_ano_inicial).equals("")) {
      if (App.currentCategoryIdFilter == -1) {
        if (cd.equals("")) {
          lstIssue = datasource.getAllIssue();
        } else {
          actualPublish = datasource.getPublishByCd(cd);
          if(blurMode){
            blurView(datasource.getFirstIssue(cd));
            lstIssue = datasource.getAllIssueBlur(cd);
          } else {
            lstIssue = datasource.getAllIssue(cd);
          }
        }
      } else {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter);
        } else {
          lstIssue = datasource.searchIssueByCategory(App.currentCategoryIdFilter, cd);
        }
      }
    } else {
      if (App.currentCategoryIdFilter == -1) {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByDate();
        } else {
          actualPublish = datasource.getPublishByCd(cd);
          if(blurMode){
            blurView(datasource.searchFirstIssueByDate(cd));
            lstIssue = datasource.searchIssueByDateBlur(cd);
          } else {
            lstIssue = datasource.searchIssueByDate(cd);
          }
        }
      } else {
        if (cd.equals("")) {
          lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter);
        } else {
          actualPublish = datasource.getPublishByCd(cd);
          lstIssue = datasource.searchIssueByDateAndCategory(App.currentCategoryIdFilter, cd);
        }
      }
    }
    if (lstIssue != null && !lstIssue.isEmpty()) {
      // One issue in GridView mode gets the full display width. Otherwise bigPreview applies
      // columns_width_big even in blurMode, while columns_width is applied only outside blurMode.
      if (lstIssue != null && lstIssue.size() == 1 && !blurMode) {
        // Largura da tela
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Verifica se o proprio app já não mudou a largura
        if(mGridview1.getWidth() != width) {
          lastGridWidth = mGridview1.getWidth();
        }
        mGridview1.setColumnWidth(width);
        lastGridWidth = width;
      } else {
        if (getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
          lastGridWidth = (int) getResources().getDimension(R.dimen.columns_width_big);
          mGridview1.setColumnWidth(lastGridWidth);
        } else if (!blurMode){
          lastGridWidth = (int) getResources().getDimension(R.dimen.columns_width);
          mGridview1.setColumnWidth(lastGridWidth);
        }
      }
      Log.d("maven", "First issue = " + lstIssue.get(0).getTitulo());
      if(blurMode){
        final ArrayList<Issue> finalIssues = lstIssue;
        runOnUiThread(new Runnable() {
        public void run() {
            expandedGridView.setAdapter(new IssueNewAdapter(ListIssueActivity.this, finalIssues, issuePosition -> {
              openIssue(issuePosition);
            }));
          }
        });
      } else {
        final ArrayList<Issue> finalIssues1 = lstIssue;
        runOnUiThread(new Runnable() {
        public void run() {
            mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, finalIssues1));
          }
        });
      }
    }
  }
  
  
  @Override
  public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
    // Results for request code 9001 go to HandsUtil; for 123 the install id is registered only
    // when the first result is a grant, and an empty result array counts as a denial.
    switch (requestCode) {
      case 9001:
        HandsUtil.onRequestPermissionResult(this, permissions, grantResults);
        break;
      case 123:
        Log.d("maven", "Resultado=" + grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        
          Log.d("maven", "Permissao concedida!");
          App.registerInstallMavenId();
        } else {
          Log.d("maven", "Permissao negada!!!!!");
        }
        return;
    }
  }
  
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // initDrawer has already run in onStart, so in drawer mode the toggle exists here and its
    // indicator can be synced with the drawer state.
    super.onPostCreate(savedInstanceState);
    if (toggle != null) {
      toggle.syncState();
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toggle != null) {
      toggle.onConfigurationChanged(newConfig);
    }
  }
  
  @Override
  public void onBackPressed() {
    // Back first closes an open drawer and only leaves the screen when no drawer is open.
    if ((mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START))) {
      mDrawerLayout.closeDrawer(Gravity.START);
    } else {
      super.onBackPressed();
    }
  }
  
  /**
   * Being sticky, an event posted while the screen was stopped is delivered when onResume
   * registers; removing it keeps it from firing again on the next registration.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEvent(RefreshListIssue refreshListIssue) {
    EventBus.getDefault().removeStickyEvent(refreshListIssue);
    mSwipeRefresh.setRefreshing(true);
    onRefresh();
  }
  
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventChangeCategoryLayout event) {

    // Stored on App so initDrawer can restore the same label on the next onStart. A GONE event
    // resets text and colors to the defaults; unparsable color strings are caught and the previous
    // color is kept.
    App.currentCategoryEvent = event;
    Log.d("subscribe", "entrou");
    if (event.visibility == View.GONE) {
      categoryNameTV.setText(getResources().getString(R.string.lancamentos));
      categoryNameTV.setTextColor(getResources().getColor(R.color.navigationDrawerItemTextColor));
      categoryNameLL.setBackgroundColor(
                getResources().getColor(R.color.navigationDrawerColor));
    } else {
      categoryNameLL.setVisibility(View.VISIBLE);
      categoryNameTV.setText(event.menuItem.nome);
      
      if (event.menuItem.bgcolor != null) {
        try {
          categoryNameLL.setBackgroundColor(Color.parseColor(event.menuItem.bgcolor));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      if (event.menuItem.color != null) {
        try {
          categoryNameTV.setTextColor(Color.parseColor(event.menuItem.color));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventUpdateIssueList event) {
    // Redraws the current adapter without querying the database; an adapter of the expected type
    // must already be set.
    if(blurMode){
      ((IssueNewAdapter) expandedGridView.getAdapter()).updateAllIssues();
    } else {
      ((IssueAdapter) mGridview1.getAdapter()).updateIssues();
    }
  }
  
  public static void colouriseToolbar(AppBarLayout appBar, int mutedColor, int vibrantColor) {
  }
  
  public void update() {
    // Re-runs the whole onResume sequence on demand, including menu invalidation and the list
    // reload.
    onResume();
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventLogin eventLogin) {
    // The user counts as logged in only when a LoginUser exists and isFlip() is true; nothing
    // changes when login is off, and a subscription hides both items. The saved menu must already
    // exist.
    LoginUser loginUser = App.getLoginUser();
    boolean loged = loginUser != null && loginUser.isFlip();
    if (!App.loginOn)
      return;
  
    MenuItem menuItemLogin = menu.findItem(R.id.menuLogin);
    MenuItem menuItemLogout = menu.findItem(R.id.menuLogout);
    if (loged) {
      menuItemLogout.setVisible(true);
      menuItemLogin.setVisible(false);
    } else {
      menuItemLogout.setVisible(false);
      menuItemLogin.setVisible(true);
    }
    if (hasSubscription) {
      menuItemLogout.setVisible(false);
      menuItemLogin.setVisible(false);
    }
  }

  public void onThumbFinishDownload() {
  }

  /**
   * Must run after setContentView. Some ids exist only in certain layouts, such as gridviewblur
   * and scrollBlur in the blur layout, and findViewById returns null for ids missing from the
   * current layout.
   */
  private void findViews() {
    mImgFundo = (ImageView) findViewById(R.id.imgFundo);
    mWebViewTopoI = (WebView) findViewById(R.id.webViewTopoI);
    mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
    mGridview1 = (GridView) findViewById(R.id.gridview1);
    mWebViewLateralI = (WebView) findViewById(R.id.webViewLateralI);
    mWebViewRodapeI = (WebView) findViewById(R.id.webViewRodapeI);
    spinnerYear = (Spinner) findViewById(R.id.spinnerYear);
    spinnerMonth = (Spinner) findViewById(R.id.spinnerMonth);
    llSpinners = (LinearLayout) findViewById(R.id.llSpinners);
    view = (View) findViewById(R.id.view);
    categoryNameLL = (LinearLayout) findViewById(R.id.category_name_ll);
    categoryNameTV = (TextView) findViewById(R.id.category_name_tv);
    expandedGridView = findViewById(R.id.gridviewblur);
    scrollView = findViewById(R.id.scrollBlur); // Inicialize a ScrollView
    viewProgress = (RelativeLayout) findViewById(R.id.viewProgress);
    Log.d("findView", "Carregou viewProgress");
  }
  
  /**
   * Opens the in-app WebViewActivity on the urlClientPurchase address, titled "Assinar".
   */
  public void openBuyClient() {
    String url = getResources().getString(R.string.urlClientPurchase);
    Intent intent = new Intent(this, com.maven.noticias.WebViewActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", "Assinar");
    startActivity(intent);
  }
}
