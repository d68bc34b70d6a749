/*
 * Shows one of two screens built from the local Repository, chosen once in onCreate by the content
 * extra and kept in the content field. onCreate only binds views and sets which layout is visible.
 * The lists themselves are filled in updateAllGrids, which onResume calls, so the screen reloads
 * every time it returns to the front. Downloads mode fills a single GridView. Favourites mode
 * fills three horizontal lists and hides each section that is empty. One shared message shows when
 * nothing at all is listed.
 */
package com.maven.mavenflip.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.pdf.PdfController;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.view.adapter.FavPagesAdapter;
import com.maven.mavenflip.view.adapter.IssueAdapter;
import com.maven.mavenflip.view.adapter.PostItAdapter;

import java.util.ArrayList;

/**
 * The reader's own shelf, opened with the extra "content": "downloads" lists the downloaded issues
 * (with their remove buttons); "favorites" lists the favourite issues, the favourite pages and the
 * notes (post-its).
 */
public class MyDownloadsActivity extends MavenFlipBaseActivity {

    public static final String CONTENT_DOWNLOADS = "downloads";
    public static final String CONTENT_FAVORITES = "favorites";

    private Repository datasource;
    private String content;
    private GridView gridDownloads;
    private HorizontalListView gridFavIssues;
    private HorizontalListView gridFavPages;
    private HorizontalListView gridPostIts;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downloads);
        viewBackground = findViewById(R.id.layoutPrimary);

        // Every query on this screen goes through this datasource; the screen writes nothing
        // itself.
        datasource = App.getDatasourceReadonly();
        content = getIntent().getStringExtra("content");
        // A missing extra means downloads. Any value other than exactly "downloads" means
        // favourites, because isDownloadPage compares against that one string only.
        if (content == null) {
            content = CONTENT_DOWNLOADS;
        }

        gridDownloads = (GridView) findViewById(R.id.gridDownloads);
        gridFavIssues = (HorizontalListView) findViewById(R.id.gridFavIssues);
        gridFavPages = (HorizontalListView) findViewById(R.id.gridFavPages);
        gridPostIts = (HorizontalListView) findViewById(R.id.gridPostIts);
        emptyText = (TextView) findViewById(R.id.emptyText);

        if (isDownloadPage()) {
            setTitle(R.string.my_downloads);
            gridDownloads.setVisibility(View.VISIBLE);
            findViewById(R.id.favoritesLayout).setVisibility(View.GONE);
        } else {
            setTitle(R.string.favoritos);
            gridDownloads.setVisibility(View.GONE);
            findViewById(R.id.favoritesLayout).setVisibility(View.VISIBLE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAllGrids();
    }

    /**
     * The constant is compared first, so a null content gives false rather than throwing.
     */
    public boolean isDownloadPage() {
        return CONTENT_DOWNLOADS.equals(content);
    }

    /** Reloads every list of the screen from the database, after a delete or a (un)favourite. */
    public void updateAllGrids() {
        boolean empty;
        if (isDownloadPage()) {
            ArrayList<Issue> downloads = datasource.getAllIssueDownloads();
            if (!(App.getDownloaderController() instanceof PdfController)) {
                // image-page downloads end at status 30; getAllIssueDownloads lists the PDF downloads' 100
                downloads = datasource.getAllIssue();
                // Keeps only issues whose status is exactly 30; for example, issues at 20 or at
                // 100 are dropped from the list.
                downloads.removeIf(issue -> issue.getDownloadStatus() != 30);
            }
            gridDownloads.setAdapter(new IssueAdapter(this, downloads));
            // Emptiness is taken from the filtered list, so if every issue is below 30 the empty
            // message still shows.
            empty = downloads.isEmpty();
        } else {
            ArrayList<Issue> favIssues = datasource.getAllFavIssues();
            // The readerPDF resource flag picks which favourite-page query fills the middle list.
            ArrayList<Issue> favPages = getResources().getBoolean(R.bool.readerPDF)
                    ? datasource.getAllFavPageOnline() : datasource.getAllFavPage();
            ArrayList<Issue> postIts = datasource.getAllPostIts();

            gridFavIssues.setAdapter(new IssueAdapter(this, favIssues));
            gridFavPages.setAdapter(new FavPagesAdapter(this, favPages));
            gridPostIts.setAdapter(new PostItAdapter(this, postIts));

            // Each favourites section hides on its own. The empty message appears only when all
            // three lists are empty, for example 0 issues, 0 pages and 0 notes.
            showSection(R.id.favIssuesLayout, favIssues);
            showSection(R.id.favPagesLayout, favPages);
            showSection(R.id.postItsLayout, postIts);
            empty = favIssues.isEmpty() && favPages.isEmpty() && postIts.isEmpty();
        }
        // The text is reset on every refresh to match the mode before its visibility is decided.
        emptyText.setText(isDownloadPage() ? R.string.no_downloads : R.string.no_favorites);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the whole section container, not just the list, when it has no items.
     */
    private void showSection(int layoutId, ArrayList<Issue> items) {
        findViewById(layoutId).setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
