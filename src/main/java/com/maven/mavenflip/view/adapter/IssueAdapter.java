/*
 * Binds a list of Issue objects to row views, choosing a layout from the hosting activity and
 * resource flags, then filling in the edition label, Glide-loaded cover, title, favourite icon and
 * download progress. Rows whose download status is 10 or 20 get their own java.util.Timer, kept in
 * the progress bar's tag, which polls the Repository and posts progress to the UI thread until the
 * status becomes 30. Listeners open an issue, toggle favourites, cancel or delete downloads, and
 * then refresh the items through updateAllIssues or updateMyDownloads. The disabledClick and
 * sequencesOfAction fields are shared between the touch listeners and mButtonIssue so that a drag
 * or a button press does not also open the issue.
 */
package com.maven.mavenflip.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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

public class IssueAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<Issue> issues;
	/**
	 * Repository copies of issues that differed from the in-memory copy during the last
	 * updateAllIssues pass. getView skips reloading the cover for these rows, and each
	 * updateAllIssues pass starts by clearing the list.
	 */
	public ArrayList<Issue> issuesUpdatingView = new ArrayList<Issue>();
	private Timer autoupdate;

	private MavenFlipApp App;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_DOWN on a cover in MyDownloadsActivity.
	 * Reaching exactly 4 marks the gesture as a drag.
	 */
	private int sequencesOfAction=0;
	/**
	 * While true, mButtonIssue ignores clicks. The favourite, remove and cover touch listeners set
	 * and clear it.
	 */
	private boolean disabledClick;

	private Repository datasource;

	public IssueAdapter(Context context, ArrayList<Issue> issues) {
		super();
		this.context = context;

		this.issues = issues;
		// The application object must be a MavenFlipApp, or this cast throws ClassCastException.
		App = (MavenFlipApp) context.getApplicationContext();
		this.datasource = (App).getDatasourceReadonly();
		autoupdate =null;
	}
	public int getCount() {
		Log.d("IssueAdapter", "COUNT="+issues.size());
		return this.issues.size();
	}
	public Object getItem(int position) {
		return issues.get(position);
	}
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	public void setDisabledClick(boolean disabledClick){
		this.disabledClick=disabledClick;
	}
	public boolean isDisabledClick(){
		return disabledClick;
	}

	/**
	 * convertView is reused when given, so every property that some issue changes must be reset
	 * for each row. That is why the button text, the download panel and any old timer are reset
	 * before the status is examined.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		final Issue issue = issues.get(position);
		if (rowView == null) {
			// Exactly one issue in a ListIssueActivity gets its own layout. A recycled row keeps
			// whichever layout it was first inflated with.
			if(issues.size()==1 && position ==0 && this.context instanceof ListIssueActivity) {
				rowView = LayoutInflater.from(this.context).inflate(R.layout.view_issue_only_one, parent, false);
			} else if (this.context instanceof NewsStandActivity || this.context instanceof MyDownloadsActivity) {
				rowView = LayoutInflater.from(this.context).inflate(R.layout.view_issue, parent, false);

			} else if (this.context.getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
				rowView = LayoutInflater.from(this.context).inflate(R.layout.view_issue_big, parent, false);
			}else{
				rowView = LayoutInflater.from(this.context).inflate(R.layout.view_issue, parent, false);
			}
		}

		TextViewMaven mEdData = (TextViewMaven) rowView.findViewById(R.id.ed_data);
		ImageView mCover = (ImageView) rowView.findViewById(R.id.thumbnail);
		ImageButton mFav = (ImageButton) rowView.findViewById(R.id.fav);
		ImageButton mRemove = (ImageButton) rowView.findViewById(R.id.removeissue);
		TextViewMaven mTitle = (TextViewMaven) rowView.findViewById(R.id.title);
		TextViewMaven mButton = (TextViewMaven) rowView.findViewById(R.id.button);
		TextViewMaven mButtonBuy = (TextViewMaven) rowView.findViewById(R.id.buttonBuy);
		LinearLayout mLlDownload = (LinearLayout) rowView.findViewById(R.id.llDownload);
		ProgressBar mProgressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
		ImageView mBtCancel =  (ImageView) rowView.findViewById(R.id.btCancel);

		ImageView mUpdate = null ;
		// The update icon is only looked up when the update_issue flag is set. Otherwise mUpdate
		// stays null, which the status-30 branch checks.
		if(this.context.getResources().getBoolean(R.bool.update_issue)) {
			mUpdate = (ImageView) rowView.findViewById(R.id.updateissue);
			mUpdate.setVisibility(View.GONE);

			mUpdate.setTag(issue);
			// On tap this removes the local copy, queues the issue for download again and
			// refreshes the items from the repository. It then starts polling on this row's
			// progress bar.
			mUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Issue issuex = ((Issue) v.getTag());
					App.deleteIssue(issuex.getDbId());
					App.getDownloaderController().addIssueForDownload(issuex.getDbId());
					Log.d("ATUALIZAR", "" + issuex.getId());
					updateAllIssues();

					startUpdateTimer(issuex, mProgressBar, mButton, mLlDownload);
				}
			});
		}

		// These are the defaults for a recycled row. The status-30 branch below overrides them.
		mButton.setText(context.getResources().getText(R.string.detalhesRevista));
		mButton.setBackgroundResource(R.drawable.tag_free);
		

		String client_purchase = this.context.getResources().getString(R.string.urlClientPurchase);
		// The buy button shows only when the layout has one and urlClientPurchase is non-empty.
		// Outside ListIssueActivity its tap does nothing.
		if(mButtonBuy != null && !client_purchase.isEmpty()){
			mButtonBuy.setVisibility(View.VISIBLE);
			mButtonBuy.setText(context.getResources().getText(R.string.buy));
			mButtonBuy.setBackgroundResource(R.drawable.tag_free);
			mButtonBuy.setCustomColor(R.color.view_issue_button);
			mButtonBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof ListIssueActivity) {
						((ListIssueActivity) context).openBuyClient();
					}
				}
			});

		}
		// Hiding the panel and stopping any timer left on a recycled progress bar comes first.
		// Otherwise a timer bound to the row's previous issue would keep writing into this row.
		mLlDownload.setVisibility(View.INVISIBLE);
		stopUpdateTimer(mProgressBar);

		// Statuses 10 and 20 are treated as in progress and 30 as downloaded. Any other value
		// leaves the defaults set above.
		if (issue.getDownloadStatus() == 10 
				|| issue.getDownloadStatus() == 20) {
			mProgressBar.setMax(issue.getDownloadMax());
			mProgressBar.setProgress(issue.getDownloadActual());
			mLlDownload.setVisibility(View.VISIBLE);

			startUpdateTimer(issue, mProgressBar, mButton, mLlDownload);
		
		}
		else if (issue.getDownloadStatus() == 30) {
			mButton.setText(this.context.getResources().getText(R.string.view));
			mButton.setBackgroundResource(R.drawable.tag_ver);
			mLlDownload.setVisibility(View.INVISIBLE);

			// The update icon appears only when the update time is later than the download time,
			// e.g. dataUpdate 200 against dataDownload 150.
			if(issue.getDataUpdate() > issue.getDataDownload() && mUpdate != null &&  this.context.getResources().getBoolean(R.bool.update_issue)){
				mUpdate.setVisibility(View.VISIBLE);
			}


		}


		// Builds "Ed. <numero>", plus " | <dataText>" when dataEdicoes is "true". The label is
		// hidden when dataText is null or empty.
		if (issue.getDataText() != null && issue.getDataText().length() > 0) {
			mEdData.setVisibility(View.VISIBLE);
			if (this.context.getResources().getString(R.string.dataEdicoes).equalsIgnoreCase("true")) {
				mEdData.setText("Ed. " + issue.getNumero() + " | " + issue.getDataText());
			} else {
				mEdData.setText("Ed. " + issue.getNumero());
			}
		} else {
			mEdData.setVisibility(View.GONE);
		}

		String url = ((Issue) issue).getCapaedicao();
		ImageView cover = ((ImageView) rowView.findViewById(R.id.thumbnail));
		ProgressBar pbar = ((ProgressBar) rowView.findViewById(R.id.progress));

		try {
			// Rows in issuesUpdatingView changed only in progress or favourite state, so their
			// cover is not loaded again.
			if (!issueIsUpdating(issue)) {
				pbar.setVisibility(View.VISIBLE);
				cover.setVisibility(View.INVISIBLE);
				Glide.with(this.context)
						.load(url)
						.fitCenter()
						.into(cover);

				pbar.setVisibility(View.GONE);
				cover.setVisibility(View.VISIBLE);
			} 
		} catch (IllegalArgumentException i) {
			final String TAG = "Glide-tag";
			Log.wtf(TAG, String.valueOf(cover.getTag()));
		}
		mTitle.setText(issue.getTitulo());

		if (context instanceof NewsStandActivity || context instanceof MyDownloadsActivity) {
			rowView.setBackgroundColor(Color.parseColor("#00000000"));
		}
		// The row's tag is the issue's database id as an Integer.
		rowView.setTag(Integer.valueOf(issue.getDbId()));
		mFav.setFocusable(true);

		mFav.setFocusableInTouchMode(true);
		mFav.setTag(issue);

		// Hides the button's direct parent, which is expected to be a LinearLayout. It then
		// cancels the download, deletes the local issue and refreshes.
		mBtCancel.setTag(issue);
		mBtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinearLayout) v.getParent()).setVisibility(View.INVISIBLE);
				Issue issuex = ((Issue) v.getTag());
				App.getDownloaderController().cancelDownloadIssue(issuex.getDbId());
				App.deleteIssue(issuex.getDbId());
				updateAllIssues();
			}
		});


		// ACTION_DOWN sets disabledClick so the cover does not also open the issue. ACTION_UP
		// reloads the issue, flips favority between 0 and 1, updates the icon and the store, then
		// clears the flag. Returning true consumes every event, so no click listener on this
		// button fires. If the gesture ends without ACTION_UP, the flag stays set until the next
		// cover ACTION_DOWN clears it.
		mFav.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					setDisabledClick(true);
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				}else if(event.getAction()==MotionEvent.ACTION_UP) {
					Issue issue = ((Issue) v.getTag());
					Issue _issue = datasource.getIssue(issue.getDbId());
					if (_issue.getFavority() == 0) {
						((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevista);
						_issue.setFavority(1);
					} else {
						((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevistaapagado);
						_issue.setFavority(0);
					}
					datasource.updateFavIssue(_issue);
					if (context instanceof MyDownloadsActivity) {
						((MyDownloadsActivity) context).updateAllGrids();
					}
					setDisabledClick(false);
				}
				return true;
			}

		});

		// Only favority 1 shows as favourite; any other value shows the dimmed icon.
		if (issue.getFavority() == 1) {
			mFav.setImageResource(R.drawable.botaofavoritarrevista);
		} else {
			mFav.setImageResource(R.drawable.botaofavoritarrevistaapagado);
		}

		mButton.setTag(issue);
		mButton.setFocusable(false);
		// In bigPreview mode the cover is made clickable and mButton gets no listener here. The
		// cover listener set here is replaced further down in both branches by mButtonIssue.
		if(this.context.getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
			mCover.setOnClickListener(mButtonButton);
			mCover.setClickable(true);
		}else{
			mButton.setOnClickListener(mButtonButton); 
		}

		
		mCover.setTag(issue);
		// In MyDownloadsActivity the remove button is visible only while isDownloadPage is true.
		if (context instanceof MyDownloadsActivity) {
			int visibility =  ((MyDownloadsActivity) context).isDownloadPage()?View.VISIBLE:View.INVISIBLE;
			mRemove.setVisibility(visibility);

			mCover.setOnClickListener(mButtonIssue);
			// ACTION_DOWN resets the counter and disabledClick, and each ACTION_MOVE adds one. At
			// exactly 4 moves disabledClick is set, so mButtonIssue ignores the click that ends
			// the drag. Returning false lets the click and long-click listeners still receive the
			// events.
			mCover.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						sequencesOfAction=0;
						disabledClick=false;
					}
					if(event.getAction()==MotionEvent.ACTION_MOVE){
						sequencesOfAction++;
					}
					
					if(sequencesOfAction==4){
						disabledClick=true;
					}
					return false;
				}
			});

			// The database id is captured now, so the dialogs still delete this issue even if the
			// row is later recycled.
			final int id_issued = issue.getDbId();
			// ACTION_DOWN disables clicks and ACTION_UP opens a non-cancelable delete
			// confirmation. show() does not block, so disabledClick is cleared right after the
			// dialog appears, not after the user chooses. Returning true consumes the whole
			// gesture.
			mRemove.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						setDisabledClick(true);
					}else if(event.getAction()==MotionEvent.ACTION_MOVE){
						
					}else if(event.getAction()==MotionEvent.ACTION_UP) {
						
						AlertDialog alertDialog = new AlertDialog.Builder(context).create();
						alertDialog.setTitle(context.getResources().getString(R.string.delete) );
						alertDialog.setMessage(context.getResources().getString(R.string.deleteConfirm));
						alertDialog.setCancelable(false);
						
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getResources().getString(R.string.ok_delete),
								new DialogInterface.OnClickListener() {
							// Deletes the issue through the activity's application, refreshes the
							// activity grids, then reloads this adapter's items from the
							// repository.
							public void onClick(DialogInterface dialog, int which) {
								((MavenFlipApp)((MyDownloadsActivity) context).getApplication()).deleteIssue(id_issued);
								((MyDownloadsActivity) context).updateAllGrids();
								updateMyDownloads();
							}
						});

						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.show();
						setDisabledClick(false);
					}
					return true;
				}
			});

			// A long press on the cover offers the same delete dialog. Returning true consumes the
			// press so no click follows it.
			mCover.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle(context.getResources().getString(R.string.delete) );
					alertDialog.setMessage(context.getResources().getString(R.string.deleteConfirm));
					alertDialog.setCancelable(false);
					
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getResources().getString(R.string.ok_delete),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((MavenFlipApp)((MyDownloadsActivity) context).getApplication()).deleteIssue(id_issued);
							((MyDownloadsActivity) context).updateAllGrids();
							updateMyDownloads();
						}
					});

					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.show();

					return true;
				}
			});
		} else {
			mCover.setOnClickListener(mButtonIssue);
		}


		// When the theme defines a line colour, a transparent rectangle with a 1px border replaces
		// the row background. This also replaces the transparent colour set earlier.
		if(App !=null  && App.mavenTheme!=null && App.mavenTheme.hasColorLineColor()){
			GradientDrawable border = new GradientDrawable();
			border.setShape(GradientDrawable.RECTANGLE);
			border.setStroke(1, App.mavenTheme.getColorLineColor());
			border.setColor(Color.TRANSPARENT);
			rowView.setBackground(border);
		}

		// Unlike bigPreview, this comparison is case-sensitive, so only "true" in lower case turns
		// custom colours on.
		if ("true".equals(this.context.getResources().getString(R.string.allow_modified_colors))) {
			mEdData.setCustomColor(R.color.view_issue_ed_data);
			mTitle.setCustomColor(R.color.view_issue_ed_data);

			mButton.setCustomColor(R.color.view_issue_button);
		}
		
		Log.d("IssueAdapter", "getView::" + position);
		return rowView;
	}
	
	/**
	 * For each non-null item, copies the download status and progress from the repository. The
	 * in-memory values are kept when the lookup fails or returns null. It notifies directly, so it
	 * must run on the UI thread, and it leaves favority and issuesUpdatingView untouched.
	 */
	public void updateIssues () {
		Log.d("maven", "updateIssues " + issues.size() );
		for (int i=0; i < issues.size(); i++) {
			Issue issue = issues.get(i);
			if (issue != null) {
				try {
					Issue _issue = datasource.getIssue(issue.getDbId());
					if (_issue != null) {
						issue.setDownloadStatus(_issue.getDownloadStatus());
						issue.setDownloadActual(_issue.getDownloadActual());
						issue.setDownloadMax(_issue.getDownloadMax());
					}	
				}catch (Exception ex) {
					ex.printStackTrace(System.out);
				}	
				issues.set(i,issue);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Collects repository copies of items whose status, progress or favourite differ. For example,
	 * stored downloadActual 40 against in-memory 30 adds that issue and copies the fields. It
	 * notifies only when something changed, posting to the UI thread, so it may run off that
	 * thread if the context is an Activity. Unlike updateIssues, it does not skip null items.
	 */
	public void updateAllIssues () {
		Log.d("maven", "updateAllIssues " + issues.size() );
		issuesUpdatingView.clear();
		for (int i=0; i < issues.size(); i++) {
			Issue issue = issues.get(i);
			Issue _issue = datasource.getIssue(issue.getDbId());
			if (_issue != null && (issue.getDownloadStatus() != _issue.getDownloadStatus() ||
					issue.getDownloadActual() != _issue.getDownloadActual() || issue.getDownloadMax() != _issue.getDownloadMax() ||
					issue.getFavority() != _issue.getFavority() ) ) {
				issuesUpdatingView.add(_issue);
				issue.setDownloadStatus(_issue.getDownloadStatus());
				issue.setDownloadActual(_issue.getDownloadActual());
				issue.setDownloadMax(_issue.getDownloadMax());
				
				issue.setFavority(_issue.getFavority());

				issues.set(i,issue);
			}
		}
		if (issuesUpdatingView.size() > 0) {
			((Activity) this.context).runOnUiThread(new Runnable() {
	            public void run() {
	            	IssueAdapter.this.notifyDataSetChanged();
	            }
	        });
		}
	}
	
	/**
	 * Replaces the list reference with the repository's downloads. Any list passed in earlier is
	 * no longer the one shown.
	 */
	public void updateMyDownloads () {
		issues = datasource.getAllIssueDownloads();
		notifyDataSetChanged();
	}
	
	/**
	 * Marks the item as queued (status 10) and bought in memory only. It neither writes to the
	 * repository nor notifies, so the change shows on the next getView.
	 */
	public void downloadIssues (int position) {
		Issue issue = issues.get(position);
		issue.setDownloadStatus(10);
		issue.setBuy(1); 
		issues.set(position, issue);
	}

	public void setIssues(ArrayList<Issue> issues) {
		this.issues = issues;
	}
	
	/**
	 * Matches by database id with a linear scan of issuesUpdatingView.
	 */
	public boolean issueIsUpdating (Issue issue) {
		boolean ret = false;
		for (Issue issueUpdate : issuesUpdatingView) {
			if (issueUpdate.getDbId() == issue.getDbId()) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public void clearUpdatingList () {
		this.issuesUpdatingView.clear();
	}

	/**
	 * One Timer per row, stored in the progress bar's tag so stopUpdateTimer or a later start can
	 * cancel it. The first run comes after 500 ms, then once every 1000 ms on the timer's own
	 * thread.
	 */
	private void startUpdateTimer(Issue issue, ProgressBar progressBar, TextViewMaven button, LinearLayout linearLayout) {
		stopUpdateTimer(progressBar);
		Timer timer = new Timer();
		UpdateTimeTask task = new UpdateTimeTask(issue, progressBar, button, linearLayout);
		task.timer = timer;
		progressBar.setTag(timer);
		timer.scheduleAtFixedRate(task, 500, 1000);
	}

	/**
	 * Does nothing to the timer when the tag holds no Timer, and clears the tag either way.
	 */
	private void stopUpdateTimer(ProgressBar progressBar) {
		Object previous = progressBar.getTag();
		if (previous instanceof Timer) {
			((Timer) previous).cancel();
		}
		progressBar.setTag(null);
	}
	
	public interface CustomListListener {
		public void onButtonClick(Issue Issue);
		public void onFavClick(Issue Issue);
		public void onIssueClick(Issue Issue);
	}
	
	/**
	 * Runs on the timer thread. While the cached status is 10 or 20, each tick reloads the issue,
	 * keeping the old copy on null or an exception, and posts the progress. The status-30 check
	 * sees a reloaded 30 only on the next tick, e.g. loaded at 3.5 s and finished at 4.5 s. Any
	 * other status does nothing, and the timer keeps running until stopUpdateTimer.
	 */
	class UpdateTimeTask extends TimerTask {
		private Issue actualIssue;
		private ProgressBar mProgressBar;
		private TextViewMaven mButton;
		private LinearLayout mLlDownload;
		private Timer timer;
		
		public UpdateTimeTask (Issue actualIssue, ProgressBar progressBar, TextViewMaven button, LinearLayout linearLayout ) {
			this.actualIssue = actualIssue;
			this.mProgressBar = progressBar;
			this.mButton = button;
			this.mLlDownload = linearLayout;
		}
		
	    public void run() {
	     
	      if (this.actualIssue.getDownloadStatus() == 10
						|| this.actualIssue.getDownloadStatus() == 20) {

		      try{
			      Issue _issue = datasource.getIssue(this.actualIssue.getDbId());
			      if (_issue != null) {
			    	  this.actualIssue = _issue;
			      }	
			  }catch (Exception ex) {
				  ex.printStackTrace(System.out);
			  }

		      ((Activity) context).runOnUiThread(new Runnable() {
		    	  public void run() {
		    		  // setProgress runs before and after setMax because progress is clamped to
		    		  // the current max. With old max 100, new max 500 and actual 300, the first
		    		  // call gives 100 and the last gives 300.
		    		  mProgressBar.setProgress(actualIssue.getDownloadActual());
		    		  mProgressBar.setMax(actualIssue.getDownloadMax());
		    		  mProgressBar.setProgress(actualIssue.getDownloadActual());
		    	  }  
		      });
	      }else if (this.actualIssue.getDownloadStatus() == 30) {
	    	  ((Activity) context).runOnUiThread(new Runnable() {
	    		  public void run() {
	    			  mButton.setText(context.getResources().getText(R.string.view));
					  mButton.setBackgroundResource(R.drawable.tag_ver);
					  mLlDownload.setVisibility(View.INVISIBLE);
	    		  }  
	    	  });
	    	  // Cancels both the task and its Timer, so the timer thread can end once the download
	    	  // is done.
	    	  this.cancel();  
	    	  if (timer != null) {
	    		  timer.cancel();
	    	  }
	      }
	    }
	}

	/**
	 * Requires the context to be a MavenFlipBaseActivity. It opens the issue and logs the
	 * selection to Firebase or to the client tracker, depending on useFirebaseAnalytics. When the
	 * click is suppressed after a drag of 4 or more moves, it resets the flag and counter so the
	 * next tap works.
	 */
	public View.OnClickListener mButtonIssue = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Issue issue = ((Issue) v.getTag());
			if (!isDisabledClick()) {
				((MavenFlipBaseActivity) context).openIssue(issue.getDbId());
				if (FirebaseAnalyticsUtil.useFirebaseAnalytics(App)) {
					FirebaseAnalyticsUtil.addEntry(App
							, "Cliques " + context.getString(R.string.ga_costumer)
							, issue.getTitulo()
							, "Selecionou Edicao");
				} else {
					App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER)
						.send(new HitBuilders.EventBuilder()
							.setCategory("Cliques " + context.getString(R.string.ga_costumer))
							.setAction("Selecionou Edicao")
							.setLabel(issue.getTitulo())
							.build());
				}
			}else{
				if (sequencesOfAction >= 4) {
					disabledClick=false;
					sequencesOfAction=0;
				}
			}

		}
	};
	/**
	 * Performs the same toggle as the favourite touch listener. Here the grids are refreshed
	 * before the new value is stored.
	 */
	public View.OnClickListener mButtonFav = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Issue issue = ((Issue) v.getTag());
			Issue _issue = datasource.getIssue(issue.getDbId());
			if (_issue.getFavority() == 0) {
				((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevista);
				_issue.setFavority(1);
			} else {
				((ImageButton) v).setImageResource(R.drawable.botaofavoritarrevistaapagado);
				_issue.setFavority(0);
			}

			if (context instanceof MyDownloadsActivity) {
				((MyDownloadsActivity) context).updateAllGrids();
			}

			datasource.updateFavIssue(_issue);
		}

	};
	/**
	 * Opens the issue without checking disabledClick and without logging analytics.
	 */
	public View.OnClickListener mButtonButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Issue issue = ((Issue) v.getTag());
			((MavenFlipBaseActivity) context).openIssue(issue.getDbId());
		}

	};
}
