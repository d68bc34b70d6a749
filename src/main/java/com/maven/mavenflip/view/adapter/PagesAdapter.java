/*
 * Feeds a ViewPager with magazine pages and builds each item view from the page's type: image,
 * PDF, HTML, zip package, or web content when svgMode is on. In landscape with double-page mode
 * and no PDF page in the list, each pager position shows two pages side by side; otherwise each
 * position shows one page. Image pages show a thumbnail until their download state reaches 2.
 * Until then, a 300 ms debounced handler calls notifyDataSetChanged, and getItemPosition returns
 * POSITION_NONE, so every item is rebuilt and polls again. Taps are turned into fractions of the
 * page and matched against the page's links, videos, galleries and sounds, and a tap that hits
 * nothing toggles the activity's layers. Post-it notes are draggable views saved through the
 * Repository, and a web page that fails to load can start a Timer that polls the download state
 * and then reloads.
 */
package com.maven.mavenflip.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import com.maven.mavenflip.util.AnalyticsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.SmartAdServerUtil;
import com.maven.mavenflip.util.TouchImageViewSubsampling;
import com.maven.mavenflip.util.pdf.PdfViewUtil;
import com.maven.mavenflip.view.activity.GalleryActivity;
import com.maven.mavenflip.view.activity.GenericWebActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.VideoActivity;
import com.maven.mavenflip.view.activity.ViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The objects handed to the ViewPager are the inflated root views themselves, so isViewFromObject,
 * destroyItem and getItemPosition all treat the item object as a View. Many handlers cast mContext
 * to ViewActivity, so the adapter relies on that activity hosting it.
 */
public class PagesAdapter extends PagerAdapter {

    /**
     * Static, so it is shared by every adapter instance; getItemPosition clears it on each rebuild
     * pass.
     */
    public static boolean updatingPage;
    private Context mContext;
    private ArrayList<Page> pages;
    /**
     * Index into pages used by the post-it delete and drag handlers. It changes only through
     * setPosition, so the caller must keep it on the page being shown, or those handlers edit
     * another page's post-it list.
     */
    private int positionAdapter = 0;
    /**
     * Spread mode needs landscape true, singlePageLandscape false and havePDFPage false together.
     * getCount, instantiateItem, positionOfID and PageOfPosition all repeat this same three-part
     * test.
     */
    private boolean landscape;
    private boolean singlePageLandscape;
    /**
     * Containers from the most recently inflated PDF item; each instantiateItem call overwrites
     * them.
     */
    private RelativeLayout pdfView;
    private RelativeLayout pdfViewOdd;
    private RelativeLayout pdfViewPair;
    /**
     * Resource flag that sends every page through a WebView, whatever its type.
     */
    private boolean svgMode;
    private boolean pdfMode;

    private final MavenFlipApp App;
    private SmartAdServerUtil adServerUtil;
    /**
     * Bound to the thread that built the adapter; updateThumb posts mRunnable through it, so the
     * rebuild runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Repository datasource;

    // -- Verificando o maximo de textura que suporta na apk
    private int maxtexturesize;

    private Runnable mRunnable;
    /**
     * The item the pager last marked as primary. Popup sizing in onPageFinished reads its width
     * and height.
     */
    private View mCurrentView;
    /**
     * Static and shared by every WebView. It is false while a re-download poll runs, so
     * onPageFinished leaves the progress dialog up; CheckDownloadTask sets it back to true when it
     * stops.
     */
    public static boolean webviewSuccess = true;
    /**
     * Set to true on each retry or re-download request; nothing in this class sets it back to
     * false.
     */
    public static boolean downloadingPage;
    private Issue actualIssue;

    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;
    private int _xDelta, _yDelta, startX, startY;
    /**
     * One field for the whole adapter. Every WebView client checks it before building a prompt, so
     * at most one re-download prompt shows at a time across all pages.
     */
    private AlertDialog reloadDialog;

    private Runnable mRunnableError;

    /**
     * True when any page's type is PDF, case-insensitive. It forces one page per position even in
     * landscape.
     */
    boolean havePDFPage =false;

    /**
     * Builds an adapter with no ad helper and no current issue.
     */
    public PagesAdapter(Context context, ArrayList<Page> pages, int type, boolean landscape) {
        this(context, pages, type, landscape, null, null);
    }

