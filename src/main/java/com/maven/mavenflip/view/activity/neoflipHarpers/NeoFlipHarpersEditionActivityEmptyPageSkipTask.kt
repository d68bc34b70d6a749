/*
 * A TimerTask that, when the timer fires on its own thread, runs the given callback on the
 * activity's UI thread.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import java.util.TimerTask

class NeoFlipHarpersEditionActivityEmptyPageSkipTask(
    private val activity: NeoFlipHarpersEditionActivity,
    private val callBack: () -> Unit
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { callBack() }
    }
}
