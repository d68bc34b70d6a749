/*
 * Searches the words of the issue in App.actualIssue and lists each hit. Selecting a hit previews
 * its page as a PDF when the readerPDF flag is set and the file opens, or else as an image given
 * the hit. Tapping the PDF preview ends the activity with result code 9876 and a zero-based
 * page_number extra. The selected position and query survive recreation through saved state, and a
 * saved query takes precedence over the intent's.
 */
package com.maven.mavenflip.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.pdf.PdfFileExecute;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.TextItemSearch;
import com.maven.mavenflip.util.TouchImageViewSearch;
import com.maven.mavenflip.view.adapter.WordSearchListAdapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SearchableWordActivity extends MavenFlipBaseActivity {

	/**
	 * Position of the previewed hit; it starts at 0, so the first hit is previewed automatically
	 * when there are results.
	 */
	private int selected;

	private ListView listView;
	
	private Repository datasource;

	private String query;
	
	private TextView mTxtSearching;
	
	private TouchImageViewSearch imageView;
	
	private PDFView readerSearchPdfView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_word);
		
		viewBackground = (View) findViewById(R.id.linearLayout);
		
		listView = (ListView) findViewById(R.id.listView);
		mTxtSearching = (TextView) findViewById(R.id.txtSearching);
		imageView = (TouchImageViewSearch) findViewById(R.id.imageView);
		readerSearchPdfView = (PDFView) findViewById(R.id.readerSearchPdfView);
		
		ArrayList<TextItemSearch> textSearchItens = new ArrayList<TextItemSearch>();
		// Shows the searching text until showresults or zeroresults replaces it.
		searching();
		datasource = App.getDatasourceReadonly();

		Intent intent = getIntent();

		// Restored values come first; the intent's query is read only when none was saved.
		if (savedInstanceState != null) {
			selected = savedInstanceState.getInt("selected");
			query = savedInstanceState.getString("query");
		}

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			if (query == null) {
				query = intent.getStringExtra(SearchManager.QUERY);
			}
			
			textSearchItens = datasource.searchWordInIssue(query, App.actualIssue.getDbId());
		}
		
		// An empty result, or a non-search intent, shows the empty-pages message instead of the
		// list.
		if (textSearchItens.size() > 0) {
			listView.setAdapter(new WordSearchListAdapter(this, textSearchItens, query));
			showresults();
		} else {
			zeroresults();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

				TextItemSearch textItemSearch = (TextItemSearch) parent.getAdapter().getItem(position);
				
				Page page = datasource.getPageById(textItemSearch.getPageid());
				
				// The tap listener below captures parent and position and looks the page up again
				// when tapped.
				if (getResources().getBoolean(R.bool.readerPDF)) {
					readerSearchPdfView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					
					String path = PdfFileExecute.getPdfPath(App, page.getPdf(), page.getEd());
					
					try {
						readerSearchPdfView
						.fromStream(new FileInputStream(path))
						.onTap(new OnTapListener() {
							
							@Override
							public boolean onTap(MotionEvent e) {
								TextItemSearch textItemSearch = (TextItemSearch) parent.getAdapter().getItem(position);
								
								Page page = datasource.getPageById(textItemSearch.getPageid());
								
								Intent it = new Intent(App, PdfViewActivity.class);
								
								Bundle extras = new Bundle();
								// Page numbers are one-based here: page 5 is sent as 4.
								extras.putInt("page_number", page.getPageNumber() - 1);
								
								it.putExtras(extras);
								
								setResult(9876, it);
								
								finish();
								
								return true;
							} 
						})
						.onLoad(new OnLoadCompleteListener() {
							
							@Override
							public void loadComplete(int nbPages) {
								readerSearchPdfView.fitToWidth(0);
							}
						}) 
						.load();
					} catch (FileNotFoundException e) {
						// When the PDF file cannot be opened, the image view shows the hit
						// instead.
						e.printStackTrace();
						readerSearchPdfView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setTextItemSearch(textItemSearch);
					}
				} else {
					readerSearchPdfView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setTextItemSearch(textItemSearch);
				}
	
				selected = position;
			}
		});

		// Replays the click for the restored or default position; with no results the count is 0,
		// so nothing is selected.
		if (listView.getCount() > selected) {
			listView.performItemClick(listView.getChildAt(selected), selected, listView.getAdapter().getItemId(selected));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void searching(){
		listView.setVisibility(View.GONE);
		mTxtSearching.setVisibility(View.VISIBLE);
		mTxtSearching.setText(getResources().getString(R.string.searching));
	}
	
	private void zeroresults(){
		listView.setVisibility(View.GONE);
		mTxtSearching.setVisibility(View.VISIBLE);
		mTxtSearching.setText(getResources().getString(R.string.emptypages));
	}
	
	private void showresults(){
		listView.setVisibility(View.VISIBLE);
		mTxtSearching.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new query rebuilds the list but leaves selected and the current preview unchanged.
		ArrayList<TextItemSearch> textSearchItens = new ArrayList<TextItemSearch>();
		
		searching();
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			textSearchItens = datasource.searchWordInIssue(query, App.actualIssue.getDbId());
		}
		
		if (textSearchItens.size() > 0) {
			listView.setAdapter(new WordSearchListAdapter(this, textSearchItens, query));
			showresults();
		} else {
			zeroresults();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saved so onCreate can restore the same hit and query after recreation.
		savedInstanceState.putInt("selected", selected);
		savedInstanceState.putString("query", query);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.publish, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

		// The action view may be absent, so searchable info is set only when it exists.
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		
		if (!App.loginOn) {
			menu.findItem(R.id.menuLogin).setVisible(false);
			menu.findItem(R.id.menuLogout).setVisible(false);
		}
		if (!App.languageOn) {
			menu.findItem(R.id.menu_language).setVisible(false);
		}
		
		menu.findItem(R.id.action_contact).setVisible(true);
		
		// Help is hidden when its text resource is empty, and the news item is always hidden here.
		if (getResources().getString(R.string.help_searchableWord).isEmpty()) {
			menu.findItem(R.id.menu_help).setVisible(false);
		}
		
		menu.findItem(R.id.menu_news).setVisible(false);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When login is enabled, exactly one of login and logout is visible, matching App.isLogin.
		if (App.loginOn) {
			MenuItem menuLogin = menu.findItem(R.id.menuLogin);
			MenuItem menuLogout = menu.findItem(R.id.menuLogout);

			if (App.isLogin) {
				menuLogout.setVisible(true);
				menuLogin.setVisible(false);
			} else {
				menuLogout.setVisible(false);
				menuLogin.setVisible(true);
			}
		}
		
		return true;
	}

	public void onIssueFinish(ArrayList<Issue> issues) {

	}
}
