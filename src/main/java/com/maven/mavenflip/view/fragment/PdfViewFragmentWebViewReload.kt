/*
 * Runnable that simply calls the fragment's loadWebView on whatever thread runs it.
 */
package com.maven.mavenflip.view.fragment

internal class PdfViewFragmentWebViewReload(private val fragment: PdfViewFragment) : Runnable {
    override fun run() {
        fragment.loadWebView()
    }
}
