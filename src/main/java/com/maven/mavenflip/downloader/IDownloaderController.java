/*
 * Download-queue contract: running state, enqueue and cancel by issue id, auto retries, restart.
 */
package com.maven.mavenflip.downloader;

public interface IDownloaderController {

    boolean isDownloading();
    void addIssueForDownload(int idIssue);
    void cancelDownloadIssue(int idIssue);

    void createCheckAutoDownloadRunnable();

    void restartDownload();
}