    public PagesAdapter(Context context, ArrayList<Page> pages, int type, boolean landscape,
                        SmartAdServerUtil adServerUtil, Issue actualIssue) {
        this.mContext = context;
        this.pages = pages;
        // The read-only Repository is used for page refreshes, post-it changes and download-state
        // checks.
        this.datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceReadonly();
        this.adServerUtil = adServerUtil;
        this.actualIssue = actualIssue;
        // One-element out-array that glGetIntegerv fills with the texture size limit.
        int[] maxSize = new int[1];
        this.svgMode = mContext.getResources().getBoolean(R.bool.svgMode);
        this.pdfMode = mContext.getResources().getBoolean(R.bool.pdfMode);

        // Get the maximum texture size for OpenGL ES.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // Overwrites the app-wide value only when the query returns a positive number; otherwise
        // maxtexturesize keeps whatever value the app already held.
        if (maxSize[0] > 0) {
            ((MavenFlipApp) mContext.getApplicationContext()).maxTextureSize = maxSize[0];
            Log.i("MAX resolution:", " " + maxSize[0]);
        }

        maxtexturesize = ((MavenFlipApp) mContext.getApplicationContext()).maxTextureSize;

        this.landscape = landscape;
        App = (MavenFlipApp) context.getApplicationContext();
        this.singlePageLandscape = App.getConfig().isSinglePageLandscape();
        // Posted by updateThumb. It rebuilds the pager only when the adapter lives in a
        // ViewActivity, which restarts the thumbnail polling through getItemPosition.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof ViewActivity) {
                    notifyDataSetChanged();
                }
            }
        };


        // Stops at the first PDF page; one is enough to disable spreads.
        for (Page page : this.pages)
        {
            if(page.getType().toUpperCase().equals("PDF"))
            {
                havePDFPage = true;
                break;
            }
        }
        // one page a position: tell the activity before it reads the first position
        if (havePDFPage && mContext instanceof ViewActivity) {
            ((ViewActivity) mContext).changeFavOddVisibility(View.GONE);
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The item root of each inflated page layout is expected to be a LinearLayout, because of
        // this cast.
        return view == ((LinearLayout) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Remembered so popup WebViews can size themselves from the visible page.
        mCurrentView = (View) object;
    }

    @Override
    public int getItemPosition(Object object) {

        // Items showing a thumbnail carry the tag "<dbId> thumb". If that page is still not in
        // download state 2 and is not an ad, another refresh is scheduled. So notifyDataSetChanged
        // leads to getItemPosition, then updateThumb, then 300 ms later notifyDataSetChanged
        // again, until the full image is marked downloaded.
        try {
            if (object != null) {
                String tag = (String) ((View) object).getTag();
                if (tag != null) {
                    if (tag.contains(" thumb")) {
                        String idPage = tag.replace(" thumb", "");
                        Page page = datasource.getPage(Integer.valueOf(idPage));
                        if (!page.isAdVirtualPage())
                            if (page.getDownload() != 2)
                                updateThumb();
                    }
                }
            }
        } catch (Exception e) {
            // A tag that is not a number, or a page missing from the database, is only logged; the
            // item is still rebuilt.
            e.printStackTrace();
        }

        if (updatingPage)
            updatingPage = false;
        // Returned for every item, so each notifyDataSetChanged destroys and re-instantiates all
        // live items.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // In spread mode, position 0 holds the cover alone and later positions hold pairs. With 7
        // pages, 7/2+1 = 4 positions: [0], [1,2], [3,4], [5,6]. With 8 pages there are 5
        // positions, and the last one holds [7] alone.
        return (landscape && !singlePageLandscape && !havePDFPage) ? pages.size() / 2  + 1 : pages.size();
    }

    private void registerAnalyticsEvent(Page page, String action, String label) {
        // Ad virtual pages are always reported under one fixed label, whatever the caller passed.
        if (page.isAdVirtualPage())
            label = "Publicidade SmartServer";
        AnalyticsUtil.registerAnalyticsEvent(datasource, App, page, action, label);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Page page;
        View view;

        // Spread mode: the left page is at index 2p-1 and the right page at 2p.
        if (landscape && !singlePageLandscape && !havePDFPage) {

            try{
                ((ViewActivity) mContext).changeFavOddVisibility(View.VISIBLE);
            }catch (Exception e) {
                e.printStackTrace();
            }

            Page pagePair = null;
            // Position 0 gives -1, so the cover spread has no left page. Position 3 gives left
            // index 5 and right index 6.
            int indexPair = position * 2 - 1;
            Log.d("maven","Buscando da posicao "+position);
            if (indexPair > -1 && pages.size() > indexPair) {
                Page pageTmp = (Page) pages.get(indexPair);
                // Pages still downloading, or not lazy-loaded, are reloaded from the database so
                // their download state and paths are current. Ad pages are left as they are. The
                // in-memory cd is copied onto the fresh object, and the result is written back
                // into the list.
                if (((pageTmp.getDownload() < 2 || !pageTmp.isLazyload()) && !pageTmp.isAdVirtualPage())) {
                    String cd = pageTmp.getCd();
                    pageTmp = datasource.getPage(pageTmp.getDbId());
                    pageTmp.setCd(cd);
                    pages.set(indexPair, pageTmp);
                }
                pagePair = pageTmp;
            }
            Page pageOdd = null;
            int indexOdd = position * 2;

            if (indexOdd <= pages.size() - 1) {
                Page pageTmp = (Page) pages.get(indexOdd);

                if (((pageTmp.getDownload() < 2 || !pageTmp.isLazyload()) && !pageTmp.isAdVirtualPage())) {
                    String cd = pageTmp.getCd();
                    pageTmp = datasource.getPage(pageTmp.getDbId());
                    pageTmp.setCd(cd);
                    pages.set(indexOdd, pageTmp);
                }
                pageOdd = pageTmp;
            }
            Log.d("maven","Busquei paginas "+pagePair+" e "+pageOdd);

            view = LayoutInflater.from(mContext).inflate(R.layout.view_viewdualpage, container, false);
            // "big" marks an item fully loaded. A half that shows a thumbnail replaces it with
            // "<dbId> thumb". When both halves are thumbnails, the right page's id wins because it
            // is set last.
            view.setTag("big");

            final TouchImageViewSubsampling imageViewLand = (TouchImageViewSubsampling) view.findViewById(R.id.imageView);

            // Called each time the composite image becomes ready. Stored post-its are recreated
            // from their saved coordinates (x = -1) in whichever kind of layout holds the image
            // view.
            imageViewLand.setImagereadyListener(new TouchImageViewSubsampling.OnImageReadyListener() {
                @Override
                public void onImageReady(Page page) {
                    if (page != null && page.getPostIt() != null)
                        for (PostIt postIt : page.getPostIt()) {
                            if (imageViewLand.getParent() instanceof RelativeLayout) {
                                createPostIt(postIt, (RelativeLayout) imageViewLand.getParent(), imageViewLand, -1, -1, page);
                            } else
                                createPostIt(postIt, (LinearLayout) imageViewLand.getParent(), imageViewLand, -1, -1, page);
                        }
                }
            });
            // pathImagePair and pathImageOdd are set only for Image pages, and decide below
            // whether a composite is built.
            String pathImagePair = null;
            String pathImageOdd = null;
            String mypathPair = null;
            String mypathOdd = null;
            if (pagePair != null) {

                // Ad pages get no content here, so their half stays blank.
                if (pagePair.isAdVirtualPage()) {
                    // Ad pages have no local content to render
                } else if (pagePair.getType().toUpperCase().equals("PDF")) {
                    pdfViewPair = (RelativeLayout) view.findViewById(R.id.pdfViewPair);
                    pdfViewPair.setVisibility(View.VISIBLE);
                    // PDFs live at filesDir/cd/ed/<pageId>BIG/page.pdf.
                    String urlPdf = "file://" + mContext.getFilesDir() + "/" + pagePair.getCd() + "/" + pagePair.getEd() + "/" + pagePair.getPageId() + "BIG/page.pdf";
                    Log.d("PDF", "View PDF Path page " + pagePair + " = " + urlPdf);

                    pdfViewOdd = (RelativeLayout) view.findViewById(R.id.pdfViewOdd);
                    PdfViewUtil.loadPdfView(pdfViewPair,urlPdf,pagePair);

                    pdfViewPair.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("maven","toogleando 2");
                            ((ViewActivity) mContext).toggleLayers();
                        }
                    });

                    // The loading overlay is hidden only once the page reaches download state 2.
                    if (pagePair.getDownload() == 2) {
                        LinearLayout loading = (LinearLayout) view.findViewById(R.id.loadingPair);
                        loading.setVisibility(View.GONE);
                    }

                } else if (pagePair.getType().equals("Html") || svgMode) {
                    String html = pagePair.getHtml();
                    final WebView webview = (WebView) view.findViewById(R.id.webViewPair);
                    applyChromeWebView(webview, false, pagePair);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("maven", "webview tap");
                            ((ViewActivity) mContext).toggleLayers();
                        }

                    });

                    if (html != null && !html.toString().isEmpty()) {
                        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                    } else {
                        mypathPair = pagePair.getImage().startsWith("http") ? pagePair.getImage() : "file:///" + mContext.getFilesDir() + "/" + pagePair.getCd() + "/" + pagePair.getEd() + "/" +
                                pagePair.getPageId() + "BIG";
                        webview.loadUrl(mypathPair);
                    }
                } else if (pagePair.getType().equals("Zip")) {
                    // Prefers index.htm inside the unpacked Zip folder and falls back to
                    // index.html without checking that it exists.
                    mypathPair = mContext.getFilesDir() + "/" + pagePair.getCd() + "/" + pagePair.getEd() + "/Zip/" +
                            pagePair.getPageId() + "/index.htm";

                    File file = new File(mypathPair);
                    if (!file.exists()) {
                        mypathPair = mContext.getFilesDir() + "/" + pagePair.getCd() + "/" + pagePair.getEd() + "/Zip/" +
                                pagePair.getPageId() + "/index.html";
                    }

                    final WebView webview = (WebView) view.findViewById(R.id.webViewPair);
                    applyChromeWebView(webview, false, pagePair);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewActivity) mContext).toggleLayers();
                        }

                    });
                    webview.loadUrl("file:///" + mypathPair);
                } else if (pagePair.getType().equals("Image")) { // IMAGENS
                    // In state 2 the BIG file is used and setPage records the page for tap
                    // mapping. Otherwise the thumbnail is shown under a loading overlay, the item
                    // is tagged for polling, and a refresh is scheduled.
                    String imagePath = mContext.getFilesDir() + "/" + pagePair.getCd() + "/" + pagePair.getEd() + "/";

                    if (pagePair.getDownload() == 2) {
                        pathImagePair = imagePath + pagePair.getPageId() + "BIG";
                        imageViewLand.setPage(pagePair);
                    } else {
                        LinearLayout loading = (LinearLayout) view.findViewById(R.id.loadingPair);
                        pathImagePair = imagePath + pagePair.getPageId() + "THUMB";
                        loading.setVisibility(View.VISIBLE);
                        view.setTag(pagePair.getDbId() + " thumb");
                        updateThumb();
                    }
                }

            } else {
                Log.d("maven", "page da esquerda nula");
            }

            if (pageOdd != null) {

                if (pageOdd.isAdVirtualPage()) {
                    // Ad pages have no local content to render
                } else if (pageOdd.getType().toUpperCase().equals("PDF")) {
                    pdfViewOdd = (RelativeLayout) view.findViewById(R.id.pdfViewOdd);
                    pdfViewOdd.setVisibility(View.VISIBLE);
                    String urlPdf = "file://" + mContext.getFilesDir() + "/" + pageOdd.getCd() + "/" + pageOdd.getEd() + "/" + pageOdd.getPageId() + "BIG/page.pdf";
                    Log.d("PDF", "View PDF Path page " + pageOdd + " = " + urlPdf);
                    PdfViewUtil.loadPdfView(pdfViewPair,urlPdf,pageOdd);



                } else if (pageOdd.getType().equals("Html") || svgMode) {
                    String html = pageOdd.getHtml();
                    final WebView webview = (WebView) view.findViewById(R.id.webViewOdd);
                    applyChromeWebView(webview, false, pageOdd);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewActivity) mContext).toggleLayers();
                        }

                    });

                    // Unlike the left page, a URL is loaded here only when svgMode is on and there
                    // is no HTML; every other case passes the html string to loadDataWithBaseURL.
                    if (svgMode  && (html == null || html.toString().isEmpty())) {
                        mypathOdd = pageOdd.getImage().startsWith("http") ? pageOdd.getImage() : "file:///" + mContext.getFilesDir() + "/" + pageOdd.getCd() + "/" + pageOdd.getEd() + "/" +
                                pageOdd.getPageId() + "BIG";
                        webview.loadUrl(mypathOdd);
                    }else {
                        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                    }
                } else if (pageOdd.getType().equals("Zip")) {

                    mypathOdd = mContext.getFilesDir() + "/" + pageOdd.getCd() + "/" + pageOdd.getEd() + "/Zip/" +
                            pageOdd.getPageId() + "/index.htm";

                    File file = new File(mypathOdd);
                    if (!file.exists()) {
                        mypathOdd = mContext.getFilesDir() + "/" + pageOdd.getCd() + "/" + pageOdd.getEd() + "/Zip/" +
                                pageOdd.getPageId() + "/index.html";
                    }

                    final WebView webview = (WebView) view.findViewById(R.id.webViewOdd);
                    applyChromeWebView(webview, false, pageOdd);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewActivity) mContext).toggleLayers();
                        }

                    });

                    webview.loadUrl("file:///" + mypathOdd);
                } else if (pageOdd.getType().equals("Image")) { // IMAGENS
                    String imagePath = mContext.getFilesDir() + "/" + pageOdd.getCd() + "/" + pageOdd.getEd() + "/";

                    if (pageOdd.getDownload() == 2) {
                        pathImageOdd = imagePath + pageOdd.getPageId() + "BIG";
                        // setPage2 records the right half, which the click handler uses for taps
                        // past the middle.
                        imageViewLand.setPage2(pageOdd);
                    } else {
                        LinearLayout loading = (LinearLayout) view.findViewById(R.id.loadingOdd);
                        pathImageOdd = imagePath + pageOdd.getPageId() + "THUMB";
                        loading.setVisibility(View.VISIBLE);
                        view.setTag(pageOdd.getDbId() + " thumb");
                        updateThumb();
                    }
                }
            }else {
                Log.d("maven","page da direita nula");
            }

            // A single image view draws both halves, so it is used only when svgMode is off and at
            // least one side is an Image page; otherwise it is hidden.
            if(!svgMode && ((pageOdd!=null && pageOdd.getType().equals("Image")) || (pagePair!=null &&pagePair.getType().equals("Image")) )) {
                // With two image paths, the halves are joined on the activity's executorService.
                // The result is cached as landTemp<position> in the right page's edition folder,
                // so revisiting the spread can reuse it.
                if ((pathImagePair != null && pathImageOdd != null) && (!pathImagePair.equals("") && !pathImageOdd.equals(""))) {
                    String outputPathImageDual = mContext.getFilesDir() + "/" + pageOdd.getCd() + "/" + pageOdd.getEd() + "/landTemp" + position;
                    new CreatePage(imageViewLand).executeOnExecutor(((ViewActivity) mContext).executorService, new String[]{outputPathImageDual, pathImagePair, pathImageOdd});
                } else if (pathImagePair != null && !pathImagePair.equals("")) {
                    imageViewLand.setImageFile(pathImagePair);
                } else {
                    imageViewLand.setImageFile(pathImageOdd);
                }

                final TouchImageViewSubsampling clickTarget = imageViewLand;
                imageViewLand.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        if (clickTarget != null) {
                            // The last touch is converted from view pixels to pixels of the source
                            // image.
                            PointF point = clickTarget.viewToSourceCoord(clickTarget.getLastClick());
                            Page page;
                            // A tap past half the source width belongs to the right page, and its
                            // x is shifted to start at that page's left edge. With source width
                            // 2000, a tap at x = 1500 becomes x = 500 on the right page.
                            if (point.x > clickTarget.getSWidth() / 2 ) {
                                // Estou no par!!!
                                page = clickTarget.getPage2();
                                point.x -= (clickTarget.getSWidth() / 2);
                            }else {
                                // Estou no Impar!!
                                page = clickTarget.getPage();
                                if (page == null)
                                    page = clickTarget.getPage2();
                            }
                            // When both halves exist, x is divided by half the width, so 500 /
                            // 1000 = 0.5; with one half, the full width is used. y is always
                            // divided by the full height, so TapHandle receives fractions from 0
                            // to 1.
                            if (clickTarget.getPage() != null && clickTarget.getPage2() != null)
                                point.set(point.x / (clickTarget.getSWidth() / 2), point.y / clickTarget.getSHeight());
                            else
                                point.set(point.x / clickTarget.getSWidth(), point.y / clickTarget.getSHeight());

                            // A tap on no link, video, gallery or sound toggles the layers, and
                            // the image view's layer flag is synced to the activity's new layer
                            // state.
                            if (!TapHandle(page, point.x, point.y)) {
                                // Toggle the layers
                                ((ViewActivity) mContext).toggleLayers();
                                clickTarget.setLayer((((ViewActivity) mContext).getLayers() != 0));
                                if (clickTarget != null) {
                                    clickTarget.setLayer(((ViewActivity) mContext).getLayers() != 0);
                                }
                            }
                        }
                    }
                });
            } else {
                imageViewLand.setVisibility(View.GONE);
            }
        }
        else {

            // One page per position: the pager index is the list index.
            page = (Page) pages.get(position);

            try{
                ((ViewActivity) mContext).changeFavOddVisibility(View.GONE);
            }catch (Exception e) {
                e.printStackTrace();
            }

            // PDF items return early after being added. makePage is never called for them, so
            // page.setView is not set for PDF pages.
            if(page.getType().toUpperCase().equals("PDF")){
                view = LayoutInflater.from(mContext).inflate(R.layout.view_viewpage_pdf, container, false);

                pdfView = (RelativeLayout) view.findViewById(R.id.pdfView);
                final Page page2 = page;

                String urlPdf = "file://" + mContext.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/" + page.getPageId() + "BIG/page.pdf";
                Log.d("PDF", "View PDF Path = " + urlPdf);
                PdfViewUtil.loadPdfViewHorizontal(pdfView,urlPdf,view,landscape);

                pdfView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((ViewActivity) mContext).toggleLayers();
                    }
                });

                final LinearLayout mErroRetry = (LinearLayout) view.findViewById(R.id.errorRetry);
                final TextView errorText = (TextView) view.findViewById(R.id.errorText);
                mErroRetry.setVisibility(View.GONE);

                // The retry bar appears only in download state 1. When online, tapping it sets
                // state 0, saves the page and queues the whole issue with the downloader
                // controller; offline, it only shows a toast.
                int pageDownload = page.getDownload();

                if (pageDownload == 1) {
                    mErroRetry.setVisibility(View.VISIBLE);
                    mErroRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
                                errorText.setText("Baixando. Aguarde...");
                                downloadingPage = true;
                                datasource = App.getDatasourceReadonly();

                                Page pageAux = page2;
                                pageAux.setDownload(0);
                                datasource.updatePage(pageAux);

                                Issue issue = datasource.getIssue(pageAux.getIdIssue());
                                App.getDownloaderController().addIssueForDownload(issue.getDbId());
                            } else
                                Toast.makeText(mContext, "Sem conex\u00e3o com a internet", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                ((ViewPager) container).addView(view);
                return view;
            }else if (page.getType().equals("Html") || page.getType().equals("Zip") || svgMode) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_viewpage_html, container, false);
            }else {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_viewpage, container, false);
            }
            // makePage runs here on the calling thread; its runOnUiThread calls then run right
            // away, because the pager calls instantiateItem on the UI thread.
            PageToPaint itemToPaint = new PageToPaint();
            itemToPaint.position = position;
            itemToPaint.view = view;

            makePage(itemToPaint);
        }

        ((ViewPager) container).addView(view);
        return view;
    }

    /**
     * x and y are fractions of the page. Every area that contains the tap fires, so overlapping
     * links, videos, galleries and sounds each act; the result is true when at least one matched.
     * The video, gallery and sound loops run only inside the check that the links list is not
     * null.
     */
    private boolean TapHandle(final Page page, float x, float y) {
        boolean gotClink = false;

        // Closes the soft keyboard first, for example one left open by a post-it edit.
        MavenFlipApp.hideSoftKeyboard((MavenFlipBaseActivity) mContext);

        if (page != null && page.getLinks() != null) {
            for (Link link : page.getLinks()) {
                // getRectPer with the page size gives bounds in the same fractional space as the
                // tap.
                RectF maufacturedBounds = link.getRectPer(page.getWidth(),page.getHeight());
                if (maufacturedBounds.contains(x, y)) {
                    // Internal anchors jump within the issue: "anchor:12" has "anchor:" stripped,
                    // leaving "12", and gotoPage(12) is called.
                    if (link.getHref().substring(0, 4).equals("anch")) {
                        String pageFind = link.getHref().replace("anchor:", "").replace("anch", "").replace(":", "");
                        String action = "Abriu link interno";
                        String label = "Para a pag " + pageFind;
                        registerAnalyticsEvent(page, action, label);
                        ((ViewActivity) mContext).gotoPage(Integer.valueOf(pageFind));
                    } else {
                        // For a link whose type is set and not "V": a valid URL opens
                        // GenericWebActivity, and a mailto address containing @ opens a mail
                        // intent whose subject names the page number. Anything else is only
                        // logged.
                        if (link.getType() != null && !link.getType().equals("V")) {
                            if (URLUtil.isValidUrl(link.getHref())) {
                                String url = link.getHref();
                                Intent intent = new Intent(mContext, GenericWebActivity.class);
                                intent.putExtra("url", url);
                                String action = "Abriu link";
                                String label = url;
                                registerAnalyticsEvent(page, action, label);
                                mContext.startActivity(intent);
                            }
                            // validating email id
                            else if (link.getHref().startsWith("mailto:") && link.getHref().contains("@")) {

                                Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getHref() + "?subject=Sobre p\u00e1gina " + page.getPageNumber()));
                                String action = "Abriu Email";
                                String label = link.getHref();
                                registerAnalyticsEvent(page, action, label);
                                mContext.startActivity(mail);
                            } else
                                Log.e("URL INVALID:", "Url inv\u00e1lida em TapHandle.");

                        } else {
                            // A link with no type, or type "V", opens inside a dialog holding a
                            // new WebView set up like the page views.
                            final WebView webView = new WebView(mContext);
                            applyChromeWebView(webView, false, page);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            final LinearLayout customDialog = new LinearLayout(mContext);
                            EditText dumeDummieEditText = new EditText(mContext);
                            dumeDummieEditText.setVisibility(View.GONE);
                            customDialog.setOrientation(LinearLayout.VERTICAL);
                            customDialog.addView(webView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            customDialog.addView(dumeDummieEditText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            builder.setView(customDialog);

                            // Hrefs containing these host fragments are wrapped in an iframe page.
                            // The body is 450 px tall in spread mode and 650 px otherwise. Other
                            // hrefs load directly.
                            if (link.getHref().contains("clicrbs") || link.getHref().contains("zhora") || link.getHref().contains("brightcove")) {
                                Log.d("maven url", "Abrindo " + link.getHref() + " com 0");

                                StringBuilder videoHTML = new StringBuilder();
                                videoHTML.append("<!DOCTYPE html><html> <head> <meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");

                                if (landscape && !singlePageLandscape) {
                                    videoHTML.append(("</head> <body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0; width:100%; height: " + 450 + "px;\">"));

                                    videoHTML.append(("<iframe style=\"background:black;\" width='100%' height='100%' src=\"" + link.getHref() + "\" frameborder=\"0\"></iframe> " +
                                            "</body> </html> "));
                                } else {
                                    videoHTML.append(("</head> <body style=\"background:white;margin:0 0 0 0; padding:0 0 0 0; width:100%; height: " + 650 + "px;\">"));

                                    videoHTML.append(("<iframe style=\"background:white;\" width='100%' height='100%' src=\"" + link.getHref() + "\" frameborder=\"0\"></iframe> " +
                                            "</body> </html> "));
                                }
                                // The analytics action differs by host, and each branch also
                                // records a separate gallery or content visit event.
                                if (link.getHref().contains("brightcove")) {
                                    String action = "Abriu Galeria";
                                    String label = link.getHref();
                                    registerAnalyticsEvent(page, action, label);
                                    KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUGALERIA, App).registerEvent();
                                } else {
                                    String action = "Abriu Video";
                                    String label = link.getHref();
                                    registerAnalyticsEvent(page, action, label);
                                    KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUCONTEUDO, App).registerEvent();
                                }
                                webView.loadDataWithBaseURL(null, videoHTML.toString(), "text/html", "utf-8", null);
                            } else {
                                String action = "Abriu Link";
                                String label = link.getHref();
                                registerAnalyticsEvent(page, action, label);
                                webView.loadUrl(link.getHref());
                            }

                            String title = mContext.getResources().getString(R.string.readMore);
                            if (title != null && title.length() > 0) {
                                builder.setTitle(title);
                            }

                            // The dialog's WebView is destroyed on Close, so it does not outlive
                            // the dialog.
                            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here we need to de-allocate Web view
                                    webView.destroy();
                                    customDialog.destroyDrawingCache();
                                    dialog.dismiss();
                                }
                            });

                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    Log.d("", "");
                                }
                            });

                            builder.show();
                        }
                    }
                    gotClink = true;
                }
            }

            // Each matching video opens VideoActivity with the ids, edition folder, online flag
            // and href it needs to locate the media.
            for (Video video : page.getVideos()) {
                RectF maufacturedBounds = video.getRectPer(page.getWidth(),page.getHeight());
                if ( maufacturedBounds.contains(x, y)) {
                    Intent intent = new Intent(mContext, VideoActivity.class);
                    Bundle bundle = new Bundle();

                    String video_id = video.getVideo_id();

                    bundle.putInt("id_video", video.getDbId());
                    bundle.putString("cd", page.getCd());
                    bundle.putString("ed", page.getEd());
                    bundle.putString("video_id", video_id);
                    bundle.putInt("online", video.getOnline());
                    bundle.putString("href",video.getHref());
                    intent.putExtras(bundle);
                    Log.d("maven", "VIDEO in " + video.getLabel() + " - " + video.getHref() + "/" + video_id + "/" + video.getDbId() + "/" + video.getOnline());

                    String action = "Abriu Video";
                    String label = video.getLabel();
                    registerAnalyticsEvent(page, action, label);
                    mContext.startActivity(intent);
                    gotClink = true;
                }
            }

            // Each matching gallery opens GalleryActivity, keyed by the gallery's database id and
            // the edition folder.
            for (Gallery gallery : page.getGalleries()) {
                RectF maufacturedBounds = gallery.getRectPer(page.getWidth(),page.getHeight());
                if ( maufacturedBounds.contains(x, y)) {
                    Intent intent = new Intent(mContext, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_gallery", gallery.getDbId());
                    bundle.putString("cd", page.getCd());
                    bundle.putString("ed", page.getEd());
                    intent.putExtras(bundle);
                    String action = "Abriu Galeria";
                    String label = gallery.getTitle();
                    registerAnalyticsEvent(page, action, label);
                    KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUGALERIA, App).addParam("title", gallery.getTitle()).registerEvent();
                    mContext.startActivity(intent);
                    gotClink = true;
                }
            }

            // Sounds play from filesDir/cd/ed/s/<soundDbId> through the activity's shared
            // MediaPlayer. The player is stopped and reset first so it can take a new data source,
            // then prepared synchronously on this thread. A failure is only logged, but the tap
            // still counts as handled.
            for (Sound sound : page.getSounds()) {
                RectF maufacturedBounds = sound.getRectPer(page.getWidth(),page.getHeight());

                if ( maufacturedBounds.contains(x, y)) {

                    String mypath = mContext.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/s/" + sound.getDbId();
                    File file = new File(mypath);
                    try {
                        if (((ViewActivity) mContext).mediaPlayer.isPlaying()) {
                            ((ViewActivity) mContext).mediaPlayer.stop();
                        }
                        ((ViewActivity) mContext).mediaPlayer.reset();
                        ((ViewActivity) mContext).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        ((ViewActivity) mContext).mediaPlayer.setDataSource(mypath);
                        ((ViewActivity) mContext).mediaPlayer.prepare();
                        ((ViewActivity) mContext).mediaPlayer.start();
                        ((ViewActivity) mContext).btPlaySound.setImageResource(R.drawable.bt_sound_pause);
                        ((ViewActivity) mContext).btPlaySound.setVisibility(View.VISIBLE);
                        // Analytics is recorded only after playback starts, so a failed sound logs
                        // no event.
                        String action = "Abriu Som";
                        String label = sound.getHref();
                        registerAnalyticsEvent(page, action, label);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gotClink = true;
                }
            }
        }
        return gotClink;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Releases PDF resources held by the item and clears the page's view reference, so
        // AddPostIt cannot reach a detached view, then detaches the item from the pager.
        Page page = (Page) pages.get(position);

        PdfViewUtil.destroyItem(object);
        page.setView(null);
        pages.set(position, page);

        ((ViewPager) container).removeView((LinearLayout) object);
    }

    public void callOnDestroy() {
        Log.d("maven", "banner callondestroy");
    }

    /**
     * x = -1 means restore a saved note: its stored X and Y go through sourceToViewCoord to give a
     * screen spot. Any other x places the note at view point (x, y) and stores it as fractions of
     * the page size. For example, on a 1000x1400 page, (540, 960) is stored as (0.54, 0.686).
     */
    public PostIt createPostIt(PostIt postIt, final ViewGroup container, TouchImageViewSubsampling imageView, float x, float y, Page page) {

        final View postIt1 = ((ViewActivity) mContext).getLayoutInflater().inflate(R.layout.postit, null);
        postIt.setViewPostIt(postIt1);

        final RectF size = new RectF(0, 0, page.getWidth(), page.getHeight());

        if (x != -1) {
            PointF point = new PointF(x - size.left, y - size.top);
            Log.d("MATRIX", "ponto dentro do img: " + point.toString());

            PointF pointPer = new PointF(point.x / size.width(), point.y / size.height());
            Log.d("MATRIX", "ponto dentro da img em %: " + pointPer.toString());

            postIt1.setX(x);
            postIt1.setY(y);

            postIt.setX(pointPer.x);
            postIt.setY(pointPer.y);

        } else {

            PointF pointLoaded = imageView.sourceToViewCoord(postIt.getX(), postIt.getY());

            x = pointLoaded.x;
            y = pointLoaded.y;
            postIt1.setX(x);
            postIt1.setY(y);
        }

        // The tag holds the database id. The delete, drag and text handlers read it back, and
        // AddPostIt rewrites it after the insert.
        postIt1.setTag(postIt.getDbId()); // Update TAG ID to post-it

        final LinearLayout buttonPostit = (LinearLayout) postIt1.findViewById(R.id.buttonPostit);
        // Delete hides the note, removes it from the database by tag id, then drops the first
        // matching entry from pages[positionAdapter].
        buttonPostit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final View buttonRow = (View) v.getParent();
                final View postView = (View) buttonRow.getParent();
                LinearLayout mainLayout = (LinearLayout) postView;
                mainLayout.setVisibility(View.INVISIBLE);

                // Button, then its row, then the note root, whose tag holds the id.
                int mDbId = (Integer) ((View) v.getParent().getParent()).getTag();
                PostIt post = new PostIt();
                post.setDbId(mDbId);
                datasource.deletePostIt(post);

                Page pageLocal = (Page) pages.get(positionAdapter);
                List<PostIt> list = pageLocal.getPostIt();
                for (int index = 0; index < list.size(); index++) {

                    int getTag = (Integer) ((View) v.getParent().getParent()).getTag();
                    int postItDbID = list.get(index).getDbId();
                    if (postItDbID == getTag) {
                        list.remove(index);
                        break;
                    }
                }
                pages.set(positionAdapter, pageLocal);
            }
        });

        postIt1.setOnTouchListener((new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The image view is found as a sibling through the parent, so the note must sit in
                // a RelativeLayout that also holds R.id.imageView.
                final TouchImageViewSubsampling imageView = (TouchImageViewSubsampling) ((RelativeLayout) view.getParent()).findViewById(R.id.imageView);

                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Records the gap between the finger and the note's margins, so moves keep the
                    // note at the same spot under the finger.
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    // On release, the database gets source-image coordinates and the in-memory
                    // list gets view coordinates; the database row is written last.
                    case MotionEvent.ACTION_UP:
                        startX = 0;
                        startY = 0;

                        PostIt postItUpdated = datasource.getPostIt((Integer) view.getTag());
                        PointF point = imageView.viewToSourceCoord(view.getX(), view.getY());
                        postItUpdated.setX(point.x);
                        postItUpdated.setY(point.y);

                        Page pageLocal = (Page) pages.get(positionAdapter);
                        ArrayList<PostIt> list = pageLocal.getPostIt();
                        for (int index = 0; index < list.size(); index++) {
                            PostIt thisPostIt = list.get(index);
                            if (thisPostIt.getDbId() == ((Integer) view.getTag())) {
                                thisPostIt.setX(view.getX());
                                thisPostIt.setY(view.getY());
                                list.set(index, thisPostIt);
                                pageLocal.setPostIt(list);
                                break;
                            }
                        }
                        pages.set(positionAdapter, pageLocal);
                        datasource.updatePostIt(postItUpdated);
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Margins follow the raw finger position minus the gap taken on press.
                        layoutParams.leftMargin = X - _xDelta;
                        layoutParams.topMargin = Y - _yDelta;
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        view.setLayoutParams(layoutParams);

                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                }

                // Consumes every event so the note receives the whole gesture.
                return true;
            }
        }));

        EditText edit = (EditText) postIt1.findViewById(R.id.edit);
        final int postItId = postIt.getDbId();
        edit.setText(postIt.getText());
        // Every edit is written to the database at once; no save step is needed.
        edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                int dbId = 0;
                // A note built by AddPostIt has id 0 when this listener is attached, so the id is
                // read from the parent view's tag at edit time, after AddPostIt has set it.
                if (postItId == 0) {
                    dbId = (Integer) ((View) edit.getParent()).getTag();
                } else
                    dbId = postItId;

                String text = edit.getText().toString();

                datasource.updatePostItText(dbId, text);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        postIt1.setVisibility(View.VISIBLE);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                Log.d("UI thread", "I am the UI thread");
                container.addView(postIt1);
            }
        });

        return postIt;
    }

    /**
     * Linear search by pageId. In spread mode a list index p of 1 or more maps to (p+1)/2, so 1
     * and 2 give 1, and 3 and 4 give 2; index 0 gives 0. When no page matches, p equals
     * pages.size() and is converted the same way.
     */
    public int positionOfID(int pageId) {

        int position = 0;

        while (position < pages.size() && pages.get(position).getPageId() != pageId) {
            position++;
        }

        if (landscape && !singlePageLandscape && !havePDFPage) {
            if ((position * 2) - 1 > -1) {
                return (position + 1) / 2;
            } else if ((position * 2) <= pages.size() - 1) {
                return (position) / 2;
            }
        }

        return position;
    }

    /**
     * In spread mode this returns the right page 2p, clamped to the last page: with 8 pages,
     * position 4 gives min(8, 7) = 7.
     */
    public Page PageOfPosition(int position) {

        Page page = null;

        if (landscape && !singlePageLandscape && !havePDFPage) {
            page = (Page) pages.get(Math.min(position * 2, pages.size() - 1));
        } else {
            page = (Page) pages.get(position);
        }

        return page;
    }

    /**
     * Reads by list index and clamps to the last page instead of throwing when past the end.
     */
    public Page PageOfPositionReal(int position) {

        Page page = null;

        if (position < pages.size())
            page = pages.get(position);
        else
            page = pages.get(pages.size() - 1);

        return page;
    }

    public void setPosition(int position) {
        positionAdapter = position;
    }

    /**
     * Drops a new note at the screen centre of the page at positionActual. It needs page.getView
     * from makePage, so it works only for image pages already built.
     */
    public void AddPostIt(int positionActual) {

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        Page actualPage = pages.get(positionActual);
        TouchImageViewSubsampling imageView = (TouchImageViewSubsampling) actualPage.getView().findViewById(R.id.imageView);

        RelativeLayout layout = (RelativeLayout) imageView.getParent();
        // The view is built first, with id 0. The database insert, the send to the app, and the
        // copy of the new id onto the model and the view tag come after, in that order.
        PostIt postIt = createPostIt(new PostIt(), layout, imageView, x / 2, y / 2, actualPage);

        postIt.setText("");
        postIt.setIdPage(actualPage.getDbId());

        PostIt postItLocal = datasource.createPostIt(postIt);
        App.sendPostit(postItLocal, actualPage.getPageId());

        postIt.setDbId(postItLocal.getDbId());
        postIt.getViewPostIt().setTag(postItLocal.getDbId());
        postIt.getViewPostIt().setVisibility(View.VISIBLE);

        actualPage.addPostIt(postIt);
        pages.set(positionActual, actualPage);
    }

    /**
     * Pairs a list index with its inflated view for makePage.
     */
    private class PageToPaint {
        public Integer position;
        public View view;
    }

    /**
     * Runs makePage on a background thread and always returns null.
     */
    private class ViewPageTask extends AsyncTask<PageToPaint, Integer, PageToPaint> {

        protected PageToPaint doInBackground(PageToPaint... params) {
            PageToPaint itemToPaint = params[0];
            makePage(itemToPaint);
            return null;
        }
    }

    /**
     * Fills a single-page item according to the page type. It ends by storing the view on the page
     * so AddPostIt and destroyItem can reach it.
     */
    private void makePage(PageToPaint itemToPaint) {

        Log.d("maven", "debug make page ");
        final View view = itemToPaint.view;
        Page page = pages.get(itemToPaint.position);

        // Same refresh as in spread mode, with no ad-page exception: pages not fully downloaded,
        // or not lazy-loaded, are reread with their cd kept.
        if (page.getDownload() < 2 || !page.isLazyload()) {
            String cd = page.getCd();
            page = datasource.getPage(page.getDbId());
            page.setCd(cd);
            pages.set(itemToPaint.position, page);
        }

        Log.d("maven", "debug page "+page.getType()+" e "+svgMode+" - virtual "+page.isAdVirtualPage());
        // Html is matched case-insensitively here, unlike the exact match in instantiateItem.
        if (page.getType().equalsIgnoreCase("Html") || svgMode) {

            final StringBuilder data = new StringBuilder();

            if (page.getHtml() != null && !page.getHtml().isEmpty()) {
                data.append(page.getHtml());
            }

            String mypath = page.getImage().startsWith("http") ? page.getImage() : mContext.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/" + page.getPageId() + "BIG";
            Log.d("MAVEN", "OPEN CONTENT");
            final Page finalPage = page;
            final String finalMypath = mypath;

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    final WebView webView = (WebView) itemToPaint.view.findViewById(R.id.webView);
                    webView.setVisibility(View.VISIBLE);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setSupportZoom(true);
                    webView.setClickable(true);

                    // In svgMode, ACTION_UP toggles the layers and is consumed; other events
                    // return false, so the WebView still scrolls and zooms.
                    if (svgMode) {
                        webView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.d("maven","toogleando 2");
                                ((ViewActivity) mContext).toggleLayers();
                            }
                        });

                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                Log.d("maven","toogleando - "+event.getAction());
                                if(event.getAction() == MotionEvent.ACTION_UP) {
                                    ((ViewActivity) mContext).toggleLayers();
                                    return true;
                                }
                                return false;
                            }
                        });
                    }


                    applyChromeWebView(webView, false, finalPage);
                    // The order of sources is inline HTML first, then a remote URL, then the local
                    // BIG file.
                    if (data != null && !data.toString().isEmpty()) {
                        webView.loadDataWithBaseURL("", data.toString(), "text/html", "UTF-8", "");
                    } else if (finalMypath.startsWith("http")) {
                        webView.loadUrl(finalMypath);
                    } else {
                        webView.loadUrl("file:///" + finalMypath);
                    }
                }
            });

        } else if (page.getType().equals("Zip")) {

            // Same index.htm then index.html choice as in spread mode; the choice is made before
            // switching to the UI thread.
            final String mypath = mContext.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/Zip/" +
                    page.getPageId() + "/index.htm";

            File file = new File(mypath);
            final String resolvedPath;
            if (!file.exists()) {
                resolvedPath = mContext.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/Zip/" +
                        page.getPageId() + "/index.html";
            } else {
                resolvedPath = mypath;
            }
            final Page zipPage = page;
            final WebView webview = (WebView) view.findViewById(R.id.webView);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            ((ViewActivity) mContext).toggleLayers();
                        }
                    });
                    applyChromeWebView(webview, false, zipPage);
                    webview.loadUrl("file:///" + resolvedPath);
                }
            });

        } else { // Se for imagem
            // Image branch: it shows the BIG file when downloaded, or else the thumbnail and a
            // polling refresh.
            view.setTag("big");
            final TouchImageViewSubsampling imageView = (TouchImageViewSubsampling) itemToPaint.view.findViewById(R.id.imageView);
            imageView.setVisibility(View.VISIBLE);
            final LinearLayout loading = (LinearLayout) view.findViewById(R.id.loading);
            final LinearLayout mErroRetry = (LinearLayout) view.findViewById(R.id.errorRetry);
            final TextView errorText = (TextView) view.findViewById(R.id.errorText);
            // The default text is the loading message; state 1 replaces it with the retry prompt.
            errorText.setText(R.string.loading_page);

            final Page mPage = page;

            // Same retry flow as for PDF pages: reset to state 0, save, and queue the issue when
            // online.
            if (mPage.getDownload() == 1) {
                errorText.setText(mContext.getResources().getString(R.string.retryDownload));
                mErroRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
                            errorText.setText("Baixando. Aguarde...");
                            downloadingPage = true;
                            datasource = App.getDatasourceReadonly();
                            mPage.setDownload(0);
                            datasource.updatePage(mPage);

                            Issue issue = datasource.getIssue(mPage.getIdIssue());
                            App.getDownloaderController().addIssueForDownload(issue.getDbId());
                        } else
                            Toast.makeText(mContext, "Sem conex\u00e3o com a internet", Toast.LENGTH_LONG).show();
                    }
                });
            }

            String imagePath = mContext.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/";
            String mypath;

            // State 2 shows the BIG file and lets taps map to this page. Any other state shows the
            // THUMB file and tags the view for getItemPosition polling.
            if (page.getDownload() == 2) {
                mypath = imagePath + page.getPageId() + "BIG";
                imageView.setPage(page);
            } else {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        loading.setVisibility(View.VISIBLE);
                    }
                });
                mypath = imagePath + page.getPageId() + "THUMB";
                view.setTag(page.getDbId() + " thumb");
                updateThumb();
            }

            // Once the image renders, the retry bar is hidden and the stored post-its are placed
            // from saved coordinates.
            imageView.setImagereadyListener(new TouchImageViewSubsampling.OnImageReadyListener() {
                @Override
                public void onImageReady(Page page) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mErroRetry.setVisibility(View.GONE);
                        }
                    });
                    if (page != null && page.getPostIt() != null) {
                        for (PostIt postIt : page.getPostIt()) {
                            postIt = createPostIt(postIt, (RelativeLayout) imageView.getParent(), imageView, -1, -1, page);
                        }
                    }
                }
            });

            // A missing file, BIG or THUMB, shows the retry bar instead of an empty image.
            if (new File(mypath).exists()) {
                imageView.setImageFile(mypath);
            } else {
                mErroRetry.setVisibility(View.VISIBLE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    PointF point = null;
                    if (imageView != null) {
                        point = imageView.viewToSourceCoord(imageView.getLastClick());
                    } else
                        return;

                    Page page = imageView.getPage();
                    // Dividing by the full source size makes a fraction: tapping (600, 400) on a
                    // 1200x1600 image gives (0.5, 0.25).
                    point.set(point.x / imageView.getSWidth(), point.y / imageView.getSHeight());
                    if (!TapHandle(page, point.x, point.y)) {
                        // Toggle the layers
                        ((ViewActivity) mContext).toggleLayers();
                        // -- Controle para mostrar o layer || Se views estiverem nulas...
                        imageView.setLayer(((ViewActivity) mContext).getLayers() != 0);
                        if (imageView != null) {
                            imageView.setLayer(((ViewActivity) mContext).getLayers() != 0);
                        }
                    }
                }
            });
            // Post-its are reloaded from the database on each build, and the page is written back
            // into the list.
            page.setPostIt(datasource.getAllPostIts(page.getDbId()));
            pages.set(itemToPaint.position, page);
        }
        page.setView(view);
    }

    /**
     * Joins two page images into one side-by-side file. Params are the output path, the left image
     * and the right image, in that order.
     */
    private class CreatePage extends AsyncTask<String, Void, Bitmap> {

        TouchImageViewSubsampling imageView;

        CreatePage(TouchImageViewSubsampling imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String pathRed = params[0];
            String pathImgLeft = params[1];
            String pathImgRight = params[2];

            File fileCheck = new File(pathRed);

            // Reuses the cached composite when it is at least as new as both source files, so a
            // thumbnail later replaced by a BIG file forces a rebuild.
            if (fileCheck.exists() && fileCheck.lastModified() >= new File(pathImgLeft).lastModified()
                    && fileCheck.lastModified() >= new File(pathImgRight).lastModified()) {
                if (imageView != null)
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageFile(pathRed);
                        }
                    });
            } else {
                FileOutputStream out = null;
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = false;
                // RGB_565 stores 2 bytes per pixel instead of 4, which halves decode memory.
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmpFactoryOptions.inDither = true;

                Bitmap bmp1 = null;
                Bitmap bmp2 = null;

                // On OutOfMemoryError, decoding retries at inSampleSize 2 and then 4; each step
                // halves both sides, so 2 uses a quarter of the pixels.
                try {

                    bmp1 = BitmapFactory.decodeFile(pathImgLeft, bmpFactoryOptions);
                    bmp2 = BitmapFactory.decodeFile(pathImgRight, bmpFactoryOptions);

                } catch (OutOfMemoryError e) {

                    System.gc();
                    Log.d("TESTE", "SystemGC1");

                    try {
                        bmpFactoryOptions.inSampleSize = 2;
                        bmp1 = BitmapFactory.decodeFile(pathImgLeft, bmpFactoryOptions);
                        bmp2 = BitmapFactory.decodeFile(pathImgRight, bmpFactoryOptions);

                    } catch (OutOfMemoryError excSys) {

                        System.gc();
                        Log.d("TESTE", "SystemGC2");

                        try {
                            bmpFactoryOptions.inSampleSize = 4;
                            bmp1 = BitmapFactory.decodeFile(pathImgLeft, bmpFactoryOptions);
                            bmp2 = BitmapFactory.decodeFile(pathImgRight, bmpFactoryOptions);

                        } catch (OutOfMemoryError e2) {

                            Log.d("TESTE", "OutOfMemory");

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "N\u00e3o foi poss\u00edvel carregar. Tente Novamente", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    }
                }

                try {

                    // The source bitmaps are recycled once drawn, the result is written as JPEG at
                    // quality 70, and only then is the file path handed to the view.
                    Bitmap mBitmap = combineImageIntoOne(bmp1, bmp2);
                    if (bmp1 != null)
                        bmp1.recycle();
                    if (bmp2 != null)
                        bmp2.recycle();
                    out = new FileOutputStream(fileCheck);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                    if (mBitmap != null) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    if (imageView != null)
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                imageView.setImageFile(pathRed);
                            }
                        });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Always returns null; the view is updated through runOnUiThread instead.
            return null;
        }

    }

    /**
     * Width is the sum and height is the larger of the two. For 800x1200 and 820x1180 the canvas
     * is 1620x1200, and the right image starts at x = 800.
     */
    private Bitmap combineImageIntoOne(Bitmap bmp, Bitmap bmp2) {
        int wLeft = bmp != null ? bmp.getWidth() : 0;
        int hLeft = bmp != null ? bmp.getHeight() : 0;

        int wRight = bmp2 != null ? bmp2.getWidth() : 0;
        int hRight = bmp2 != null ? bmp2.getHeight() : 0;

        int hUnion = Math.max(hLeft, hRight);
        int wUnion = 0;

        //calculating size;
        if (bmp != null && bmp2 != null) {
            if (bmp.getHeight() > bmp2.getHeight()) {
                hUnion = bmp.getHeight();
            } else {
                hUnion = bmp2.getHeight();
            }
        }

        if (bmp != null) {
            wUnion += bmp.getWidth();
        }

        if (bmp2 != null) {
            wUnion += bmp2.getWidth();
        }

        Bitmap bmOverlay = null;

        // If the canvas cannot be allocated, its size is retried at half and then quarter scale,
        // and each side is scaled to match.
        try {
            bmOverlay = Bitmap.createBitmap(wUnion, hUnion, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e1) {
            System.gc();
            Log.d("TESTE", "system gc1");
            try {
                hLeft = bmp.getHeight() / 2;
                wLeft = bmp.getWidth() / 2;
                hRight = bmp2.getHeight() / 2;
                wRight = bmp2.getWidth() / 2;

                hUnion = 0;
                wUnion = 0;

                if (bmp != null && bmp2 != null) {
                    if (hLeft > hRight) {
                        hUnion = hLeft;
                    } else {
                        hUnion = hRight;
                    }
                }

                if (bmp != null) {
                    wUnion += wLeft;
                }

                if (bmp2 != null) {
                    wUnion += wRight;
                }

                bmOverlay = Bitmap.createBitmap(wUnion, hUnion, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e2) {

                System.gc();
                Log.d("TESTE", "system gc2");

                try {
                    hLeft = bmp.getHeight() / 4;
                    wLeft = bmp.getWidth() / 4;
                    hRight = bmp2.getHeight() / 4;
                    wRight = bmp2.getWidth() / 4;

                    hUnion = 0;
                    wUnion = 0;

                    if (bmp != null && bmp2 != null) {
                        if (hLeft > hRight) {
                            hUnion = hLeft;
                        } else {
                            hUnion = hRight;
                        }
                    }

                    if (bmp != null) {
                        wUnion += wLeft;
                    }

                    if (bmp2 != null) {
                        wUnion += wRight;
                    }

                    bmOverlay = Bitmap.createBitmap(wUnion, hUnion, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e3) {
                    //How to alert the user that there is a memory problem here ????
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "N\u00e3o foi poss\u00edvel carregar. Tente Novamente", Toast.LENGTH_LONG).show();
                        }
                    });

                    Log.d("TESTE", "OutOfMemory");
                    e1.printStackTrace();
                }
            }
        }

        Canvas canvas = new Canvas(bmOverlay);

        if (bmp != null) {

            Bitmap leftBmp = null;

            try {
                // At full size the target equals the source size, so this is a plain copy; after a
                // fallback it shrinks the image to the smaller canvas.
                leftBmp = Bitmap.createScaledBitmap(bmp, wLeft, hLeft, false);
                canvas.drawBitmap(leftBmp, 0, 0, null);
            } catch (OutOfMemoryError e) {

                System.gc();

                try {
                    leftBmp = Bitmap.createScaledBitmap(bmp, wLeft, hLeft, false);
                    canvas.drawBitmap(leftBmp, 0, 0, null);
                } catch (OutOfMemoryError e1) {
                    //How to alert the user that there is a memory problem here ????
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "N\u00e3o foi poss\u00edvel carregar. Tente Novamente", Toast.LENGTH_LONG).show();
                        }
                    });

                    Log.d("TESTE", "OutOfMemory");
                    e1.printStackTrace();
                }
            }

            if (leftBmp != null)
                leftBmp.recycle();

        }

        // The right image starts where the left image's width ends, or at 0 when there is no left
        // image.
        int rightOrigin = 0 + wLeft;

        if (bmp2 != null) {

            Bitmap rightBmp = null;

            try {

                rightBmp = Bitmap.createScaledBitmap(bmp2, wRight, hRight, false);
                canvas.drawBitmap(rightBmp, rightOrigin, 0, null);

            } catch (OutOfMemoryError e) {

                System.gc();

                try {
                    rightBmp = Bitmap.createScaledBitmap(bmp2, wRight, hRight, false);
                    canvas.drawBitmap(rightBmp, rightOrigin, 0, null);
                } catch (OutOfMemoryError e1) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "N\u00e3o foi poss\u00edvel carregar. Tente Novamente", Toast.LENGTH_LONG).show();
                        }
                    });

                    Log.d("TESTE", "OutOfMemory");
                    e1.printStackTrace();
                }
            }
            if (rightBmp != null)
                rightBmp.recycle();
        }

        return bmOverlay;
    }

    /**
     * Fits the bitmap inside newWeitgh by newHeight and keeps its aspect ratio. For 1000x2000 into
     * a 400x500 box, the width ratio is 0.4 and the height ratio is 0.25, so 0.25 wins and the
     * result is 250x500.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWeitgh) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWeitgh) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        float scale = Math.min(scaleHeight, scaleWidth);
        matrix.postScale(scale, scale);

        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * -- Aplicando configurações especificas para Web View
     *
     * @param webView A ser configurada
     */
    private void applyChromeWebView(final WebView webView, final boolean popupMode, final Page page) {
        ProgressDialog progressBar = null;
        if (popupMode) {
            progressBar = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.loading), mContext.getResources().getString(R.string.loading));
        }

        if (progressBar != null) {
            progressBar.setCancelable(true);
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Cached resources are used even when stale, and the network is used only when nothing is
        // cached, which lets downloaded pages render offline.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Asks for a 1 percent start scale, so the page opens at the smallest zoom the WebView
        // allows.
        webView.setInitialScale(1);

        //Page files may not read other files or other sites through scripts.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);


        webView.setWebViewClient(new SSLTolerentWebViewClient(progressBar, popupMode, page));
        webView.setWebChromeClient(new WebChromeClient() {
            // JavaScript alerts show as a native dialog that cannot be cancelled. OK confirms the
            // result, and returning true tells the WebView the alert was handled.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(mContext)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });
    }

    /**
     * One instance per WebView. It holds that view's progress dialog, page, prompt flag and poll
     * timer.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        private ProgressDialog progressBar;
        private boolean popupMode;
        private Page page;
        private boolean reloadDialogShowing = false;
        private Timer checkTimer;

        public SSLTolerentWebViewClient(ProgressDialog progressBar, boolean popupMode, Page page) {
            super();
            this.progressBar = progressBar;
            this.popupMode = popupMode;
            this.page = page;
        }

        @Override
        public void onScaleChanged(WebView view, final float oldScale, final float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // While a re-download poll runs, webviewSuccess is false and the progress dialog stays
            // up.
            if (webviewSuccess) {
                if (progressBar != null) {
                    if (progressBar.isShowing() && !((MavenFlipBaseActivity) mContext).isFinishing()) {
                        progressBar.dismiss();
                    }
                }
            }

            // In popup mode the view height follows the visible page's shape. For example, a 600
            // px wide view on a 1080x1920 page gets a height of 600*1920/1080 = 1066.
            if (popupMode && !url.contains("iframe")) {
                if (view.getHeight() <= 0) {
                    view.getLayoutParams().height = (view.getWidth() * mCurrentView.getHeight()) / mCurrentView.getWidth();
                } else if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getLayoutParams().height = view.getHeight();
                    view.getLayoutParams().width = view.getWidth();
                } else {
                    int viewWidth = view.getLayoutParams().width;
                    int viewHeight = view.getLayoutParams().height;
                    int pageWidth = mCurrentView.getWidth();
                    if (viewWidth <= 0)
                        viewWidth = pageWidth;
                    if (viewWidth > 0) {
                        int newHeight = (viewHeight * pageWidth) / viewWidth;
                        view.getLayoutParams().width = pageWidth;
                        view.getLayoutParams().height = newHeight;
                    }
                }
            }
            view.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedSslError(final WebView webview, final SslErrorHandler handler, SslError error) {
            AlertDialog alert = new AlertDialog.Builder((MavenFlipBaseActivity) mContext).create();
            String message = "Erro de certificado SSL.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "Este certificado não é confiável.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "O certificado deste site expirou";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "O certificado deste site não confere com o seu endereço.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "O certificado do site não é mais válido.";
                    break;
            }

            message += " Você gostaria de continuar?";
            alert.setTitle("Erro de certificado SSL");
            alert.setMessage(message);

            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });

            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });

            alert.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // whatsapp links go to an external app, and a missing app is only logged. Any other
            // URL loads in the same view, so navigation stays inside the page.
            if (url != null && url.startsWith("whatsapp://")) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException e) {
                    Log.d("maven", "no activity for " + url);
                }
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description,
                                    String failingUrl) {

            super.onReceivedError(view, errorCode, description,
                    failingUrl);
            Log.d("TESTE", "errorcode=" + errorCode);
            final ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // These match WebViewClient ERROR_UNKNOWN (-1) and ERROR_FILE_NOT_FOUND (-14); other
            // errors are left to the default handling.
            if (errorCode == -14 || errorCode == -1) {
                Page pageLocal = datasource.getPage(page.getDbId());
                int pageDownload = pageLocal.getDownload();
                // A page marked downloaded that still fails to load offers a re-download when
                // online. A page not yet downloaded starts polling, and offline only a toast is
                // shown.
                if (pageDownload == 2 && conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
                    // The shared reloadDialog is rebuilt only when none is showing, so repeated
                    // errors do not stack prompts.
                    if (!reloadDialogShowing && (reloadDialog == null || !reloadDialog.isShowing())) {
                        reloadDialog = new AlertDialog.Builder((MavenFlipBaseActivity) mContext).create();
                        reloadDialog.setTitle("A p\u00e1gina foi baixada com erros");
                        reloadDialog.setMessage("Baixar novamente?");

                        reloadDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                downloadingPage = true;
                                webviewSuccess = false;
                                datasource = App.getDatasourceReadonly();

                                page.setDownload(0);
                                datasource.updatePage(page);

                                Issue issue = datasource.getIssue(page.getIdIssue());
                                App.getDownloaderController().addIssueForDownload(issue.getDbId());

                                if (checkTimer != null)
                                    checkTimer.cancel();
                                checkTimer = new Timer();
                                // Polling starts after 2 s and repeats every 1.2 s. A new timer
                                // replaces any earlier one, so only one poll runs per view.
                                checkTimer.scheduleAtFixedRate(new CheckDownloadTask(page, view, progressBar), 2000, 1200);

                                if (progressBar != null) {
                                    if (!progressBar.isShowing()) {
                                        reloadDialog.dismiss();
                                        reloadDialogShowing = false;
                                        progressBar.show();
                                    }
                                }
                            }
                        });

                        reloadDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                reloadDialog.dismiss();
                                reloadDialogShowing = false;
                                if (progressBar != null)
                                    progressBar.dismiss();
                            }
                        });

                        reloadDialog.setCancelable(false);
                    }

                    if (!reloadDialog.isShowing() && !reloadDialogShowing) {
                        reloadDialog.show();
                        reloadDialogShowing = true;
                    }

                } else if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
                    webviewSuccess = false;
                    if (checkTimer != null)
                        checkTimer.cancel();
                    checkTimer = new Timer();
                    // A page still downloading is checked sooner and more often: every 500 ms.
                    checkTimer.scheduleAtFixedRate(new CheckDownloadTask(page, view, progressBar), 500, 500);

                    if (progressBar != null) {
                        if (!progressBar.isShowing()) {
                            progressBar.show();
                        }
                    }
                } else {
                    if (progressBar != null)
                        progressBar.dismiss();
                    Toast.makeText(mContext, "P\u00e1gina n\u00e3o baixada. Sem conex\u00e3o com a internet", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Debounce: each call cancels the pending rebuild, so three calls 100 ms apart cause a single
     * notifyDataSetChanged 300 ms after the last one.
     */
    public void updateThumb() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 300);
    }

    /**
     * Runs on the Timer's thread; view and dialog work is posted to the UI thread.
     */
    class CheckDownloadTask extends TimerTask {

        private Page page;
        private WebView view;
        private ProgressDialog progressDialog;

        CheckDownloadTask(Page page, final WebView view, final ProgressDialog progressDialog) {
            this.page = page;
            this.view = view;
            this.progressDialog = progressDialog;
        }

        public void run() {

            Page pageLocal = datasource.getPage(page.getDbId());
            final ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Once the page is marked downloaded and the device is online, the view reloads, the
            // shared flag is restored and the task stops itself.
            if (pageLocal.getDownload() == 2 && conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        view.reload();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                webviewSuccess = true;
                cancel();

            } else if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, "Sem conex\u00e3o com a internet", Toast.LENGTH_SHORT).show();
                    }
                });
                webviewSuccess = true;
                cancel();
            }
        }
    }
}
