/*
 * Refreshes the app's local catalog from a web service on a background thread. Each download is
 * streamed into a file in app-private storage and then parsed from that file. The publication feed
 * supplies app settings, publications, their issues, banners and a theme archive; categories and
 * owned Play purchases are then synced into the repository. doInBackground picks one of three
 * paths: a single publication's issues for App.year, a year-filtered full refresh, or a full
 * refresh followed by a per-publication issue download. The full paths update the App loading
 * flags, end with a sticky EventUpdatedCompleted and clear App.openFromPush.
 */
package com.maven.mavenflip.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.billingclient.api.Purchase;
import com.devsmart.android.IOUtils;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.events.EventUpdatedCompleted;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Category;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.PublishIssue;
import com.maven.mavenflip.model.Theme;
import com.maven.mavenflip.parser.CategoriesXmlParser;
import com.maven.mavenflip.parser.IssuesXmlParser;
import com.maven.mavenflip.parser.PublishsXmlParser;
import com.maven.mavenflip.util.BillingUtil;
import com.maven.mavenflip.util.Decompress;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs with zero or one Publish argument; any argument after the first is ignored. Callers rely on
 * the loading flags and the sticky event, not on a result value, which is always null.
 */
public class UpdateDataDownloader extends AsyncTask<Publish, Void, Void> {

    /**
     * The application object passed in. Later methods cast it to MavenFlipApp, so it must be that
     * instance.
     */
    Context context = null;
    /**
     * Repository used for every write below. DownloadCategories replaces it with the read-only
     * repository, and later code in the same task then uses that one.
     */
    Repository datasource;
    /**
     * Shared application state: year, lastcd, openFromPush, the loading flags, theme and login
     * state are all read and written through this reference.
     */
    MavenFlipApp App;

    /**
     * The argument must be the MavenFlipApp instance itself, not an Activity. The second cast
     * applies to the argument directly, so any other Context throws ClassCastException here.
     */
    public UpdateDataDownloader(Context activity) {
        super();
        this.context = activity;
        App = (MavenFlipApp) activity.getApplicationContext();
        // Writes go through the write repository taken once at construction; reads elsewhere ask
        // App for the read-only one.
        datasource = ((MavenFlipApp) activity).getDatasourceWrite();
    }

    @Override
    protected Void doInBackground(Publish... params) {
        // one refresh at a time: they save the feeds to the same files
        synchronized (UpdateDataDownloader.class) {
            // An explicit Publish means refresh only that publication's issues. No argument means
            // a full catalog refresh.
            int numberOfPublish = params.length;
            if (numberOfPublish == 0) {
                // The year-filtered refresh is chosen only when filtro_ano_inicial is non-empty
                // and all three neoFlip flags are false. Any other mix of these resources falls
                // back to the timestamp-based full refresh.
                if (!context.getResources().getString(R.string.filtro_ano_inicial).equals("") && !context.getResources().getBoolean(R.bool.neoFlipND) && !context.getResources().getBoolean(R.bool.neoFlip) && !context.getResources().getBoolean(R.bool.neoFlipHarpers)) {
                    doInBackgroundByYear();

                } else {
                    doInBackground();
                }
            } else {

                Publish publish = params[0];
                doInBackgroundIssues(publish);
            }
        }
        return null;
    }

