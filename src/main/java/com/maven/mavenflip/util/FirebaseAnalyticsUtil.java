/*
 * Static helpers for Firebase Analytics: screen tracking, event logging with normalized names, and
 * the resource switch that picks Firebase.
 */
package com.maven.mavenflip.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.maven.mavenflip.R;

public class FirebaseAnalyticsUtil {

	public static void addScreen(Activity activity, String sreen) {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
		mFirebaseAnalytics.setCurrentScreen(activity, sreen, null);
	}

	public static void addEntry(Context context, String category,String label, String action) {
		try {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
			Bundle bundle = new Bundle();
			// A label like "Ed 5 - pag 10 - link" loses its hyphens, giving double spaces that
			// collapse and then become underscores: "Ed_5_pag_10_link".
			label = label != null ? label.replaceAll("-", "").replaceAll("  ", " ").replaceAll(" ", "_") : label;
			// The event name has spaces replaced by underscores; a null category throws, which the
			// catch below logs.
			category = category.replaceAll(" ", "_");
			action = action!= null ? action.replaceAll(" ", "_") : action;

			bundle.putString("label", label);
			bundle.putString("action", action);

			mFirebaseAnalytics.logEvent(category, bundle);
			Log.d("FIREBASE_ANALYTICS",category + " - Label " + label);
		} catch (Exception e) {
			Log.e("FIREBASE_ANALYTICS_ERRO",e.getMessage());
		}

	}

	public static boolean useFirebaseAnalytics( Context mContext) {
		// Read from the useFirebaseAnalytics boolean resource, so the choice is made per build
		// configuration.
		return mContext.getResources().getBoolean(R.bool.useFirebaseAnalytics);
	}
}
