/*
 * Runnable that simply calls the fragment's loadPdf on whatever thread runs it.
 */
package com.maven.mavenflip.view.fragment

internal class PdfViewFragmentMissingFileReload(private val fragment: PdfViewFragment) : Runnable {
    override fun run() {
        fragment.loadPdf()
    }
}
