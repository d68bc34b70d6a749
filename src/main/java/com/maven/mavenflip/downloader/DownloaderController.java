/*
 * Keeps an in-memory queue of issues to download and starts a page-download task on a five-thread
 * pool only when no task is marked as running. The constructor rebuilds the queue from issues the
 * repository lists as in download, then tries to start a task. addIssueForDownload applies the
 * Wi-Fi setting and the free-storage rules, queues the issue and starts a task if none is running.
 * getIssueToDownload hands out the head of the queue. finishDownload removes a finished issue and
 * starts the next one. A runnable posted on a Handler retries every five minutes while automatic
 * issues are still queued.
 */
package com.maven.mavenflip.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.events.EventUpdateDownloadingButton;
import com.maven.mavenflip.events.EventUpdateIssueList;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.NetworkUtil;
import com.maven.mavenflip.util.StorageUtils;
import com.maven.mavenflip.view.activity.ViewActivity;
import com.maven.mavenflip.view.adapter.PagesAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class DownloaderController implements IDownloaderController {

    private final MavenFlipApp App;

    /**
     * Queue entry that pairs an issue with its download state.
     */
    private class InDownload{
        public Issue issue;
        public int downloadStatus; // 0: não baixando 1+ baixando
        public int Position;
        public int Max;
    }
    /**
     * Kept in insertion order; index 0 is the entry getIssueToDownload returns.
     */
    private ArrayList<InDownload> inDownloads = new ArrayList<InDownload>();
    private AtomicInteger mDownloadsNumbers = new AtomicInteger(3);
    /**
     * finishDownload decrements this counter down to zero; when it is already zero, finishing
     * clears the app's isAlwaysOnine flag.
     */
    private AtomicInteger mDownloadsNumbersNow = new AtomicInteger(0);
    /**
     * Set when a task starts and cleared by finishDownload; cancelDownloadIssue uses it to cancel
     * the running task.
     */
    private ImagePagesDownloader lastTaskDownload;
    /**
     * True from the start of a task until finishDownload; together with lastTaskDownload it stops
     * a second task from starting.
     */
    private boolean inDownload =false;
    private Repository datasource;
    private Context context;
    public ExecutorService threadPoolExecutor;
    private Handler mHandler;

    public String TagDownload="DOWNLOAD";
    public Runnable checkAutoDownloadRunnable;

    public DownloaderController(Context _context){
        this.context =_context;
        // The context is cast directly, so it must be the MavenFlipApp instance itself and not an
        // activity.
        App=(MavenFlipApp)_context;
        datasource = ((MavenFlipApp) context).getDatasourceReadonly();
        ArrayList<Issue> issuesDownload = datasource.getAllIssueInDownloads();
        for(Issue issue:issuesDownload){
            insertIssueToDownload(issue);
        }
        // The pool must exist before executeDownloadList, which submits the task to it.
        threadPoolExecutor = Executors.newFixedThreadPool(5);
        executeDownloadList();
        // The no-argument Handler binds to the constructing thread's looper;
        // createCheckAutoDownloadRunnable posts to it.
        mHandler=new Handler();
    }

    @Override
    public boolean isDownloading() {
        return inDownload;
    }

    /**
     * Appends the issue, persists status 10 on it, records an analytics click and posts
     * EventUpdateIssueList so lists refresh. There is no duplicate check here; addIssueForDownload
     * calls inDownloadIssue first.
     */
    public void insertIssueToDownload(Issue issue){
        InDownload inDownload = new InDownload();
        inDownload.issue=issue;
        inDownload.downloadStatus=0;
        Log.d("1236", "INSERINDO REVISTA PARA DOWNLOAD: " + issue.getTitulo());
        Log.d(TagDownload,"INSERINDO REVISTA PARA DOWNLOAD: " + issue.getTitulo());
        synchronized (inDownloads) {
            this.inDownloads.add(inDownload);
        }
        issue.setDownloadStatus(10);
        datasource.updateIssueDownload(issue);
       // Only one analytics backend receives the click, chosen by the app config; category, action
       // and label are the same in both.
       if (FirebaseAnalyticsUtil.useFirebaseAnalytics(App)) {
            FirebaseAnalyticsUtil.addEntry(App, "Cliques " + App.getString(R.string.ga_costumer),
                    issue.getTitulo(),
                    "Download de edição");
        } else {

            App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Cliques " + App.getString(R.string.ga_costumer))
                            .setAction("Download de edição")
                            .setLabel(issue.getTitulo())
                            .build());
        }
        EventBus.getDefault().post(new EventUpdateIssueList());
    }

    /**
     * Returns the head of the queue without removing it and marks that entry as downloading, or
     * returns null when the queue is empty. The entry stays until finishDownload or
     * cancelDownloadIssue removes it by id, so repeated calls return the same issue.
     */
    public Issue getIssueToDownload(){
        synchronized (inDownloads) {
            if(inDownloads.isEmpty()){
                return null;
            }else{
                Issue issue = inDownloads.get(0).issue;
                inDownloads.get(0).downloadStatus = 1;
                return issue;
            }
        }
    }

    public void executeDownloadList(){

        // If the app is online, only-Wi-Fi is on and the connectivity status is anything but 1,
        // nothing starts and the queue waits. When offline, this check is skipped and the branch
        // below shows a toast.
        if(App !=null && App.isOnline() && App.getConfig().isOnlyWifi() && NetworkUtil.getConnectivityStatus(context) != 1){
            return;
        }

        // If a task is flagged as running and still referenced, the call only logs.
        if(!inDownload || lastTaskDownload==null) {
            if(App.isOnline()){
                inDownload = true;
                ImagePagesDownloader downloader = new ImagePagesDownloader(context, this);
                lastTaskDownload=downloader;
                // Runs on the shared five-thread pool instead of AsyncTask's default serial
                // executor.
                downloader.executeOnExecutor(threadPoolExecutor);
            }else{
                inDownload = false;
                Toast.makeText(context, "Sem conexão com a internet, tente mais tarde.", Toast.LENGTH_LONG).show();
            }
        } else{
            Log.d("DOWNLOAD","Iniciando");
        }
    }

    /**
     * Takes the finished issue, or null, and removes it from the queue. It then clears the running
     * state and starts the next task if any entries remain.
     */
    public void finishDownload(Issue issue){

        if(issue!=null)
            removeFromDownloadIssue(issue.getDbId());
        // Both fields must be cleared before executeDownloadList, or its guard refuses to start
        // the next task.
        inDownload = false;
        lastTaskDownload=null;
        if(inDownloads.size()>0){
            executeDownloadList();
        }
        Log.d(TagDownload,"tjrs FINISH DOWNLOAD "+mDownloadsNumbersNow.intValue());
        // For example, with the counter at 2, two finishes bring it to 0 and the third clears
        // isAlwaysOnine.
        if(mDownloadsNumbersNow.intValue() >0){

            mDownloadsNumbersNow.decrementAndGet();
        }else{
            App.isAlwaysOnine=false;
        }

        // While the reader shows pages still being downloaded, the pages are reloaded from the
        // repository and the adapter is refreshed. The flags also switch from downloading to
        // updating. Failures here are only printed.
        if (ViewActivity.mAdapter != null && PagesAdapter.downloadingPage && PagesAdapter.webviewSuccess) {
            try {
                App.pages = datasource.getAllPage(issue.getDbId(), false);
                PagesAdapter.downloadingPage = false;
                PagesAdapter.updatingPage = true;
                ViewActivity.mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void createCheckAutoDownloadRunnable() {
        // Removing the previous runnable keeps a single periodic check scheduled.
        if(checkAutoDownloadRunnable != null)
            mHandler.removeCallbacks(checkAutoDownloadRunnable);

        // Every 5 minutes, restarts the download while automatic issues are queued
        checkAutoDownloadRunnable = new Runnable() {
            @Override
            public void run() {
                boolean containsAutoIssues = false;

                for(InDownload inDownload: inDownloads) {
                    // An issue counts as automatic only when getAuto() returns 1.
                    if(inDownload.issue.getAuto() == 1) {
                        containsAutoIssues = true;
                        break;
                    }
                }

                // The runnable reschedules itself only inside this branch. Once isAlwaysOnine is
                // false or no automatic issue is queued, checking stops until
                // createCheckAutoDownloadRunnable is called again.
                if(App.isAlwaysOnine && containsAutoIssues) {

                    restartDownload();
                            mHandler.postDelayed(this, (60*1000)*5);
                }
            }
        };

      // The first check runs five minutes (300000 ms) after creation.
      mHandler.postDelayed(checkAutoDownloadRunnable, (60*1000)*5);
    }

    /**
     * Removes the first entry with that database id; an id not in the queue leaves it unchanged.
     */
    private void removeFromDownloadIssue(int idIssue){
        synchronized (inDownloads) {
            int position = -1;

            for(int i=0; i<inDownloads.size(); i++){
                if(inDownloads.get(i).issue.getDbId()==idIssue){
                    position=i;
                    break;
                }
            }

            if(position>-1) {
                inDownloads.remove(position);
            }
        }
    }

    @Override
    public void restartDownload() {
        executeDownloadList();
    }

    @Override
    public void cancelDownloadIssue(int issueId) {
        try {

            removeFromDownloadIssue(issueId);
            if(lastTaskDownload!=null){
                // Only the running task is cancelled, and only when its id_notification equals the
                // issue id; a queued issue is just dropped.
                if(lastTaskDownload.id_notification==issueId){
                    lastTaskDownload.cancel(true);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With entries left the queue is restarted; with none left, isAlwaysOnine is cleared.
        if(inDownloads.size()>0){
            executeDownloadList();
        }else{
            App.isAlwaysOnine=false;
        }
    }

    public boolean inDownloadIssue(Issue issue){
        synchronized (inDownloads) {
            for(InDownload inDownload:inDownloads){
                // Entries match by database id, not by object identity.
                if(inDownload.issue.getDbId()==issue.getDbId()){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Handles a download request in order: the Wi-Fi setting, then the storage rules, then
     * queueing and starting. Each rejection returns before anything is queued.
     */
    @Override
    public void addIssueForDownload(int idIssue) {

        if(App !=null && App.isOnline() && App.getConfig().isOnlyWifi() && NetworkUtil.getConnectivityStatus(context) != 1){
            // Posted both before the dialog and when it is dismissed, so the download button can
            // refresh its state.
            EventBus.getDefault().post(new EventUpdateDownloadingButton());
            new AlertDialog.Builder(App.getCurrentActivity())
                .setTitle("Download apenas em rede WIFI")
                .setMessage("O app está configurado para fazer downloads apenas em conexões WIFI." +
                        " Para fazer o download, conecte-se uma rede WIFI ou edite as configurações de rede.")
                .setPositiveButton("Entendi",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventBus.getDefault().post(new EventUpdateDownloadingButton());
                            }
                        })
                    .setCancelable(false)
                    .show();
            return;
        }


        Log.d(TagDownload,"tjrs INICIANDO DOWNLOAD DE  : "+idIssue);
        Issue issue = datasource.getIssue(idIssue);

        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(context);
        // An automatic issue whose known size is at least the free internal memory shows this
        // dialog once, tracked by the storageDialog preference; later attempts return silently.
        // For example, 500 MB needed with 300 MB free and auto 1 gives the dialog the first time
        // and a silent return afterwards. A manual issue or a size of 0 skips both branches.
        if(App != null && issue.getBytes() > 0 && issue.getBytes() >= StorageUtils.getAvailableInternalMemorySize() && issue.getAuto() == 1 && !prefManager.getBoolean("storageDialog", false)) {
            prefManager.edit().putBoolean("storageDialog", true).apply();

            new AlertDialog.Builder(App.getCurrentActivity())
                    .setTitle("Espaço de armazenamento insuficiente")
                    .setMessage("Espaço insuficiente para realizar o download " +
                            "automático das últimas edições. Por favor, " +
                            "libere espaço para o download automático reiniciar.")
                    .setCancelable(false)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        } else if(issue.getBytes() > 0 && issue.getBytes() >= StorageUtils.getAvailableInternalMemorySize() && issue.getAuto() == 1) {
            return;
        } else if(issue.getBytes() > 0 && issue.getBytes() < StorageUtils.getAvailableInternalMemorySize()) {
            prefManager.edit().putBoolean("storageDialog", false).apply();
        }

        // A repeat request is not queued twice, but it can still start a task and still records
        // the analytics event below.
        if(!inDownloadIssue(issue)) {
            insertIssueToDownload(issue);
        }

        if(!inDownload){
            executeDownloadList();
        }

        KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.FEZDOWNLOAD,App).addIssue(issue).registerEvent();

    }

}
