/*
 * Sends a click event for a page to either Firebase Analytics or the classic Analytics client
 * tracker, chosen by a boolean resource.
 */
package com.maven.mavenflip.util;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;

public class AnalyticsUtil {

	public static void registerAnalyticsEvent(Repository datasourceReadonly, MavenFlipApp context, Page page, String acao, String label2) {
		try {
			Issue issue = datasourceReadonly.getIssue(page.getIdIssue());
			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(context)) {
				// The page label subtracts the current index's page number: page 12 with a number
				// page of 2 gives "pag 10". On this branch acao is not sent; the label text
				// becomes the Firebase action.
				FirebaseAnalyticsUtil.addEntry(context, "Cliques " + context.getString(R.string.ga_costumer), null, issue.getDataFormatada() + " - pag " + (page.getPageNumber()- context.actualIndex.getNumberPage()) + " - " + label2);
			} else {
				Tracker mClientTracker = context
						.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);
				mClientTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Cliques " + context.getString(R.string.ga_costumer))
						.setAction(acao)
						.setLabel(issue.getDataFormatada() + " - pag " + (page.getPageNumber()- context.actualIndex.getNumberPage()) + " - " + label2).build());
			}
		} catch (Exception e) {
			// Any failure, such as a null issue from the repository, is logged and dropped, so
			// analytics never interrupts the caller.
			Log.e("Analytics", "Erro ao atualizar analytics ", e);
		}
	}
}
