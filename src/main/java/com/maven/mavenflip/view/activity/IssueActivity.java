/*
 * Inherits all behaviour from ListIssueActivity, adding nothing of its own.
 */
package com.maven.mavenflip.view.activity;

public class IssueActivity extends ListIssueActivity {
}
