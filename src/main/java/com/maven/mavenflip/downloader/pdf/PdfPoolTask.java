/*
 * Runs the parts of one issue's download on a fixed-size thread pool: a PDF, a thumbnail and a
 * text task for each page with a PDF, and an unzip task for each page whose image is a zip. Every
 * finished part reports to the caller's PoolDownloadPdfDelegate, PDF results through an adapter
 * over PdfFileExecute's delegate, thumbnails and texts through ImagePagesDownloader. The pool and
 * its queue are static, so a start replaces them and a cancel reaches the latest one.
 */
package com.maven.mavenflip.downloader.pdf;

import android.content.Context;

import com.maven.mavenflip.downloader.ImagePagesDownloader;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.util.ZipUtil;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PdfPoolTask {

    /**
     * Core and maximum size are both this value; with an unbounded queue no extra threads are
     * made, and core threads do not time out by default, so the keep-alive has no effect.
     */
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static BlockingQueue<Runnable> decodeWorkQueue = null;
    private static ThreadPoolExecutor decodeThreadPool = null;

    public static void cancelParallelDownload() {
        if (decodeThreadPool != null) {
            // shutdownNow interrupts running tasks and drops queued ones; dropped parts never call
            // back.
            decodeThreadPool.shutdownNow();
        }
    }

    public static void startParallelDownload(final Context context, Issue issue, final String cd, final PoolDownloadPdfDelegate poolDownloadPdfDelegate) {
        // A new pool per call, since a pool stopped by cancelParallelDownload rejects further
        // tasks; the previous pool is not shut down and works through its own queue.
        decodeWorkQueue = new LinkedBlockingQueue<Runnable>();
        decodeThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES,
                NUMBER_OF_CORES, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, decodeWorkQueue);

        PdfFileExecute.DownloadPdfDelegate pdfDelegate = new PdfFileExecute.DownloadPdfDelegate() {
            @Override
            public void Downloaded(String path) {
                // Locks on the caller's delegate, the same object PdfController's callbacks lock
                // on; the PDF path is not passed on.
                synchronized(poolDownloadPdfDelegate) {
                    poolDownloadPdfDelegate.PoolDownloaded("", DownloadType.PDF);
                }
            }

            @Override
            public void DownloadError() {
                poolDownloadPdfDelegate.PoolError();
            }
        };


        List<Page> pages = issue.getPages();
        Page pageTemp;
        for (int i = 0; i < pages.size(); i++) {
            pageTemp = pages.get(i);
            // Pages with neither a non-empty PDF nor a zip image queue nothing.
            if (pageTemp.getPdf() != null && !pageTemp.getPdf().isEmpty()) {
                makeExecutionPdf(context, pageTemp.getPdf(), pdfDelegate, issue.getEd());
                makeExecutionThumb(context, pageTemp, cd, issue.getEd(), poolDownloadPdfDelegate);
            } else if (pageTemp.getImage() != null && pageTemp.getImage().endsWith(".zip")) {
                makeExecutionZip(context, issue.getEd(),pageTemp.getImage(), poolDownloadPdfDelegate);
            }
        }
        // Texts are queued in a second pass, so with the FIFO queue every PDF, thumbnail and unzip
        // task is taken before any text.
        for (int i = 0; i < pages.size(); i++) {
            pageTemp = pages.get(i);
            if (pageTemp.getPdf() != null && !pageTemp.getPdf().isEmpty()) {
                makeExecutionText(context, pageTemp, cd, issue.getEd(), poolDownloadPdfDelegate);
            }
        }
    }


    private static void makeExecutionZip(final Context context, final String edition, final String fileUri, final PoolDownloadPdfDelegate poolDownloadPdfDelegate) {
        Runnable descompactar = () -> {
            ZipUtil zip = new ZipUtil();
            zip.unzip(context, fileUri, edition);
            // Reports once unzip returns, passing the edition as the path.
            poolDownloadPdfDelegate.PoolDownloaded(edition, DownloadType.ZIP);
        };
        decodeThreadPool.execute(descompactar);
    }

    private static void makeExecutionThumb(final Context context, final Page page, final String cd, final String edition, final PoolDownloadPdfDelegate poolDownloadPdfDelegate) {
        Runnable downloadThumb = () -> {
            ImagePagesDownloader download = new ImagePagesDownloader(context, cd, edition);
            download.DownloadPageFile(page, "THUMB", poolDownloadPdfDelegate);
        };
        decodeThreadPool.execute(downloadThumb);
    }

    private static void makeExecutionText(final Context context, final Page page, final String cd, final String edition, final PoolDownloadPdfDelegate poolDownloadPdfDelegate) {
        Runnable downloadThumb = () -> {
            ImagePagesDownloader download = new ImagePagesDownloader(context, cd, edition);
            download.downloadText(page, poolDownloadPdfDelegate);
        };
        decodeThreadPool.execute(downloadThumb);
    }

    private static void makeExecutionPdf(final Context context, final String fileUri, final PdfFileExecute.DownloadPdfDelegate pdfDelegate, final String edition) {
        var pdfFileExecute = new PdfFileExecute();
        Runnable baixarPdf = pdfFileExecute.downloadPdf(context, fileUri, pdfDelegate, edition, false);
        decodeThreadPool.execute(baixarPdf);
    }

    public interface PoolDownloadPdfDelegate {
        void PoolDownloaded(String path, DownloadType type);

        void PoolError();
    }

    public enum DownloadType {
        PDF,
        THUMB,
        TEXT,
        ZIP
    }
}
