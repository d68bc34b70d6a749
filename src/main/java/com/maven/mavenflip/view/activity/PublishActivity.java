/*
 * An empty subclass of ListPublishActivity; NewsStandActivity opens it in jump mode.
 */
package com.maven.mavenflip.view.activity;

public class PublishActivity extends ListPublishActivity {
}
