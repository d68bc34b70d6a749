/*
 * Starts, tracks and cancels downloads of whole issues whose pages are PDFs or zip archives.
 * addIssueForDownload records the issue's cd, puts the issue in listDownload and launches an
 * ExecuteParallel task. That task fetches the page list, sizes a countdown and hands the files to
 * PdfPoolTask; each pool callback lowers the countdown, saves progress and posts an
 * EventDownloadUpdated, and the entry leaves the list when the count reaches zero.
 * cancelDownloadIssue stops the shared pool, deletes the page files and drops the entry, which
 * silences callbacks still arriving for it. createCheckAutoDownloadRunnable runs the same pipeline
 * on plain threads for issues marked for automatic download, without using the list.
 */
package com.maven.mavenflip.downloader.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.IDownloaderController;
import com.maven.mavenflip.downloader.ImagePagesDownloader;
import com.maven.mavenflip.events.EventDownloadUpdated;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.NetworkUtil;
import com.maven.mavenflip.util.ZipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class PdfController implements IDownloaderController {

    /**
     * Null until the first addIssueForDownload, which replaces it with a fresh false flag;
     * cancelDownloadIssue sets it to true.
     */
    private AtomicBoolean canceled = null;
    private int total, totalThread = 0;
    private AtomicInteger downloadControl;
    /**
     * The cd of the issue added last; ExecuteParallel copies it when constructed, so a later
     * addIssueForDownload cannot change the value a running task uses.
     */
    private String cd;
    private Context context;
    private Repository datasource;
    /**
     * Trailing zip page count of the issue whose ExecuteParallel ran setZipIndex last;
     * doInBackground writes it and reads it right away.
     */
    private int totalZip = 0;
    //lista de publicações em Download
    private ArrayList<Issue> listDownload = new ArrayList<>();

    public PdfController(Context context) {
        this.context = context;
        datasource = ((MavenFlipApp) context).getDatasourceWrite();
    }

    /**
     * True while at least one entry remains, that is until each started download finishes, fails
     * while listing its pages or is cancelled.
     */
    public boolean hasDownload() {
        return listDownload.size() > 0;
    }

    /**
     * Matches by edition code, so any entry for that ed counts, whichever download added it.
     */
    public boolean isDownloading(String ed) {
        synchronized(listDownload) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).getEd().equals(ed)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void addIssueForDownload(int idIssueToDownload) {


        // With the wifi-only option on, a connectivity status of 2 shows the notice and nothing is
        // queued or recorded.
        if (((MavenFlipApp) context).getConfig().isOnlyWifi()) {
            if (NetworkUtil.getConnectivityStatus(context) == 2) {
                Toast.makeText(context, "Você configurou para fazer download somente em rede WI FI", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // A fresh flag per call, so a cancel made before this call does not mark the new download.
        canceled = new AtomicBoolean(false);

        Issue issueToDownload = datasource.getIssue(idIssueToDownload);

        // Issues without a known Publish fall back to the app's default cd string.
        Publish publish = datasource.getPublish(issueToDownload.getIdPublish());
        if (publish != null) {
            cd = publish.getCd();
        } else {
            cd = context.getString(R.string.cd);
        }
        issueToDownload.setCd(cd);
        // The cd is saved before the task starts, because doInBackground reloads the issue from
        // the datasource by its ed.
        datasource.updateIssue(issueToDownload);
        synchronized(listDownload) {
            listDownload.add(issueToDownload);
        }
        runGetPages(issueToDownload);
    }

    @Override
    public void cancelDownloadIssue(int issueId) {
        if (canceled != null) {
            canceled.set(true);
        }
        // Shuts down the static pool, which is the one created by the latest
        // startParallelDownload, whichever issue that was.
        PdfPoolTask.cancelParallelDownload();

        // Pages with a PDF lose their stored PDF; the others lose their image file through
        // ZipUtil.
        ArrayList<Page> pages = datasource.getAllPage(issueId, true);
        Page pageTemp;
        ZipUtil zipUtil;
        for (int m = 0; m < pages.size(); m++) {
            pageTemp = pages.get(m);
            if (pageTemp.getPdf() != null) {
                PdfFileExecute.delete(context, pageTemp.getPdf(), pageTemp.getEd());
            } else {
                zipUtil = new ZipUtil();
                zipUtil.delete(context, pageTemp.getImage(), pageTemp.getEd());
            }
        }
        // Removing the entry makes isListed false in the issue's ExecuteParallel, so its remaining
        // callbacks write no more progress; only the first entry with this id is removed.
        synchronized(listDownload) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).getDbId() == issueId) {
                    listDownload.remove(i);
                    break;
                }
            }
        }
    }


    private void runGetPages(Issue listed) {
        new ExecuteParallel(listed).execute();
    }

    //=============================================================================================
    //Classe Execute
    //=============================================================================================
    class ExecuteParallel extends AsyncTask<Void, Void, Void> {

        private String ed;
        private String cd;
        // the entry this download put in the list: once cancelled, a new download of the issue has
        // its own entry, and the late parts of this one no longer count
        private Issue listed;

        public ExecuteParallel(Issue listed) {
            super();
            this.listed = listed;
            this.ed = listed.getEd();
            this.cd = PdfController.this.cd;
        }

        /**
         * Membership goes through List.contains, which relies on Issue.equals.
         */
        private boolean isListed() {
            synchronized(listDownload) {
                return listDownload.contains(listed);
            }
        }

        @Override
        protected Void doInBackground(Void... prm) {

            // Reloads the issue by edition rather than reusing the listed instance; all progress
            // below is written to this copy.
            Issue issueToDownload = datasource.getIssueByEd(ed);
            ImagePagesDownloader imagePagesDownloader = new ImagePagesDownloader(context, cd, issueToDownload.getEd());
            try {
                imagePagesDownloader.downloadAllpages(cd, issueToDownload.getEd());
            } catch (Exception e) {
                // cancelled (and deleted) while its pages were stored: it ends here, as below
                if (!isListed()) return null;
                // A failed listing removes this task's entry, so hasDownload no longer reports it.
                synchronized(listDownload) {
                    listDownload.remove(listed);
                }
                Log.e("Debug", "runGetPages::error::" + e.getMessage());
                return null;
            }
            ArrayList<Page> pages = datasource.getAllPage(issueToDownload.getDbId(), false);
            // cancelled: nothing more is written for the issue
            if (!isListed()) return null;
            issueToDownload.setPages(pages);

            setZipIndex(pages);
            final int total;
            final AtomicInteger downloadControl;

            // The countdown assumes one pool callback per trailing zip page and three (PDF,
            // thumbnail, text) per other page: with 10 pages whose last 2 are zips it is 8 * 3 + 2
            // = 26; if the last page has a PDF every page counts three.
            if (pages.get(pages.size() - 1).getPdf() == null &&
                pages.get(pages.size() - 1).getImage().endsWith(".zip")) {
                total = (issueToDownload.getPages().size() - totalZip) * 3 + totalZip;
            } else {
                total = issueToDownload.getPages().size() * 3;
            }
            // Counts the callbacks still expected; it reaches zero only if every one of them
            // arrives.
            downloadControl = new AtomicInteger(total);

            //Atualizar início do download
            issueToDownload.setDownloadMax(total);
            issueToDownload.setDownloadActual(0);
            issueToDownload.setDownloadStatus(0);
            // Resets stored progress to 0 of total before any part is queued.
            datasource.updateIssueDownloadShort(issueToDownload);

            // parts that failed end like the others but are not counted as downloaded
            AtomicInteger failed = new AtomicInteger(0);
            PdfPoolTask.startParallelDownload(context, issueToDownload, cd, new PdfPoolTask.PoolDownloadPdfDelegate() {
                @Override
                public void PoolDownloaded(String ed, PdfPoolTask.DownloadType type) {
                    if (isListed()) {
                        try {
                            // Locks on the delegate itself, the same object PdfPoolTask locks on
                            // for PDF callbacks, so the decrement, the progress computation and
                            // the save happen as one step per callback.
                            synchronized(this) {
                                int decrement = downloadControl.decrementAndGet();
                                // Failed parts are subtracted from the done count: with total 26,
                                // 13 callbacks in and 1 of them failed, decrement is 13, atual is
                                // 26 - 13 - 1 = 12 and progress is 1200 / 26 = 46; after the last
                                // callback it ends at 25 and 96, not 100.
                                int progress = (total - decrement - failed.get()) * 100 / total;
                                int atual = total - decrement - failed.get();
                                issueToDownload.setDownloadActual(atual);
                                issueToDownload.setDownloadStatus(progress);
                                datasource.updateIssueDownloadShort(issueToDownload);
                                Log.d("Debug", "PoolDownloaded Progresso/Atual/Restante " + progress + "/" + atual + "/" + decrement);
                                // Sticky, so a subscriber that registers later still receives the
                                // most recent EventDownloadUpdated.
                                EventBus.getDefault().postSticky(new EventDownloadUpdated(issueToDownload.getEd(), progress));
                                // Zero remaining means every expected callback has arrived; the
                                // entry is then found by database id, not by the listed instance.
                                if (decrement == 0) {
                                    synchronized(listDownload) {
                                        for (int i = 0; i < listDownload.size(); i++) {
                                            if (listDownload.get(i).getDbId() == issueToDownload.getDbId()) {
                                                listDownload.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    Log.d("Debug", "Download Concluido");
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Debug", "run::error::" + e.getMessage());
                        }
                    }
                }

                @Override
                public void PoolError() {
                    // Errors still count down through PoolDownloaded after failed is raised, so
                    // the download completes and leaves the list even when parts fail.
                    if (isListed()) {
                        Log.e("Debug", "Erro Download");
                        failed.incrementAndGet();
                        PoolDownloaded(ed, PdfPoolTask.DownloadType.PDF);
                    }
                }
            });
            return null;
        }
    }

    // Counts the trailing zip pages of the issue
    private void setZipIndex(List<Page> pages) {
        totalZip = countTrailingZip(pages);
    }


    // Counts the trailing zip pages of the given list
    private static int countTrailingZip(List<Page> pages) {
        int count = 0;
        // Scans back from the last page and stops at the first image not ending in .zip: images
        // a.jpg, b.zip, c.zip give 2, while a.zip, b.jpg give 0.
        for (int i = pages.size() - 1; i >= 0 && pages.get(i).getImage().endsWith(".zip"); i--) {
            count++;
        }
        return count;
    }

    @Override
    public void restartDownload() {
    }

    @Override
    public boolean isDownloading() {
        // Covers only downloads started through addIssueForDownload; automatic downloads never
        // enter the list.
        return hasDownload();
    }

    private void removeFromList() {
    }

    @Override
    public void createCheckAutoDownloadRunnable() {

        Log.d("Debug", "->createCheckAutoDownloadRunnable");
        MavenFlipApp app = (MavenFlipApp) context;
        ArrayList<Issue> issuesToDownload = datasource.getAllIssueAutoNotDownloaded();
        if(issuesToDownload != null && !issuesToDownload.isEmpty()) {
            // Skips only when the app reports being online with wifi-only set and a connectivity
            // status other than 1; when isOnline is false the downloads are started anyway.
            if (app.isOnline() && app.getConfig().isOnlyWifi() && NetworkUtil.getConnectivityStatus(context) != 1) {
                Log.d("Debug", "Não baixou automaticamente pois está configurado para baixar somente wm WIFI");
                return;
            }

            // One counter per issue position, each written and read only by that issue's own
            // thread; positions of skipped issues stay null.
            AtomicInteger[] downloadControlThread = new AtomicInteger[issuesToDownload.size()];

            for(int i = 0; i < issuesToDownload.size(); i++) {
                final Issue issue = issuesToDownload.get(i);
                Publish publish = datasource.getPublish(issue.getIdPublish());
                final String cd = publish != null ? publish.getCd() : context.getString(R.string.cd);
                issue.setCd(cd);

                final int finalI = i;
                // An issue qualifies only if its stored status is below 100 and its lowercased
                // access type is free, is buy with a login plus either isPermission off, getBuy()
                // of 2 or loginOn, or is subscriber with a login.
                if ((issue.getAcesso().toLowerCase().equals(context.getString(R.string.type_access_free)) ||
                        (issue.getAcesso().toLowerCase().equals(context.getString(R.string.type_access_buy)) &&
                                app.isLogin && (!app.isPermission || issue.getBuy() == 2 || app.loginOn)) ||
                        (issue.getAcesso().toLowerCase().equals(context.getString(R.string.type_access_assinante)) && app.isLogin)) &&
                        issue.getDownloadStatus() < 100) {
                    // Each qualifying issue gets its own thread that runs listing, sizing and the
                    // pool start in sequence.
                    new Thread(() -> {
                        try {
                            ImagePagesDownloader imagePagesDownloader = new ImagePagesDownloader(context, cd, issue.getEd());
                            imagePagesDownloader.downloadAllpages(cd, issue.getEd());

                            ArrayList<Page> pages = datasource.getAllPage(issue.getDbId(), false);
                            issue.setPages(pages);
                            // A local count, so concurrent threads do not share the totalZip
                            // field; the condition gives the same totals as in ExecuteParallel.
                            final int zips = countTrailingZip(pages);
                            final int totalThread;
                            if (zips > 0 && pages.get(pages.size() - 1).getPdf() == null) {
                                totalThread = (issue.getPages().size() - zips) * 3 + zips;
                            } else {
                                totalThread = issue.getPages().size() * 3;
                            }
                            downloadControlThread[finalI] = new AtomicInteger(totalThread);

                            //Atualizar início do download
                            issue.setDownloadMax(totalThread);
                            issue.setDownloadActual(0);
                            issue.setDownloadStatus(0);
                            datasource.updateIssueDownload(issue);

                            // Each call replaces PdfPoolTask's static pool, so with several issues
                            // cancelParallelDownload reaches only the pool started last.
                            PdfPoolTask.startParallelDownload(context, issue, cd, new PdfPoolTask.PoolDownloadPdfDelegate() {
                                @Override
                                public void PoolDownloaded(String ed, PdfPoolTask.DownloadType type) {
                                    int decrement = downloadControlThread[finalI].decrementAndGet();
                                    // There is no failure count here: PoolError only logs, so a
                                    // failed part never decrements and progress stops below 100.
                                    int progress = (totalThread - decrement) * 100 / totalThread;
                                    int atual = totalThread - decrement;
                                    issue.setDownloadActual(atual);
                                    issue.setDownloadStatus(progress);
                                    Log.d("Debug", "PoolDownloaded Progresso " + progress + " Atual " + atual + " Restante " + decrement);
                                    datasource.updateIssueDownload(issue);
                                    EventBus.getDefault().postSticky(new EventDownloadUpdated(issue.getEd(), progress));
                                }

                                @Override
                                public void PoolError() {
                                    Log.e("Debug", "runGetPages::PoolError::error::");
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Debug", "runGetPages::error::" + e.getMessage());
                        }
                    }).start();
                }
            }
        }
    }
}
