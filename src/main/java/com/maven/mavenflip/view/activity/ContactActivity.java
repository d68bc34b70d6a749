/*
 * Opens App.contactUrl in the shared web screen once GenericWebActivity has built its WebView.
 */
package com.maven.mavenflip.view.activity;

import android.os.Bundle;

public class ContactActivity extends GenericWebActivity {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      super.loadUrl( App.contactUrl );
   }
}
