package com.maven.mavenflip.view.fragment

internal class PdfViewFragmentLoadPdfClosure6x1x1(private val fragment: PdfViewFragment) : Runnable {
    override fun run() {
        fragment.loadPdf()
    }
}
