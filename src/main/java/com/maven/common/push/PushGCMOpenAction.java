/*
 * Two callbacks: open a URL taken from a push, or do something else.
 */
package com.maven.common.push;

public interface PushGCMOpenAction {
	void openUrl(String url);
	void otherwise();
}
