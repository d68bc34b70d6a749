/*
 * Binds a list of Issue objects to RecyclerView rows. The row layout depends on the hosting
 * activity and on resource flags, and each row's cover, action button, favourite, cancel and
 * remove controls are wired to the application object and the Repository. For each row whose issue
 * has download status 10 or 20, an UpdateTimeTask is scheduled on the shared autoupdate Timer;
 * every second it re-reads the issue and pushes its progress to the row until the status reaches
 * 30 or the issue disappears. updateAllIssues copies changed status, progress and favourite values
 * from the Repository into the in-memory list, records those issues in issuesUpdatingView and
 * requests a full rebind. The disabledClick flag and the sequencesOfAction counter are shared by
 * all rows, so a touch on one row can suppress the next cover click.
 */
package com.maven.mavenflip.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.TextViewMaven;
import com.maven.mavenflip.view.activity.ListIssueActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.MyDownloadsActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IssueNewAdapter extends RecyclerView.Adapter<IssueViewHolder> {

	public static interface IssueNewListener{
		void execute(int position);
	}

	private IssueNewListener			issueNewListener;
	/**
	 * Used both for resources and as the host screen: the click handlers cast it to
	 * MavenFlipBaseActivity and the timer task to Activity, so it must be an activity for those
	 * paths to work.
	 */
	private Context                    context;
	/**
	 * Stays null until the first row needs polling, then is shared by every UpdateTimeTask of this
	 * adapter; each task runs on this timer's background thread.
	 */
	private Timer                       autoupdate;
	private Repository datasource;
	public ArrayList<Issue> issues;
	/**
	 * Fresh Repository copies of the issues that changed in the latest updateAllIssues pass;
	 * cleared at the start of each pass or by clearUpdatingList, and checked by issueIsUpdating to
	 * skip cover reloads.
	 */
	public ArrayList<Issue> issuesUpdatingView = new ArrayList<>();
	/**
	 * Shared by all rows: it is true while a favourite or remove press is in progress, or after a
	 * cover drag of four moves, and mButtonIssue then ignores the click.
	 */
	private boolean disabledClick;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_DOWN on a cover; reaching exactly 4 sets
	 * disabledClick.
	 */
	private int sequencesOfAction = 0;
	private MavenFlipApp App;
	private UpdateTimeTask updateTimeTask;

	/**
	 * Keeps the caller's list reference itself, so the in-place field changes made by
	 * downloadIssues and updateAllIssues are visible to the caller until updateMyDownloads or
	 * setIssues replaces the list.
	 */
	public IssueNewAdapter(Context context, ArrayList<Issue> issues, IssueNewListener issueNewListener) {
		this.context = context;
		this.issues = issues;
		App = (MavenFlipApp) context.getApplicationContext();
		datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceReadonly();
		this.issueNewListener = issueNewListener;
		autoupdate = null;
	}

	@Override
	public IssueViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView;

		if (issues.size() == 1 && context instanceof ListIssueActivity) {
			itemView = LayoutInflater.from(context).inflate(R.layout.view_issue_only_one, viewGroup, false);
		} else if (context instanceof NewsStandActivity || context instanceof MyDownloadsActivity) {
			itemView = LayoutInflater.from(context).inflate(R.layout.view_issue, viewGroup, false);
		} else if (context.getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
			itemView = LayoutInflater.from(context).inflate(R.layout.view_issue_big, viewGroup, false);
		} else {
			itemView = LayoutInflater.from(this.context).inflate(R.layout.view_issue, viewGroup, false);
		}

		return new IssueViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(IssueViewHolder viewHolder, int i) {

		// Most listeners below read their Issue from a view tag set during this bind, so a
		// recycled row acts on the issue most recently bound to it.
		final Issue issue = issues.get(i);

		final TextViewMaven edData = viewHolder.edData;
		final ImageView thumbnail = viewHolder.thumbnail;
		final ImageButton fav = viewHolder.fav;
		final ImageButton removeissue = viewHolder.removeissue;
		final TextViewMaven title = viewHolder.title;
		final TextViewMaven button = viewHolder.button;
		final TextViewMaven btBuy = viewHolder.buttonBuy;
		final LinearLayout llDownload = viewHolder.llDownload;
		final ProgressBar progressBar = viewHolder.progressBar;
		final ImageView btCancel = viewHolder.btCancel;
		final ImageView updateissue;

		// The update control is used only when the update_issue flag is on. It starts hidden and
		// is shown further down only for a status 30 issue whose dataUpdate is newer than its
		// dataDownload.
		if (context.getResources().getBoolean(R.bool.update_issue)) {
			updateissue = viewHolder.updateissue;
			updateissue.setVisibility(View.GONE);
			updateissue.setTag(issue);
			// Deletes the local issue, queues it for download again and refreshes the list, then
			// starts polling this row's progress bar.
			updateissue.setOnClickListener(v -> {
				Issue tag = (Issue) v.getTag();
				App.deleteIssue(tag.getDbId());
				App.getDownloaderController().addIssueForDownload(tag.getDbId());
				Log.d("ATUALIZAR", tag.getId()+"");
				updateAllIssues();
				if (autoupdate == null)
					autoupdate = new Timer();
				// A recycled row's progress bar may still carry the task from an earlier bind.
				// Cancelling it before tagging the new one keeps a single task per bar, so two
				// tasks never write different issues into the same views.
				if (progressBar.getTag() instanceof UpdateTimeTask)
					((UpdateTimeTask) progressBar.getTag()).cancel();
				UpdateTimeTask updateTask = new UpdateTimeTask(tag, progressBar, button, llDownload);
				progressBar.setTag(updateTask);
				// The first poll runs after 500 ms, and then every 1000 ms.
				autoupdate.scheduleAtFixedRate(updateTask, (long) 500, (long) 1000);
			});
		} else {
			updateissue = null;
		}

		// Reset to the details label and the free tag before the status checks, because a recycled
		// holder may still show the view label from a status 30 issue.
		button.setText(context.getResources().getText(R.string.detalhesRevista));
		button.setBackgroundResource(R.drawable.tag_free);

		String urlClientPurchase = context.getResources().getString(R.string.urlClientPurchase);
		// buttonBuy can be null when the inflated layout lacks it, and it is shown only when
		// urlClientPurchase is non-empty; outside ListIssueActivity a click on it does nothing.
		if (btBuy != null && !urlClientPurchase.isEmpty()) {
			btBuy.setVisibility(View.VISIBLE);
			btBuy.setText(context.getResources().getText(R.string.buy));
			btBuy.setBackgroundResource(R.drawable.tag_free);
			btBuy.setCustomColor(R.color.view_issue_button);

			btBuy.setOnClickListener(v -> {
				if (context instanceof ListIssueActivity)
					((ListIssueActivity) context).openBuyClient();
			});
		}

		// Hidden by default and made visible again only for status 10 or 20; INVISIBLE keeps its
		// space in the layout.
		llDownload.setVisibility(View.INVISIBLE);

		// For status 10 or 20, the bar is seeded with the stored max and current values, and later
		// changes are left to an UpdateTimeTask.
		if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
			progressBar.setMax(issue.getDownloadMax());
			progressBar.setProgress(issue.getDownloadActual());

			llDownload.setVisibility(View.VISIBLE);

			if (autoupdate == null)
				autoupdate = new Timer();
			if (progressBar.getTag() instanceof UpdateTimeTask)
				((UpdateTimeTask) progressBar.getTag()).cancel();
			UpdateTimeTask updateTask = new UpdateTimeTask(issue, progressBar, button, llDownload);
			progressBar.setTag(updateTask);
			autoupdate.scheduleAtFixedRate(updateTask, (long) 500, (long) 1000);

		} else if (issue.getDownloadStatus() == 30) {
			button.setText(context.getResources().getText(R.string.view));
			button.setBackgroundResource(R.drawable.tag_ver);
			llDownload.setVisibility(View.INVISIBLE);

			// The update control appears only when all three conditions hold; for example,
			// dataUpdate 200 against dataDownload 150 with the flag on shows it.
			boolean update = (issue.getDataUpdate() > issue.getDataDownload()) && (updateissue != null) && context.getResources().getBoolean(R.bool.update_issue);
			if (update)
				updateissue.setVisibility(View.VISIBLE);
		}

		// A null or empty date text hides the edition line. Otherwise the line shows the number,
		// plus the date when dataEdicoes is "true"; number 12 then gives "Ed. 12 | " followed by
		// the date text.
		if (null == issue.getDataText() || issue.getDataText().length() <= 0) {
			edData.setVisibility(View.GONE);
		} else {
			edData.setVisibility(View.VISIBLE);
			if (context.getResources().getString(R.string.dataEdicoes).equalsIgnoreCase("true")) {
				edData.setText("Ed. " + issue.getNumero() + " | " + issue.getDataText());
			} else {
				edData.setText("Ed. " + issue.getNumero());
			}
		}

		final String capaedicao = issue.getCapaedicao();
		final ImageView coverThumbnail = viewHolder.thumbnail;
		final ProgressBar progress = viewHolder.progress;

		try {
			// Covers of issues recorded in the latest updateAllIssues pass are not reloaded, so a
			// rebind caused by a progress change does not restart their image loads.
			if (!issueIsUpdating(issue)) {
				progress.setVisibility(View.VISIBLE);
				coverThumbnail.setVisibility(View.INVISIBLE);

				Glide.with(context)
						.load(capaedicao)
						.fitCenter()
						.into(coverThumbnail);

				// into() only starts Glide's asynchronous load, so the spinner is hidden and the
				// cover shown as soon as the request is queued.
				progress.setVisibility(View.GONE);
				coverThumbnail.setVisibility(View.VISIBLE);
			}
		} catch (IllegalArgumentException exception) {
			// An IllegalArgumentException from Glide is logged together with the cover's tag
			// instead of aborting the rest of the bind.
			Log.wtf("Glide-tag", String.valueOf(coverThumbnail.getTag()));
		}

		title.setText(issue.getTitulo());

		if (context instanceof NewsStandActivity || context instanceof MyDownloadsActivity) {	//Cor transparente das novidadesbanca		
			viewHolder.itemView.setBackgroundColor(Color.parseColor("#00000000"));
		}

		// The row itself is tagged with the database id, while the cover, button, favourite,
		// cancel and update views carry the Issue object.
		viewHolder.itemView.setTag(issue.getDbId());

		fav.setFocusable(true);
		fav.setFocusableInTouchMode(true);
		fav.setTag(issue);

		btCancel.setTag(issue);
		// Casts the parent to LinearLayout to hide the download row at once, so btCancel must sit
		// directly inside one. It then cancels the download, deletes the local issue and
		// refreshes.
		btCancel.setOnClickListener(v -> {
			LinearLayout v1 = (LinearLayout) v.getParent();
			v1.setVisibility(View.INVISIBLE);
			Issue tag = (Issue) v.getTag();
			App.getDownloaderController().cancelDownloadIssue(tag.getDbId());
			App.deleteIssue(tag.getDbId());
			updateAllIssues();
		});

		// The favourite is toggled on ACTION_UP, based on the value re-read from the Repository
		// rather than on the row's copy. disabledClick stays true between down and up so that no
		// cover click fires meanwhile. Returning true consumes every event.
		fav.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setDisabledClick(true);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				//ignored
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Issue tag = (Issue) v.getTag();

				Issue issue1 = datasource.getIssue(tag.getDbId());

				if (issue1.getFavority() == 0) {
					((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevista);
					issue1.setFavority(1);
				} else {
					((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevistaapagado);
					issue1.setFavority(0);
				}
				datasource.updateFavIssue(issue1);

				//Update myDownloads
				if (context instanceof MyDownloadsActivity)
					((MyDownloadsActivity) context).updateAllGrids();

				setDisabledClick(false);
			}

			return true;
		});

		// The icon follows the bound copy's value; only 1 shows the active favourite icon.
		if (issue.getFavority() == 1) {
			fav.setImageResource(R.drawable.botaofavoritarrevista);
		} else {
			fav.setImageResource(R.drawable.botaofavoritarrevistaapagado);
		}

		button.setTag(issue);
		button.setFocusable(false);

		// With bigPreview on, the action button gets no listener in this bind; with it off, the
		// button opens the issue through mButtonButton.
		if (context.getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
			coverThumbnail.setOnClickListener(mButtonButton);
			coverThumbnail.setClickable(true);
		} else {
			button.setOnClickListener(mButtonButton);
		}

		thumbnail.setTag(issue);

		// In MyDownloadsActivity the remove control is visible only on the download page. The
		// cover gets drag detection and a long-press delete, and both delete paths use the same
		// confirmation dialog, which cannot be cancelled by tapping outside it.
		if (context instanceof MyDownloadsActivity) {
			boolean removeIssueBt = ((MyDownloadsActivity) context).isDownloadPage();
			removeissue.setVisibility(removeIssueBt ? View.VISIBLE : View.INVISIBLE);

			thumbnail.setOnClickListener(mButtonIssue); //MyDownloads

			// Returns false so the click and long-click listeners still receive the events. After
			// four moves since ACTION_DOWN, disabledClick makes mButtonIssue drop the click that
			// ends the drag.
			thumbnail.setOnTouchListener((v, event) -> {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sequencesOfAction = 0;
					disabledClick = false;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					sequencesOfAction++;
				}
				if (sequencesOfAction == 4) {
					disabledClick = true;
				}
				return false;
			});

			// Captured at bind time, so a confirmed dialog deletes the issue that was shown when
			// the dialog was opened.
			final int dbId = issue.getDbId();
			removeissue.setOnTouchListener((v, event) -> {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setDisabledClick(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//ignored
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Confirming deletes the issue through the application, refreshes the
					// activity's grids and reloads this adapter's list from the Repository.
					setDisabledClick(false);
					AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle(context.getResources().getString(R.string.delete));
					alertDialog.setMessage(context.getResources().getString(R.string.deleteConfirm));
					alertDialog.setCancelable(false);
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok_delete),
							(dialog, which) -> {
								((MavenFlipApp) ((MyDownloadsActivity) context).getApplication()).deleteIssue(dbId);
								((MyDownloadsActivity) context).updateAllGrids();
								updateMyDownloads();
							});

					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel),
							(dialog, which) -> dialog.dismiss());
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.show();
				}
				return true;
			});

			// A long press opens the same confirmation; returning true keeps the click from also
			// firing.
			thumbnail.setOnLongClickListener(v -> {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getResources().getString(R.string.delete));
				alertDialog.setMessage(context.getResources().getString(R.string.deleteConfirm));
				alertDialog.setCancelable(false);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok_delete),
						(dialog, which) -> {
							((MavenFlipApp) ((MyDownloadsActivity) context).getApplication()).deleteIssue(dbId);
							((MyDownloadsActivity) context).updateAllGrids();
							updateMyDownloads();
						});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel),
						(dialog, which) -> dialog.dismiss());
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.show();
				return true;
			});
		} else {
			thumbnail.setOnClickListener(mButtonIssue);
		}

		//Se possuir a cor configurada, definir na borda do item da lista
		if (App != null
				&& App.mavenTheme != null
				&& App.mavenTheme.hasColorLineColor()) {
			// A 1 px stroke in the theme's line colour over a transparent fill replaces any
			// background set earlier, including the transparent one.
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setStroke(1, App.mavenTheme.getColorLineColor());
			gd.setColor(Color.TRANSPARENT);
			viewHolder.itemView.setBackground(gd);
		}

		//TODO verificar melhor local para customizar as cores
		if ("true".equals(context.getResources().getString(R.string.allow_modified_colors))) {
			// Only the exact lowercase "true" enables these colours, unlike the case-insensitive
			// bigPreview and dataEdicoes checks.
			edData.setCustomColor(R.color.view_issue_ed_data);
			title.setCustomColor(R.color.view_issue_ed_data);
			button.setCustomColor(R.color.view_issue_button);
		}

		Log.d("IssueNEWAdapter", "getView::" + i);
	}

	@Override
	public int getItemCount() {
		return issues.size();
	}

	/**
	 * Opens the issue and logs a "Selecionou Edicao" event with the title as label, to Firebase
	 * when the app is set up for it and otherwise to the client tracker. A disabled click is
	 * swallowed; if it ended a drag of four or more moves, the drag state is reset so the next tap
	 * works.
	 */
	public View.OnClickListener mButtonIssue = new View.OnClickListener() {
		public void onClick(View v) {

			Issue tag = (Issue) v.getTag();

			if (!isDisabledClick()) {

				((MavenFlipBaseActivity) context).openIssue(tag.getDbId());

				if (FirebaseAnalyticsUtil.useFirebaseAnalytics(App)) {
					FirebaseAnalyticsUtil.addEntry(App, "Cliques " + context.getString(R.string.ga_costumer), tag.getTitulo(),
							"Selecionou Edicao");
				} else {
					App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER)
							.send(new HitBuilders.EventBuilder()
							.setCategory("Cliques " + context.getString(R.string.ga_costumer))
							.setAction("Selecionou Edicao")
							.setLabel(tag.getTitulo())
							.build());
				}

			} else {
				if (sequencesOfAction >= 4) {
					disabledClick = false;
					sequencesOfAction = 0;
				}
			}
		}
	};

	/**
	 * The same toggle as the favourite touch listener, reading the current value from the
	 * Repository and writing the flipped value back.
	 */
	public View.OnClickListener mButtonFav = new View.OnClickListener() {
		public void onClick(View v) {
			Issue tag = (Issue) v.getTag();

			Issue issue = datasource.getIssue(tag.getDbId());
			if (issue.getFavority() == 0) {
				((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevista);
				issue.setFavority(1);
			} else {
				((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevistaapagado);
				issue.setFavority(0);
			}

			//Update myDownloads
			if (context instanceof MyDownloadsActivity)
				((MyDownloadsActivity) context).updateAllGrids();

			datasource.updateFavIssue(issue);
		}
	};

	/**
	 * Opens the issue directly, without the drag check or analytics of mButtonIssue.
	 */
	public View.OnClickListener mButtonButton = new View.OnClickListener() {
		public void onClick(View v) {
			Issue tag = (Issue) v.getTag();
			((MavenFlipBaseActivity) context).openIssue(tag.getDbId());
		}
	};

	/**
	 * Polls one issue for one row. It runs on the autoupdate timer thread and posts every UI write
	 * through runOnUiThread.
	 */
	class UpdateTimeTask extends TimerTask {

		private Issue actualIssue;
		private ProgressBar mProgressBar;
		private TextViewMaven mButton;
		private LinearLayout mLlDownload;

		public UpdateTimeTask(Issue actualIssue, ProgressBar progressBar, TextViewMaven button, LinearLayout llDownload) {
			this.actualIssue = actualIssue;
			this.mProgressBar = progressBar;
			this.mButton = button;
			this.mLlDownload = llDownload;
		}

		public void run() {
			// The status is checked on the copy kept from the previous run, so status 30 is acted
			// on one tick after the Repository reports it; the task then updates the row and
			// cancels itself. Any other status leaves the task scheduled with nothing to do.
			if (actualIssue.getDownloadStatus() == 10 || actualIssue.getDownloadStatus() == 20) {
				try {
					Issue issue = datasource.getIssue(actualIssue.getDbId());
					if (issue != null)
						actualIssue = issue;
					else {
						// If the issue is no longer in the Repository, the task cancels itself.
						this.cancel();
						return;
					}
				} catch (Exception exception) {
					// A failed read keeps the previous copy, and its values are still pushed to
					// the bar.
					exception.printStackTrace(System.out);
				}

				((Activity) context).runOnUiThread(() -> {
					// Progress is set again after the max because ProgressBar clamps progress to
					// max; progress 80 set while the max is still 50 would show 50.
					mProgressBar.setProgress(actualIssue.getDownloadActual());
					mProgressBar.setMax(actualIssue.getDownloadMax());
					mProgressBar.setProgress(actualIssue.getDownloadActual());
				});

			} else if (actualIssue.getDownloadStatus() == 30) {

				((Activity) context).runOnUiThread(() -> {
					mButton.setText(context.getResources().getText(R.string.view));
					mButton.setBackgroundResource(R.drawable.tag_ver);
					mLlDownload.setVisibility(View.INVISIBLE);
				});

				this.cancel();
			}
		}
	}

	public void setDisabledClick(boolean disabledClick) {
		this.disabledClick = disabledClick;
	}

	public boolean isDisabledClick() {
		return disabledClick;
	}

	/**
	 * For each issue, compares status, actual, max and favourite with the Repository copy. On any
	 * difference it copies those four fields into the list's own object and records the fresh
	 * copy; issues missing from the Repository are left as they are. The rebind goes through
	 * runOnUiThread and happens only when something changed.
	 */
	public void updateAllIssues() {
		Log.d("maven", "updateAllIssues " + issues.size());

		Issue issue;
		Issue issue1;

		issuesUpdatingView.clear();

		for (int i = 0; i < issues.size(); i++) {

			issue = issues.get(i);
			issue1 = datasource.getIssue(issue.getDbId());

			if (issue1 != null) {
				if ((issue.getDownloadStatus() != issue1.getDownloadStatus()) || (issue.getDownloadActual() != issue1.getDownloadActual())
						|| (issue.getDownloadMax() != issue1.getDownloadMax()) || (issue.getFavority() != issue1.getFavority())) {

					issuesUpdatingView.add(issue1);

					issue.setDownloadStatus(issue1.getDownloadStatus());
					issue.setDownloadActual(issue1.getDownloadActual());
					issue.setDownloadMax(issue1.getDownloadMax());
					issue.setFavority(issue1.getFavority());

					// Replaces the element with the same object; the fields were already updated
					// in place above.
					issues.set(i, issue);
				}
			}
		}

		if (issuesUpdatingView.size() > 0) {
			((Activity) context).runOnUiThread(() -> notifyDataSetChanged());
		}

		return;
	}

	//Update UI and Adapter
	public void updateMyDownloads() {
		issues = datasource.getAllIssueDownloads();
		notifyDataSetChanged();
	}

	/**
	 * Marks only the in-memory copy at idx with status 10 and buy 1; nothing is written to the
	 * Repository or notified here.
	 */
	public void downloadIssues(int idx) {
		Issue issue = issues.get(idx);
		issue.setDownloadStatus(10);	//Adding to Download
		issue.setBuy(1); //em questão de Store fazer tratamento aqui
		issues.set(idx, issue);
	}

	/**
	 * Swaps the list without notifying, so callers must call notifyDataSetChanged afterwards.
	 */
	public void setIssues(ArrayList<Issue> issues) {
		this.issues = issues;
	}

	/**
	 * A linear match by dbId; an empty updating list means no cover is skipped.
	 */
	public boolean issueIsUpdating(Issue issueView) {
		for (Issue issueUpdating : issuesUpdatingView) {
			if (issueUpdating.getDbId() == issueView.getDbId()) {
				return true;
			}
		}
		return false;
	}

	public void clearUpdatingList() {
		issuesUpdatingView.clear();
	}
}
