/*
 * Downloads one issue of a publication for offline reading as a background AsyncTask.
 * doInBackground takes the issue from the DownloaderController and makes sure its pages exist in
 * the local database, fetching and parsing the pages XML when they do not. It then fetches each
 * page's thumbnail, full-size file, text, text-item XML and attached media into filesDir/cd/ed/.
 * Page work is split between the calling thread and a static thread pool shared by all instances,
 * while doInBackground polls the pages' download flags every five seconds until each is nonzero or
 * the task is cancelled. Progress is kept both in the Repository rows and in one shared
 * notification builder. A cancel, a failed pages XML fetch or a refused network resets the issue's
 * download status to 0 and removes it through App.deleteIssue.
 */
package com.maven.mavenflip.downloader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.pdf.PdfPoolTask;
import com.maven.mavenflip.model.Config;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import com.maven.mavenflip.parser.PagesXmlParser;
import com.maven.mavenflip.parser.TextItemXmlParser;
import com.maven.mavenflip.util.Decompress;
import com.maven.mavenflip.util.ImageFileName;
import com.maven.mavenflip.util.NetworkUtil;
import com.maven.mavenflip.util.TouchImageViewSubsampling;
import com.maven.mavenflip.view.activity.SplashActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The task result is always null: every return in doInBackground returns null, so onPostExecute
 * gets no page list and only signals the controller.
 */
public class ImagePagesDownloader extends AsyncTask<Void, Void, ArrayList<Page>> {
    /**
     * Settings for the static pool shared by every instance: 5 core threads, at most 128, and idle
     * extra threads kept for 1 second. The work queue is an unbounded LinkedBlockingQueue, which
     * never refuses a task, and ThreadPoolExecutor only adds threads beyond the core size on a
     * refusal. At most 5 pool threads therefore run at once, and any further page task waits in
     * the queue in FIFO order.
     */
    private final static int CORE_POOL_SIZE = 5;
    private final static int MAXIMUM_POOL_SIZE = 128;
    private final static int KEEP_ALIVE = 1;
    private final static ThreadFactory sThreadFactory;
    private final static BlockingQueue<Runnable> sWorkQueue;
    private final static ThreadPoolExecutor mThreadPool;
    /**
     * Progress units counted per page. mTotalMaxProgress is the page count times this value, so a
     * 24-page issue gives a progress maximum of 240.
     */
    private int totalPageProgress = 10;
    private int totalThumbProgress = 2;
    private int totalTextProgress = 1;
    private int totalBigProgress = 7;
    /**
     * Set once in doInBackground before any page is fetched, then read by every page worker when
     * it updates the notification's progress bar.
     */
    private int mTotalMaxProgress;
    /**
     * Read from boolean resources in the constructor. When a full-size URL is chosen, svgMode is
     * tested before pdfMode, so svgMode wins if both are set.
     */
    private boolean svgMode, pdfMode;

