/*
 * Callbacks that SpeechUtil sends for start, shutdown, error and completion.
 */
package com.maven.mavenflip.util

interface SpeechDelegate {
    fun started()
    fun finalized()
    fun error()
    fun done()
}
