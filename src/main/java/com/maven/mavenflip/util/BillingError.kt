/*
 * Holds a billing response code and debug message to pass to failure callbacks.
 */
package com.maven.mavenflip.util

data class BillingError(
    var responseCode: Int,
    var debugMessage: String,
)
