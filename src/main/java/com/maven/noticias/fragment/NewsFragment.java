/*
 * Shows the news feed as a paged grid, stores every fetched page in the local Repository, and
 * falls back to stored news when the device is offline or a page request fails. onCreate reads the
 * paywall mode from stored labels, sizes the grid and builds a polling task; onResume and
 * showViewResults schedule that task, and onPause shuts it down. Refresh, tag, home and region
 * requests fetch page 1 into onResponse, and the scroll listener asks for later pages until
 * maxpages is reached. When homeNewsCustom is set and the selected id is 0, openHomeNewsCustom
 * walks a fixed section table instead. Item clicks go through canOpenNews, which opens
 * WebViewActivity or the login dialog.
 */
package com.maven.noticias.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.BillingUtil;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.LiveDataUtils;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.mavenflip.view.fragment.UtilFragment;
import com.maven.mavenflip.viewmodel.SecurityViewModel;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.ItemClickSupport;
import com.maven.noticias.util.ProgressLoader;
import com.maven.noticias.util.ScalableTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Fragment que define as noticias exibidas na home
 */
public class NewsFragment extends UtilFragment implements retrofit.Callback<Content>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built in onCreate from the fragment's context. loadNews reads the token and name from it,
     * the login receiver checks isLoggedIn on it, and logout clears it.
     */
    public SessionManager session;
    /**
     * Counts failed token-authentication requests. onFailure retries while this is 0, 1 or 2, so a
     * token that keeps failing is sent four times in all: the first request plus three retries.
     */
    public int count;
    /**
     * True while a next-page request started by scrolling is in flight. It stops the scroll
     * listener from sending a second request, and it tells onResponse and showSearchResults to
     * count the page that arrives.
     */
    private boolean loading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recycler;
    private NewsAdapter adapter;
    private ImageView noImg;
    /**
     * The same layout manager is reused for every adapter swap. Each list mode installs its own
     * span lookup on it, and the scroll listener reads positions from it.
     */
    private GridLayoutManager glm;
    /**
     * onResponse attaches or detaches this listener, depending on whether the reply is both the
     * first and the last page. setTag, setHome, setMinhaRegiao and the onRefresh fallback reattach
     * it before they request page 1.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * The application's writable repository. Fetched pages and polled articles are written here,
     * and offline mode, favorites, labels and getLastTimestamp all read from it.
     */
    private Repository datasource;
    private ProgressLoader pLoader;
    private RelativeLayout noResults;
    private ScalableTextView noText;
    /**
     * Used for analytics only when Firebase analytics is off, and it may stay null. It is static,
     * so every instance of this fragment sends through the last tracker that was assigned.
     */
    public static Tracker tracker;
    /**
     * The newest timestamp among stored news. The polling task and callService(Integer) pass it to
     * newArticles. It is recomputed after each poll, and openHomeNewsCustom resets it to 0.
     */
    private Long lastBdTimeStamp;
    /**
     * Static, like the scheduler below, so a new instance replaces the task and executor that an
     * earlier instance left behind.
     */
    private static Runnable runnable;
    private static ScheduledExecutorService scheduler;
    /**
     * Set once the polling task has been scheduled on the current scheduler. onResume and
     * showViewResults check it so the task is not scheduled twice, and onPause and the favorites
     * branch of setTag clear it.
     */
    private boolean isRunning = false;
    /**
     * Total pages reported by the last list or search reply. Scroll paging stops requesting once
     * pagesLoaded reaches it.
     */
    int maxpages;
    /**
     * Scratch values the scroll listener fills from glm on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The number of pages shown. Each list request asks for pagesLoaded + 1. onRefresh and
     * inflateOffline reset it to 0, so the next request fetches page 1.
     */
    int pagesLoaded;
    /**
     * The span count of the grid, set in onCreate: 2 in portrait and 3 in landscape on normal
     * screens, 3 and 4 on large ones. The span lookups use it as the full row width for search
     * results.
     */
    private static int countItemGrid;
    /**
     * Paywall mode taken from the "tipobloqueio" label. It defaults to "n", and canOpenNews only
     * acts on "n", "t" and "e", compared without regard to case.
     */
    public String TIPO_BLOQUEIO;
    private SearchView searchView;
    /**
     * The last non-empty polling reply. addRecentNews merges it into the list and then sets it
     * back to null.
     */
    private Content recentNewsContent;
    /**
     * Banners fetched with tag 1 when the custom home opens. callService() inserts them one at a
     * time, using the next one each time a BANNER row comes up.
     */
    private List<News> listBanner;
    /**
     * Filled in later by the billing query's callback and null until that answer arrives.
     * canOpenNews tests it with Boolean.TRUE.equals, so an unanswered query counts as no
     * subscription.
     */
    private Boolean hasActiveSubscription;
    /**
     * The article waiting for a login. canOpenNews stores it before showing the login dialog, and
     * receiverLogin opens it when the "login-done" broadcast arrives.
     */
    private News newsTologin = null;
    //HOMENEWSCUSTOM
    private ServiceData[] listOrder;
    /**
     * The custom-home walk keeps listOrder (the section table), order (the index of the current
     * section) and orderBanner (the index of the last banner used). openHomeNewsCustom sets both
     * indices to -1, and callService() pre-increments them, so the first section is index 0.
     */
    private Integer order;
    private Integer orderBanner;

    /**
     * Static, so it returns the column count from the most recent onCreate of any instance.
     */
    public static int getCountItemGrid() {
        return countItemGrid;
    }

    public void setPagesLoaded(int pagesLoaded) {
        this.pagesLoaded = pagesLoaded;
    }

    /**
     * Cleared in onCreate. When it is true, onCreateView shows stored news instead of waiting for
     * the network.
     */
    private boolean serviceError;

    /**
     * The argument bundle is empty. The fragment takes everything from the activity and the
     * application instead.
     */
    public static NewsFragment newInstance() {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be assigned first: getLastTimestamp, the label scan and the polling task below
        // all read from it.
        datasource = ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite();
        count = 0;
        // The polling task uses this as its starting point, so only articles newer than the newest
        // stored one are asked for.
        lastBdTimeStamp = getLastTimestamp();
        // Only one analytics path is used: a Firebase screen entry, or otherwise a screen view
        // sent through the default tracker.
        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
            FirebaseAnalyticsUtil.addScreen(getActivity(), "newsFragment");
        } else {
            AnalyticsApplication application = new AnalyticsApplication();
            tracker = application.getDefaultTracker();
            if (tracker != null) {
                tracker.setScreenName("newsFragment");
                //Envia o tracking do GA
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                // The screen name is cleared after the hit, so later events sent through the
                // shared tracker do not carry this screen's name.
                tracker.setScreenName("");
            }
        }


        session = new SessionManager(getContext());
        User user = session.getUserDetails();

        // The token is checked with the server only when the device is online and the token is
        // non-empty and does not contain "social". Other stored tokens are left as they are.
        if (user.getToken() != null){
            if( isOnline() && !user.getToken().equalsIgnoreCase("") &&  !user.getToken().contains("social")){
                autenticateToken(user.getToken());
            }
        }

        // The subscription check runs asynchronously. Articles opened before its answer arrives
        // see hasActiveSubscription as null.
        BillingUtil billingUtil = new BillingUtil(getActivity());
        billingUtil.hasSubscriptions(new BillingUtil.OnQueryPurchaseListener() {
            @Override
            public void hasSubscription(boolean hasSubscription) {
                hasActiveSubscription = hasSubscription;
            }

            @Override
            public void getPurchaseProducts(List<? extends Purchase> purchases) {

            }
        });
        serviceError = false;
        //VERIFICAR TIPO BLOQUEIO
        TIPO_BLOQUEIO = "n";
        List<Labels> labels = datasource.getAllLabels();
        for (Labels label : labels) {
            if (label.getName().equalsIgnoreCase("tipobloqueio")) {
                Log.d("CLICKNEWS","tipobloqueio setando tipo: "+label.toString());
                TIPO_BLOQUEIO = label.getValue();
            }
        }
        // The fragment instance is kept across configuration changes, so its fields, including the
        // adapter and the paging counters, outlive the activity that is recreated.
        setRetainInstance(true);
        int orientation = getResources().getConfiguration().orientation;

        // Example: a phone in landscape gets 3 columns, and a large screen in portrait also gets
        // 3. The value is read by onCreateView when it builds glm.
        if (!getResources().getBoolean(R.bool.isLarge)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                countItemGrid = 3;
            } else {
                countItemGrid = 2;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                countItemGrid = 4;
            } else {
                countItemGrid = 3;
            }
        }
        // This executor is created without scheduling anything. Because scheduler is then
        // non-null, the first onResume skips scheduling, and polling starts once showViewResults
        // runs. After onPause clears the field, onResume builds and schedules a fresh executor.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The polling task does nothing on the custom home, where the selected id is 0. Otherwise
        // it asks for articles newer than lastBdTimeStamp in the selected section.
        runnable = () -> {
            if (getResources().getBoolean(R.bool.homeNewsCustom) && ((NewsActivity) getContext()).getSelectedId() == 0) {
                return;
            }
            Call<Content> call;
            call = MavenFlipApp
                    .getService(0, getContext())
                    .newArticles
                            (
                                    MavenFlipApp.API_KEY,
                                    lastBdTimeStamp,
                                    ((NewsActivity) getContext()).getSelectedId(),
                                    getResources().getBoolean(R.bool.debug)
                            );
            // The reply arrives on Retrofit's callback. Any exception is caught and printed, so
            // one bad reply does not stop later runs.
            call.enqueue(new retrofit.Callback<Content>() {
                @Override
                public void onResponse(retrofit.Response<Content> response, Retrofit retrofit) {
                    try {
                        // Empty replies are ignored, and so are replies that arrive while the
                        // selected id is 0 or below.
                        if (response.body() == null || response.body().getTotalElements() <= 0 || ((NewsActivity) getContext()).getSelectedId() <= 0) {
                            return;
                        }
                        // Kept so that addRecentNews can merge these articles into the list when
                        // it is called.
                        recentNewsContent = (Content) response.body();
                        int count = 0;
                        for (News news : recentNewsContent.getNews()) {
                            // Every polled article is stored before counting. This way
                            // getLastTimestamp, called below, already sees the newest one.
                            datasource.createNewNews(news);
                        }
                        // Articles are counted only when a previous timestamp existed, so the
                        // first poll into an empty store does not notify. Example: with a last
                        // timestamp of 1000 and articles at 1200 with a category, 900, and 1500
                        // with no category, the count is 1.
                        if (lastBdTimeStamp != 0 && recentNewsContent != null) {
                            for (int i = 0; i < recentNewsContent.getNews().size(); i++) {
                                if (recentNewsContent.getNews().get(i).getTimestamp() > lastBdTimeStamp) {
                                    if (recentNewsContent.getNews().get(i).getCategory() != null) {
                                        count++;
                                    }
                                }
                            }
                            if (count > 0) {
                                try {
                                    ((NewsActivity) getActivity()).showNewsNotification(count);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The timestamp is moved forward so the next run asks only for articles
                        // newer than the ones just stored.
                        lastBdTimeStamp = getLastTimestamp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                }
            });
        };
        // The custom home starts its section walk here rather than waiting for onRefresh, which
        // skips requests in this mode.
        if (getResources().getBoolean(R.bool.homeNewsCustom) &&
                ((NewsActivity) getContext()).getSelectedId() == 0)
            openHomeNewsCustom();
    }

    public NewsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The "master" and "newspaper" skins use the newspaper layout. "radio" and any other skin
        // use the default news layout.
        int layout;
        String skin = getSkin();
        switch (skin) {
            case "master":
            case "newspaper":
                layout = R.layout.fragment_newspaper;
                break;
            case "radio":
            default:
                layout = R.layout.fragment_news;
                break;
        }

        // The view is inflated with no parent, so root layout parameters from the XML are not
        // applied against the container.
        View v = inflater.inflate(layout, null);

        ((NewsActivity) getActivity()).setToolbar(R.drawable.ic_drawer, false, false);

        recycler = (RecyclerView) v.findViewById(R.id.recycler_news);

        ((MavenFlipApp) getActivity().getApplicationContext()).hasRadio();

        noImg = (ImageView) v.findViewById(R.id.imageview);
        noText = (ScalableTextView) v.findViewById(R.id.textview);
        MavenFlipApp.addTV(noText);

        // The swipe gesture calls onRefresh, which reloads page 1 of the current section.
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_news);
        swipeRefreshLayout.setOnRefreshListener(this);

        noResults = (RelativeLayout) v.findViewById(R.id.rl_no_results);

        pLoader = new ProgressLoader(getActivity());

        setHasOptionsMenu(true);

        // A vertical grid with countItemGrid spans. The span lookups installed later decide how
        // many spans each item takes.
        glm = new GridLayoutManager(getContext(), countItemGrid, GridLayoutManager.VERTICAL,
                false);
        recycler.setLayoutManager(glm);

        // With no network, or after a service error, stored news is shown first. onRefresh at the
        // end of this method still sends a request.
        if (!isOnline() || serviceError) {
            inflateOffline();
        }

        // Paging is skipped on the custom home. On a downward scroll, the next page is requested
        // when the last visible item reaches the end of the list. Example: with 6 visible children
        // starting at position 14 and 20 items, 6 + 14 >= 20 triggers a request for page
        // pagesLoaded + 1.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!getResources().getBoolean(R.bool.homeNewsCustom) ||
                        ((NewsActivity) getContext()).getSelectedId() != 0) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = glm.getChildCount();
                        totalItemCount = glm.getItemCount();
                        pastVisiblesItems = glm.findFirstVisibleItemPosition();
                        if (!loading && pagesLoaded < maxpages) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                                // The flag is set before the request is queued so that scroll
                                // events arriving before the reply do not queue a duplicate page.
                                loading = true;
                                Call<Content> call;
                                NewsActivity activity = (NewsActivity) getActivity();
                                // The tag adapter's selected id is preferred. If reading it
                                // throws, the same page is requested with the activity's selected
                                // id instead.
                                try {
                                    call = MavenFlipApp
                                            .getService(0, getContext())
                                            .taggedArticles
                                                    (
                                                            MavenFlipApp.API_KEY,
                                                            pagesLoaded + 1,
                                                            activity.getTagAdapter().getItemSelectedId(),
                                                            getResources().getBoolean(R.bool.debug)
                                                    );
                                    call.enqueue(NewsFragment.this);
                                } catch (Exception e) {
                                    call = MavenFlipApp
                                            .getService(0, getContext())
                                            .taggedArticles
                                                    (
                                                            MavenFlipApp.API_KEY,
                                                            pagesLoaded + 1,
                                                            activity.getSelectedId(),
                                                            getResources().getBoolean(R.bool.debug)
                                                    );
                                    call.enqueue(NewsFragment.this);
                                }
                                // The screen stays blocked until onResponse or onFailure unblocks
                                // it.
                                pLoader.blockScreen();

                            }
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        // Adiciona o listener para receber eventos de item clicado
        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            // The item is read from whatever adapter is attached at click time, so the listener
            // stays valid after later adapter swaps.
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                News item = ((NewsAdapter) recycler.getAdapter()).getArrNews().get(position);
                canOpenNews(item);
            }
        });

        // The first page is requested as soon as the view exists, using the same path as
        // pull-to-refresh.
        onRefresh();
        return v;
    }

    /**
     * Wraps one newArticles request in LiveData. The LiveData receives the content when the reply
     * has elements, and null when the reply is empty or the request fails, so observers must
     * handle null. The timestamp passed is lastBdTimeStamp, which openHomeNewsCustom sets to 0.
     */
    private LiveData<Content> callService(Integer tagId) {
        MutableLiveData<Content> result = new MutableLiveData<>();

        Call<Content> call;
        call = MavenFlipApp
                .getService(0, getContext())
                .newArticles
                        (
                                MavenFlipApp.API_KEY,
                                lastBdTimeStamp,
                                tagId,
                                getResources().getBoolean(R.bool.debug)
                        );
        call.enqueue(new retrofit.Callback<Content>() {
            @Override
            public void onResponse(retrofit.Response<Content> response, Retrofit retrofit) {
                if (response.body() != null && response.body().getTotalElements() > 0) {
                    Content content = response.body();
                    result.postValue(content);
                } else {
                    result.postValue(null);
                    // order is -1 only during the banner request made by openHomeNewsCustom. The
                    // log line names the current section otherwise.
                    if (order >= 0)
                        Log.d("CALLSERVICE", listOrder[order].name + " EXISTE MAS NAO TRAZ DADOS");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * Handles the next section of the custom home. The adapter is created once per walk, and its
     * span lookup gives every position 2 spans. Each section either inserts a banner or fetches
     * news, and then hands off to checkCallService, so sections load one after another in table
     * order.
     */
    private void callService() {
        if (adapter == null) {
            adapter = new NewsAdapter(
                    new ArrayList<>(),
                    getContext(),
                    1);
            recycler.setAdapter(adapter);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //HOMENEWSCUSTOM
                    return 2;
                }
            });
        }
        // The index is pre-incremented. After openHomeNewsCustom resets it to -1, the first call
        // handles entry 0.
        order++;
        if (listOrder[order].name.equals("BANNER")) {
            ArrayList<News> banners = new ArrayList<>();
            orderBanner++;
            // When the banners run out, the BANNER row is skipped and the walk goes on to the next
            // section.
            if (orderBanner >= listBanner.size()) {
                checkCallService();
                return;
            }
            News banner = listBanner.get(orderBanner);
            banner.setNewModel(1);
            // Only the first banner gets importance 1.0. Later banners keep the importance they
            // came with.
            if (orderBanner == 0) {
                banner.setImportance(1.0);
            }
            banners.add(banner);
            adapter.addAll(banners, false);
            checkCallService();
        } else {
            Integer tagId;
            // DESTAQUE uses the fixed tag 2. Every other section is looked up in the drawer by its
            // name, and a name that is not found skips the section.
            if (listOrder[order].name.equals("DESTAQUE")) {
                tagId = 2;
            } else {
                NewsActivity activity = (NewsActivity) getActivity();
                // Without an attached activity, the request is still made, with tag -1.
                if (activity == null) {
                    tagId = -1;
                } else {
                    DrawerItem itemAux = activity.getItemByName(listOrder[order].name);
                    if (itemAux == null) {
                        Log.d("CALLSERVICE", listOrder[order].name + " NAO EXISTE");
                        checkCallService();
                        return;
                    }
                    tagId = itemAux.getId();
                }
            }
            // A reply that arrives while order is -1 is dropped, because openHomeNewsCustom has
            // reset the walk since this request was made.
            LiveDataUtils.observeOnce(callService(tagId), data -> {
                if (order == -1)
                    return;
                if (data != null) {
                    ArrayList<News> newsList = data.getNews();
                    ArrayList<News> programaticList = new ArrayList<>();
                    // Lists longer than the section's count are cut to their first count items.
                    // Shorter lists are kept whole. Example: NEGÓCIOS has count 4, so a reply of
                    // 10 items shows 4.
                    if (newsList.size() >= listOrder[order].count) {
                        for (int i = 0; i < listOrder[order].count; i++) {
                            programaticList.add(newsList.get(i));
                        }
                        newsList = programaticList;
                    }
                    // typeNews 2 gives the first item model 2 and the rest model 3. typeNews 3
                    // gives every item model 3, and other values keep the models the server sent.
                    // Example: DESTAQUE (count 5, type 2) shows one model-2 item followed by four
                    // model-3 items.
                    if (listOrder[order].typeNews == 2) {
                        //main
                        newsList.get(0).setNewModel(2);
                        //cols e search
                        for (int i = 1; i < newsList.size(); i++)
                            newsList.get(i).setNewModel(3);
                    } else if (listOrder[order].typeNews == 3) {
                        //cols e search
                        for (int i = 0; i < newsList.size(); i++)
                            newsList.get(i).setNewModel(3);
                    }
                    // An empty color string leaves that color on each item as it was. Each
                    // non-empty one is copied onto every item in the section.
                    if (!listOrder[order].backgroundColor.equals("")) {
                        for (int i = 0; i < newsList.size(); i++)
                            newsList.get(i).setBackgroundColor(listOrder[order].backgroundColor);
                    }
                    if (!listOrder[order].editorialColor.equals("")) {
                        for (int i = 0; i < newsList.size(); i++)
                            newsList.get(i).setEditorialColor(listOrder[order].editorialColor);
                    }
                    if (!listOrder[order].editorialBackColor.equals("")) {
                        for (int i = 0; i < newsList.size(); i++)
                            newsList.get(i).setEditorialBackColor(listOrder[order].editorialBackColor);
                    }
                    if (!listOrder[order].defaultColor.equals("")) {
                        for (int i = 0; i < newsList.size(); i++)
                            newsList.get(i).setDefaultColor(listOrder[order].defaultColor);
                    }
                    // The header is a synthetic item with model 4, titled with the section name.
                    // It copies the background, editorial and default colors, but not the
                    // editorial back color.
                    if (listOrder[order].header) {
                        News headerNews = new News();
                        headerNews.setNewModel(4);
                        headerNews.setTitle(listOrder[order].name);
                        if (!listOrder[order].backgroundColor.equals(""))
                            headerNews.setBackgroundColor(listOrder[order].backgroundColor);
                        if (!listOrder[order].editorialColor.equals(""))
                            headerNews.setEditorialColor(listOrder[order].editorialColor);
                        if (!listOrder[order].defaultColor.equals(""))
                            headerNews.setDefaultColor(listOrder[order].defaultColor);
                        adapter.add(headerNews);
                    }
                    adapter.addAll(newsList);
                    // The footer is a synthetic model-5 item titled "MAIS " followed by the
                    // section name, and it is added after the section's news.
                    if (listOrder[order].footer) {
                        News footerNews = new News();
                        footerNews.setNewModel(5);
                        footerNews.setTitle("MAIS " + listOrder[order].name);
                        if (!listOrder[order].backgroundColor.equals(""))
                            footerNews.setBackgroundColor(listOrder[order].backgroundColor);
                        if (!listOrder[order].editorialColor.equals(""))
                            footerNews.setEditorialColor(listOrder[order].editorialColor);
                        if (!listOrder[order].defaultColor.equals(""))
                            footerNews.setDefaultColor(listOrder[order].defaultColor);
                        adapter.add(footerNews);
                    }
                    adapter.notifyDataSetChanged();
                }
                // The walk continues whether or not data arrived, so an empty or failed section is
                // just left out of the page.
                checkCallService();
            });
        }
    }

    /**
     * Stops at the last table index. With 16 entries, callService stops being called once order
     * reaches 15.
     */
    private void checkCallService() {
        if (order < listOrder.length - 1) {
            callService();
        }
    }

    //HOMENEWSCUSTOM
    private void openHomeNewsCustom() {
        // Both indices start at -1 because callService pre-increments them before use.
        order = orderBanner = -1;
        // Columns are name, count, typeNews, header, footer, defaultColor, backgroundColor,
        // editorialColor and editorialBackColor. For BANNER rows, callService reads only the name.
        listOrder = new ServiceData[]{
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("DESTAQUE", 5, 2, false, false, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("COLUNISTAS", 3, 3, true, true, "#FFFFFF", "#004A83", "#0097f1", ""),
                new ServiceData("NEGÓCIOS", 4, 3, true, true, "#000000", "#e5e5e5", "#FFFFFF", "#004A83"),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("POLÍTICA", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("PRODUZIDO POR ALFA", 3, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("ESPORTE LOCAL", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("DUPLA GRE-NAL", 2, 3, true, false, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("VOCÊ", 3, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("GERAL", 6, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("TRÂNSITO", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("POLÍCIA", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", "")
        };
        // With the timestamp at 0, callService asks newArticles with 0 rather than the newest
        // stored timestamp.
        lastBdTimeStamp = (long) 0;
        // The adapter is cleared so callService() builds a fresh adapter and span lookup for this
        // walk.
        adapter = null;
        // LiveData.observe must run on the main thread, and this method is called from onCreate,
        // setTag and setHome.
        requireActivity().runOnUiThread(() -> {
            // Tag 1 supplies the banner list. Only after it arrives does the section walk start.
            // If it is null, a toast is shown and no sections are loaded.
            callService(1).observe(this, data -> {
                if (data != null) {
                    List<News> newsList = data.getNews();
                    listBanner = new ArrayList<>(newsList.size());
                    listBanner.addAll(newsList);
                    //show Recycle View Data
                    //Add data
                    callService();
                } else {
                    Toast.makeText(getContext(), "Ocorreu um erro ao buscar os banners", Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Builds an alert with the given message. Only R.string.must_login gets the Cancel and Login
     * buttons, where Login adds the login dialog fragment. Every other message gets a single OK
     * button that dismisses the alert.
     */
    public void buildDialog(int message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.atencao);
        alert.setMessage(message);

        if (message == R.string.must_login) {
            DialogInterface.OnClickListener backClickListener = (dialog, which) -> {
                //CHAMAR LOGIN
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                transaction.commit();
            };
            alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
            });
            alert.setPositiveButton(R.string.login, backClickListener);
        } else {
            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
            });
        }

        alert.create().show();
    }

    /**
     * Shows stored news without the network. Selected ids 1, 0 and -2 list all stored news. Any
     * other id lists the stored news of the drawer item with that id, matched by its name. Clicks
     * go through loadOfflineNews so that read marking applies.
     */
    public void inflateOffline() {
        NewsActivity activity = (NewsActivity) getActivity();
        activity.refreshTagItems();

        pagesLoaded = 0;

        int tagSelectedId = activity.getAdapter().getItemSelectedId();

        if (tagSelectedId == 1 || tagSelectedId == 0 || tagSelectedId == -2) {
            try {
                // An empty store shows the no-results panel and clears the loading flag.
                if (!datasource.getAllNews().isEmpty()) {
                    showViewResults(true);
                    adapter = new NewsAdapter(datasource.getAllNews(), getContext(), countItemGrid);

                    // Search results take the whole row, and every item on a normal screen in
                    // portrait takes 2 spans. Otherwise, importance 5 or more takes 2 spans and
                    // anything lower takes 1. Example: on a large landscape grid of 4, an item
                    // with importance 7 fills half a row.
                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (hasSearchResults()) {
                                return countItemGrid;
                            }

                            if (!getResources().getBoolean(R.bool.isLarge)) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    return 2;
                                }
                            }

                            News news = adapter.getArrNews().get(position);
                            if (news.getImportance() >= 5) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    recycler.setAdapter(adapter);
                    recycler.setLayoutManager(glm);
                    adapter.notifyDataSetChanged();
                    // Adiciona o listener para receber eventos de item clicado
                    ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            News item = ((NewsAdapter) recycler.getAdapter()).getArrNews().get(position);
                            loadOfflineNews(item);
                        }
                    });
                } else {
                    loading = false;
                    showViewResults(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loading = false;
            }
        } else {

            String tagName = datasource.getDrawerItem(tagSelectedId).getName();
            ArrayList<News> newsList = datasource.getAllNewsTag(tagName);

            adapter = new NewsAdapter(newsList, getContext(), countItemGrid);
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(glm);
            adapter.notifyDataSetChanged();
            // Adiciona o listener para receber eventos de item clicado
            ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    News item = ((NewsAdapter) recycler.getAdapter()).getArrNews().get(position);
                    loadOfflineNews(item);
                }
            });
        }
    }

    /**
     * Checks a stored token with the server. When urlNewLogin is empty, the authToken endpoint is
     * used with a form content type. Otherwise SecurityViewModel.authLogin does the check. In both
     * paths, a rejected token shows a dialog that cannot be cancelled and whose OK button logs
     * out.
     */
    public void autenticateToken(final String tokenAtual) {

       if( getResources().getString(R.string.urlNewLogin).isEmpty()){
           Call<User> call;
           call = MavenFlipApp
                   .getService(0, getContext())
                   .authToken
                           (
                                   MavenFlipApp.API_KEY,
                                   "application/x-www-form-urlencoded",
                                   tokenAtual
                           );
           call.enqueue(new Callback<User>() {
               @Override
               public void onResponse(Response<User> response, Retrofit retrofit) {
                   int statusCode = response.code();
                   if (response.body() != null) {
                       // A "success" status stores the returned user. Any other status means the
                       // session expired. A null body does nothing.
                       if (response.body().getStatus().equalsIgnoreCase("success")) {
                           User user = response.body();
                           NewsFragment.this.datasource.createUser(user);
                       } else {
                           // user não logado
                           AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                           builder.setMessage("Sua sessão expirou.")
                                   .setTitle("AVISO");
                           builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   logout();
                               }
                           });
                           builder.setCancelable(false);

                           AlertDialog dialog = builder.create();
                           dialog.show();
                       }
                   }
               }

               @Override
               public void onFailure(Throwable t) {
                   // Each retry reads the token from the session again rather than reusing
                   // tokenAtual.
                   if (count <= 2) {
                       autenticateToken(session.getUserDetails().getToken());
                   }
                   count++;
               }
           });
       }else{
           // The view model comes straight from the factory, so it is not shared through a
           // ViewModelStore and lives only as long as this observer.
           SecurityViewModel securityViewModel = ViewModelProvider.AndroidViewModelFactory.
                   getInstance(getActivity().getApplication()).create(SecurityViewModel.class);
           securityViewModel.authLogin(tokenAtual).observe(this, loggedin->{
               if (!loggedin) {
                   // user não logado
                   AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                   builder.setMessage("Sua sessão expirou.")
                           .setTitle("AVISO");
                   builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           logout();
                       }
                   });
                   builder.setCancelable(false);

                   AlertDialog dialog = builder.create();
                   dialog.show();
               }
           });

       }

    }

    /**
     * Clears the session first, then the application's login state and the stored credentials and
     * permissions. Only after that is the activity told to update its log action.
     */
    private void logout() {
        session.logoutUser((AppCompatActivity) getContext());
        ((MavenFlipApp) getActivity().getApplicationContext()).isLogin = false;
        ((MavenFlipApp) getActivity().getApplicationContext()).clearLoginUser();
        ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite().setConfig("LOGIN", "FALSE");
        ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite().setConfig("USER", "");
        ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite().setConfig("EMAIL", "");
        ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite().setConfig("PASSWORD", "");
        ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite().setConfig("PERMISSION_SIZE", "0");
        ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite().updatePermissionLogout();

        // Log @KISSMETRICS
        KissmetricsUtil.logoutKissMetrics();
        ((NewsActivity) getActivity()).setLogAction();
    }

    /**
     * Used for clicks on stored news. When the noticiasLidas flag is on, the article is marked
     * read in memory and in the store. Since setRead(true) runs first, the read test always
     * passes, and hiding depends only on "ocultar_lidas" being "1".
     */
    public void loadOfflineNews(News newsTologin){

                boolean ocultar = false;
                if (getResources().getBoolean(R.bool.noticiasLidas)) {
                    newsTologin.setRead(true);
                    datasource.setNewsAsRead(newsTologin);
                    if ((datasource.isNewsRead(newsTologin.getId()) || newsTologin.isRead()) && datasource.getConfig("ocultar_lidas").equals("1"))
                        ocultar = true;

                    adapter.notifyDataSetChanged();
                }
                // The article is opened before it is removed, so the click still reaches it when
                // hiding is on.
                canOpenNews(newsTologin);

                if (ocultar)
                    adapter.removeNews(newsTologin);
    }

    /**
     * Applies the paywall mode to one article. "n" always opens it. "t" opens it unless a user
     * with isGaz set is logged in, in which case the login dialog is shown. "e" opens free
     * articles and, when a subscription is active, any article. Modes other than "n", "t" and "e"
     * do nothing.
     */
    public void canOpenNews(News newsTologin){
        SessionManager session = ((NewsActivity)getActivity()).session;
        LoginUser loginUser = ((MavenFlipApp) getActivity().getApplicationContext()).getLoginUser();

        // With no logged-in user, isGaz is false.
        boolean isGaz = loginUser != null && loginUser.isGaz();

        // -> O paywall só inibe a leitura quando TIPO_BLOQUEIO == 'e'

        Log.d("CLICKNEWS","caiu em N");
        Log.d("CLICKNEWS","tipobloqueio setando tipo: "+this.TIPO_BLOQUEIO);
        if(this.TIPO_BLOQUEIO.equalsIgnoreCase("n")){
            Log.d("CLICKNEWS","caiu em N");
            if ( FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext()) ){
                // The open event is labelled with the article id and its toString text.
                FirebaseAnalyticsUtil.addEntry(getContext(), "Article", "ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString(), "open");
            } else {
                if (tracker != null) {
                    //Envia o tracking do GA
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Article")
                            .setAction("open")
                            .setLabel("ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString())
                            .build());
                }
            }
            loadNews(newsTologin);
        } else if(this.TIPO_BLOQUEIO.equalsIgnoreCase("t")){
            Log.d("CLICKNEWS","caiu em T");
            if( isGaz ) {

                // The article is remembered so the login receiver can open it once the login
                // succeeds.
                this.newsTologin = newsTologin;
                Log.d("CLICKNEWS","caiu em 1");
                FragmentManager    fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                transaction.commit();

            } else {
                if ( FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext()) ){
                    FirebaseAnalyticsUtil.addEntry(getContext(), "Article", "ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString(), "open");
                } else {
                    if (tracker != null) {
                        //Envia o tracking do GA
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Article")
                                .setAction("open")
                                .setLabel("ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString())
                                .build());
                    }
                }
                loadNews(newsTologin);
            }
        } else if(this.TIPO_BLOQUEIO.equalsIgnoreCase("e")){
            // In mode "e", an article without the paywall flag, or any article when
            // hasActiveSubscription is exactly TRUE, opens directly.
            if( !newsTologin.isBloqueioPaywall() || Boolean.TRUE.equals(hasActiveSubscription) ) {

                if ( FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext()) ){
                    FirebaseAnalyticsUtil.addEntry(getContext(), "Article", "ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString(), "open");
                } else {
                    if (tracker != null) {
                        //Envia o tracking do GA
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Article")
                                .setAction("open")
                                .setLabel("ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString())
                                .build());
                    }
                }
                loadNews(newsTologin);
            } else {
                // A paywalled article opens for an isGaz user only if the session type is
                // "ASSINANTE". Anyone else gets the login dialog and has the article remembered.
                if( isGaz ) {

                    if (session.getUserDetails().getType().equalsIgnoreCase("ASSINANTE")) {

                        if ( FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext()) ){
                            // On this path the Firebase entry is logged under "Login", while the
                            // tracker path still logs under "Article".
                            FirebaseAnalyticsUtil.addEntry(getContext(), "Login", "ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString(), "open");
                        } else {
                            if (tracker != null) {
                                //Envia o tracking do GA
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Article")
                                        .setAction("open")
                                        .setLabel("ID: " + newsTologin.getId() + " - TITLE: " + newsTologin.toString())
                                        .build());
                            }
                        }
                        loadNews(newsTologin);

                    }else {

                        this.newsTologin = newsTologin;
                        Log.d("CLICKNEWS","caiu em 2");
                        FragmentManager    fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                        transaction.commit();
                    }
                } else {

                    // Here the dialog is shown before newsTologin is stored. Both happen in the
                    // same call, so the receiver sees the article once login completes.
                    Log.d("CLICKNEWS","caiu em 3");
                    FragmentManager    fragmentManager = getActivity().getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                    transaction.commit();
                    this.newsTologin = newsTologin;
                }
            }
        }

    }


    /**
     * Listens for the "login-done" local broadcast. It opens the remembered article only when the
     * session reports a logged-in user.
     */
    private BroadcastReceiver receiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("CLICKNEWS","loggedin"+session.isLoggedIn());
            if (session.isLoggedIn()){
                if (newsTologin != null) loadNews(newsTologin);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so logins finished while the fragment
        // is stopped do not open the article.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiverLogin),
                new IntentFilter("login-done")
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverLogin);
    }

    /**
     * Scans all stored news for the largest timestamp. An empty store, or one where no timestamp
     * exceeds 0, gives 0. Example: stored timestamps 1500, 2100 and 1800 give 2100.
     */
    public Long getLastTimestamp() {
        Long lastBdTimeStamp = (long) 0;
        List<News> allNewsList = datasource.getAllNews();
        if (allNewsList.size() == 0) {
            return lastBdTimeStamp;
        }
        for (News newsAux : allNewsList) {
            if (newsAux.getTimestamp() > lastBdTimeStamp)
                lastBdTimeStamp = newsAux.getTimestamp();
        }

        return lastBdTimeStamp;
    }

    @Override
    public void onResume() {
        // Redraws the list so read and favorite state changed in other screens shows up.
        if (recycler != null && recycler.getAdapter() != null) {
            recycler.getAdapter().notifyDataSetChanged();
        }
        // Polling restarts only after onPause has cleared the scheduler, and only when the
        // selected id is positive. It runs at once and then every 30 seconds.
        if (scheduler == null && ((NewsActivity) getActivity()).getSelectedId() > 0) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            ScheduledExecutorService scheduler1 = scheduler;
            if (!isRunning) {
                scheduler1.scheduleAtFixedRate(runnable, 0, 30, TimeUnit.SECONDS);
                isRunning = true;
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Shutting down the executor stops the repeating task. Clearing the field lets onResume
        // build a new one.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = null;
        isRunning = false;

        // Any playing YouTube video in the list is paused. Failures are ignored because the list
        // may not exist yet.
        try {
            NewsAdapter adapter = (NewsAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.pauseYoutubeVideo();
            }
        } catch (Exception ignore) {
        }

        super.onPause();
    }

    /**
     * Fetches one article by id and opens it through loadNews(News). If the request fails, the
     * stored-news list is shown instead.
     */
    public void loadNews(int id) {
        Call<News> call;
        call = MavenFlipApp
                .getService(0, getActivity())
                .article
                        (
                                MavenFlipApp.API_KEY,
                                id
                        );
        call.enqueue(new Callback<News>() {
            @Override
            public void onResponse(Response<News> response, Retrofit retrofit) {
                if (response.body() != null) {
                    News news = response.body();
                    loadNews(news);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                inflateOffline();
            }
        });
    }

    /**
     * Two articles count as the same when their titles are equal. The whole list is scanned even
     * after a match.
     */
    public boolean Contains(ArrayList<News> arrNews, News newsRetorno) {
        Boolean retorno = false;
        for (News news : arrNews) {
            if (news.getTitle().equals(newsRetorno.getTitle()))
                retorno = true;
        }
        return retorno;
    }

    /**
     * Merges the last polled batch into the list, skipping articles whose title is already shown.
     * The list scrolls to the top only when this adapter is still the one attached. The batch is
     * cleared even after an exception, so it is never merged twice.
     */
    public void addRecentNews() {
        try {
            ArrayList<News> newsToAdd = new ArrayList();
            for (News news : recentNewsContent.getNews()) {
                if (!Contains(adapter.getArrNews(), news)) {
                    newsToAdd.add(news);
                }
            }
            adapter.addAll(newsToAdd, true);
            if (adapter == recycler.getAdapter()) {
                adapter.notifyDataSetChanged();
                recycler.scrollToPosition(0);
                recycler.scrollBy(0, -1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recentNewsContent = null;
    }

    public void loadNews(News news) {

        //if news is banner and url is empty return
        if (news.getType() != null && (news.getType().equalsIgnoreCase("B") || news.getType().equalsIgnoreCase("V"))) {
            // Banner ("B") and video ("V") items without a URL are ignored, so tapping them opens
            // nothing.
            if (news.getUrl() == null || news.getUrl().equalsIgnoreCase("")) {
                return;
            }
        }

        boolean ocultar = false;

        // The article is stored before it is marked read, so the read flag has a stored row to
        // update.
        datasource.createNews(news);
        if (true) {
            //Define a notícia como lida
            news.setRead(true);
            datasource.setNewsAsRead(news);
            // Because setRead(true) runs just above, the read test always passes. The article is
            // hidden after opening only when "ocultar_lidas" is "1".
            if ((datasource.isNewsRead(news.getId()) || news.isRead()) && datasource.getConfig("ocultar_lidas").equals("1"))
                ocultar = true;

            adapter.notifyDataSetChanged();
        }

        String fullUrl = String.valueOf(news.getUrl());

        if (hasSearchResults()) {
            // With search results shown, the query is appended as a keywords parameter: after "&"
            // when the URL already has a query part, and after "?" otherwise.
            fullUrl += fullUrl.contains("?") ? "&" : "?";

            try {
                // The query is URL-encoded as UTF-8. If encoding fails, the URL keeps only the
                // separator.
                fullUrl += "keywords=" + URLEncoder.encode(NewsActivity.getQuery(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


        // Abre a WebView
        Intent i = new Intent(getContext(), WebViewActivity.class);
        // WebViewActivity receives the whole article as an extra, plus the user's token and name.
        i.putExtra("news", news);
        // send token if login
        if(session.getUserDetails().getToken() != null){
            // A logged-in user's token and name are passed on. Without a token, both extras are
            // empty strings rather than missing.
            i.putExtra("access-token", session.getUserDetails().getToken());
            i.putExtra("access-name", session.getUserDetails().getName());
        }else{
            // not logged in, send empty values
            i.putExtra("access-token", "");
            i.putExtra("access-name", "");
        }
        startActivity(i);

        // The article is removed from the list after WebViewActivity has been started, so it
        // disappears when the user comes back.
        if (ocultar)
            adapter.removeNews(news);
    }

    /**
     * Shows either the list or the no-results panel. Showing results also starts polling when it
     * is not running and the selected id is positive: first after 3 seconds, then every 15
     * seconds, on a new executor if the field is null.
     */
    private void showViewResults(boolean showResults) {
        if (showResults) {
            recycler.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
            if (!isRunning && ((NewsActivity) getActivity()).getSelectedId() > 0) {
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
                scheduler.scheduleAtFixedRate(runnable, 3, 15, TimeUnit.SECONDS);
                isRunning = true;
            }
        } else {
            recycler.setVisibility(View.GONE);
            noResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles every list page requested with this fragment as the callback. maxpages comes from
     * the reply, and paging is turned off when the reply is both the first and the last page. Each
     * article is stored. A first page replaces the adapter and its span lookup, and later pages
     * are appended.
     */
    @Override
    public void onResponse(retrofit.Response<Content> response, Retrofit retrofit) {
        try {
            final Content content = response.body();
            int count = 0;
            if (content != null && content.getNews() != null) {
                count = content.getNews().size();
            }
            if (content != null)
                maxpages = (int) content.getTotalPages();
            if (content != null && content.getFirst() && content.getLast())
                recycler.setOnScrollListener(null);
            else {
                recycler.setOnScrollListener(scrollListener);
            }

            // A reply with no articles, or one that arrives after pagesLoaded has reached
            // maxpages, replaces the list with an empty adapter and shows the no-results panel.
            if (content != null && count > 0 && pagesLoaded < maxpages) {
                for (News news : content.getNews()) {
                    datasource.createNews(news);
                }
                showViewResults(true);
                if (content.getFirst()) {

                    ArrayList<News> arrnews = content.getNews();
                    adapter = new NewsAdapter(arrnews, getContext(), countItemGrid);

                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (hasSearchResults()) {
                                return countItemGrid;
                            }

                            if (!getResources().getBoolean(R.bool.isLarge)) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    return 2;
                                }
                            }

                            News news = adapter.getArrNews().get(position);
                            if (news.getImportance() >= 5) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    // The first page counts itself here. Example: onRefresh sets pagesLoaded to 0,
                    // page 1 makes it 1, and a scrolled page 2 arrives with loading set and makes
                    // it 2. With maxpages 3, paging stops after page 3.
                    pagesLoaded++;
                    recycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.addAll(content.getNews(), false);
                    adapter.notifyDataSetChanged();
                }
                if (loading)
                    pagesLoaded++;
                loading = false;
            } else {
                adapter = new NewsAdapter(new
                        ArrayList<News>(), getActivity(), countItemGrid
                );
                recycler.setAdapter(adapter);
                loading = false;
                showViewResults(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
        // The screen is unblocked on every path, including after an exception.
        pLoader.unblockScreen();
    }

    @Override
    public void onFailure(Throwable t) {
        // Clearing the flag lets scrolling request the page again later.
        loading = false;

        Log.d("TAG", "error -> " + t.toString());
        // After a failed request, stored news is shown. Errors in that fallback are printed so the
        // unblock below still runs.
        try {
            inflateOffline();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pLoader.unblockScreen();
    }

    /**
     * Shows a page of search results. It pages like onResponse but uses the search adapter
     * constructor, does not store the articles and leaves the scroll listener as it is. Unlike
     * onResponse, it does not compare pagesLoaded with maxpages before showing the page.
     */
    public void showSearchResults(retrofit.Response<Content> response) {
        Content content = response.body();
        try {
            int count = content != null ? content.getNews().size() : 0;
            if (content != null)
                maxpages = (int) content.getTotalPages();
            if (content != null && count > 0) {
                showViewResults(true);
                if (content.getFirst()) {
                    ArrayList<News> arrnews = content.getNews();

                    adapter = new NewsAdapter(getActivity(), arrnews);

                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (hasSearchResults()) {
                                return countItemGrid;
                            }

                            if (!getResources().getBoolean(R.bool.isLarge)) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    return 2;
                                }
                            }

                            News news = adapter.getArrNews().get(position);
                            if (news.getImportance() >= 5) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    pagesLoaded++;
                    recycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.addAll(content.getNews(), false);
                    adapter.notifyDataSetChanged();
                }
                if (loading) pagesLoaded++;
                loading = false;
            } else {

                adapter = new NewsAdapter(new
                        ArrayList<News>(), getActivity(), countItemGrid
                );
                recycler.setAdapter(adapter);
                loading = false;
                showViewResults(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
        pLoader.unblockScreen();
    }

    /**
     * Before any adapter exists, there are no search results.
     */
    public boolean hasSearchResults() {
        if (adapter != null) {
            return adapter.hasSearchResults();
        }
        return false;
    }

    /**
     * Assumes an adapter has already been set.
     */
    public void removeSearchResults() {
        adapter.removeSearchResults();
    }

    /**
     * Dropping the adapter makes callService() build a fresh one on its next section, and makes
     * hasSearchResults return false.
     */
    public void cleanAdapter() {
        adapter = null;
    }

    /**
     * Reports true when the active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

    /**
     * Callback do pull-to-refresh
     **/
    @Override
    public void onRefresh() {
        // Offline, stored news is shown first, but the request below is still sent. If it fails,
        // onFailure shows stored news again.
        if (!isOnline())
            inflateOffline();

        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
            FirebaseAnalyticsUtil.addEntry(getContext(), "Atualizar noticias", "", "");
        } else {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Atualizar noticias")
                        .build());
            }
        }

        // The swipe spinner is stopped at once. While a request runs, pLoader blocks the screen
        // instead.
        boolean refreshing = false;

        swipeRefreshLayout.setRefreshing(refreshing);

        recycler.setLayoutManager(glm);

        NewsActivity activity = (NewsActivity) getActivity();
        activity.refreshTagItems();

        // Resetting the page count makes the request below, and any later scrolling, start again
        // from page 1.
        pagesLoaded = 0;

        Call<Content> call;

        // The custom home with selected id 0 sends no request here, because openHomeNewsCustom
        // fills it.
        if (!getResources().getBoolean(R.bool.homeNewsCustom) || ((NewsActivity) getContext()).getSelectedId() != 0) {
            try {
                int tagId;
                // The newspaper skin reads the tag from its news tag adapter. Other skins take the
                // item at the tag fragment's selected position.
                if (isNewspaper()) {
                    tagId = activity.getTagAdapterNews().getItemSelectedId();
                } else {
                    tagId = activity.getTagAdapter().getItem(activity.getTagFragment().selectedId).getId();
                }
                call = MavenFlipApp
                        .getService(0, getContext())
                        .taggedArticles
                                (
                                        MavenFlipApp.API_KEY,
                                        pagesLoaded + 1,
                                        tagId,
                                        getResources().getBoolean(R.bool.debug)
                                );
                call.enqueue(this);
            } catch (Exception e) {
                DrawerItem selectedItem = activity.getSelectedItem();

                if (activity.isInitialized() && (selectedItem != null) && (!selectedItem.getName().equals(getString(R.string.home))) && (!selectedItem.getName().equals(getString(R.string.edicao_digital)))) {
                    call = MavenFlipApp
                            .getService(0, getContext())
                            .taggedArticles
                                    (
                                            MavenFlipApp.API_KEY,
                                            pagesLoaded + 1,
                                            selectedItem.getId(),
                                            getResources().getBoolean(R.bool.debug)
                                    );
                    call.enqueue(this);
                } else if (activity.isInitialized() && ((NewsActivity) getContext()).isFavSelected()) {
                    setTag(-2);
                } else if (((NewsActivity) getContext()).getSelectedId() > 1) {
                    call = MavenFlipApp
                            .getService(0, getContext())
                            .taggedArticles
                                    (
                                            MavenFlipApp.API_KEY,
                                            pagesLoaded + 1,
                                            ((NewsActivity) getContext()).getSelectedId(),
                                            getResources().getBoolean(R.bool.debug)
                                    );
                    call.enqueue(this);
                } else {
                    call = MavenFlipApp
                            .getService(0, getContext())
                            .taggedArticles
                                    (
                                            MavenFlipApp.API_KEY,
                                            pagesLoaded + 1,
                                            0,
                                            getResources().getBoolean(R.bool.debug)
                                    );
                    call.enqueue(this);
                }
                // Only this fallback blocks the screen and reattaches paging, and not for
                // favorites. The try path sends its request without the loader.
                if (!((NewsActivity) getContext()).isFavSelected()) {
                    pLoader.blockScreen();
                    recycler.setOnScrollListener(scrollListener);
                }
            }
        }
    }

    /**
     * Switches the list to one tag. On the custom home, tag 0 restarts the section walk. Tag -2
     * shows favorites from the store with no paging or polling. Any other tag requests its first
     * page into onResponse.
     */
    public void setTag(int tag) {
        if(getResources().getBoolean(R.bool.homeNewsCustom) && tag == 0){
            openHomeNewsCustom();
        } else if (tag != -2) {
            recycler.setOnScrollListener(scrollListener);
            Call<Content> call =
                    MavenFlipApp
                            .getService(0, getContext())
                            .taggedArticles(
                                    MavenFlipApp.API_KEY,
                                    pagesLoaded + 1,
                                    tag,
                                    getResources().getBoolean(R.bool.debug));
            call.enqueue(this);

            pLoader.blockScreen();

            // The no-results image and text for tags are set in advance, in case the reply is
            // empty.
            Glide.with(getActivity())
                    .load(R.drawable.no_results)
                    .into(noImg);
            noText.setText(R.string.erro_materias);

            // An empty adapter replaces the old list while the page loads. onResponse installs the
            // real one.
            adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
            recycler.setAdapter(adapter);

        } else {
            // Favorites come from the store, so polling stops here and isRunning is cleared to let
            // it restart later.
            if (scheduler != null) {
                scheduler.shutdown();
            }
            scheduler = null;
            isRunning = false;
            Glide.with(getActivity())
                    .load(R.drawable.no_fav)
                    .into(noImg);
            noText.setText(R.string.erro_fav);

            ArrayList<News> arrNewsToLoad = new ArrayList<>();
            arrNewsToLoad.addAll(datasource.getAllFavNews());

            // Define o adapter com a data
            adapter = new NewsAdapter(arrNewsToLoad, getActivity(), countItemGrid);
            recycler.setAdapter(adapter);
            // Favorites are one local list, so scroll paging is turned off.
            recycler.setOnScrollListener(null);

            if (arrNewsToLoad.size() == 0) {
                showViewResults(false);
            } else {
                showViewResults(true);
            }

            //GRID envia count
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (hasSearchResults()) {
                        return countItemGrid;
                    }

                    if (!getResources().getBoolean(R.bool.isLarge)) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            return 2;
                        }
                    }

                    // Items are read from the adapter attached to the recycler, which here is the
                    // favorites adapter set just above.
                    News news = ((NewsAdapter) recycler.getAdapter()).getArrNews().get(position);
                    if (news.getImportance() >= 5) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * With homeNewsCustom set, the home is the section walk. Otherwise, the first page of all
     * articles is requested behind the blocked screen, starting from an empty list.
     */
    public void setHome() {
        if(getResources().getBoolean(R.bool.homeNewsCustom)){
            openHomeNewsCustom();
        } else {
            recycler.setOnScrollListener(scrollListener);
            Call<Content> call =
                    MavenFlipApp
                            .getService(0, getContext())
                            .articles(
                                    MavenFlipApp.API_KEY,
                                    pagesLoaded + 1,
                                    getResources().getBoolean(R.bool.debug));
            call.enqueue(this);
            adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
            recycler.setAdapter(adapter);
            pLoader.blockScreen();
        }
    }

    /**
     * Requests the region page for the selected id, using the application's latitude and longitude
     * strings, and shows an empty list until onResponse fills it.
     */
    public void setMinhaRegiao() {
        recycler.setOnScrollListener(scrollListener);
        Call<Content> call =
                MavenFlipApp
                        .getService(0, getContext())
                        .articlesReg(
                                MavenFlipApp.API_KEY,
                                ((NewsActivity) getContext()).getSelectedId(),
                                pagesLoaded + 1,
                                getApp().getLatitudeString(),
                                getApp().getLongitudeString(),
                                getResources().getBoolean(R.bool.debug));
        call.enqueue(this);
        adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
        recycler.setAdapter(adapter);
        pLoader.blockScreen();
    }

    public boolean isNewspaper() {
        return ((MavenFlipApp) getContext().getApplicationContext()).isNewspaper();
    }

    public String getSkin() {
        return ((MavenFlipApp) getContext().getApplicationContext()).getSkin();
    }

    /**
     * Retorna um BANNER de TESTE para VÍDEOS
     */
    public News getBannerTeste() {
        // A fixed banner item: with type "B" and importance 5 it takes 2 spans, and because a URL
        // is set, loadNews opens it.
        News news = new News();
        news.setId(99.0);
        news.setTitle("Vídeo da capa teste");
        news.setCategory("Canal");
        news.setVideoCapa("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4");
        news.setHtml("http://www.google.com");
        news.setUrl("http://www.google.com");
        news.setVideoCapaAutoPlay("S");
        news.setPermiteCompartilhar("S");
        news.setPermiteComentarios("N");
        news.setBloqueioPaywall("N");
        news.setCommentsCount(0);
        news.setPublicationDateLabel("");
        news.setTimestamp(Long.valueOf(0L));
        news.setType("B");
        news.setImportance(5.0);

        return news;
    }


    /**
     * Retorna um BANNER de TESTE 2 para VÍDEOS
     */
    public News getBannerTeste2() {
        // It has the same fields as the first test banner, but its url is copied from html, which
        // is not set on this object.
        News news = new News();
        news.setId(99.0);
        news.setTitle("Vídeo da capa teste");
        news.setCategory("Canal");
        news.setVideoCapa("https://www.youtube.com/watch?v=VPg2WcEV7Oc&list=PL88x469rTKjP5ogw4iGE1U9Vf-YN5SKTs");
        news.setUrl(news.getHtml());
        news.setVideoCapaAutoPlay("n");
        news.setPermiteCompartilhar("S");
        news.setPermiteComentarios("N");
        news.setBloqueioPaywall("N");
        news.setCommentsCount(0);
        news.setPublicationDateLabel("");
        news.setTimestamp(Long.valueOf(0L));
        news.setType("B");
        news.setImportance(5.0);

        return news;
    }

    //HOMENEWSCUSTOM
    class ServiceData {
        /**
         * The section label. It is the key for the drawer lookup, the title of the header and the
         * end of the footer's "MAIS " title. "BANNER" and "DESTAQUE" are handled by name.
         */
        public String name;
        /**
         * The most news items the section shows. Longer replies are cut to this size.
         */
        public Integer count;
        /**
         * 2 gives a lead item followed by model-3 items, and 3 makes every item model 3. Other
         * values keep the server's models.
         */
        public Integer typeNews;
        /**
         * These flags add a synthetic header (model 4) and footer (model 5) around the section's
         * news.
         */
        public boolean header;
        public boolean footer;
        /**
         * An empty string in any of the color fields leaves that color unset on the section's
         * items.
         */
        public String defaultColor;
        public String backgroundColor;
        public String editorialColor;
        public String editorialBackColor;

        /**
         * The arguments come in the same order as the columns of the table in openHomeNewsCustom.
         */
        public ServiceData(String name, Integer count, Integer typeNews, boolean header, boolean footer,
                           String defaultColor, String backgroundColor, String editorialColor, String editorialBackColor) {
            this.name    = name;
            this.count   = count;
            this.typeNews= typeNews;
            this.header  = header;
            this.footer  = footer;
            this.defaultColor = defaultColor;
            this.backgroundColor   = backgroundColor;
            this.editorialColor    = editorialColor;
            this.editorialBackColor= editorialBackColor;
        }
    }
}
