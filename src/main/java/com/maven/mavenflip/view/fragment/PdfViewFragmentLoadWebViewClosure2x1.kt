package com.maven.mavenflip.view.fragment

internal class PdfViewFragmentLoadWebViewClosure2x1(private val fragment: PdfViewFragment) : Runnable {
    override fun run() {
        fragment.loadWebView()
    }
}
