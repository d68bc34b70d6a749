/*
 * Reacts to speech events for one page's text. When started is signalled it speaks the message. On
 * done it either moves on to the next page, if readUntilEnd is set, or hides the player. An error
 * shows a short toast and hides the player.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.widget.Toast

import com.maven.mavenflip.R
import com.maven.mavenflip.util.SpeechDelegate

class NeoFlipHarpersEditionActivitySpeechDelegate(
    private val activity: NeoFlipHarpersEditionActivity,
    private val message: String
) : SpeechDelegate {
    override fun error() {
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                activity.getString(R.string.neoflip_error_audio),
                Toast.LENGTH_SHORT
            ).show()
            activity.hidePlayer()
        }
    }

    override fun done() {
        activity.runOnUiThread {
            if (activity.readUntilEnd) {
                // Keep reading: move to the next page, then handle its end the same way
                activity.nextPagePlayer { done() }
            } else {
                activity.hidePlayer()
            }
        }
    }

    override fun started() {
        // When speechUtil is null, nothing is spoken.
        activity.speechUtil?.speech(message)
    }

    override fun finalized() {
        activity.hidePlayer()
    }
}