    /**
     * Downloads the issue feed of one publication for App.year, saves it as issue-<cd>.xml and
     * replaces that publication's issues in the repository. Any exception is logged and swallowed,
     * so the loading flags stay as they were on failure.
     */
    private void doInBackgroundIssues(Publish publish) {
        try {

            // Example: a publication with cd 7 gives urlWebservicePublish + "?cd=7&ano=" +
            // App.year. When the username flag is set, "&username=" is added with the value
            // encoded by Uri.encode.
            String str = context.getResources().getString(R.string.urlWebservicePublish) + "?cd=" + publish.getCd() + "&ano=" + App.year;
            if( "true".equals(context.getResources().getString(R.string.send_username_to_service))) {
                String username = App.getDatasourceReadonly().getConfig("USER");
                if ((username != null) && (!username.isEmpty())) {
                    str += "&username=" + Uri.encode(username);
                }
            }

            URL url = new URL(str);
            // Counts the bytes received so that an empty response can be told apart from a feed
            // with no entries.
            long totalSize = 0;

            URLConnection conn = url.openConnection();
            conn.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
            conn.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
            conn.connect();

            // download the file
            InputStream input = new BufferedInputStream(conn.getInputStream());
            // MODE_PRIVATE truncates the file, so each call replaces the last feed saved for this
            // cd.
            OutputStream output = context.openFileOutput("issue-" + publish.getCd() + ".xml", Context.MODE_PRIVATE);

            byte data[] = new byte[1024 * 50];
            int count;
            while ((count = input.read(data)) != -1) {
                totalSize += count;
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // An empty body leaves the stored issues, the auto-downloads and loadingIssues
            // untouched. Only a non-empty feed is parsed and applied.
            if (totalSize > 0) {
                FileInputStream in = context.openFileInput("issue-" + publish.getCd() + ".xml");
                IssuesXmlParser parser = new IssuesXmlParser();
                ArrayList<Issue> publishs = parser.parseXml(in);

                datasource.updateIssueFromXMLissues(publish.getDbId(), publishs);
                // Auto-downloads are cleared and restarted only after the new issue list is
                // stored, so they work from the updated data.
                App.deleteAutoDownloads();
                App.autoDownloadIssues();
                App.loadingIssues = false;
            } else {
                Log.d("maven", "Publicacao " + publish.getCd() + " nao possui edicoes para o ano " + App.year);
            }

        } catch (Exception e) {

            Log.e("maven", "erro ao atualizar ", e);
            e.printStackTrace();
        }
    }

    /**
     * Full refresh filtered by App.year. The publication feed already carries each publication's
     * editions, so no second issue request is made here. Failures before parsing leave publishs
     * null; the method then clears both loading flags and returns without posting the completion
     * event.
     */
    private void doInBackgroundByYear(){

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String str ;
        ArrayList<PublishIssue> publishs = null;
        try {
            //Baixa todos os publish

            if(!context.getResources().getString(R.string.ep).equals("")) {
                // The URL parameters have a fixed priority: ep (plus App.lastcd when set) wins,
                // then a fixed cd, else only ano. Test mode and the username are added to any of
                // the three.
                str = context.getResources().getString(R.string.urlWebservicePublish) + "?ep=" + context.getResources().getString(R.string.ep)+"&ano="+App.year;
                String cd = App.lastcd;
                if ((cd != null) && (!cd.isEmpty()) ) {
                    str += "&cd=" + cd;
                }
            }else{
                if(!context.getResources().getString(R.string.cd).equals("")) {
                    str = context.getResources().getString(R.string.urlWebservicePublish) + "?cd=" + context.getResources().getString(R.string.cd)+"&ano="+App.year;
                }else{
                    str = context.getResources().getString(R.string.urlWebservicePublish) + "?ano=" + App.year;
                }
            }


            if( "true".equals(context.getResources().getString(R.string.enable_test_mode))) {
                str += "&test=yes";
            }
            if( "true".equals(context.getResources().getString(R.string.send_username_to_service))) {
                String username = App.getDatasourceReadonly().getConfig("USER");
                if ((username != null) && (!username.isEmpty())) {
                    str += "&username=" + Uri.encode(username);
                }
            }

            URL url = new URL(str);
            Log.i("URLFLIP by year", url.toString());
            // This path casts to HttpURLConnection, which covers both http and https URLs, so a
            // single branch serves both.
            connection = (HttpURLConnection) url.openConnection();
            try {
                if(connection != null) {
                    connection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                    connection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                    connection.connect();

                    // download the file
                    input = new BufferedInputStream(connection.getInputStream());
                    connection.getContentLength();
                    // Overwrites publish.xml, which doInBackground also writes. The class-level
                    // lock in doInBackground keeps the two from writing it at the same time.
                    output = context.openFileOutput("publish.xml", Context.MODE_PRIVATE);

                    byte data[] = new byte[1024 * 50];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                }
            } finally {
                // Output is flushed and closed before the file is reopened for parsing below, so
                // the parser sees the complete download. The connection is released even when the
                // read fails.
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (connection != null)
                    connection.disconnect();
            }

            FileInputStream in = context.openFileInput("publish.xml");
            PublishsXmlParser parser = new PublishsXmlParser(context);
            publishs = parser.parseXml(in);
            ArrayList<Banner> banners = parser.getBanners();

            // The theme is stored on App before the publication data is written. Its archive is
            // downloaded only when the feed declared a theme.
            App.mavenTheme = parser.getTheme();
            if(App.mavenTheme != null){
                App.mavenTheme.saveTheme(context.getApplicationContext());
                DownloadZipTheme(parser.getTheme());
            }
            try{
                // App-wide settings come from the first publication entry only. An empty feed
                // skips them but still runs the publication and banner steps.
                if (publishs.size() > 0 ){
                    datasource.setConfig("installURL", publishs.get(0).getInstallUrl());
                    datasource.setConfig("postIt", publishs.get(0).getPostItUrl());
                    datasource.setConfig("pushURL", publishs.get(0).getPushUrl());
                    datasource.setConfig("registerUrl", publishs.get(0).getRegisterUrl());
                    datasource.setConfig("cadastroUrl", publishs.get(0).getCadastroUrl());
                    datasource.setConfig("permissionUrl", publishs.get(0).getPermissionUrl());
                    // Sets isPermission only when the permission URL is non-empty. An empty value
                    // leaves the flag as it already was.
                    if(!publishs.get(0).getPermissionUrl().equals("")) App.isPermission = true;
                    datasource.setConfig("forgetUrl", publishs.get(0).getForgetUrl());
                    datasource.setConfig("urlForgetUsername", publishs.get(0).getUrlForgetUsername());
                    datasource.setConfig("allowRegister", publishs.get(0).getAllowRegister() ? "true" : "false");
                    datasource.setConfig("allowForget", publishs.get(0).getAllowForget() ? "true" : "false");
                    datasource.setConfig("contactUrl", publishs.get(0).getContactUrl());

                    App.allowRegister = publishs.get(0).getAllowRegister();
                    App.allowForget = publishs.get(0).getAllowForget();
                    App.contactUrl = publishs.get(0).getContactUrl();


                    // Device registration: without a MAVEN_ID the app registers first. With a
                    // MAVEN_ID but no TOKEN_ID, the stored REG_ID is sent to the backend. With
                    // both present, nothing is sent.
                    String mavenId = datasource.getConfig("MAVEN_ID");
                    if(mavenId.isEmpty()){
                        ((MavenFlipApp)context).registerInMavenFlip();
                    }else{
                        String tokenId = datasource.getConfig("TOKEN_ID");
                        if(tokenId == null || tokenId.length() == 0){

                            String regId_own = datasource.getConfig("REG_ID");
                            if(!regId_own.isEmpty()){
                                ((MavenFlipApp)context).sendRegistrationIdToBackend(regId_own);
                            } else {
                                Log.d("Maven","Nao consegui pegar o REG_ID do MyC2DM");
                            }

                        }else{
                            Log.d("Maven","Token ID = ***");
                        }
                    }
                }
                PublishIssue publish;
                PublishIssue savedPublish;
                // Each entry is replaced by the copy the repository returns. The later steps
                // therefore work with stored objects that carry their dbId.
                for(int i = 0; i < publishs.size(); i ++) {
                    publish = publishs.get(i);
                    savedPublish = datasource.updatePublish(publish);
                    // The editions parsed inside the publication feed are stored under the saved
                    // publication's dbId, so no per-publication issue request is needed on this
                    // path.
                    datasource.updateIssueFromXMLissues(savedPublish.getDbId(), publish.getEditions());
                    publishs.set(i, savedPublish);
                }

                //deleta todos os os banners
                datasource.deleteAllAppBanners();
                // Old banners are removed before the new ones are inserted, so the repository
                // holds only the banners from this feed. A failure part way through leaves the set
                // incomplete.
                datasource.deleteAllBannersPlace("App");
                // insere os novos banners
                Banner bannerCreated;
                // Each banner is tagged with place "App" before it is inserted. Only banners whose
                // stored type is "Zip" have an archive downloaded.
                for(Banner banner:banners){
                    banner.setPlace("App");
                    bannerCreated = datasource.createBanner(banner);
                    if(bannerCreated.getType().equals("Zip")){
                        DownloadZipBanner(bannerCreated);
                    }
                }

            }catch(Exception e){
                // A failure in the settings, publication or banner steps is only logged here. The
                // method still continues to categories, billing and the completion event, because
                // publishs is already set.
                Log.d("UpdateDataDownloader",e.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Null means the feed was never parsed. Both flags are cleared so the UI stops waiting,
        // and no event is posted.
        if(publishs == null) {
            ((MavenFlipApp) context).loadingPublishs = false;
            ((MavenFlipApp) context).loadingIssues = false;
            return;
        }

        // Categories are refreshed only after publications exist. The category step then swaps
        // datasource to the read-only repository.
        DownloadCategories();

        App.loadingPublishs = false;
        App.registerInstallMavenId();

        App.loadingIssues = false;

        // Reconciles Play purchases with stored issues. For each owned purchase, its first SKU is
        // looked up; a matching issue gets buy set to 1 and is saved, and the billing client is
        // disconnected afterwards.
        BillingUtil billingUtil = new BillingUtil(context);
        billingUtil.getProductsOwned(new BillingUtil.OnQueryPurchaseListener() {
            @Override
            public void getPurchaseProducts(List<? extends  Purchase> list) {

                for (int i = 0; i < list.size(); i++) {
                    String skuGoogle = list.get(i).getSkus().get(0);
                    Issue issue = ((MavenFlipApp) context).getDatasourceReadonly().getIssueBySku(skuGoogle);
                    if (issue != null) {
                        issue.setBuy(1);
                        ((MavenFlipApp) context).getDatasourceReadonly().updateIssuePricePlayBySku(issue);
                    }
                }

                billingUtil.disconnect();
            }

            @Override
            public void hasSubscription(boolean b) {

            }
        });

        // Permissions are fetched only for a logged-in user.
        if(App.isLogin){
            App.DownloadPermission(context);
        }

        // Posted sticky, so a subscriber that registers after the refresh still receives the
        // completion.
        EventBus.getDefault().postSticky(new EventUpdatedCompleted());

    }

    /**
     * Full catalog refresh without a year filter. It downloads the publication feed and stores
     * settings, publications and banners. It then fetches issues per publication, or reuses the
     * publication feed when there is only one publication. After that it runs the same category,
     * billing, permission and event steps as the year path.
     */
    private void doInBackground() {
        InputStream input = null;
        OutputStream output = null;
        ArrayList<PublishIssue> publishs = null;
        long time = 0;
        // Captured before the finally block clears App.openFromPush, so the per-publication
        // downloads below still know this refresh came from a push.
        boolean fromPush = "yes".equals(App.openFromPush);
        try {
            //Baixa todos os publish
            Repository sourceRead = App.getDatasourceReadonly();
            // LASTIMESTAMP holds milliseconds since the epoch as text. When it is missing or
            // empty, time stays 0, which forces a new timestamp below.
            String strLastUpdate = sourceRead.getConfig("LASTIMESTAMP");
            if ((strLastUpdate != null) && (!strLastUpdate.isEmpty())) {
                time = Long.parseLong(strLastUpdate);
            }

            Log.d("maven", "url publish " + context.getResources().getString(R.string.urlWebservicePublish));
            // An empty service URL skips every download and only registers the app. publishs stays
            // null, so the method then clears the flags and returns.
            if (!context.getResources().getString(R.string.urlWebservicePublish).isEmpty()) {

                String urlWebservice = "";
                // The same ep, then cd, priority as the year path applies here, but the
                // no-parameter fallback is "service=banca" and no year is sent.
                if (!context.getResources().getString(R.string.ep).equals("")) {
                    urlWebservice = context.getResources().getString(R.string.urlWebservicePublish) + "?ep=" + context.getResources().getString(R.string.ep);
                    String cd = App.lastcd;

                    if ((cd != null) && (!cd.isEmpty()) ) {
                        urlWebservice += "&cd=" + cd;
                    }
                } else {
                    if (!context.getResources().getString(R.string.cd).equals("")) {
                        urlWebservice = context.getResources().getString(R.string.urlWebservicePublish) + "?cd=" + context.getResources().getString(R.string.cd);
                    } else {
                        urlWebservice = context.getResources().getString(R.string.urlWebservicePublish) + "?service=banca";
                    }
                }


                if ("true".equals(context.getResources().getString(R.string.enable_test_mode))){
                    urlWebservice += "&test=yes";
                }

                if( "true".equals(context.getResources().getString(R.string.send_username_to_service))) {
                    String username = App.getDatasourceReadonly().getConfig("USER");
                    if ((username != null) && (!username.isEmpty())) {
                        urlWebservice += "&username=" + Uri.encode(username);
                    }
                }

                //adiciona timestamp se esta atualizacao for automatica (itens novos)
                if( !"yes".equals(App.openFromPush) && ((System.currentTimeMillis() - time) <= 600000)){
                    // The stored timestamp is reused only when this is not a push open and it is
                    // at most 600000 ms (10 minutes) old. Example: a value stored 300000 ms ago is
                    // sent again. Any older value, or any push open, gets a new currentTimeMillis
                    // that is also saved as LASTIMESTAMP.
                    urlWebservice += "&timestamp=" + time;
                }else{
                    time = System.currentTimeMillis();
                    urlWebservice += "&timestamp=" + time;
                    App.getDatasourceWrite().setConfig("LASTIMESTAMP",String.valueOf(time));
                }

                URL url = new URL(urlWebservice);

                Log.i("URLFLIP", url.toString());
                URLConnection conn = null;
                // The connection class is chosen from the URL prefix, and both branches use the
                // same timeouts, no cache and keep-alive. The Purge-Page-Flip header is sent only
                // when the app was opened from a push.
                if(urlWebservice.startsWith("https") ){
                    conn = url.openConnection();

                    HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
                    httpsConnection.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                    httpsConnection.setUseCaches(false);
                    httpsConnection.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                    httpsConnection.setRequestProperty("Connection", "keep-alive");

                    if( "yes".equals(App.openFromPush)) {
                        httpsConnection.setRequestProperty("Purge-Page-Flip", "1");
                    }

                    httpsConnection.connect();

                    httpsConnection.getContentLength();
                }else {

                    conn = url.openConnection();

                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                    httpConn.setUseCaches(false);
                    httpConn.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                    httpConn.setRequestProperty("Connection", "keep-alive");

                    if( "yes".equals(App.openFromPush)) {
                        httpConn.setRequestProperty("Purge-Page-Flip", "1");
                    }

                    httpConn.connect();

                    httpConn.getContentLength();
                }

                // download the file

                input = new BufferedInputStream(conn.getInputStream());
                // conn is non-null on both branches, so the body is read the same way whichever
                // class was used.
                output = context.openFileOutput("publish.xml", Context.MODE_PRIVATE);

                byte data[] = new byte[1024 * 50];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The file is closed before it is reopened, so the parser reads the whole saved
                // feed.
                FileInputStream in = context.openFileInput("publish.xml");
                PublishsXmlParser parser = new PublishsXmlParser(context);
                publishs = parser.parseXml(in);

                ArrayList<Banner> banners = parser.getBanners();

                Log.d("maven", "DEBUG ACHEI "+ publishs.size() );

                // The theme has its own try, so a failed theme download does not stop the settings
                // and publications from being saved.
                try {

                    App.mavenTheme = parser.getTheme();
                    if(App.mavenTheme != null){
                        App.mavenTheme.saveTheme(context.getApplicationContext());
                        DownloadZipTheme(parser.getTheme());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // The same first-entry settings and registration steps as in the year path.
                    // Unlike that path, the publications are saved here without their issues.
                    if (publishs.size() > 0) {
                        datasource.setConfig("installURL", publishs.get(0).getInstallUrl());
                        datasource.setConfig("postIt", publishs.get(0).getPostItUrl());
                        datasource.setConfig("pushURL", publishs.get(0).getPushUrl());
                        datasource.setConfig("registerUrl", publishs.get(0).getRegisterUrl());
                        datasource.setConfig("cadastroUrl", publishs.get(0).getCadastroUrl());
                        datasource.setConfig("permissionUrl", publishs.get(0).getPermissionUrl());
                        if(!publishs.get(0).getPermissionUrl().equals("")) App.isPermission = true;
                        datasource.setConfig("forgetUrl", publishs.get(0).getForgetUrl());
                        datasource.setConfig("urlForgetUsername", publishs.get(0).getUrlForgetUsername());
                        datasource.setConfig("allowRegister", publishs.get(0).getAllowRegister() ? "true" : "false");
                        datasource.setConfig("allowForget", publishs.get(0).getAllowForget() ? "true" : "false");
                        datasource.setConfig("contactUrl", publishs.get(0).getContactUrl());

                        App.allowRegister = publishs.get(0).getAllowRegister();
                        App.allowForget = publishs.get(0).getAllowForget();
                        App.contactUrl = publishs.get(0).getContactUrl();

                        String mavenId = datasource.getConfig("MAVEN_ID");
                        if (mavenId.isEmpty()) {
                            ((MavenFlipApp) context).registerInMavenFlip();
                        } else {
                            String tokenId = datasource.getConfig("TOKEN_ID");
                            if (tokenId == null || tokenId.length() == 0) {

                                String regId_own = datasource.getConfig("REG_ID");
                                if (!regId_own.isEmpty()) {
                                    ((MavenFlipApp) context).sendRegistrationIdToBackend(regId_own);
                                } else {
                                    Log.d("Maven", "Nao consegui pegar o REG_ID do MyC2DM");
                                }

                            } else {
                                Log.d("Maven", "Token ID = ***");
                            }
                        }
                    }
                    // Each entry is replaced by its stored copy. The issue requests further down
                    // use these dbIds.
                    for (int i = 0; i < publishs.size(); i++) {
                        Log.d("maven d", "DEBUG PUBLISH " + i);
                        publishs.set(i, datasource.updatePublish(publishs.get(i)));
                    }

                    //deleta todos os os banners
                    datasource.deleteAllAppBanners();
                    // Banners from the publication feed replace the stored app banners and are
                    // tagged "App". Zip banners are also downloaded.
                    datasource.deleteAllBannersPlace("App");

                    Banner bannerCreated;
                    for (Banner banner : banners) {
                        banner.setPlace("App");
                        bannerCreated = datasource.createBanner(banner);
                        if (bannerCreated.getType().equals("Zip")) {
                            DownloadZipBanner(bannerCreated);
                        }
                    }


                } catch (Exception e) {
                    Log.e("maven error", "erro ao baixar", e);
                    e.printStackTrace(System.out);
                }


            } else {
                // With no service URL, the only action is to register the app with the backend.
                datasource.getConfig("MAVEN_ID");
                ((MavenFlipApp) context).registerInMavenFlip();
            }


        } catch (Exception e) {
            // Any failure in the download or parse is logged. publishs may still be null
            // afterwards, which ends the method at the check below.
            try {
                Log.e("maven error", "erro ao baixar", e);
                e.printStackTrace(System.out);
            } catch (Exception e1) {
                Log.e("Downloader maven", e1.getLocalizedMessage(), e1);
                e1.printStackTrace(System.out);
            }
        } finally {
            // Cleared on every outcome, so a later automatic refresh is not treated as a push
            // open.
            App.openFromPush = "";
        }

        // Null here means the publication feed was not parsed. Both flags are cleared so the UI
        // stops waiting, and no event is posted.
        if(publishs == null) {
            Log.d("maven debug", "Publish e nulo!");
            ((MavenFlipApp) context).loadingPublishs = false;
            ((MavenFlipApp) context).loadingIssues = false;
            return;
        }

        // Categories are loaded before loadingPublishs is cleared. Issues are still in progress at
        // that point.
        DownloadCategories();

        ((MavenFlipApp) context).loadingPublishs = false;
        ((MavenFlipApp)context).registerInstallMavenId();
        if (publishs != null && !publishs.isEmpty()) {
            // With several publications, each issue feed is requested separately. With exactly
            // one, the publication feed is reused as its issue feed.
            if (publishs.size() > 1) {
                InputStream in;
                for (Publish publish : publishs) {
                    try {
                        // Each request asks for one publication by cd and adds test mode and the
                        // encoded username like the feed request. A failure on one publication is
                        // caught inside the loop, so the others still run.
                        String str = context.getResources().getString(R.string.urlWebservicePublish) + "?cd=" + publish.getCd();

                        if ("true".equals(context.getResources().getString(R.string.enable_test_mode))) {
                            str += "&test=yes";
                        }
                        if( "true".equals(context.getResources().getString(R.string.send_username_to_service))) {
                            String username = App.getDatasourceReadonly().getConfig("USER");
                            if ((username != null) && (!username.isEmpty())) {
                                str += "&username=" + Uri.encode(username);
                            }
                        }

                        // On a push open, time is renewed and saved before the URL is finished.
                        // The timestamp appended here and the one added on the next line then
                        // carry the same new value.
                        if(fromPush){
                            time = System.currentTimeMillis();
                            str += "&timestamp=" + time;
                            App.getDatasourceWrite().setConfig("LASTIMESTAMP",String.valueOf(time));
                        }

                        // Outside a push open, this is the time decided for the publication feed:
                        // the reused stored value or the one just saved.
                        String urlIssues = str + "&timestamp=" + time;
                        System.out.println("debug url = " + urlIssues);

                        URL url = new URL(urlIssues);
                        URLConnection conn = url.openConnection();
                        conn.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                        conn.setUseCaches(false);
                        conn.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                        conn.setRequestProperty("Connection", "Keep-Alive");

                        // Uses the captured fromPush, because App.openFromPush has already been
                        // cleared by the finally block.
                        if(fromPush) {
                            conn.setRequestProperty("Purge-Page-Flip", "1");
                        }

                        conn.connect();
                        input = new BufferedInputStream(conn.getInputStream());
                        conn.getContentLength();
                        // Each publication writes its own issue-<cd>.xml, so the files do not
                        // collide within the loop.
                        output = context.openFileOutput("issue-" + publish.getCd() + ".xml", Context.MODE_PRIVATE);

                        byte data[] = new byte[1024 * 50];

                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.flush();
                        output.close();
                        input.close();
                        in = context.openFileInput("issue-" + publish.getCd() + ".xml");
                        IssuesXmlParser parser = new IssuesXmlParser();
                        ArrayList<Issue> publishs_issue = parser.parseXml(in);

                        // Works because each entry was replaced by its stored copy above, so
                        // getDbId refers to the saved publication.
                        datasource.updateIssueFromXMLissues(publish.getDbId(), publishs_issue);

                        App.deleteAutoDownloads();

                        App.autoDownloadIssues();

                        // The issue feed can carry its own banners. These are inserted after
                        // deleteAllAppBanners without setting a place, and this runs once for each
                        // publication in turn.
                        ArrayList<Banner> banners = new ArrayList<>(parser.getBanners());
                        datasource.deleteAllAppBanners();

                        for (Banner banner : banners) {
                            datasource.createBanner(banner);
                        }

                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            } else {
                InputStream issueInputStream = null;
                try {
                    // Single-publication case: the publication feed already saved as publish.xml
                    // is copied to issue-<cd>.xml. It is then parsed again as an issue feed
                    // instead of being downloaded a second time.
                    Publish publish = publishs.get(0);

                    File publishFile = new File(context.getFilesDir(), "publish.xml");
                    File issueFile = new File(context.getFilesDir(), "issue-" + publish.getCd() + ".xml");
                    IOUtils.copyFile(publishFile, issueFile);


                    Log.d("maven", "Abrindo xml " + issueFile.getAbsolutePath() + " existe " + issueFile.exists());
                    // Parses only when the copy exists, so a failed copy leaves the stored issues
                    // unchanged.
                    if (issueFile.exists()) {
                        issueInputStream = context.openFileInput("issue-" + publish.getCd() + ".xml");
                        IssuesXmlParser issuesXmlParser = new IssuesXmlParser();
                        ArrayList<Issue> publishs_issue = issuesXmlParser.parseXml(issueInputStream);
                        datasource.updateIssueFromXMLissues(publish.getDbId(), publishs_issue);
                        App.deleteAutoDownloads();
                        App.autoDownloadIssues();
                        // atualiza banners
                        ArrayList<Banner> banners = new ArrayList<>(issuesXmlParser.getBanners());
                        datasource.deleteAllAppBanners();

                        for (Banner banner : banners) {
                            datasource.createBanner(banner);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    Log.e("maven", e.getMessage(), e);

                } finally {
                    try {
                        // Closes the issue stream whatever the outcome. A failure to close is
                        // ignored, so it cannot hide an earlier exception.
                        if (issueInputStream != null) issueInputStream.close();
                    } catch (Exception e) {

                    }


                }
            }

            // Lets the current activity act on the push that opened the app, now that the issues
            // are stored. A null activity is skipped; a failed cast or a failing handler is only
            // logged.
            try{
                MavenFlipBaseActivity activity = (MavenFlipBaseActivity)App.getCurrentActivity();
                if(activity != null){
                    activity.tratarOpenPush();
                }
            }catch(Exception e){
                Log.e("maven",e.getMessage(),e);
            }

        }

        ((MavenFlipApp) context).loadingIssues = false;

        // Same purchase reconciliation as the year path: each owned SKU marks its matching issue
        // as bought in the repository.
        BillingUtil billingUtil = new BillingUtil(context);
        billingUtil.getProductsOwned(new BillingUtil.OnQueryPurchaseListener() {
            @Override
            public void getPurchaseProducts(List<? extends  Purchase> list) {

                for (int i = 0; i < list.size(); i++) {
                    String skuGoogle = list.get(i).getSkus().get(0);
                    Issue issue = ((MavenFlipApp) context).getDatasourceReadonly().getIssueBySku(skuGoogle);
                    if (issue != null) {
                        issue.setBuy(1);
                        ((MavenFlipApp) context).getDatasourceReadonly().updateIssuePricePlayBySku(issue);
                    }
                }

                billingUtil.disconnect();
            }

            @Override
            public void hasSubscription(boolean b) {

            }
        });

        // As on the year path, permissions are fetched only for a logged-in user, and the sticky
        // event is posted after them.
        if(App.isLogin){
            App.DownloadPermission(context);
        }

        EventBus.getDefault().postSticky(new EventUpdatedCompleted());
    }


    /**
     * Downloads a banner's zip from its src URL into files/Zip/<dbId>/<dbId> and extracts it into
     * files/Zip/<dbId>/. Example: a banner with dbId 12 is saved as files/Zip/12/12 and unpacked
     * into files/Zip/12/. Network and file errors are printed and swallowed.
     */
    private void DownloadZipBanner(Banner banner) {

        final int BUFFER_SIZE = 1024 * 64;
        try {
            //BANNER
            URL url = null;
            // Callers pass only banners of type "Zip", so this test matches for every current
            // call.
            if (banner.getType().equals("Zip")) {
                url = new URL(banner.getSrc());
            }
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
            conn.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
            conn.connect();
            InputStream input = new BufferedInputStream(conn.getInputStream());

            conn.getContentLength();

            // download the file
            String pathToFile = context.getFilesDir() + "/Zip/" + banner.getDbId() + "/";
            // The per-banner directory must exist before the FileOutputStream opens a file inside
            // it.
            new File(pathToFile).mkdirs();
            String pathToFileZip = pathToFile + banner.getDbId();
            OutputStream output = new BufferedOutputStream(new FileOutputStream(pathToFileZip, true));


            byte data[] = new byte[BUFFER_SIZE];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }


            output.flush();
            output.close();
            input.close();
            //Cria a estrutura do diretorio
            new File(context.getFilesDir() + "/Zip/" + banner.getDbId() + "/" + banner.getDbId()).mkdirs();
            // Extraction happens only after the output is closed, so the archive on disk is
            // complete.
            Decompress d = new Decompress(pathToFileZip, context.getFilesDir() + "/Zip/" + banner.getDbId() + "/");
            d.unzip();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the stored categories with the ones parsed from category.xml. An empty or missing
     * category URL skips the step entirely. Any exception is printed and leaves the existing
     * categories in place.
     */
    private void DownloadCategories() {
        try {

            String urlStr = context.getResources().getString(R.string.urlWebserviceCategory);
            // Parsing runs only after the whole body is written and the stream closed.
            if(urlStr != null && !urlStr.isEmpty()) {
                URL url = new URL(urlStr);
                URLConnection conn = null;


                conn = url.openConnection();
                conn.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
                conn.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
                conn.connect();

                // download the file

                InputStream input = new BufferedInputStream(conn.getInputStream());
                conn.getContentLength();
                OutputStream output = context.openFileOutput("category.xml", Context.MODE_PRIVATE);

                byte data[] = new byte[1024 * 50];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }


                output.flush();
                output.close();
                input.close();

                FileInputStream in = context.openFileInput("category.xml");
                CategoriesXmlParser parser = new CategoriesXmlParser();

                ArrayList<Category> categories = parser.parseXml(in);

                // A null parse result keeps the existing categories. A non-null list, even an
                // empty one, deletes all categories first and then inserts each parsed one.
                if (categories != null) {
                    //deleta todas categorias
                    datasource = ((MavenFlipApp) context).getDatasourceReadonly();
                    // From here on, the datasource field points at the read-only repository for
                    // the rest of this task.
                    datasource.deleteAllCategories();
                    for (Category cat : categories) {
                        datasource.createCategory(cat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Downloads the theme archive to files/theme, empties files/Theme, extracts the archive there
     * and asks App to reload the theme images. A URL that URLUtil rejects returns at once, leaving
     * the current theme files in place.
     */
    private void DownloadZipTheme(Theme theme) {

        String pathFile;

        try {
            URL url;
            if(URLUtil.isValidUrl(theme.getUrlTheme())) {
                url = new URL(theme.getUrlTheme());
            }else{
                return;
            }

            URLConnection conn = url.openConnection();
            conn.setReadTimeout(context.getResources().getInteger(R.integer.readtimeout));
            conn.setConnectTimeout(context.getResources().getInteger(R.integer.conntimeout));
            conn.connect();
            InputStream input = new BufferedInputStream(conn.getInputStream());

            conn.getContentLength();
            // download the file

            String pathToFile = context.getFilesDir() + "/";

            pathFile = pathToFile + "theme";
            File pathFile_ = new File(pathFile);
            // The old archive is deleted first. The append-mode stream below then starts from an
            // empty file, so the archive holds only this download.
            pathFile_.delete();
            OutputStream output = new BufferedOutputStream(new FileOutputStream(pathFile, true));

            byte data[] = new byte[1024 * 64];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }


            output.flush();
            output.close();
            input.close();
            //deleta e cria o diretorio

            File dir = new File(context.getFilesDir() + "/Theme/");
            // Only the direct children of Theme are removed before extraction. File.delete returns
            // false for a non-empty subdirectory, so its contents stay.
            dir.mkdirs();

            //deleta a estrutura do diretorio
            for(File child:dir.listFiles())
                child.delete();

            //Descompacta tema
            Decompress d = new Decompress(pathFile, context.getFilesDir() + "/Theme/");
            // Extraction runs after the archive is fully written and the old theme files are
            // cleared.
            d.unzip();

            // Reloads the images only after a successful unzip. Any exception before this line
            // leaves the previous theme images loaded.
            App.loadThemeImages();

        } catch (MalformedURLException e) {
            Log.e("THEME", "Error on loading: " + theme.getUrlTheme());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
