/*
 * Download callback for one page's PDF. On success it reloads the fragment's PDF on the UI thread
 * while holding the pdfView lock, and skips the reload when the fragment has no view. Errors are
 * only printed.
 */
package com.maven.mavenflip.view.fragment

import com.maven.mavenflip.downloader.pdf.PdfFileExecute
import com.maven.mavenflip.model.Page

class PdfViewFragmentPdfDownloadDelegate(private val fragment: PdfViewFragment, private val page : Page) :
    PdfFileExecute.DownloadPdfDelegate {
    override fun Downloaded(localPath: String) {
        fragment.activity?.runOnUiThread {
            println("downloaded ${page.pdf}")
            if (fragment.view == null) return@runOnUiThread // the page was turned away or rotated while it downloaded
            synchronized(fragment.pdfView) {
                fragment.loadPdf()
            }
        }
    }

    override fun DownloadError() {
        print("DownloadError ${page.pdf}")
    }
}
