/*
 * Timer task that reruns the fragment's loadPdf on the UI thread, and does nothing once the
 * fragment has no activity.
 */
package com.maven.mavenflip.view.fragment

import java.util.TimerTask

class PdfViewFragmentLoadErrorRetryTask(private val fragment: PdfViewFragment) : TimerTask() {
    override fun run() {
        fragment.activity?.runOnUiThread { fragment.loadPdf() }
    }
}