    static {
        // Set in the static initializer so HttpURLConnection may reuse connections for every
        // request made by any instance. Per-request Connection headers below ask for the same
        // behaviour.
        System.setProperty("http.keepAlive", "true");
        // The counter starts at 1 and is shared by the whole pool, so threads are named "AsyncTask
        // #1", "AsyncTask #2" and so on across all instances.
        sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            }
        };

        sWorkQueue = new LinkedBlockingQueue<Runnable>();
        mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
    }

    Context context;
    Resources res;
    Repository datasource;
    Publish publish;
    /**
     * Taken from the issue's database id, so every notify call for the same issue replaces one
     * notification instead of stacking new ones.
     */
    public int id_notification;

    NotificationManager mNotifyManager;
    /**
     * One builder is shared by the task thread and all pool threads. Each progress update mutates
     * it and then posts a fresh build() under id_notification.
     */
    NotificationCompat.Builder mBuilder;

    /**
     * Cast from the constructor's context, so the Context passed in must be the MavenFlipApp
     * instance itself, or the cast throws ClassCastException.
     */
    private MavenFlipApp App;

    /**
     * Together these pick the storage directory filesDir/cd/ed/ and the query of the pages web
     * service. doInBackground overwrites both from the issue it is given.
     */
    String cd, ed;
    /**
     * Always ends with "/", because page files are built by appending pageId plus size to it
     * directly.
     */
    private String path;
    private Issue issue;
    /**
     * Supplies the issue to download and is told when the task ends. doInBackground and
     * onPostExecute use it without a null check, so running the task needs a non-null controller.
     */
    private DownloaderController mDownloaderController;

    /**
     * Reads the SVG and PDF modes, takes the writable Repository from the application, and
     * prepares the notification manager and builder that later progress updates reuse.
     */
    public ImagePagesDownloader(final Context context, final DownloaderController downloaderController) {
        this.context = context;
        res = context.getResources();
        App = (MavenFlipApp) context;
        svgMode = context.getResources().getBoolean(R.bool.svgMode);
        pdfMode = context.getResources().getBoolean(R.bool.pdfMode);
        datasource = App.getDatasourceWrite();

        mNotifyManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification must name a channel. The builder below uses the same
        // "CHANNEL_FLIP_ID" string, so the two IDs have to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("CHANNEL_FLIP_ID", "My Notifications", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mNotifyManager.createNotificationChannel(mChannel);
        }
        // Later calls change only this builder's title, text, icon and progress. It is never
        // recreated, so a field set once, such as setAutoCancel or the content intent, stays set
        // for later notifications.
        mBuilder = new NotificationCompat.Builder(this.context, "CHANNEL_FLIP_ID");

        // The three-argument constructor passes null here. An instance made that way suits direct
        // calls such as DownloadPageFile or downloadText, which never read the controller.
        mDownloaderController = downloaderController;
    }

    /**
     * Presets cd, ed and path so the per-page methods can be called without doInBackground. For
     * example, cd "abc" and ed "12" give path filesDir + "/abc/12/". The builder starts in the
     * completed state.
     */
    public ImagePagesDownloader(final Context context, String cd, String ed) {
        this(context, null);
        this.cd = cd;
        this.ed = ed;
        mBuilder.setContentTitle(res.getText(R.string.app_name));
        mBuilder.setContentText(res.getText(R.string.download_complete))
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.ic_notification);
        path = context.getFilesDir() + "/" + cd + "/" + ed + "/";
    }

    @Override
    protected ArrayList<Page> doInBackground(Void... params) {
        Log.i(mDownloaderController.TagDownload, "mavenflip INICIANDO DOWNLOAD: ");
        // When the controller has no issue, nothing is downloaded and null is returned.
        // onPostExecute still runs and passes the null issue to finishDownload.
        issue = mDownloaderController.getIssueToDownload();
        if (issue != null) {
            id_notification = issue.getDbId();
            long start = System.currentTimeMillis();

            ed = issue.getEd();
            publish = datasource.getPublish(issue.getIdPublish());
            // The publication's code is preferred; the R.string.cd resource is the fallback when
            // the publish row is missing.
            cd = publish != null ? publish.getCd() : context.getString(R.string.cd);


            // Keeps a path preset by the three-argument constructor; otherwise builds it from the
            // cd and ed just resolved.
            if (path == null) {
                path = context.getFilesDir() + "/" + cd + "/" + ed + "/";
            }

            File imageFile = new File(path);

            // mkdirs creates any missing parent folders. Its boolean result is not checked, so a
            // failure shows up only later when page files cannot be written.
            if (!imageFile.exists()) {
                imageFile.mkdirs(); //Create dir
            }

            // The pages XML is fetched only when the database has no pages for this issue, so a
            // resumed download reuses the rows and their per-page flags from an earlier run.
            ArrayList<Page> paginas = datasource.getAllPage(issue.getDbId(), true);


            long end = System.currentTimeMillis();
            long time = end - start;
            long startDownloadIssue = System.currentTimeMillis();

            Log.i(mDownloaderController.TagDownload, "mavenflip - DebugDownload - Calculando em : " + time);


            //Download das paginas
            if (paginas.isEmpty() && !isCancelled()) {
                try {
                    //Pega o XML com a paginas
                    downloadAllpages(cd, ed);
                    // Re-read after downloadAllpages has inserted the parsed XML, so the list now
                    // holds rows with database ids.
                    paginas = datasource.getAllPage(issue.getDbId(), true);


                    // Define tipo da página de acordo com a interatividade
                    Config config = App.getConfig();

                    // With download interactivity 1, every non-Zip page becomes type "PDF". With
                    // 2, only pages that have a link, sound, video or gallery change. Any other
                    // value leaves all types as parsed. For example, in mode 2 a non-Zip page with
                    // one video is saved as "PDF", and DownloadPageFile then fetches page.getPdf()
                    // for its full-size file.
                    for (Page pagina : paginas) {
                        boolean isInteractivity = pagina.getLinks().size() > 0 ||
                                pagina.getSounds().size() > 0 ||
                                pagina.getVideos().size() > 0 ||
                                pagina.getGalleries().size() > 0;

                        if ((config.getDownloadInteractivity() == 1
                                || (config.getDownloadInteractivity() == 2 && isInteractivity))
                                && !pagina.getType().equalsIgnoreCase("Zip")) {
                            pagina.setType("PDF");
                            datasource.updatePage(pagina);
                        }
                    }

                } catch (Exception e) {
                    try {
                        issue.setDownloadStatus(0);
                        datasource.updateIssueDownload(issue);
                        App.deleteIssue(issue.getDbId());

                        mBuilder.setContentTitle("Erro no download")
                                .setProgress(0, 0, false)
                                .setContentTitle("Ocorreu um problema no download. Tente mais tarde")
                                .setAutoCancel(true)
                                .setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel);
                        mNotifyManager.notify(id_notification, mBuilder.build());

                        return null;
                    } catch (Exception e1) {
                        Log.e("maven", "maven - Erro ao cancelar download errado:" + e1.getMessage(), e1);
                        e1.printStackTrace(System.out);
                    }
                }
            }

            long endDownloadIssue = System.currentTimeMillis();
            long timeDownloadIssue = endDownloadIssue - startDownloadIssue;
            long startImage = System.currentTimeMillis();


            // Zero or one page counts as a failed download. A single-page result is removed
            // exactly like an empty one.
            if (paginas.size() <= 1) {
                Log.e("maven d", "maven - Erro ao baixar paginas ");
                try {
                    issue.setDownloadStatus(0);
                    datasource.updateIssueDownload(issue);
                    App.deleteIssue(issue.getDbId());

                    mBuilder.setContentTitle("Erro no download")
                            .setProgress(0, 0, false)
                            .setContentTitle("Ocorreu um problema no download. Tente mais tarde")
                            .setAutoCancel(true)
                            .setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel);
                    mNotifyManager.notify(id_notification, mBuilder.build());

                    return null;
                } catch (Exception e1) {
                    Log.e("maven", "maven - Erro ao cancelar download errado:" + e1.getMessage(), e1);
                    e1.printStackTrace(System.out);
                }
            }

            //Inicia a notificação
            mBuilder.setContentTitle(res.getText(R.string.app_name) + " - " + issue.getNumero() + " - " + issue.getTitulo())
                    .setContentText(res.getText(R.string.download_in_progress) + " - " + paginas.size() + " " + res.getText(R.string.paginas))
                    .setSmallIcon(android.R.drawable.stat_sys_download);

            try {
                // Tapping the notification opens SplashActivity. FLAG_ACTIVITY_NEW_TASK is needed
                // because the intent is started from outside an activity.
                Intent notificationIntent = new Intent(context, SplashActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                mBuilder.setContentIntent(contentIntent);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }

            //Verifica se pode download
            if (checkOnlyWifi()) return null;

            mNotifyManager.notify(id_notification, mBuilder.build());


            Log.i(mDownloaderController.TagDownload, "maven - DebugDownload - Iniciando em : " + timeDownloadIssue);

            // Guards the path where the failure cleanup above threw and execution continued with
            // an empty list.
            if (!paginas.isEmpty()) {

                // For example, 30 pages give 30 × 10 = 300. The maximum and status 20 are stored
                // on the issue row before any page is fetched.
                mTotalMaxProgress = paginas.size() * totalPageProgress;
                issue.setDownloadMax(mTotalMaxProgress);
                issue.setDownloadStatus(20);
                // The bar starts from the issue's stored downloadActual, so a resumed download
                // shows the progress already counted.
                mBuilder.setProgress(mTotalMaxProgress, issue.getDownloadActual(), false);

                //Verifica se pode download
                if (checkOnlyWifi()) return null;

                mNotifyManager.notify(id_notification, mBuilder.build());

                datasource.updateIssueDownload(issue);

                // download returns after the first pending page is done on this thread; the rest
                // are only queued. Thumbnail tasks are queued before the full-size ones, and the
                // pool runs them in that order.
                download(paginas, "THUMB");

                long endDownloadImg = System.currentTimeMillis();
                long timeDownloadImg = endDownloadImg - startImage;
                long startDownloadOthers = System.currentTimeMillis();

                Log.i(mDownloaderController.TagDownload, "maven - DebugDownload - Baixou thumbs em : " + timeDownloadImg);


                download(paginas, "BIG");

                long endDownloadOthers = System.currentTimeMillis();
                long timeDownloadOthers = endDownloadOthers - startDownloadOthers;

                Log.i(mDownloaderController.TagDownload, "maven - DebugDownload - Baixou maiores em : " + timeDownloadOthers);

                // The text thread gets its own list to iterate, while this thread keeps iterating
                // paginas in the wait loop. The Page objects themselves are shared by both.
                ArrayList<Page> temp = new ArrayList<>();
                temp.addAll(paginas);

                // Queued on the same pool behind all THUMB and BIG tasks. The wait loop below
                // looks only at getDownload, so it does not wait for text to finish.
                mThreadPool.execute(() -> {
                    if (!isCancelled()) {
                        downloadText(temp);
                        Log.i(mDownloaderController.TagDownload, "mavenflip - DebugDownload - Baixou textos em outra thread");
                    }
                });

                //Wait untill all downloaded

                boolean isDownloadAllPages = false;
                // Polls every 5 seconds; an interrupted sleep just starts the next check. Any
                // nonzero getDownload value ends the wait for a page: DownloadPageFile sets 1
                // after a failed fetch and 2 after a completed one. A cancel ends the loop at
                // once.
                while (!isDownloadAllPages) {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        // Sleep Interrupted, Continous
                    }

                    if (!isCancelled()) {
                        isDownloadAllPages = true;
                        for (Page pagina : paginas) {
                            if (pagina.getDownload() == 0) {
                                isDownloadAllPages = false;
                                Log.e("TESTE", "Type: " + pagina.getType() + " PDF = " + pagina.getPdf() + " Image = " + pagina.getImage());
                            }
                        }
                    } else {
                        isDownloadAllPages = true;
                    }
                }

                // Always true once the loop exits, so the branch below depends only on whether the
                // task was cancelled.
                if (isDownloadAllPages) {
                    if (!isCancelled()) {
                        // Status 30 and the download time are written only when every page's
                        // full-size flag is nonzero and the task was not cancelled.
                        issue.setDownloadStatus(30);
                        issue.setDataDownload(System.currentTimeMillis());
                        Log.d("DOWNLOAD_DATA", "" + issue.getDataDownload());
                        datasource.updateIssueDownload(issue);
                        mBuilder.setContentTitle(res.getText(R.string.app_name));
                        mBuilder.setContentText(res.getText(R.string.download_complete))
                                .setProgress(0, 0, false)
                                .setSmallIcon(R.drawable.ic_notification);

                        //Verifica se pode download
                        if (checkOnlyWifi()) return null;
                        mNotifyManager.notify(id_notification, mBuilder.build());

                        // Re-reads the issue row only to log the stored dates.
                        Issue check = datasource.getIssueByEd(issue.getIdPublish(), issue.getEd());
                        Log.d("DOWNLOAD_DATA", "Data: " + check.getData() + "DataUpdate: " + check.getDataUpdate() + "D: " + check.getDataDownload());


                    } else {
                        issue.setDownloadStatus(0);
                        datasource.updateIssueDownload(issue);
                        App.deleteIssue(issue.getDbId());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when the app is online, the config asks for Wi-Fi only, and NetworkUtil
     * reports any status other than 1. In that case it also resets the issue to 0, removes it and
     * posts a "paused" notification. Offline, it returns false and changes nothing. Pool threads
     * call it too, so the reset can run more than once for one issue.
     */
    public boolean checkOnlyWifi() {
        if (App != null && App.isOnline()) {
            if (App.getConfig().isOnlyWifi() && NetworkUtil.getConnectivityStatus(context) != 1) {
                issue.setDownloadStatus(0);
                datasource.updateIssueDownload(issue);
                App.deleteIssue(issue.getDbId());
                mBuilder.setContentTitle("Download pausado")
                        .setProgress(0, 0, false)
                        .setContentText("Conecte-se à uma rede Wifi para continuar o download.")
                        .setAutoCancel(true)
                        .setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel);
                mNotifyManager.notify(id_notification, mBuilder.build());
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread after a cancel, in place of onPostExecute. It uses the same test as
     * checkOnlyWifi, without its side effects, to choose between a "paused" and a "canceled"
     * message.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (App != null && App.isOnline() && App.getConfig().isOnlyWifi() && NetworkUtil.getConnectivityStatus(context) != 1) {
            mBuilder.setContentTitle("Download pausado")
                    .setProgress(0, 0, false)
                    .setContentText("Conecte-se à uma rede Wifi para continuar o download.")
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            mBuilder.setContentText(res.getText(R.string.download_canceled))
                    .setProgress(0, 0, false)
                    .setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel);
        }
        mNotifyManager.notify(id_notification, mBuilder.build());
        // Null-checked here, unlike onPostExecute, so a cancelled instance without a controller
        // still posts its notification.
        if (mDownloaderController != null)
            mDownloaderController.finishDownload(issue);

    }

    /**
     * Runs on the UI thread after doInBackground returns, including after every early return, and
     * hands the issue back to the controller.
     */
    @Override
    protected void onPostExecute(ArrayList<Page> paginas) {
        mDownloaderController.finishDownload(issue);
    }

    /**
     * Only pages still needing work are handled. For "BIG" these are pages whose full-size flag is
     * not 2; otherwise pages whose thumbnail flag is not 2. The first such page runs on the
     * calling thread and the rest go to the pool. For example, with 20 pending pages, page 1 is
     * fetched here and 19 tasks are queued.
     */
    private void download(ArrayList<Page> paginas, final String Size) {
        Log.i("ImagePagesDownloader", "mavenflip Inicio download " + Size + ":");
        int countThread = 0;

        Boolean big = Size == "BIG";

        for (final Page page : paginas) {
            if (isCancelled()) break;
            // && binds tighter than ||, so this reads as (full-size not done and big) or
            // (thumbnail not done and not big).
            if (!(page.getDownload() == 2) && big || !(page.getDownloadThumb() == 2) && !big) {
                Log.d("ImagePagesDownloader", "mavenflip Page: " + page.getPageNumber());

                countThread++;

                //Primeira página baixada nesta thread, as demais no pool
                if (countThread == 1) {
                    if (!isCancelled()) DownloadPageFile(page, Size);
                } else {
                    // Each queued task checks isCancelled again when it runs, so tasks still
                    // waiting after a cancel end without fetching.
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCancelled())
                                DownloadPageFile(page, Size);
                        }
                    });
                }
            }

        }
    }

    /**
     * Baixa texto de paginas do xml em uma thread separada
     */
    private void downloadText(ArrayList<Page> paginas) {
        // Runs the pages in order on one pool thread and stops at the first check after a cancel.
        for (final Page page : paginas) {
            if (isCancelled()) break;
            downloadText(page);
        }
    }

    /**
     * Builds the service URL from urlWebservicePublish plus ?cd= and &ed=, optionally adding
     * &username= with the stored USER value encoded. It saves the reply as
     * filesDir/pages-cd-ed.xml, parses it and inserts the result. Download, parse and insert
     * errors are logged and rethrown, so doInBackground's catch handles them.
     */
    public Issue downloadAllpages(String cd, String ed) throws Exception {
        InputStream in = null;
        Issue revistas;
        try {
            try {
                //Path do serve
                String url = context.getResources().getString(R.string.urlWebservicePublish) + "?cd=" + cd + "&ed=" + ed;

                // The resource is a string, not a boolean, so only the exact text "true" enables
                // sending the username.
                boolean sendUsername = "true".equals(context.getResources().getString(R.string.send_username_to_service));

                if (sendUsername) {
                    String username = App.getDatasourceReadonly().getConfig("USER");

                    if (username != null && !username.isEmpty()) {
                        url += "&username=" + Uri.encode(username);
                    }
                }

                // Baixa arquivo em XML para o dir do app
                if (downloadFile(url, context.getFilesDir() + "/pages-" + cd + "-" + ed + ".xml")) {
                    throw new Exception("Download do XML nao concluiu com sucesso");
                }
            } catch (Exception e) {
                Log.d("mavenflip", "Erro ao baixar xml no ImagePagesDownloader: " + e.getMessage());
                e.printStackTrace(System.out);
                throw e;
            }

            //Le o uri
            in = context.openFileInput("pages-" + cd + "-" + ed + ".xml");

            //Parse
            revistas = new PagesXmlParser().parseXml(in);
        } catch (Exception e) {
            Log.d("mavenflip", "Erro no parse do xml " + e.getMessage());
            e.printStackTrace(System.out);
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        try {
            /*
             * Insere no SQL
             */
            Issue hasUpdate = datasource.insertIssueDetail(cd, ed, revistas);
            if (hasUpdate == null) {
                return null;
            }
        } catch (Exception e) {
            Log.e("DOWNLOAD", "No download do XML");
            e.printStackTrace();
            throw e;
        }
        return revistas;
    }

    /**
     * Queues the page's attached media as separate DownloadAFileOLD tasks. Sounds go to s/,
     * gallery pictures to p/ and offline videos to v/, each named by database id. Icons go to
     * icons/, icong/, iconv/ and iconl/, named by the icon URL's hashCode, which can be negative,
     * giving a name such as "-1234". AsyncTask.execute uses the platform's default executor, not
     * mThreadPool, and these tasks are not awaited.
     */
    private void downloadOthersMedias(Page page) {
        for (Sound sound : page.getSounds()) {
            if (isCancelled()) break;
            //First create dir if not exists
            File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/s/");
            diretorio.mkdirs();
            //Then Download
            new DownloadAFileOLD(sound.getHref(), context.getFilesDir() + "/" + cd + "/" + ed + "/s/" + sound.getDbId()).execute();
            // Icon
            // first create dir if not exists
            if (!sound.getIcon().isEmpty()) {
                // Icons are fetched only when no file with that hashCode name exists yet, so pages
                // sharing one icon URL share one file.
                File IconSoundFile = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/icons/" + sound.getIcon().hashCode());
                if (!IconSoundFile.exists()) {
                    diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/icons/");
                    if (!diretorio.exists())
                        diretorio.mkdirs();

                    new DownloadAFileOLD(sound.getIcon(), context.getFilesDir() + "/" + cd + "/" + ed + "/icons/" + sound.getIcon().hashCode()).execute();
                }
            }
        }

        for (Gallery gallery : page.getGalleries()) {
            if (isCancelled()) break;
            //Dowload Galery
            for (Pic pic : datasource.getAllPic(gallery.getDbId())) {
                //first create dir if not exists
                File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/p/");
                if (!diretorio.exists())
                    diretorio.mkdirs();
                new DownloadAFileOLD(pic.getHref(), context.getFilesDir() + "/" + cd + "/" + ed + "/p/" + pic.getDbId()).execute();
            }
            // Download Icon
            if (!gallery.getIcon().isEmpty()) {
                //first create dir if not exists
                File IconSoundFile = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/icong/" + gallery.getIcon().hashCode());
                if (!IconSoundFile.exists()) {
                    File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/icong/");
                    if (!diretorio.exists())
                        diretorio.mkdirs();

                    new DownloadAFileOLD(gallery.getIcon(), context.getFilesDir() + "/" + cd + "/" + ed + "/icong/" + gallery.getIcon().hashCode()).execute();
                }
            }
        }

        for (Video video : page.getVideos()) {
            if (isCancelled()) break;

            // Only videos whose online flag is 0 get a local copy; other videos still get their
            // icon below.
            if (video.getOnline() == 0) {
                //first create dir if not exists
                File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/v/");
                diretorio.mkdirs();
                new DownloadAFileOLD(video.getHref(), context.getFilesDir() + "/" + cd + "/" + ed + "/v/" + video.getDbId()).execute();
            }
            // Download Icon
            if (!video.getIcon().isEmpty()) {
                //first create dir if not exists
                File IconSoundFile = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/iconv/" + video.getIcon().hashCode());
                if (!IconSoundFile.exists()) {
                    File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/iconv/");
                    if (!diretorio.exists())
                        diretorio.mkdirs();

                    new DownloadAFileOLD(video.getIcon(), context.getFilesDir() + "/" + cd + "/" + ed + "/iconv/" + video.getIcon().hashCode()).execute();
                }
            }
        }

        // Links have no file of their own; only the icon is stored.
        for (Link link : page.getLinks()) {
            if (isCancelled()) break;
            // Only download Icon
            if (!link.getIcon().isEmpty()) {
                //first create dir if not exists
                File IconSoundFile = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/iconl/" + link.getIcon().hashCode());
                if (!IconSoundFile.exists()) {
                    File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/iconl/");
                    if (!diretorio.exists())
                        diretorio.mkdirs();

                    new DownloadAFileOLD(link.getIcon(), context.getFilesDir() + "/" + cd + "/" + ed + "/iconl/" + link.getIcon().hashCode()).execute();
                }
            }
        }
    }

    /**
     * Tries at most three times, stopping early on success or cancellation, and swallows every
     * exception. Output is opened with append set to true, so the bytes are written after any
     * content already in local.
     */
    private void downloadFile2(String url, String local) {
        Boolean repete = true;
        int count = 0;
        while (repete && count < 3 && !isCancelled()) {
            try {
                URL url1 = new URL(url);
                URLConnection urlConnection = url1.openConnection();
                urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                urlConnection.connect();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                OutputStream out = new BufferedOutputStream(
                        new FileOutputStream(local, true));

                byte[] buffer = new byte[64 * 1024];
                int bytesRead;

                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
                out.close();
                in.close();
                repete = false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            count++;
        }
    }

    /**
     * Faz download de um arquivo; retorna true se não conseguiu baixar
     */
    private boolean downloadFile(String url, String path) {
        // Starts as true because true means failure here; it flips to false only when a transfer
        // or the existence check succeeds.
        Boolean repete = true;
        int count = 0;

        // A null or empty URL fails at once, with no attempt and no delay.
        if (url == null || url.isEmpty())
            return repete;

        // Up to 10 attempts with a 2-second pause before each retry. A URL that keeps failing
        // costs at least 9 × 2 = 18 seconds of sleeping plus the connect and read timeouts of each
        // try.
        while (repete && count < 10 && !isCancelled()) {
            if (count > 0) {
                try {
                    Thread.sleep(2000);
                } catch (Exception ignored) {
                }
            }

            // For a URL ending in ".pdf", path is taken as a folder and the file is written inside
            // it as page.pdf. For example, local ".../12/7BIG" yields ".../12/7BIG/page.pdf". This
            // branch has no existence check, so the PDF is fetched and overwritten each time.
            if (url.endsWith(".pdf")) {
                Log.d("PDF", "baixando pdf...");
                HttpURLConnection urlConnection = null;
                OutputStream out = null;

                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    // Asking for the identity encoding keeps the server from compressing the body,
                    // so the bytes saved are the file itself.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    urlConnection.setUseCaches(false);
                    urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                    urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));

                    int response = urlConnection.getResponseCode();
                    // Only a 200 response counts as success. Any other code leaves the flag set
                    // and triggers a retry.
                    if (response == HttpURLConnection.HTTP_OK) {

                        //create dir
                        File file = new File(path);
                        // mkdir creates just one level, so the parent folder must already exist;
                        // doInBackground creates path for this.
                        file.mkdir();
                        File pdf = new File(file, "page.pdf");

                        Log.d("PDF", "Path = file://" + pdf.getAbsolutePath());
                        pdf.createNewFile();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        byte[] buf = new byte[8192];
                        out = new BufferedOutputStream(new FileOutputStream(pdf, false));
                        int b;
                        while ((b = in.read(buf)) != -1)
                            out.write(buf, 0, b);
                        out.flush();
                        out.close();
                        in.close();
                        repete = false;
                    }
                } catch (Exception e) {
                    Log.e("DOWNLOAD", "mavenflip TRY " + count + " ERRO AO TENTAR BAIXAR PDF: " + url + " - " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception ignored) {
                    }
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            } else {
                Log.d("Imagem", "baixando imagem...");
                File file = new File(path);
                // A file already on disk counts as downloaded with no request made, which is how
                // resumed downloads skip finished images.
                if (file.exists()) {
                    repete = false;
                    Log.d("DOWNLOAD", "DownloadFile EXISTS");
                } else {
                    HttpURLConnection urlConnection = null;
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setRequestProperty("Connection", "Keep-Alive");
                        urlConnection.setRequestProperty("Accept-Encoding", "identity");
                        urlConnection.setUseCaches(false);
                        urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                        urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));

                        int response = urlConnection.getResponseCode();
                        // Parent folders are created only after a 200 reply, so a failed request
                        // leaves no empty folders behind.
                        if (response == HttpURLConnection.HTTP_OK) {
                            if (!file.getParentFile().exists())
                                file.getParentFile().mkdirs();
                            in = new BufferedInputStream(urlConnection.getInputStream());
                            byte[] buf = new byte[8192];
                            out = new BufferedOutputStream(new FileOutputStream(file, false));
                            int b;
                            while ((b = in.read(buf)) != -1)
                                out.write(buf, 0, b);
                            out.flush();
                            out.close();
                            in.close();
                            repete = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                        Log.e("DOWNLOAD", "mavenflip TRY " + count + " ERRO AO TENTAR BAIXAR: " + url + " - " + e.getMessage());
                        // Removes a partly written file. Otherwise the existence check above would
                        // accept the truncated file on the next attempt or the next run.
                        file.delete();
                    } finally {
                        if (urlConnection != null) {
                            try {
                                urlConnection.disconnect();
                            } catch (Exception ignored) {
                            }
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            // Logged after each failed attempt, whatever the cause: an exception, a non-200 reply,
            // or a response with no exception but no transfer.
            if (repete) {
                Log.e("DOWNLOAD_ERROR", " ERRO retry " + count + " Url +  " + url);
            }
            count++;
        }

        return repete;
    }

    // Download de um arquivo em AsyncTask
    private class DownloadAFileOLD extends AsyncTask<Void, Void, String> {
        String href;
        String local;

        public DownloadAFileOLD(String href, String local) {
            this.href = href;
            this.local = local;
        }

        @Override
        protected String doInBackground(Void... params) {
            downloadFile(href, local);

            return null;
        }

    }

    // Download de uma página em AsyncTask
    private class DownloadAPageFile extends AsyncTask<Void, Void, String> {
        Boolean big;
        String size;
        Page page;

        public DownloadAPageFile(Page page, String size) {
            this.page = page;
            this.big = size == "BIG";
            this.size = size;
        }

        @Override
        protected String doInBackground(Void... params) {
            long start = System.currentTimeMillis();

            if (!(page.getDownload() == 2) && big || !(page.getDownloadThumb() == 2) && !big) {
                String url = null;
                try {
                    // Zip pages use the image URL exactly as stored, with no size rewriting.
                    if (page.getType().equals("Zip")) {
                        url = page.getImage();
                    } else if (context.getResources().getString(R.string.foto_size).equalsIgnoreCase("normal") & big) {
                        url = ImageFileName.getFileNameMavenFlip(page.getImage(), "NORMAL");
                    } else if (svgMode) {
                        url = ImageFileName.getFileNameMavenFlip(page.getSvg(), "BIG");
                    } else if (pdfMode) {
                        url = ImageFileName.getFileNameMavenFlip(page.getPdf(), "BIG");
                    } else {
                        url = ImageFileName.getFileNameMavenFlip(page.getImage(), "BIG");
                    }

                    String directory = context.getFilesDir() + "/" + cd + "/" + ed + "/";
                    File file = new File(directory);
                    file.mkdirs();
                    String local = directory + page.getPageId() + size;

                    // downloadFile returns true on failure, so this branch marks the page as
                    // failed (1).
                    if (downloadFile(url, local)) {
                        page.setDownload(1);
                    } else {
                        long startUpdate = System.currentTimeMillis();
                        if (size == "BIG") {
                            if (page.getType().equals("Zip")) {
                                // The archive saved at filesDir/cd/ed/pageId + size is unpacked
                                // into Zip/pageId/ beside it.
                                File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/Zip/" + page.getPageId() + "/");
                                diretorio.mkdirs();

                                String filePath = context.getFilesDir() + "/" + cd + "/" + ed + "/" + page.getPageId() + size;
                                String outPath = diretorio.getPath() + "/";

                                Decompress d = new Decompress(filePath, outPath);
                                d.unzip();
                            }

                            //Faz o download de sons, videos, galerias etc
                            downloadOthersMedias(page);
                            // Marce como download para alteração no SQL
                            page.setDownload(2);
                        } else {
                            // Marce como download para alteração no SQL
                            page.setDownloadThumb(2);
                        }

                        //atualiza a quantidade atual no banco
                        datasource.updatePage(page);
                        // updateIssueDownloadActual returns the issue's new progress count, which
                        // the bar shows out of mTotalMaxProgress.
                        int downloadActual = datasource.updateIssueDownloadActual(page.getIdIssue());
                        mBuilder.setProgress(mTotalMaxProgress, downloadActual, false);


                        //Verifica se pode download
                        if (checkOnlyWifi()) return null;
                        mNotifyManager.notify(id_notification, mBuilder.build());
                        long endUpdate = System.currentTimeMillis();

                        Log.i(mDownloaderController.TagDownload, "mavenflip Download time : " + (startUpdate - start) + " ms Update time : " + (endUpdate - startUpdate) + " Page :" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread once the page is handled and reports the whole issue to the
            // controller.
            mDownloaderController.finishDownload(issue);
        }
    }

    /**
     * Método para baixar por página
     *
     * @param page
     */
    public void DownloadPageFile(Page page, String size) {
        // Convenience overload used by download and the pool tasks; with no delegate, no pool
        // callback is made.
        DownloadPageFile(page, size, null);
    }


    /**
     * The first matching branch chooses the URL. PDF-type pages use the PDF name for BIG. Zip
     * pages use the raw image URL. Thumbnails use page.getThumb() when thumbnails are enabled, or
     * an empty URL when they are not. Otherwise the NORMAL image name is used when foto_size is
     * "normal", else the SVG, PDF or BIG image name according to the modes. For example, a "PDF"
     * page gets its thumb URL for THUMB and its PDF URL for BIG.
     */
    public void DownloadPageFile(Page page, String size, PdfPoolTask.PoolDownloadPdfDelegate delegate) {
        long start = System.currentTimeMillis();

        //Verifica se a página já foi baixada
        Boolean big = size.equals("BIG");
        // Pages already marked 2 for the requested size skip straight to the delegate callback at
        // the end, so repeated calls are cheap.
        if ((page.getDownload() != 2 && big) || (page.getDownloadThumb() != 2 && !big)) {
            try {
                Config appConfig = App.getConfig();
                //Inicia com thumb e começa o download se necessário
                String url = "";

                if (page.getType().equalsIgnoreCase("PDF") && big) {
                    url = ImageFileName.getFileNameMavenFlip(page.getPdf(), "BIG");
                } else if (page.getType().equals("Zip")) {
                    url = page.getImage();
                    Log.d("URL_TYPE", "ZIP");
                } else if (!big && appConfig.isDownloadThumbs()) {
                    url = page.getThumb();
                    Log.d("URL_TYPE", "THUMB ");
                } else if (!big && !appConfig.isDownloadThumbs()) {
                    url = "";
                } else if (context.getResources().getString(R.string.foto_size).equalsIgnoreCase("normal") & big) {
                    url = ImageFileName.getFileNameMavenFlip(page.getImage(), "NORMAL");
                } else if (svgMode) {
                    url = ImageFileName.getFileNameMavenFlip(page.getSvg(), "BIG");
                } else if (pdfMode) {
                    url = ImageFileName.getFileNameMavenFlip(page.getPdf(), "BIG");
                } else {
                    url = ImageFileName.getFileNameMavenFlip(page.getImage(), "BIG");
                    Log.d("URL_TYPE", "IMAGE ");
                }

                // For example, path ".../abc/12/", page id 7 and size "BIG" give
                // ".../abc/12/7BIG". For a PDF URL, downloadFile treats this as a folder holding
                // page.pdf.
                String local = path + page.getPageId() + size;

                //Verifica se pode download
                if (checkOnlyWifi()) return;

                //Url vazia: nada a baixar, marca como não concluída
                if ((!url.isEmpty() ? downloadFile(url, local) : true)) {
                    // Failed pages are marked 1 in memory only. The row is not updated here, so a
                    // later run still sees the old flag.
                    if (big) page.setDownload(1); else page.setDownloadThumb(1);
                } else {

                    long startUpdate = System.currentTimeMillis();
                    if (size == "BIG") {

                        // Zip pages are unpacked only after the full-size download succeeds;
                        // thumbnails are never unpacked.
                        if (page.getType().equals("Zip")) {
                            File diretorio = new File(context.getFilesDir() + "/" + cd + "/" + ed + "/Zip/" + page.getPageId() + "/");
                            if (!diretorio.exists()) {
                                diretorio.mkdirs();
                            }

                            String filePath = context.getFilesDir() + "/" + cd + "/" + ed + "/" + page.getPageId() + size;
                            String outPath = diretorio.getPath() + "/";

                            Decompress d = new Decompress(filePath, outPath);
                            d.unzip();
                        }

                        //Faz o download de sons, videos, galerias etc
                        downloadOthersMedias(page);
                        // Marce como download para alteração no SQL
                        page.setDownload(2);
                    } else {
                        // Marce como download para alteração no SQL
                        page.setDownloadThumb(2);
                    }

                    //atualiza a quantidade atual no banco (cancelado: a edição já foi apagada)
                    if (!updatePageUnlessCancelled(page)) return;

                    // Adds this page to the issue's stored progress and returns the new total,
                    // which the bar shows out of mTotalMaxProgress.
                    int downloadActual = datasource.updateIssueDownloadActual(page.getIdIssue());

                    mBuilder.setProgress(mTotalMaxProgress, downloadActual, false);

                    //Verifica se pode download
                    if (checkOnlyWifi()) return;
                    mNotifyManager.notify(id_notification, mBuilder.build());
                    long endUpdate = System.currentTimeMillis();

                    Log.d("ImagePagesDownloader", "Maven Download time : " + (startUpdate - start) + " ms Update time : " + (endUpdate - startUpdate) + " Page :" + url + " /nLocal path: " + local);
                }
            } catch (Exception e) {
                Log.d("DOWNLOAD_ERROR", e.toString());
                e.printStackTrace();
                if (big) page.setDownload(1); else page.setDownloadThumb(1);
                if (delegate != null)
                    delegate.PoolError();
                return;
            }
        }
        // Reached when the page needed no work or the attempt ended without an exception,
        // including a failed fetch marked 1. The early returns for checkOnlyWifi and cancellation
        // skip the delegate.
        if (delegate != null)
            delegate.PoolDownloaded(page.getEd(), PdfPoolTask.DownloadType.THUMB);
    }

    /** Grava a página, a não ser que o download tenha sido cancelado; deleteAllPages usa a mesma trava, então uma edição apagada não ganha a página de volta. */
    private boolean updatePageUnlessCancelled(Page page) {
        // The cancellation check and the write are made under the same lock, so no other holder of
        // the lock can act between them.
        synchronized (datasource) {
            if (isCancelled()) return false;
            datasource.updatePage(page);
            return true;
        }
    }

    /**
     * Chamado para baixar texto do servidor
     *
     * @param page
     */
    public void downloadText(Page page) {
        // Convenience overload with no delegate, used when the whole issue's text runs on the
        // pool.
        downloadText(page, null);
    }


    /**
     * Skipped when text is already at 2. The page is marked 1 and saved first; a cancel stops
     * everything there. The plain text is then fetched and stored, and the text-item XML is saved
     * and parsed. The page is marked 2 and counted even when a fetch above failed, because those
     * exceptions are caught.
     */
    public void downloadText(Page page, PdfPoolTask.PoolDownloadPdfDelegate delegate) {
        if (page.getDownloadText() < 2) {
            long start = System.currentTimeMillis();
            //Texto
            InputStream in = null;
            String url = null;
            try {
                page.setDownloadText(1);
                if (!updatePageUnlessCancelled(page)) return;
                url = page.getTextURL();
                if (url != null && !url.isEmpty()) {
                    URL url1 = new URL(url);
                    URLConnection urlConnection = url1.openConnection();
                    urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                    urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                    urlConnection.connect();
                    in = urlConnection.getInputStream();
                    // The text is decoded as ISO-8859-1, and each line gets a "\n" after it.
                    // readLine strips any \r\n or \r, so "a\r\nb" is stored as "a\nb\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String result = sb.toString();
                    page.setTextContent(result);
                    datasource.updatePageText(page);
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
                Log.e("maven", "Erro ao baixar de " + url, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            long endText = System.currentTimeMillis();

            /*
             * Faz o download do XML de Intens de texto
             *
             */
            InputStream iInputStream = null;
            OutputStream output = null;
            ArrayList items = new ArrayList<>();
            try {
                if (page.getXmlURL() != null && !page.getXmlURL().isEmpty()) {
                    URL url1 = new URL(page.getXmlURL());
                    URLConnection urlConnection = url1.openConnection();
                    urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                    urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                    urlConnection.connect();
                    iInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    // Saved under a name built from the page id in filesDir; the parse step below
                    // reads the same name.
                    output = new BufferedOutputStream(context.openFileOutput("tempxmlpages-" + page.getPageId() + ".xml", Context.MODE_PRIVATE));

                    byte[] buffer = new byte[50 * 1024];
                    int read;

                    while ((read = iInputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }

                    output.flush();
                    output.close();
                    iInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (iInputStream != null) {
                    try {
                        iInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Only the file's existence is checked. A file left by an earlier run is parsed
                // even when this run's XML fetch failed or was skipped.
                if (new File(context.getFilesDir() + "/tempxmlpages-" + page.getPageId() + ".xml").exists()) {
                    TextItemXmlParser t = new TextItemXmlParser();
                    InputStream xmlInput = context.openFileInput("tempxmlpages-" + page.getPageId() + ".xml");
                    try {
                        items = t.parseXml(xmlInput);
                    } finally {
                        if (xmlInput != null) {
                            try {
                                xmlInput.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                page.setDownloadText(2);
                // If the task was cancelled, the method returns here, so neither the progress
                // count nor the text items are written.
                if (!updatePageUnlessCancelled(page)) return;

                // Atualiza quantidade
                datasource.updateIssueDownloadActual(page.getIdIssue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            long endDb = System.currentTimeMillis();
            // The text items are inserted only when parsing produced at least one item, after the
            // page and its progress are saved.
            if (items.size() > 0) datasource.createTextItensS(items, page.getDbId());

            Log.d("Debug", "Download XML time : " + (endText - start) + " ms Parse time : " + (endDb - endText) + " Update time : " + (System.currentTimeMillis() - endDb) + " Page :" + page.getPageNumber());

        }
        // Called whether or not the text was fetched, since errors above are caught. It is skipped
        // only by the cancellation returns.
        if (delegate != null)
            delegate.PoolDownloaded(page.getEd(), PdfPoolTask.DownloadType.TEXT);
    }


    /**
     * AsyncTask form of the text download. Unlike downloadText, it does not check for an empty URL
     * and does not check for cancellation. It updates the progress notification itself and inserts
     * items with createTextItens.
     */
    private class DownloadAText extends AsyncTask<Void, Void, String> {

        Page page;
        String local;

        public DownloadAText(Page page) {
            this.page = page;
        }

        @Override
        protected String doInBackground(Void... params) {

            InputStream in = null;
            try {
                // Marks the text as in progress (1) before any network call, so an interrupted
                // fetch leaves a row that is not at 2.
                page.setDownloadText(1);
                datasource.updatePage(page);
                URL url = new URL(page.getTextURL());
                URLConnection urlConnection = url.openConnection();
                urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                urlConnection.connect();
                in = urlConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"));
                StringBuilder sb = new StringBuilder();

                String line;
                try {

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String result = sb.toString();

                page.setTextContent(result);
                datasource.updatePageText(page);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ArrayList items = new ArrayList<>();
            InputStream iInputStream = null;
            OutputStream output = null;
            try {
                URL url = new URL(page.getXmlURL());
                URLConnection urlConnection = url.openConnection();
                urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                urlConnection.connect();
                iInputStream = new BufferedInputStream(urlConnection.getInputStream());


                try {
                    output = context.openFileOutput("tempxmlpages-" + page.getPageId() + ".xml", Context.MODE_PRIVATE);

                    byte[] buffer = new byte[50 * 1024];
                    int read;

                    while ((read = iInputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }

                    output.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (output != null) {
                        // This close is outside the inner catch; an IOException here goes to the
                        // outer catch and the finally block still closes the input.
                        output.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    iInputStream.close();
                } catch (Exception ignored) {
                }
            }

            // Parses whatever temp file exists under this page's name. If none exists,
            // openFileInput throws, the catch skips marking the page 2, and the progress update is
            // skipped too.
            try {
                TextItemXmlParser t = new TextItemXmlParser();
                iInputStream = context.openFileInput("tempxmlpages-" + page.getPageId() + ".xml");

                items = t.parseXml(iInputStream);

                page.setDownloadText(2);
                datasource.updatePage(page);

                // Atualiza quantidade
                int downloadActual = datasource.updateIssueDownloadActual(page.getIdIssue());
                mBuilder.setProgress(mTotalMaxProgress, downloadActual, false);

                //Verifica se pode download
                if (checkOnlyWifi()) return null;
                mNotifyManager.notify(id_notification, mBuilder.build());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (iInputStream != null) {
                    try {
                        iInputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Runs even after a parse failure; items is then still the empty list, so nothing is
            // inserted.
            if (items.size() > 0) datasource.createTextItens(items, page.getDbId());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mDownloaderController.finishDownload(issue);
        }
    }

    /**
     * Combines two page images into one and saves it as a JPEG cache file
     *
     * @param imageView image view of the page
     */
    private class CreatePage extends AsyncTask<String, Void, Bitmap> {
        TouchImageViewSubsampling imageView;

        CreatePage(TouchImageViewSubsampling imageView) {
            this.imageView = imageView;
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            //Nome do arquivo
            String nameImageCache = params[0];
            String pathImg1 = params[1];
            String pathImg2 = params[2];

            Bitmap bitmap = null;
            Bitmap bitmap1 = null, bitmap2 = null;

            File fileImageCache = new File(nameImageCache);
            if (!fileImageCache.exists()) {

                //Caso não exista então cria o Bitmap
                bitmap1 = BitmapFactory.decodeFile(pathImg1);
                bitmap2 = BitmapFactory.decodeFile(pathImg2);

                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                bitmaps.add(bitmap1);
                bitmaps.add(bitmap2);

                FileOutputStream outStream;

                try {

                    // The output stream is opened only after the images are joined, so an
                    // exception while joining leaves no cache file behind.
                    bitmap = combineImageIntoOne(bitmaps);
                    outStream = new FileOutputStream(fileImageCache);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                    outStream.flush();
                    outStream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * The width is the sum of the non-null bitmaps' widths, and the height is the taller of each
     * adjacent pair that are both non-null. For example, 600×800 and 500×900 give a 1100×900
     * canvas. If only one image decoded, the height stays 0 and Bitmap.createBitmap throws
     * IllegalArgumentException, which CreatePage catches and logs.
     */
    private Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmaps) {
        int w = 0, h = 0;
        Bitmap bit = null;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i < bitmaps.size() - 1 && bitmaps.get(i) != null && bitmaps.get(i + 1) != null) {
                bit = bitmaps.get(i).getHeight() > bitmaps.get(i + 1).getHeight() ? bitmaps.get(i) : bitmaps.get(i + 1);

                h = bit.getHeight();
            }

            if (bitmaps.get(i) != null) {

                w += bitmaps.get(i).getWidth();
            }
        }

        // ARGB_8888 uses 4 bytes per pixel, so the 1100×900 example above takes about 3.96 MB.
        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(temp);

        int left = 0, top = 0;

        // Each non-null bitmap is drawn at top 0. The first is drawn at x 0 and each later one at
        // the running left value, which grows by that bitmap's own width before it is drawn.
        for (int i = 0; i < bitmaps.size(); i++) {
            if (bitmaps.get(i) == null) {
                continue;
            }
            Log.d("HTML", "Combine: " + i + "/" + bitmaps.size() + "1");

            if (i == 0) {
                left = 0;
            } else {
                left += bitmaps.get(i).getWidth();
            }

            canvas.drawBitmap(bitmaps.get(i), left, top, null);
        }//end of for

        return temp;
    }

}
