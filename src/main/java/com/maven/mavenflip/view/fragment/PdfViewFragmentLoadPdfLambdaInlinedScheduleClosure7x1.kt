package com.maven.mavenflip.view.fragment

import java.util.TimerTask

class PdfViewFragmentLoadPdfLambdaInlinedScheduleClosure7x1(private val fragment: PdfViewFragment) : TimerTask() {
    override fun run() {
        fragment.activity?.runOnUiThread { fragment.loadPdf() }
    }
}
