/*
 * Shows a grid of the issues that match a search, or of every downloaded issue when no search
 * intent arrives, and lets a spinner change the match type. Queries go through Repository and are
 * scoped by App.lastcd and by a category tree that onCreate gathers into
 * App.selectedCategoriesFilter. The spinner, onNewIntent and onResume queries reuse that filter.
 * While any issue is queued or downloading, a Timer refreshes the adapter; onPause stops it and
 * onResume restarts it and reruns the query. Opening an issue either starts its download or
 * launches the reader once enough of it is on disk.
 */
package com.maven.mavenflip.view.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.AppMenu;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.view.adapter.IssueAdapter;
import com.maven.mavenflip.view.dialog.BuyDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<b>Área de Implementação do aplicativo</b> <br>
 *<b>Tela de busca de edições
 *
 */

public class SearchableActivity extends MavenFlipBaseActivity {
	private GridView gridViewIssue;
	/**
	 * Set to true when polling starts and when onPause stops it, and never cleared in this class,
	 * so once polling has run, every onResume restarts the refresh timer.
	 */
	private boolean indownload;
	private TextView categorySearch;
	private TextView cancelCategorySearch;
	private View view;
	/**
	 * Refresh timer; null means no polling. startUpdate creates one only when this is null, and
	 * onPause and openViewIssue cancel it and reset it to null so a later start is allowed.
	 */
	private Timer autoupdate;
	private Spinner spinnerSearch;
	private Repository datasource;
	/**
	 * Search text from the last ACTION_SEARCH intent, reused by the spinner, onNewIntent and
	 * onResume queries; it stays null when the activity starts without a search.
	 */
	private String query;
	/**
	 * Grid cell last tapped through the onNewIntent listener, kept so openViewIssue can show that
	 * cell's progress bar and downloading tag.
	 */
	private View selectView;

	protected void onFinishPublish(Bundle savedInstanceState) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		viewBackground = (View) findViewById(R.id.linearLayout);
		
		cancelCategorySearch = (TextView) findViewById(R.id.cancel_category_search);
		
		categorySearch = (TextView) findViewById(R.id.category_search);
		
		datasource = App.getDatasourceReadonly();
		
		// Reset on every creation and left empty when no category is chosen; later queries test
		// this emptiness instead of currentCategoryIdFilter.
		App.selectedCategoriesFilter = new ArrayList<Integer>();
		
		ArrayList<Issue> issues = null;

