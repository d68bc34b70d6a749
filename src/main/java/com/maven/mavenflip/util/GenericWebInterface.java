/*
 * Lets an implementer report whether it is on its home URL and receive URL changes.
 */
package com.maven.mavenflip.util;

public interface GenericWebInterface {
	
	public boolean isHomeUrl();
	
	public void onChangeUrl(String url);
	
}
