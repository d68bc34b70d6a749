/*
 * Immutable record of a saved page: cd, ed, page number, image, timestamp and title.
 */
package com.maven.mavenflip.model.neoflipND

data class Favorite(val cd: String, val ed: String, val page: Int, val imageUrl: String, val date: Long, val title: String)
