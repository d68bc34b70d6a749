package com.maven.mavenflip.view.activity.neoflipHarpers

import java.util.TimerTask

class NeoFlipHarpersEditionActivityNextPagePlayerInvokeInlinedScheduleClosure1x1x1(
    private val activity: NeoFlipHarpersEditionActivity,
    private val callBack: () -> Unit
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { callBack() }
    }
}
