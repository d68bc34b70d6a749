/*
 * Shows a randomly chosen post-splash banner for the current orientation, then forwards to the
 * main screen selected by boolean resources. With no banner it forwards at once; otherwise a web
 * view shows the banner as an image or as HTML, and navigation fires after timePosSplash
 * milliseconds. The "Usuario" extra is passed on unchanged, and onDestroy drops the pending
 * navigation.
 */
package com.maven.mavenflip.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.view.activity.issueList.IssueListActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;
import com.maven.noticias.NewsActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * Activity of PosSplash
 *
 */
public class PosSplashActivity extends MavenFlipBaseActivity {

    /**
     * Holds the delayed navigation; onDestroy clears its callbacks so leaving early does not
     * launch the next screen.
     */
    private final Handler posSplashHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null){

            getSupportActionBar().hide();
        }

        boolean paginaNoticias = getResources().getBoolean(R.bool.paginaNoticias);
        boolean newLayoutIssueActive = getResources().getBoolean(R.bool.newLayoutIssueActive);
        boolean neoFlip = getResources().getBoolean(R.bool.neoFlip);
        boolean neoFlipND = getResources().getBoolean(R.bool.neoFlipND);
        boolean neoFlipHarpers = getResources().getBoolean(R.bool.neoFlipHarpers);

        boolean openNewsAsDefault = getResources().getBoolean(R.bool.open_news_as_default);

        //**** Get data source
        Repository datasource = App.getDatasourceReadonly();

        ArrayList<Banner> listBanner;

        boolean landscape = false;

        // Banners are stored per orientation, under "POSLANDSCAPE" or "POSPORTRAIT", for the "App"
        // source.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            listBanner = datasource.getAllAppBanner("App", "POSLANDSCAPE");
            landscape = true;

        }else{

            listBanner = datasource.getAllAppBanner("App", "POSPORTRAIT");
        }

        if (listBanner.size() == 0){

            Intent intent = null;

            // The first true flag wins, in this order: neoFlip, neoFlipND, neoFlipHarpers,
            // newLayoutIssueActive, paginaNoticias. If none is set, open_news_as_default picks the
            // news screen over the newsstand. For example, with only neoFlipND and neoFlipHarpers
            // true, NeoFlipNDMainActivity opens.
            if (neoFlip){

                intent = new Intent(this, NeoFlipMainActivity.class);

            } else if (neoFlipND){

                intent = new Intent(this, NeoFlipNDMainActivity.class);

            } else if (neoFlipHarpers){

                intent = new Intent(this, NeoFlipHarpersMainActivity.class);

            } else if (newLayoutIssueActive){

                intent = new Intent(this, IssueListActivity.class);

            } else if (paginaNoticias){

                intent = new Intent(this, com.maven.noticias.NewsActivity.class);

            } else {

                if (openNewsAsDefault){

                    intent = new Intent(this, NewsActivity.class);
                } else {

                    intent = new Intent(this, NewsStandActivity.class);
                }
            }

            intent.putExtra("Usuario", getIntent().getSerializableExtra("Usuario"));
            startActivity(intent);
            // Finishing removes the splash from the back stack.
            finish();

        }else{

            // Uniform pick: with 3 banners, nextInt(3) yields index 0, 1 or 2.
            Banner banner = listBanner.get(new Random().nextInt(listBanner.size()));

            setContentView(R.layout.activity_pos_splash);

            WebView web = (WebView) findViewById(R.id.webView);

            // "Imagem" wraps the source URL in HTML built for the orientation, and "Html" renders
            // the stored markup; any other media value leaves the page blank while the delay still
            // runs.
            if (banner.getMedia().equals("Imagem")) {

                String html = ImageBanner(banner.getSrc(), landscape);

                web.getSettings().setJavaScriptEnabled(true);
                web.loadDataWithBaseURL("", html, "text/html", "UTF-8","");

            }else if (banner.getMedia().equals("Html")) {

                web.loadDataWithBaseURL("", banner.getHtml(), "text/html", "UTF-8", "");
            }

            // The resource must parse as an integer number of milliseconds, or Integer.valueOf
            // throws NumberFormatException.
            int timePos = Integer.valueOf(getString(R.string.timePosSplash));

            // Repeats the same destination order as the no-banner path, after the delay.
            posSplashHandler.postDelayed(() -> {

                Intent intent;
                if (neoFlip){

                    intent = new Intent(this, NeoFlipMainActivity.class);

                } else if (neoFlipND){

                    intent = new Intent(this, NeoFlipNDMainActivity.class);

                } else if (neoFlipHarpers){

                    intent = new Intent(this, NeoFlipHarpersMainActivity.class);

                } else if (newLayoutIssueActive){

                    intent = new Intent(this, IssueListActivity.class);

                } else if (paginaNoticias){

                    intent = new Intent(this, com.maven.noticias.NewsActivity.class);

                } else {

                    if (openNewsAsDefault){

                        intent = new Intent(this, NewsActivity.class);
                    } else {

                        intent = new Intent(this, NewsStandActivity.class);
                    }
                }

                intent.putExtra("Usuario", getIntent().getSerializableExtra("Usuario"));
                startActivity(intent);
                finish();

            }, timePos);
        }


    }

    @Override
    protected void onDestroy() {
        posSplashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
