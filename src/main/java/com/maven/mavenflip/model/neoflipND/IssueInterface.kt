/*
 * Contract of mutable fields an issue type exposes: ed, date, title, page id, thumb.
 */
package com.maven.mavenflip.model.neoflipND

import java.util.Date

interface IssueInterface {
    var ed: String
    var date: Date
    var title: String
    var pageId: Int
    var thumb: String
}
