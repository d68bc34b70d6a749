/*
 * Downloads one PDF to the app's external Downloads folder under the edition name, or to the cache
 * folder, and reports the outcome through DownloadPdfDelegate; static helpers build the same paths
 * to check for or delete a stored page. downloadPdf(...) stores its arguments in the instance and
 * returns a Runnable, so each instance serves one download, which is how PdfPoolTask uses it.
 */
package com.maven.mavenflip.downloader.pdf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PdfFileExecute {

    private String uri, edition;
    private Context context = null;
    private Boolean isTemp;
    private DownloadPdfDelegate downloadPdfDelegate = null;

    /**
     * The Runnable reads the fields only when it runs, so calling this again on the same instance
     * before then would change the earlier download too.
     */
    public Runnable downloadPdf(Context context, String uri, DownloadPdfDelegate downloadPdfDelegate, String edition, Boolean isTemp) {
        this.edition = edition;
        this.uri = uri;
        this.context = context;
        this.isTemp = isTemp;
        this.downloadPdfDelegate = downloadPdfDelegate;
        return () -> downloadPdf();
    }

    /**
     * Takes the last segment after '/': a/b/p1.pdf gives p1.pdf, so two URIs ending in the same
     * name map to the same file within one folder.
     */
    public static String extractFileName(String path) {
        String[] arr = path.split("/");
        String fileName = arr[arr.length - 1];
        return fileName;
    }

    /**
     * Creates the edition folder as a side effect, so hasCompatibility and delete also leave it in
     * place.
     */
    public static String getPdfPath(Context context, String uri, String edition) {
        var pdfName = extractFileName(uri);
        File patch = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +  edition);

        if (!patch.getParentFile().exists()) {
            patch.getParentFile().mkdirs();
        }
        if (!patch.exists()) {
            patch.mkdirs();
        }
        return patch.getAbsolutePath() + File.separator + pdfName;
    }

    public static String getPdfPathTemporary(Context context, String uri) {
        var pdfName = extractFileName(uri);
        return context.getCacheDir() + File.separator + pdfName;
    }

    private void downloadPdf() {
        String uriData = "";

        if (!isTemp) {
            uriData = getPdfPath(context, uri, edition);
        } else {
            uriData = getPdfPathTemporary(context, uri);
        }
        try {
            File f = new File(uriData);
            // An existing file is reported as Downloaded without checking its content, so a rerun
            // skips pages already stored.
            if (!f.exists()) {
                Log.d("Debug", "downloadPdf::BAIXANDO ... " + uriData);
                URL url = new URL(uri);
                try (final InputStream is = url.openStream();
                     DataInputStream dis = new DataInputStream(is)) {
                    byte[] buffer = new byte[1024];
                    int length;

                    File file = new File(uriData);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        while ((length = dis.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                    }
                }
                Log.d("Debug", "downloadPdf::BAIXADO " + uriData);
            } else {
                Log.d("Debug", "downloadPdf::JA EXISTE " + uriData);
            }
            if (downloadPdfDelegate != null) {
                downloadPdfDelegate.Downloaded(uriData);
            }
        } catch (IOException e) {
            // Removes a partial file so the exists check does not later take it for a finished
            // download; other exceptions leave any file in place.
            new File(uriData).delete();
            if (downloadPdfDelegate != null) {
                downloadPdfDelegate.DownloadError();
            }
            Log.e("Debug", "downloadPdf::DownloadPdfPageIOError::" + e.getMessage());
        } catch (Exception e) {
            if (downloadPdfDelegate != null) {
                downloadPdfDelegate.DownloadError();
            }
            Log.e("Debug", "downloadPdf::DownloadPdfPageError::" + e.getMessage());
        }
    }

    public static boolean hasCompatibility(final Context context, String uri, String edition) {
        var pathPdfPagina = getPdfPath(context, uri, edition);
        File f = new File(pathPdfPagina);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true also when no file exists; false only when an exception is thrown.
     */
    public static boolean delete(Context context, String uri, String edition) {
        boolean isOk = true;
        var pathPdfPagina = getPdfPath(context, uri, edition);
        try {
            File f = new File(pathPdfPagina);
            if (f.exists()) {
                f.delete();
                Log.d("Debug", "PdfFileUtil::DELETED " + pathPdfPagina);
            }
        } catch (Exception e) {
            Log.e("Debug", "PdfFileUtil::delete::error::" + e.getMessage());
            isOk = false;
        }
        return isOk;
    }

    public interface DownloadPdfDelegate {
        void Downloaded(String path);

        void DownloadError();
    }
}
