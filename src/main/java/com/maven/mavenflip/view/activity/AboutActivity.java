/*
 * Shows the address from the urlAbout string resource in the shared web screen after
 * GenericWebActivity has set up.
 */
package com.maven.mavenflip.view.activity;

import android.os.Bundle;

import com.maven.mavenflip.R;

public class AboutActivity extends GenericWebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState );
		super.loadUrl( getString( R.string.urlAbout ) );
	}
}
