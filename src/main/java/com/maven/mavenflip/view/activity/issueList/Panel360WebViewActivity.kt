package com.maven.mavenflip.view.activity.issueList

import com.maven.mavenflip.view.activity.GenericWebActivity

/**
 * Shows a 360 panel: a web page given by the "url" extra, which GenericWebActivity loads with
 * JavaScript, DOM storage and new windows enabled.
 */
class Panel360WebViewActivity : GenericWebActivity()
