/*
 * Serializable bundle of search terms, order, optional date range and optional book for one query.
 */
package com.maven.mavenflip.model.neoflipND

import java.io.Serializable
import java.util.Date

data class LibraryAdvancedBag(
    var terms: List<String>,
    var order: String,
    var date1: Date?,
    var date2: Date?,
    var book: String?
) : Serializable
