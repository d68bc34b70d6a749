/*
 * Fetches the page list of one edition, identified by cd and ed, from the URL given as the first
 * parameter and saves it to the private file pages-cd-ed.xml. The saved file is then parsed, and
 * the stored pages and indexes of the matching database issue are replaced. Parsing always reads
 * the file, so if the request fails before the file is opened, a copy left by an earlier run is
 * used when one exists. The parsed issue is returned, or null when parsing fails; onPostExecute
 * does nothing with it.
 */
package com.maven.mavenflip.downloader;

import android.content.Context;
import android.os.AsyncTask;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.parser.PagesXmlParser;
import com.maven.mavenflip.view.activity.IssueActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PagesDownloader extends AsyncTask<String, Void, Issue> {
	IssueActivity caller;
	Context context;
	String cd;
	String ed;
	Repository datasource;
	
	/**
	 * The context must be the MavenFlipApp instance, because doInBackground casts it to reach the
	 * repository.
	 */
	public PagesDownloader(IssueActivity caller, Context context, String cd, String ed){
		this.caller = caller;
		this.context = context;
		this.cd = cd;
		this.ed = ed;
	}
	

	@Override
	protected Issue doInBackground(String... urls) {
		Issue issue;
		InputStream input = null;
		OutputStream output = null;
		try {
            URL url = new URL(urls[0]);
            URLConnection localURLConnection = url.openConnection();
            localURLConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
            localURLConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
            localURLConnection.connect();
            input = new BufferedInputStream(localURLConnection.getInputStream());
            localURLConnection.getContentLength();
            // MODE_PRIVATE replaces any earlier file of the same name from the start.
            output = context.openFileOutput("pages-"+cd+"-"+ed+".xml",Context.MODE_PRIVATE);
            // Copies in 51200-byte chunks until read returns -1.
            byte data[] = new byte[1024*50];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
		} catch (Exception e) {
            try{
                e.printStackTrace();
            }catch (Exception e2) {
                e2.printStackTrace();
            }
		} finally {
            // The finally block closes the streams again, so they are released when an exception
            // skips the closes above.
            try { if (output != null) output.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (input != null) input.close(); } catch (Exception e) { e.printStackTrace(); }
		}
	    try{
	        FileInputStream fin = context.openFileInput("pages-"+cd+"-"+ed+".xml");
			PagesXmlParser p = new PagesXmlParser();
			// A failure to open or parse the file leaves issue null, and the method returns before
			// touching the database.
			issue = p.parseXml(fin);
	    }catch(Exception e){
	       e.printStackTrace();
           issue = null;
	    }

        if (issue == null) {
            return null;
        }

        datasource  = ((MavenFlipApp)context).getDatasourceReadonly();
        Publish publish = datasource.getPublishByCd(cd);
        // Parsed pages and indexes are attached to the issue found by publication cd and edition
        // ed, not to ids taken from the XML.
        Issue issDatabase = datasource.getIssueByEd(publish.getDbId(), ed);

        // Old pages and indexes are deleted first, so a repeated run replaces rows instead of
        // adding duplicates.
        this.datasource.deleteAllPages(issDatabase.getDbId());
        this.datasource.deleteAllIndexs(issDatabase.getDbId());

        for(Page p: issue.getPages()){
            p.setIdIssue(issDatabase.getDbId());
            p.setDownload(0);
            datasource.createPage(p);
        }
        for(Index indice: issue.getIndexes()){
            indice.setIdIssue(issDatabase.getDbId());
            datasource.createIndex(indice);
        }
        return issue;
	}     
	
	@Override
	protected void onPostExecute(Issue result) {

    }
}