		Intent intent = getIntent();

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			
			// -1 means no category. In every query in this class the search is limited to
			// App.lastcd only when the jumpPublish string is not "true" (case ignored) and lastcd
			// is non-empty; otherwise an empty string is passed.
			if (App.currentCategoryIdFilter == -1) {
				//significa que nenhuma categoria foi escolhida
				if(!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")){
					issues = datasource.searchInIssues(query, "Todos", App.lastcd);
				} else {
					issues = datasource.searchInIssues(query, "Todos", "");
				}
			} else {
				// Collects the category id plus its children and grandchildren, two levels only.
				// Example: category 5 with children 7 and 8, where 8 has child 9, gives [5, 7, 8,
				// 9]; an unknown category leaves just [5].
				App.selectedCategoriesFilter.add(App.currentCategoryIdFilter);
				
				//significa que vai listar as edições relacionadas a aquela categoria e suas subcategorias
				final AppMenu pai = App.findAppMenuById(App.currentCategoryIdFilter);
				
				if (pai != null && pai.filhos != null) {
					for (AppMenu filho : pai.filhos) {
						App.selectedCategoriesFilter.add(filho.id);
						
						if (filho.filhos != null) {
							for (AppMenu neto : filho.filhos) {
								App.selectedCategoriesFilter.add(neto.id);
							}
						}
					}
				}
				
				if (!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")) {
					issues = datasource.searchInIssuesByCategory(query, "Todos", App.lastcd, App.currentCategoryIdFilter, App.selectedCategoriesFilter);
				} else {
					issues = datasource.searchInIssuesByCategory(query, "Todos", "", App.currentCategoryIdFilter, App.selectedCategoriesFilter);
				}
			}
		} else {
			// Without a search intent the grid lists the downloaded issues instead of search
			// results.
			issues = datasource.getAllIssueDownloads();
		}

		// 10 e 20: edição na fila ou em download
		for (Issue issue : issues) {
			// One queued or downloading issue is enough to start polling, so the loop stops at the
			// first.
			if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
				startUpdate();
				break;
			}
		}

		spinnerSearch = (Spinner) findViewById(R.id.spinnerSearch);

		// Aplica a cor do tema na view
		view = (View) findViewById(R.id.view);
		view.setVisibility(View.VISIBLE);

		// The theme's font color is used when set; otherwise the text_color resource.
		if (App.mavenTheme != null && App.mavenTheme.hasColorFontColor()) {
			view.setBackgroundColor(App.mavenTheme.getColorFontColor());
		} else {
			view.setBackgroundColor(getResources().getColor(R.color.text_color));
		}

		gridViewIssue = (GridView) findViewById(R.id.gridview1);

		// This first list is replaced by onResume, which runs after onCreate and queries again
		// with the spinner's current type.
		gridViewIssue.setAdapter(new IssueAdapter(this, issues));

		ArrayList<String> spinnerList = datasource.getSearchType();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerSearch.setAdapter(adapter);

		// Capturar o evento de seleção de um item da lista
		gridViewIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openIssue(parent, view, position, id);
			}
		});

		spinnerSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reruns the current query with the chosen type, keeping the category scope built
				// in onCreate, and swaps in a new adapter.
				String searchType = (String) parent.getItemAtPosition(position);
				
				ArrayList<Issue> issues;
				
				if (App.selectedCategoriesFilter.size() == 0) {
					//significa que nenhuma categoria foi escolhida
					if(!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")){
						issues = datasource.searchInIssues(query, searchType, App.lastcd);
					} else {
						issues = datasource.searchInIssues(query, searchType, "");
					}
				} else {
					//significa que vai listar as edições relacionadas a aquela categoria e suas subcategorias
					if (!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")) {
						issues = datasource.searchInIssuesByCategory(query, searchType, App.lastcd, App.currentCategoryIdFilter, App.selectedCategoriesFilter);
					} else {
						issues = datasource.searchInIssuesByCategory(query, searchType, "", App.currentCategoryIdFilter, App.selectedCategoriesFilter);
					}
				}
				
				gridViewIssue.setAdapter(new IssueAdapter(SearchableActivity.this, issues));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Handles a new search delivered to this running activity, using the current spinner type and
	 * category filter, then replaces the grid adapter and its click listener.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		ArrayList<Issue> issues = null;
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);

			String searchType = (String) spinnerSearch.getSelectedItem();
			
			if (App.selectedCategoriesFilter.size() == 0) {
				//significa que nenhuma categoria foi escolhida
				if (!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")) {
					issues = datasource.searchInIssues(query, searchType, App.lastcd);
				} else {
					issues = datasource.searchInIssues(query, searchType, "");
				}
			} else {
				//significa que vai listar as edições relacionadas a aquela categoria e suas subcategorias
				if (!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")) {
					issues = datasource.searchInIssuesByCategory(query, searchType, App.lastcd, App.currentCategoryIdFilter, App.selectedCategoriesFilter);
				} else {
					issues = datasource.searchInIssuesByCategory(query, searchType, "", App.currentCategoryIdFilter, App.selectedCategoriesFilter);
				}
			}

		} else {
			issues = datasource.getAllIssueDownloads();
		}
		
		gridViewIssue = (GridView) findViewById(R.id.gridview1);

		gridViewIssue.setAdapter(new IssueAdapter(this, issues));

		gridViewIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Issue select = (Issue) parent.getItemAtPosition(position);

				Publish publish = datasource.getPublish(select.getIdPublish());

				TextView button = (TextView) view.findViewById(R.id.button);

				selectView = view;

				IssueAdapter issueAdapter = (IssueAdapter) gridViewIssue.getAdapter();

				// Issues of the buy access type open the buy dialog until getBuy() is 1;
				// subscriber issues open only for a logged-in user; any other issue is marked
				// downloading when its status is 0, queued through the adapter and passed to
				// openViewIssue.
				if (select.getAcesso().toLowerCase().equals(getString(R.string.type_access_buy)) && select.getBuy() != 1) {
					BuyDialog buyDialog = new BuyDialog(SearchableActivity.this, select, publish);

					buyDialog.show(getFragmentManager(), "loginbuy");
				} else if (select.getAcesso().toLowerCase().equals(getString(R.string.type_access_assinante))) {
					if (App.isLogin) {
						openViewIssue(select.getDbId());
					} else {
						openLogin();
					}

				} else {
					// 0: edição ainda não baixada
					if (select.getDownloadStatus() == 0) {
						button.setText(getResources().getText(R.string.downloading));
						button.setBackgroundResource(R.drawable.tag_baixando);
					}

					issueAdapter.downloadIssues(position);
					openViewIssue(select.getDbId());

				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.publish, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

		ComponentName componentName = getComponentName();

		searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));

		// With login disabled both items are hidden, and onPrepareOptionsMenu leaves them that
		// way.
		if (!App.loginOn) {
			menu.findItem(R.id.menuLogin).setVisible(false);
			menu.findItem(R.id.menuLogout).setVisible(false);
		}
		
		if (!App.languageOn) {
			menu.findItem(R.id.menu_language).setVisible(false);
		}
		
		menu.findItem(R.id.action_contact).setVisible(true);
		
		menu.findItem(R.id.myDownloads);
		
		// Search is hidden on this screen; the filter item is shown only when the navigationDrawer
		// flag is set.
		menu.findItem(R.id.search).setVisible(false);
		
		if (getResources().getBoolean(R.bool.navigationDrawer)) {
			menu.findItem(R.id.filter).setVisible(true);
		}
		
		if (getResources().getString(R.string.help_searchable).isEmpty()) {
			menu.findItem(R.id.menu_help).setVisible(false);
		}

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

	/**
	 * Replaces the grid with the given issues and schedules refreshes on the same timing as
	 * startUpdate.
	 */
	public void onIssueFinish(ArrayList<Issue> issues) {
		gridViewIssue.setAdapter(new IssueAdapter(this, issues));

		autoupdate = new Timer();
		autoupdate.scheduleAtFixedRate(new UpdateTimeTask(), 2000, 3000);
	}

	/**
	 * Status 0 queues the download, starts polling and, if a cell was tapped, shows its progress.
	 * Otherwise the reader opens once the download is complete (30) or more than 20% is on disk,
	 * and polling stops.
	 */
	@Override
	public void openViewIssue(int idIssue) {
		Issue issue = datasource.getIssue(idIssue);

		// 0: não baixada; 30: download concluído
		if (issue.getDownloadStatus() == 0) {
			startUpdate();

			App.getDownloaderController().addIssueForDownload(issue.getDbId());

			if (selectView != null) {
				ProgressBar probar = (ProgressBar) selectView.findViewById(R.id.progressBar);
				TextView text = (TextView) selectView.findViewById(R.id.button);

				probar.setVisibility(View.VISIBLE);
				text.setBackgroundResource(R.drawable.tag_baixando);
				text.setText(getResources().getText(R.string.downloading));
			}
		} else if (issue.getDownloadStatus() == 30 || ((float) issue.getDownloadActual() / (float) issue.getDownloadMax()) > 0.2) {
			openViewActivity(issue.getDbId(), issue.getDownloadStatus(), 0, issue.getBuy());

			if (autoupdate != null) {
				autoupdate.cancel();
				autoupdate = null;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 returns an in-app purchase; on RESULT_OK the productId in the purchase JSON
		// is used as the SKU to find the issue, which is then opened as if tapped. A parse failure
		// is only printed.
		if (requestCode == 1001) {
			@SuppressWarnings("unused")
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			@SuppressWarnings("unused")
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");

					System.out.print("You have bought the " + sku + ". Excellent choice, adventurer!");

					Issue issue = datasource.getIssueBySku(sku);

					openViewIssue(issue.getDbId());

				}
				catch (JSONException e) {
					System.out.print("Failed to parse purchase data.");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The null check keeps repeated calls from stacking timers; the first refresh runs after 2000
	 * ms, then every 3000 ms.
	 */
	private void startUpdate() {
		if (autoupdate == null) {
			autoupdate = new Timer();
			autoupdate.scheduleAtFixedRate(new UpdateTimeTask(), 2000, 3000);

			indownload = true;
		}
	}

	/**
	 * TimerTask runs on the Timer's background thread, so the adapter refresh is posted to the UI
	 * thread.
	 */
	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IssueAdapter issueAdapter = (IssueAdapter) gridViewIssue.getAdapter();
					issueAdapter.updateIssues();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// No refreshes run while paused; indownload tells onResume to restart them.
		if (autoupdate != null) {
			autoupdate.cancel();
			autoupdate = null;
			indownload = true;
		}
	}

	/**
	 * Restarts polling if needed and reruns the query with the spinner's current type, so the grid
	 * shows downloads and purchases made while away.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (indownload) {
			startUpdate();
		}
		
		ArrayList<Issue> issues;
		
		String searchType = (String) spinnerSearch.getSelectedItem();
		
		if (App.selectedCategoriesFilter.size() == 0) {
			//significa que nenhuma categoria foi escolhida
			if (!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")) {
				issues = datasource.searchInIssues(query, searchType, App.lastcd);
			} else {
				issues = datasource.searchInIssues(query, searchType, "");
			}
		} else {
			//significa que vai listar as edições relacionadas a aquela categoria e suas subcategorias
			if (!getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true") && !App.lastcd.equals("")) {
				issues = datasource.searchInIssuesByCategory(query, searchType, App.lastcd, App.currentCategoryIdFilter, App.selectedCategoriesFilter);
			} else {
				issues = datasource.searchInIssuesByCategory(query, searchType, "", App.currentCategoryIdFilter, App.selectedCategoriesFilter);
			}
		}
		
		gridViewIssue.setAdapter(new IssueAdapter(this, issues));
	}
}
