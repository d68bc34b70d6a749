/*
 * Shows the pages of one issue in a swipeable pager, one page per item in portrait or two-page
 * spreads in landscape, with a horizontal thumbnail strip kept in step. onCreate reads the issue,
 * its pages (cached on App.pages) and its section indexes from the repository, inserts ad
 * placeholder pages, and attaches a page-change listener. On each selection that listener updates
 * the favourite buttons, sound icon and page label, shows any banner, records the last read page
 * and sends analytics events. Tool overlays are cycled through layer levels and hidden after five
 * seconds without a touch. Page text can also be read aloud, one page or through to the end, while
 * paging is locked.
 */
package com.maven.mavenflip.view.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TimingLogger;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ShareCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.CustomViewPager;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.SimpleGestureFilter;
import com.maven.mavenflip.util.SimpleGestureListener;
import com.maven.mavenflip.util.SmartAdServerUtil;
import com.maven.mavenflip.util.SpeechDelegate;
import com.maven.mavenflip.util.SpeechUtil;
import com.maven.mavenflip.view.adapter.PagesAdapter;
import com.maven.mavenflip.view.adapter.PagesThumbAdapter;
import com.maven.mavenflip.view.fragment.GoToDialogFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ViewActivity extends MavenFlipBaseActivity implements SimpleGestureListener {

	/**
	 * Static, so each new instance of the activity replaces both in onCreate, and other classes
	 * reach the current pager and adapter through this class.
	 */
	public static PagesAdapter mAdapter;
	public static CustomViewPager mViewPager;
	/**
	 * Request code shared by the index and media screens; onActivityResult treats a result from
	 * either one the same way.
	 */
	private static final int CHOOSE_INDEX = 1;
	private static final String LOG_TAG = ViewActivity.class.getSimpleName();

	private ArrayList<Index> indexes = null;

	private LinearLayoutManager	mLayoutManager;

	/**
	 * Starts as the intent extra and, when pages are loaded fresh, is overwritten with the issue's
	 * database id.
	 */
	private int id_issue = 0;

	private ArrayList<View> mPostits;

	private RecyclerView navigationBar;
	private ActionBar actionBar;
	private LinearLayout toolView;
	private RelativeLayout playBar;
	public ImageView btFav;
	public ImageView btFavOdd;
	public ImageView btPlaySound;

	public MediaPlayer mediaPlayer;

	private Issue actualIssue;

	/**
	 * True only when the device is in landscape and the configuration does not ask for single-page
	 * landscape; this is what selects two-page spread mode.
	 */
	private boolean landscape;
	/**
	 * Overlay level; toggleLayers cycles it 0, 1, 2, and updateLayers shows the tool bar and
	 * action bar only at 2.
	 */
	private int layers = 2;
	/**
	 * Orientation marker kept across recreation: 1 means the last instance was landscape, 0
	 * portrait, and 2 means no earlier instance, so onResume converts nothing.
	 */
	private int lastPositionLandscape = 2;

	/**
	 * Download status passed in the intent; a value below 30 starts the periodic adapter refresh.
	 */
	private int downloadStatus;
	/**
	 * lastPage holds the previously selected position plus one, and stays 0 until the first
	 * selection; actualPageItem is the pager item restored from saved state.
	 */
	private int lastPage, actualPageItem;

	private Repository datasource;
	private Runnable mRunnable;
	private Timer updatePageTimer;

	/**
	 * Worker pool built in createThreadPoolExecutor and shut down in onDestroy.
	 */
	public ExecutorService executorService;

	private SimpleGestureFilter detector;
	/**
	 * Hides the centred page label; posted two seconds after the label is shown and removed again
	 * before each new showing.
	 */
	Runnable pageLabelGoneRunnable;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public TextView pageLabel;
	/**
	 * True while the current item is an ad placeholder; updateLayers then keeps the action bar and
	 * favourite buttons hidden.
	 */
	private boolean virtualPageLoaded = false;

	private Handler mHandler = new Handler();

	/**
	 * Set by changeFavOddVisibility; when true, landscape behaves like portrait for favourites,
	 * labels and navigation.
	 */
	public boolean singlePage = false;

	private SmartAdServerUtil adServerUtil = null;

	/**
	 * Number of non-ad pages, used for the "of N" part of page labels.
	 */
	int realPagesCount = 0;
	private Button btnThisPage, btnToEnd, btnStopRead;
	private ImageView imgPlayBook;
	SpeechUtil speechUtil = null;
	/**
	 * Decoded once in onCreate and kept as public fields for reuse.
	 */
	public Bitmap btLink, btAudio, btGaleria, btPlay, btVejaMais;

	/**
	 * Undoes startedRead: clears keep-screen-on, hides the play bar, restores the play icon and
	 * re-enables swiping and the thumbnail strip; every path that ends speech calls it.
	 */
	private void stoppedRead() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		playBar.setVisibility(View.GONE);
		imgPlayBook.setImageResource(R.drawable.ic_book_play2);
		mViewPager.setPagingEnabled(true);
		navigationBar.setLayoutFrozen(false);
	}

	/**
	 * Paging and the thumbnail strip are frozen so the page cannot change while its text is being
	 * spoken, and the screen is kept on for the duration.
	 */
	private void startedRead() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		playBar.setVisibility(View.VISIBLE);
		imgPlayBook.setImageResource(R.drawable.ic_book_stop3);
		mViewPager.setPagingEnabled(false);
		navigationBar.setLayoutFrozen(true);
	}

	/**
	 * Chosen by the "this page" and "to the end" buttons; read in done() to decide whether reading
	 * moves on to the next item.
	 */
	private Boolean readUntilEnd = false;
	/**
	 * Creates a fresh SpeechUtil for each page and starts its service; the text is only spoken
	 * once started() reports that the service is ready. With readUntilEnd set, done() advances one
	 * item and calls this method again, chaining page after page until the last item.
	 */
	private void startSpeech(final String message) {
		speechUtil = new SpeechUtil(new SpeechDelegate() {
			@Override
			public void error() {
				Toast.makeText(ViewActivity.this, "Houve uma erro no áudio", Toast.LENGTH_SHORT).show();
				stoppedRead();
			}

			@Override
			public void done() {
				// The work is moved onto the UI thread before it touches the pager and views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(readUntilEnd) {
							PagesAdapter pa = (PagesAdapter) mViewPager.getAdapter();
							// Example: with 12 items and item 11 current, 11 + 1 equals the count,
							// so this is the last item and reading stops.
							if((mViewPager.getCurrentItem() + 1) == pa.getCount()) {
								stoppedRead();
							} else {
								mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
								// The next page's text is looked up in the repository by the page
								// id of the item just selected.
								Page p = ((PagesAdapter) mViewPager.getAdapter()).PageOfPositionReal(mViewPager.getCurrentItem());
								Page p2 = datasource.getPageText(p.getPageId());
								startSpeech(p2.getTextContent());
							}
						} else {
							stoppedRead();
						}
					}
				});
			}


			@Override
			public void started() {
				startedRead();
				speechUtil.speech(message);
			}

			@Override
			public void finalized() {
				stoppedRead();
			}
		});
		speechUtil.startService(ViewActivity.this);
	}

	/**
	 * Click handler for the play icon. The issue is re-read on each press to get its current
	 * download status; the press stops reading if it is active and otherwise reads the current
	 * page.
	 */
	public void bookPlay(View v) {
		actualIssue = datasource.getIssue(id_issue);
		// 30: text download finished
		if (actualIssue.getDownloadStatus() == 30) {
			if (speechUtil != null && speechUtil.getPlaying()) {
				speechUtil.stopService();
				stoppedRead();
			}
			else {
				Page p = ((PagesAdapter) mViewPager.getAdapter()).PageOfPositionReal(mViewPager.getCurrentItem());
				Page p2 = datasource.getPageText(p.getPageId());
				startSpeech(p2.getTextContent());
			}
		} else {
			Toast.makeText(this, "Aguarde, download em andamento", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the view fields and gives the thumbnail strip a horizontal layout manager; it must run
	 * after setContentView.
	 */
	private void findViews()
	{
		viewBackground	= (View)findViewById(R.id.activity_view);
		toolView		= (LinearLayout)findViewById(R.id.toolView);
		playBar			= (RelativeLayout)findViewById(R.id.playBar);
		mViewPager		= (CustomViewPager)findViewById(R.id.pager);

		mLayoutManager	= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		navigationBar	= (RecyclerView)findViewById(R.id.gridView);
		navigationBar.setLayoutManager(mLayoutManager);
		btFavOdd		= (ImageView)findViewById(R.id.btFavOdd);
		btFav			= (ImageView)findViewById(R.id.btFav);
		btPlaySound		= (ImageView)findViewById(R.id.play);
		pageLabel		= (TextView)findViewById(R.id.pageLabel);
		btnThisPage		= (Button)findViewById(R.id.btn_read_this_page);
		btnToEnd		= (Button)findViewById(R.id.btn_read_end);
		btnStopRead		= (Button)findViewById(R.id.btn_stop_read);
		imgPlayBook		= (ImageView)findViewById(R.id.img_play_book);
	}

	/**
	 * Stops the speech service so reading does not go on after the activity leaves the screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (speechUtil != null)
			speechUtil.stopService();
	}

	/**
	 * Builds the whole viewer. Saved state is applied first, then the layout, the intent extras,
	 * the pages and indexes, the listener and adapters, the start position, then buttons, bitmaps,
	 * layers, the auto-hide timer and the reading controls.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimingLogger timings = new TimingLogger("MavenFlipAppSpeedUp", "preparePicturesFromList");
		Log.i(LOG_TAG, "onCreate: savedInstanceState = " + ((savedInstanceState==null)?"NULL":"Not NULL"));
		// Restores the layer level, orientation marker and pager item from the previous instance.
		if(savedInstanceState != null)
		{
			setLayers(savedInstanceState.getInt("layers"));
			lastPositionLandscape = savedInstanceState.getInt("landscape");
			actualPageItem = savedInstanceState.getInt("actualpageitem",0);
		}
        mPostits = new ArrayList<>();
        // The platform requires a window feature to be requested before setContentView, so this
        // call has to stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		if(adServerUtil!= null)
		{
			adServerUtil.callOnDestroy();
			adServerUtil = null;
		}
		adServerUtil = new SmartAdServerUtil();
		// gets the configuration info, if it is landscape or portrait
		landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& !App.getConfig().isSinglePageLandscape();

		if (landscape)
		{
			setContentView(R.layout.activity_view);
		}
		else
		{
			setContentView(R.layout.activity_view);
		}

		findViews();


		// The extras bundle is expected to be present; a missing id_page reads as 0, which means
		// no explicit start page.
		Bundle bundleIntent = this.getIntent().getExtras();
		id_issue 			= bundleIntent.getInt("id_issue");
		downloadStatus 		= bundleIntent.getInt("download");
		int id_page			= bundleIntent.getInt("id_page");

		// The action bar and tool view set here are applied again by updateLayers later in
		// onCreate.
		actionBar 			= getSupportActionBar();

		// check the layer option (tool buttons on the top)
		if (getLayers() == 2)
		{
			actionBar.hide();
			toolView.setVisibility(View.INVISIBLE);
		}
		else
		{
			toolView.setVisibility(View.VISIBLE);
		}

		actionBar.setDisplayHomeAsUpEnabled(true);

        timings.addSplit("Load");

		// this variable is the maven database
		datasource = App.getDatasourceReadonly();

		// catches the index from the actual issue
		indexes = datasource.getAllIndex(id_issue);

		// Any exception in loading is printed at the end of this block, and onCreate continues
		// with whatever state had been set by then.
		try
		{
			// catches the data from the actual issue
			if (App.pages == null)
			{
				// Pages are read only when App.pages is empty; on recreation, for example after
				// rotation, the cached issue and page list are reused and only the real page count
				// is recomputed.
				actualIssue = datasource.getIssue(id_issue);
				App.actualIssue = actualIssue;
				// catches the publication from the current issue
				Publish publish = datasource.getPublish(actualIssue.getIdPublish());

				// From here on id_issue is the issue's database id, which the index, media and
				// menu calls use.
				id_issue = (int)(actualIssue.getDbId());

				// Internal method that retrieves all pages from a publication
				App.pages 		= datasource.getAllPage(actualIssue.getDbId(), false);

				// counts the real (non-ad) pages and sets the publication cd on each page
				for (final Page page : App.pages)
				{
					if(!page.isAdVirtualPage()) {
						realPagesCount++;
					}

					// Every page gets the publication code copied onto it.
					page.setCd(publish.getCd());
				}
			}
			else
			{
				actualIssue = App.actualIssue;
				realPagesCount = 0;
				for (final Page page : App.pages) {
					if(!page.isAdVirtualPage()) {
						realPagesCount++;
					}
				}
			}

			// If it is still downloading (also when the screen is created again, e.g. on rotation)
			if (downloadStatus < 30)
			{
				// Every second, after one second, the task refreshes the adapter so pages redraw
				// as the download progresses; onDestroy cancels it.
				updatePageTimer = new Timer();
				updatePageTimer.scheduleAtFixedRate(new UpdatePageTask(), 1000, 1000);
			}

			timings.addSplit("Load Pages from database");


			// It is responsible for updating the text and icons during navigation
			pageChangeListener	= new ViewPager.OnPageChangeListener() {

				/*
				 * This callback will be called when you move from one page to another
				 * @param: position: selected item (in landscape, the index of the two-page spread)
				 * @return: nothing
				 */
				@Override
				public void onPageSelected(final int position) {

					Log.d("maven", "on page selected " + position);

					((PagesAdapter)mViewPager.getAdapter()).setPosition(position);

					// Collected across both orientation branches and used after them: the page id
					// to record, the label text and the first banner found.
					int pageId = 0;
					Page p = null;
					String text = "";
					Banner banner = null;

					// In spread mode item n shows pages 2n-1 on the left and 2n on the right, and
					// item 0 shows only the cover; for example item 3 holds positions 5 and 6.
					if (landscape && !singlePage)
					{
						try
						{
							// The strip is scrolled to the right-hand page of the spread.
							navigationBar.smoothScrollToPosition(position * 2);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// set the odd favority icon and plays sounds in case there is one
						btPlaySound.setVisibility(View.GONE);
						// The test fails only for item 0, where 2n-1 is -1, so the cover spread
						// has no left page and its favourite button is hidden.
						if (mViewPager.getCurrentItem() * 2 - 1 > 0)
						{
							p = ((PagesAdapter)mViewPager.getAdapter()).PageOfPositionReal(mViewPager.getCurrentItem() * 2 - 1);
							// The number is relative to the start of the page's section: a section
							// starting at page 20 makes page 23 show as 23 - 20 + 1 = 4.
							text = ""+(p.getPageNumber() - getActualIndex(p.getPageNumber()).getNumberPage()+1);


							// it is a fake page
							if(p.isAdVirtualPage())
							{
								virtualPageLoaded = true;
								Log.d("maven", "Pagina virtual de anuncios");
								return;
							}
							else
							{
								virtualPageLoaded = false;
							}
							if (p.getFavority() == 1) {
                                btFavOdd.setImageResource(R.drawable.botaofavoritarrevista);
                            } else {
                                btFavOdd.setImageResource(R.drawable.botaofavoritarrevistaapagado);
                            }

							if (layers == 2 && !singlePage) {
								btFavOdd.setVisibility(View.VISIBLE);
                            }
								// check whether to show Odd play icon
							if ((p.getSounds() != null && p.getSounds().size() > 0)
									|| (mediaPlayer != null && mediaPlayer.isPlaying())) {
                                btPlaySound.setVisibility(View.VISIBLE);
                            }
							// Only the first banner of a page is ever shown.
							if (p.getBanners().size() > 0)
								banner = p.getBanners().get(0);

							// The left page's id is taken first; the right page's id is used only
							// when this leaves pageId at 0.
							pageId = p.getPageId();
						}
						else
						{
							btFavOdd.setVisibility(View.GONE);
						}


						// set the even favority icon and plays sounds in case there is one
						if (mViewPager.getCurrentItem() * 2 < App.pages.size()) {
							p = ((PagesAdapter) mViewPager.getAdapter()).PageOfPositionReal(mViewPager
									.getCurrentItem() * 2);

							// With a left number present, both are joined, e.g. "Páginas 4 e 5 de
							// 40" with a single index or "Pgs. 4 e 5" with several.
							if (!text.isEmpty()) {
								String pages = text + " e " + (""+(p.getPageNumber() - getActualIndex(p.getPageNumber()).getNumberPage()+1));
								if (indexes.size() <= 1) {
									text = "Páginas " + pages + " de " + realPagesCount;
                                } else {
									text = "Pgs. " + pages;
								}
							} else {
								text = "" + (p.getPageNumber() - getActualIndex(p.getPageNumber()).getNumberPage()+1);
								if (indexes.size() <= 1) {
									text = "Página " + text + " de " + realPagesCount;
								}
                            }

							// it is a fake page
							if(p.isAdVirtualPage())
							{
								virtualPageLoaded = true;
								Log.d("maven", "Pagina virtual de anuncios");
								return;
							}
							else
							{
								virtualPageLoaded = false;
							}
							if (p.getFavority() == 1) {
                                btFav.setImageResource(R.drawable.botaofavoritarrevista);
                            } else {
                                btFav.setImageResource(R.drawable.botaofavoritarrevistaapagado);
                            }

							if (layers == 2)
								btFav.setVisibility(View.VISIBLE);

							// check whether to show Even play icon
							if (p.getSounds().size() > 0 || (mediaPlayer != null && mediaPlayer.isPlaying()))
								btPlaySound.setVisibility(View.VISIBLE);

							Page bannerPage = p;
							// For item 0 the page is re-read from the repository by its database
							// id, and that copy supplies the banner and page id.
							if (position == 0)
								bannerPage = datasource.getPage(p.getDbId());

							if (bannerPage.getBanners().size() > 0)
								banner = bannerPage.getBanners().get(0);

							if (pageId <= 0)
								pageId = bannerPage.getPageId();
						} else {
							btFav.setVisibility(View.GONE);

							if (indexes.size() <= 1) {
								text = "Página " + text + " de " + realPagesCount;
                            }
						}
						// Several indexes and no "Pgs" prefix means a single number, which gets
						// "Pg. ".
						if (!text.contains("Pgs") && indexes.size() > 1)
							text = "Pg. " + text;

						// shows the page number in the middle of the screen
						if (p != null && !p.isAdVirtualPage() && getResources().getBoolean(R.bool.pageLabel))
						{
							// clear the timer and show it for more two seconds
							mHandler.removeCallbacks(pageLabelGoneRunnable);
							// With several indexes the label also carries the section title found
							// for the page.
							if (indexes.size() <= 1) {
								pageLabel.setText(text);
                            }
                            else
                            {
                                pageLabel.setText(text + " - " + getActualIndex(p.getPageNumber()).getTitle());
                            }


							// The label appears only when both the pageLabel and paginadorRotulo
							// flags are set; the delayed runnable then hides it after two seconds.
							if (getResources().getBoolean(R.bool.paginadorRotulo)) {
								pageLabel.setVisibility(View.VISIBLE);
								mHandler.postDelayed(pageLabelGoneRunnable, 2000);
                            }
						}
					}
					else
					{
						// not landscape = portrait
						navigationBar.smoothScrollToPosition(position);

						// In portrait the pager item maps straight to one page.
						p = ((PagesAdapter) mViewPager.getAdapter()).PageOfPositionReal(mViewPager.getCurrentItem());
						if (!p.isAdVirtualPage() && getResources().getBoolean(R.bool.pageLabel))
						{
                            // clear the timer and show it for more two seconds
							mHandler.removeCallbacks(pageLabelGoneRunnable);
							// shows the page number in the middle of the screen
							pageLabel.setText("Pg. " + (p.getPageNumber() - getActualIndex(p.getPageNumber()).getNumberPage()+1) + " - " + getActualIndex(p.getPageNumber()).getTitle());

                            if (indexes.size() <= 1) {
								// With a single index this replaces the text set above, giving for
								// example "Página 4/40".
								pageLabel.setText("Página " + (p.getPageNumber() - getActualIndex(p.getPageNumber()).getNumberPage()+1) + "/" +	realPagesCount);
							}

							// append the 2 seconds timer at the end
							if (getResources().getBoolean(R.bool.paginadorRotulo)) {
								pageLabel.setVisibility(View.VISIBLE);
								mHandler.postDelayed(pageLabelGoneRunnable, 2000);
                            }
						}

						// it is a fake page
						if (p.isAdVirtualPage())
						{
							virtualPageLoaded = true;
							Log.d("maven", "Pagina virtual de anuncios");
							return;
						}
						else
						{
							virtualPageLoaded = false;
						}
						if (p.getFavority() == 1)
						{
							btFav.setImageResource(R.drawable.botaofavoritarrevista);
						}
						else
						{
							btFav.setImageResource(R.drawable.botaofavoritarrevistaapagado);
						}

						// As in landscape, the cover page is re-read from the repository before
						// its banners and id are used.
						if (position == 0) {
                            p = datasource.getPage(p.getDbId());
                        }

						if (p.getBanners().size() > 0)
							banner = p.getBanners().get(0);

						// The sound icon also stays visible while audio is already playing, so the
						// pause control remains reachable on pages without sounds.
						if (p.getSounds().size() > 0 || (mediaPlayer != null && mediaPlayer.isPlaying()))
						{
							btPlaySound.setVisibility(View.VISIBLE);
						}
						else
						{
							btPlaySound.setVisibility(View.GONE);
						}
						pageId = p.getPageId();
					}
					// The selected page id is recorded on the issue object; onCreate reads
					// getLastreadpage to reopen at that page.
					if (actualIssue != null) {
						actualIssue.setLastreadpage(pageId);
					}

					// verifica se tem um banner, e faz eventuais operações com ele
					if (banner != null) {
						// A dialog is built each time a page with a banner is selected: "Imagem"
						// loads the image with Picasso and makes it open the link when one is set,
						// "Html" loads the source in a JavaScript-enabled WebView, and any other
						// media type gives a dialog holding only the close button.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								ViewActivity.this);
						WebView wv = new WebView(ViewActivity.this);

						if (banner.getMedia().equals("Imagem")) {
							final String link = banner.getLink();
							View vi = getLayoutInflater().inflate(
									R.layout.view_image, null);
							ImageView img = (ImageView) vi
									.findViewById(R.id.imageView);
							alertDialog.setView(vi);
							img.setMinimumHeight(300);
							Picasso.with(App).load(
									banner.getSrc()).into(img);

							if (!link.isEmpty())
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(link));
										startActivity(i);
									}
								});

						} else if (banner.getMedia().equals("Html")) {

							wv.loadUrl(banner.getSrc());
							wv.getSettings().setJavaScriptEnabled(true);
							alertDialog.setView(wv);

						}

						alertDialog.setPositiveButton(R.string.close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						alertDialog.show();

					}

					// Here the section is looked up with the pager position, whereas the label
					// code passes page numbers.
					App.actualIndex = getActualIndex(position);
					Tracker tracker = null;

					// gets the tracker to register an event
					try {
						// Failures in building or sending the event are swallowed so page changes
						// are never interrupted by analytics.
						String label = actualIssue.getDataFormatada() + " - pag "
								+ position + " - " + App.actualIndex.getTitle();
						Log.d("maven", "Label analytics: " + label);

						// If we want to use the firebase analytics use it, if not
						// use the default google analytics
						if (FirebaseAnalyticsUtil.useFirebaseAnalytics(App)) {
							// With Firebase Analytics in use the tracker stays null, so the
							// forward and back events further down are only sent on the Google
							// Analytics path.
							FirebaseAnalyticsUtil.addEntry(App, "Cliques "
									+ getString(R.string.ga_costumer),
									label, "Avancou Pagina");
						} else {
							tracker = App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory(
											"Cliques "
													+ getString(R.string.ga_costumer))
									.setAction("Avancou Pagina").setLabel(label)
									.build());
						}

					} catch (Exception e) {

					}

					// Item 0 counts as a cover visit; any other item as a content visit carrying
					// the section and position.
					if (position <= 0)
						KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUCAPA, App)
								.addIssue(actualIssue).registerEvent();
					else
						KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUCONTEUDO, App)
								.addIssue(actualIssue).addIndex(App.actualIndex)
								.addPage(position).registerEvent();
					// The first selection has lastPage 0 and sends no direction event. Example:
					// moving from item 5 (lastPage 6) to item 3 (positionAux 4) gives 6 > 4 and
					// takes the first branch; moving from 3 to 5 takes the second.
					if (lastPage != 0) {
						int positionAux = position + 1;
						App.actualIndex = getActualIndex(positionAux);
						if (tracker != null) {
							if (lastPage > positionAux) {
								try {

									String label = actualIssue.getDataFormatada()
											+ " - pag "
											+ (position - App.actualIndex.getNumberPage())
											+ " - " + App.actualIndex.getTitle();
									Log.d("maven", "Log do analytics:" + label);
									tracker.send(new HitBuilders.EventBuilder()
											.setCategory(
													"Cliques "
															+ getString(R.string.ga_costumer))
											.setAction("Avancou Pagina")
											.setLabel(label).build());
								} catch (Exception e) {
									Log.e("maven", "Erro no analytics", e);

								}
							} else {
								try {
									int pagina = position
											- App.actualIndex.getNumberPage();

									tracker.send(new HitBuilders.EventBuilder()
											.setCategory(
													"Cliques "
															+ getString(R.string.ga_costumer))
											.setAction("Recuou Pagina")
											.setLabel(
													actualIssue.getDataFormatada()
															+ " - pag " + pagina
															+ " - "
															+ App.actualIndex.getTitle())
											.build());
								} catch (Exception e) {
									Log.e("maven", "Erro no analytics", e);
								}
							}
						}
					}
					// Stored as position + 1 so that item 0 is recorded as 1 and stays distinct
					// from the 0 meaning no selection yet.
					lastPage = position + 1;
				}

				// Nothing is made here, but it is necessary to implement
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				// Nothing is made here, but it is necessary to implement
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			};

			// sets the pager adapter with the pages, the page's number
			// must be the total of the real pages plus all the ad pages
			Log.d("Maven view", "Definindo novo adapter");
			// Placeholders are added only when ads are on and the list has none yet, which keeps a
			// cached App.pages from being padded a second time on recreation.
			if (adServerUtil.isShowAdPages() && realPagesCount == App.pages.size())
			{
				// The loop bound is the original page count, and each insertion shifts the later
				// pages. Example: with 10 pages and an ad at 3, a placeholder goes in at index 2
				// and the old page 2 moves to index 3.
				int pages = App.pages.size();
				Log.d("maven", "Verificando "+pages+" paginas");
				for (int i = 1; i <= pages;i++)
				{
					// create a virtual page to show the ad
					if (adServerUtil.isAdPagePosition(i))
					{
						// The placeholder has no page content; its ad position is what the adapter
						// gets for it.
						Page p = new Page();
						p.setAdVirtualPage(true);
						p.setType("Adserver");
						p.setAdPosition(i);
						App.pages.add(i-1,p);
					}
				}
				Log.d("maven", "Terminei com "+App.pages.size()+" paginas");
			}

			// The adapter gets the list that now holds the placeholders; the listener is attached
			// only after the adapter is set.
			mAdapter				= new PagesAdapter(this, App.pages, downloadStatus,landscape,adServerUtil,actualIssue);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(pageChangeListener);



			// The thumbnail strip shares the same page list and pager, so both stay indexed alike.
			navigationBar.setAdapter(new PagesThumbAdapter(this, App.pages, mViewPager, landscape));
			timings.addSplit("Load Pages nav thumbs");

			indexes = datasource.getAllIndex(id_issue);

			ImageView img = (ImageView) ViewActivity.this
					.findViewById(R.id.indexImg);

			if (indexes.size() > 0) {
                img.setVisibility(View.GONE);
            }
			else
			{
				img.setVisibility(View.GONE);
			}

			timings.addSplit("Load Index from database");

			// Check if the issue has medias
			if (!datasource.haveMidias(id_issue)) {
                // The media button is hidden when the issue has no media.
                findViewById(R.id.goToMedia).setVisibility(View.GONE);
            }
			if(landscape) {
                findViewById(R.id.newPostIt).setVisibility(View.GONE);
            }

			// set the actual page, this is really important on orientation changes
			if (id_page > 0)
			{
				// An explicit page id from the intent wins over the last read page; positionOfID
				// turns a page id into a pager item.
				mViewPager.setCurrentItem(((PagesAdapter) mViewPager.getAdapter()).positionOfID(id_page));

			}
			else
			{
				/** Set last Page **/
				if (actualIssue.getLastreadpage() > 0)
				{
					// If the last read page cannot be placed, the error is printed and the pager
					// stays on item 0.
					try
					{
						int pos = ((PagesAdapter) mViewPager.getAdapter()).positionOfID(actualIssue.getLastreadpage());
						mViewPager.setCurrentItem(pos);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// the listener is not called when staying on the first item
			if(mViewPager.getCurrentItem() == 0) {
                // This runs the full selection logic for the starting cover: labels, favourites,
                // banner and analytics.
                pageChangeListener.onPageSelected(0);
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// When playback ends the player is stopped and reset to idle, so a new source can be set
		// on it for the next sound.
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		});

		// show the note if it is configured to be shown
		if(getResources().getString(R.string.postit).equalsIgnoreCase("true") &&
				!landscape)
		{
			// The note button is shown only when the postit string reads "true" and the screen is
			// in portrait.
			findViewById(R.id.newPostIt).setVisibility(View.VISIBLE);
		}


		if (!landscape)
		{
			// The left-page favourite exists only in landscape spreads.
			btFavOdd.setVisibility(View.GONE);
		}


		// In spread mode the button targets the right page (item * 2), otherwise the current item.
		// It flips favourite between 0 and 1, writes the page through the repository and swaps the
		// icon.
		btFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (landscape && !singlePage)
				{
					Page p = ((PagesAdapter)mViewPager.getAdapter()).PageOfPositionReal(mViewPager.getCurrentItem()*2);

					if (p.getFavority() == 1)
					{
						p.setFavority(0);
						datasource.updatePage(p);
						btFav.setImageResource(R.drawable.botaofavoritarrevistaapagado);
					}
					else
					{
						p.setFavority(1);
						datasource.updatePage(p);
						btFav.setImageResource(R.drawable.botaofavoritarrevista);
					}
				}
				else
				{
					Page p = ((PagesAdapter)mViewPager.getAdapter()).PageOfPositionReal(mViewPager.getCurrentItem());
					if (p.getFavority() == 1)
					{
						p.setFavority(0);
						datasource.updatePage(p);
						btFav.setImageResource(R.drawable.botaofavoritarrevistaapagado);
					}
					else
					{
						p.setFavority(1);
						datasource.updatePage(p);
						btFav.setImageResource(R.drawable.botaofavoritarrevista);
					}
				}
			}
		});


		btFavOdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Targets the left page of the spread, item * 2 - 1.
				Page p = ((PagesAdapter)mViewPager.getAdapter()).PageOfPositionReal(mViewPager.getCurrentItem()*2-1);

				if (p.getFavority() == 1) {
					p.setFavority(0);
					datasource.updatePage(p);
					btFavOdd.setImageResource(R.drawable.botaofavoritarrevistaapagado);
				}
				else
				{
					p.setFavority(1);
					datasource.updatePage(p);
					btFavOdd.setImageResource(R.drawable.botaofavoritarrevista);
				}
			}
		});
		timings.addSplit("Config Favoritos");

		btLink = BitmapFactory.decodeResource(getResources(), R.drawable.bt_link);
		btAudio = BitmapFactory.decodeResource(getResources(),	R.drawable.bt_audio);
		btGaleria = BitmapFactory.decodeResource(getResources(), R.drawable.bt_galeria);
		btPlay = BitmapFactory.decodeResource(getResources(), R.drawable.bt_play);
		btVejaMais = BitmapFactory.decodeResource(getResources(), R.drawable.bt_veja_mais);

		// Applies the restored or default layer level to the bars and favourite buttons.
		updateLayers();

		// The title and subtitle are set only when the issue has a title.
		if (actualIssue != null) {
			if (actualIssue.getTitulo() != null) {
				getSupportActionBar().setTitle(actualIssue.getTitulo());
				getSupportActionBar().setSubtitle(actualIssue.getDataText());
			}
		}

		timings.addSplit("Loading bitmaps");
		/** Create ThreadPool **/
		createThreadPoolExecutor();
		// Swipe gestures reach onSwipe only through dispatchTouchEvent, and only while the ad
		// popup is showing.
		detector = new SimpleGestureFilter(this,this);

		// Hides the overlays; posted here after five seconds and re-posted by every touch and
		// every search-text change.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// Layers
				hideToolbar();
			}
		};
		timings.dumpToLog();
		mHandler.postDelayed(mRunnable, 5000);

		// runnable desabilita a visibilidade do text do pageLabel
		pageLabelGoneRunnable = new Runnable() {
			@Override
			public void run() {
				pageLabel.setVisibility(View.GONE);
			}
		};

		// schedule hiding the page label shown for the first item
		if(mViewPager.getCurrentItem() == 0 && pageLabel.getVisibility() == View.VISIBLE) {
            mHandler.postDelayed(pageLabelGoneRunnable, 2000);
        }

		// configura o recurso de leitura da página
		if(getResources().getBoolean(R.bool.leitura_dinamica)) {
			// Reading starts in "this page" mode; each mode button sets readUntilEnd and swaps the
			// selected and unselected styles between the two.
			setButton(btnToEnd);
			setButtonSelected(btnThisPage);

			btnThisPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					readUntilEnd = false;
					setButton(btnToEnd);
					setButtonSelected(btnThisPage);
				}
			});

			btnToEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					readUntilEnd = true;
					setButtonSelected(btnToEnd);
					setButton(btnThisPage);
				}
			});

			btnStopRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					speechUtil.stopService();
					stoppedRead();
				}
			});
		} else {
			// Without the dynamic reading feature the play icon is hidden and none of the reading
			// buttons get handlers.
			imgPlayBook.setVisibility(View.GONE);
		}

	}

	/**
	 * Unselected style for a reading-mode button; setButtonSelected is its counterpart.
	 */
	private void setButton(Button bt) {
		bt.setBackgroundResource(R.drawable.bg_play_read);
		bt.setTextColor(getResources().getColor(R.color.dynamic_read_light));
		bt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_book_play3_light), null, null, null);
	}

	private void setButtonSelected(Button bt) {
		bt.setBackgroundResource(R.drawable.bg_play_read_selected);
		bt.setTextColor(getResources().getColor(R.color.dynamic_read_dark));
		bt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_book_play3_dark), null, null, null);
	}

	/**
	 * With more than one index, it scans from the end for the last section starting at or before
	 * the argument, assuming sections are in ascending order. Example: starts 1, 10 and 25 with
	 * page 12 give the section at 10. An argument below every start, or a single index, returns
	 * the first entry. An empty list yields a made-up section starting at page 1, titled with the
	 * issue title or "Sem índice", so relative numbers equal page numbers.
	 */
	private com.maven.mavenflip.model.Index getActualIndex(int position) {
		if (indexes.size() > 1) {
            for (int i = indexes.size() - 1; i >= 0; i--) {
                if (indexes.get(i).getNumberPage() <= position) {
                    return indexes.get(i);
                }
            }
        }

		Index aux = null;
		if(indexes.isEmpty())
		{
			aux = new Index();
			String titile = actualIssue.getTitulo();
			if (titile == null || titile.isEmpty())
				titile = "Sem índice";
			aux.setTitle(titile);
			aux.setNumberPage(1);
			return aux;
		}
		else
		{
			return indexes.get(0);
		}
	}

	/**
	 * While the ad popup is showing, touches also go to the gesture detector and the auto-hide
	 * timer is only cancelled. Otherwise each touch restarts the five-second timer. The method
	 * returns false whatever the superclass returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if(adServerUtil.isShowAdPopup()){
			detector.onTouchEvent(ev);
			super.dispatchTouchEvent(ev);
			mHandler.removeCallbacks(mRunnable);
		} else {
			super.dispatchTouchEvent(ev);
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 5000);
		}
		return false;
	}

	/**
	 * Only directions 3 and 4 are forwarded, and only while the ad popup is showing; every other
	 * swipe is ignored.
	 */
	@Override
	public void onSwipe(int direction) {
		if(adServerUtil.isShowAdPopup()){
			switch (direction) {
				case 3 :
					adServerUtil.callOnSwipe(3);
					break;
				case 4 :
					adServerUtil.callOnSwipe(4);
					break;
			}
		}
	}

	@Override
	public void onDoubleTap() {
	}

	/**
	 * Runs on the Timer's background thread, so the adapter refresh is posted to the UI thread.
	 */
	class UpdatePageTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
                    mViewPager.getAdapter().notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * Two threads per processor, at least one, with a fair bounded queue of the same size.
	 * Example: 4 processors give 8 threads and 8 queued tasks; one more task is run on the
	 * submitting thread by CallerRunsPolicy. Because core and maximum sizes are equal, the
	 * keep-alive time does not shrink the pool.
	 */
	private void createThreadPoolExecutor()
	{
		int coreNum = Runtime.getRuntime().availableProcessors();
		int createdThreadSize	= (int) (coreNum * 2.0);

		if (createdThreadSize <= 0)
		{
			createdThreadSize = 1;
		}

		executorService =
				new ThreadPoolExecutor(createdThreadSize, 	// core thread pool size
						createdThreadSize, 	// maximum thread pool size
						1, 					// keep-alive time for idle threads, in minutes
						TimeUnit.MINUTES,
						new ArrayBlockingQueue<Runnable>(createdThreadSize, true),
						new ThreadPoolExecutor.CallerRunsPolicy());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// verifica se trocou de orientação para arrumar o viewpager
		if (lastPositionLandscape != 2) {
            // Landscape to portrait: spread n maps to its left page 2n - 1, so spread 3 becomes
            // item 5.
            if (lastPositionLandscape == 1 && !landscape) // virou portrait
            {
                mViewPager.setCurrentItem(actualPageItem * 2 - 1);

            } else if (lastPositionLandscape == 0 && landscape) // virou
            // landscape
            {
                // Portrait to landscape: item p maps to p / 2 + p % 2, so items 5 and 6 both map
                // to spread 3.
                mViewPager.setCurrentItem((actualPageItem / 2)
                        + (actualPageItem % 2));
            }
        }
        // The marker now matches the current orientation, so later resumes of the same instance
        // convert nothing.
        lastPositionLandscape = landscape ? 1 : 0;



	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.view, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.search));

		// Configure the search info and add any event listeners
		if (searchView != null) {
			// The search widget is tied to this activity's searchable configuration.
			searchView
					.setSearchableInfo(searchManager
							.getSearchableInfo(getComponentName()));
		}

		// With no indexes the index menu entry is hidden.
		if (indexes == null || indexes.size() == 0) {
            menu.findItem(R.id.menuIndex).setVisible(false);
        }

		// Typing in the search box restarts the five-second auto-hide timer so the bar stays while
		// the user types.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 5000);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});
		// remove opção de comentarios.
		if (!getResources().getString(R.string.showComments).equalsIgnoreCase("true")) {
            // Comments and social entries appear only when their string resources read "true";
            // help is hidden when its string is empty.
            menu.findItem(R.id.menuComment).setVisible(false);
        }

		if (!getResources().getString(R.string.showSocial).equalsIgnoreCase("true")) {
            menu.findItem(R.id.subMenuSocial).setVisible(false);
        }

		// remove menu ajuda
		if (getResources().getString(R.string.help_view).isEmpty()) {
            menu.findItem(R.id.menu_help).setVisible(false);
        }

		return true;
	}

	/**
	 * Cycles 0, 1, 2, 0: from 2, 2 + 1 = 3 and 3 % 3 = 0.
	 */
	public void toggleLayers() {
		setLayers(getLayers() + 1);
		setLayers(getLayers() % 3);
		updateLayers();
	}

	/**
	 * At level 2, and off ad pages, the action bar and favourites show; in spread mode the left
	 * button is skipped on the cover item and the right one when no right page exists. The play
	 * bar sits above the tool view while that view is visible and at the bottom otherwise; the old
	 * rule is removed first so the two placements never combine.
	 */
	public void updateLayers()
	{
		toolView.setVisibility(getLayers() == 2 ? View.VISIBLE : View.INVISIBLE);

		if (getLayers() == 2 && !virtualPageLoaded)
		{
			actionBar.show();
			if (!landscape || singlePage)
			{
				btFav.setVisibility(View.VISIBLE);
			}
			else
			{
				if (mViewPager.getCurrentItem() != 0 && !singlePage)
				{
					btFavOdd.setVisibility(View.VISIBLE);
				}
				if (mViewPager.getCurrentItem() * 2 < App.pages.size())
				{
					btFav.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			actionBar.hide();
			btFav.setVisibility(View.GONE);
			btFavOdd.setVisibility(View.GONE);
		}

		if (toolView.getVisibility() == View.VISIBLE)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playBar.getLayoutParams();
			params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ABOVE, R.id.toolView);
			playBar.setLayoutParams(params);
		}
		else
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playBar.getLayoutParams();
			params.removeRule(RelativeLayout.ABOVE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			playBar.setLayoutParams(params);
		}

		Log.d("LAYER_VISIBILITY", "Odd " + (btFavOdd.getVisibility() == View.VISIBLE));
	}

	/**
	 * Level 0 hides the tool view, action bar and both favourite buttons.
	 */
	public void hideToolbar()
	{
		setLayers(0);
		updateLayers();
	}

	/**
	 * These keys are read back at the top of onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("layers", getLayers());
		outState.putInt("landscape", lastPositionLandscape);
		outState.putInt("actualpageitem", mViewPager.getCurrentItem());
	}

	/**
	 * Takes a page id, not a position, and animates to the item holding that page.
	 */
	public void gotoPage(int idPage)
	{
		int pos = ((PagesAdapter) mViewPager.getAdapter()).positionOfID(idPage);


		mViewPager.setCurrentItem(pos, true);
	}

	public int PosView() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * The view and menu variants start the same index screen; its result is handled in
	 * onActivityResult.
	 */
	public void openIndex(View v) {
		Intent intent = new Intent(this, IndexActivity.class);
		Bundle b = new Bundle();
		b.putInt("id", id_issue); // Your id
		intent.putExtras(b); // Put your id to your next Intent
		startActivityForResult(intent, CHOOSE_INDEX);
	}

	public void openIndex(MenuItem menuItem) {
		Intent intent = new Intent(this, IndexActivity.class);
		Bundle b = new Bundle();
		b.putInt("id", id_issue); // Your id
		intent.putExtras(b); // Put your id to your next Intent
		startActivityForResult(intent, CHOOSE_INDEX);
	}

	/**
	 * Toggles playback and swaps the icon to show the action the next press will take.
	 */
	public void pauseMusic(View view) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			btPlaySound.setImageResource(R.drawable.bt_sound_play);
		} else {
			mediaPlayer.start();
			btPlaySound.setImageResource(R.drawable.bt_sound_pause);
		}
	}

	public void newPostIt(View view) {
		((PagesAdapter) mViewPager.getAdapter()).AddPostIt(mViewPager.getCurrentItem());
	}

	/**
	 * Uses the same request code as the index, so a choice made in the media screen also jumps to
	 * a page.
	 */
	public void openMedia(View view) {
		Intent intent = new Intent(this, MediaActivity.class);
		Bundle b = new Bundle();
		b.putInt("id", id_issue); // Your id
		intent.putExtras(b); // Put your id to your next Intent
		startActivityForResult(intent, CHOOSE_INDEX);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The long extra numberPage is narrowed to int and passed to gotoPage, which treats it as
		// a page id; a missing extra gives 0.
		if (requestCode == CHOOSE_INDEX && resultCode != RESULT_CANCELED) {
            gotoPage((int) data.getLongExtra("numberPage", 0));
        }
	}

	public void firstPage(View view) {
		mViewPager.setCurrentItem(0, true);
	}

	/**
	 * Passes the item count, one past the last index; the pager clamps it to the last item.
	 */
	public void lastPage(View view) {
		int count = mViewPager.getAdapter().getCount();
		mViewPager.setCurrentItem(count, true);
	}

	/**
	 * The dialog gets the item count and whether spreads are in use, so it can convert what the
	 * user enters.
	 */
	public void gotoPage(View view) {
		DialogFragment newFragment = new GoToDialogFragment();
		Bundle b = new Bundle();
		b.putInt("count", mViewPager.getAdapter().getCount());
		b.putBoolean("landscape", landscape && !singlePage);
		newFragment.setArguments(b);
		newFragment.show(getFragmentManager(), "gotoPage");
	}

	/**
	 * Converts a 1-based number to a 0-based item: 5 selects item 4.
	 */
	public void gotoPageNumber(int number) {
		mViewPager.setCurrentItem(number - 1, true);
	}

	/**
	 * Shares the issue link with "&ipg=" and the current page's id appended. The intent goes to
	 * the first resolved activity whose package starts with the given prefix; with no match an
	 * error dialog appears.
	 */
	public void openFacebook(MenuItem menuItem) {

		Page pageLink;
		pageLink = ((PagesAdapter) mViewPager.getAdapter())
				.PageOfPosition(mViewPager.getCurrentItem());
		String url = actualIssue.getLinkshare() + "&ipg=" + pageLink.getPageId();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.app_name));
		i.putExtra(android.content.Intent.EXTRA_TEXT, url);

		// configuracao com as opções do intent

		PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(i, 0);

		for (ResolveInfo rInfo : list) {
			if (rInfo.activityInfo.packageName.toLowerCase().startsWith(
					"com.facebook.katana")) {

				ActivityInfo activity = rInfo.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				i.setPackage(rInfo.activityInfo.packageName);
				startActivity(i);
				return;
			}
		}
		// se não tem aplicativo do facebook instalado volta mensagem de erro!
		errorSocial("Facebook");
	}

	/**
	 * The intent is bound to one package; when that app is absent, startActivity throws and the
	 * error dialog is shown instead.
	 */
	public void openGoogle(MenuItem menuItem) {
		Page pageLink;

		try {
			pageLink = ((PagesAdapter) mViewPager.getAdapter())
					.PageOfPosition(mViewPager.getCurrentItem());
			String url = actualIssue.getLinkshare() + "&ipg=" + pageLink.getPageId();
			Intent shareIntent = ShareCompat.IntentBuilder
					.from(this)
					.setText(getResources().getString(R.string.googlePlusMsg) + " " + url)
					.setType("text/plain").getIntent()
					.setPackage("com.google.android.apps.plus");
			startActivity(shareIntent);
		} catch (Exception e) {
			errorSocial("Google Plus");
		}
	}

	/**
	 * Same link as the other share actions, offered through the system chooser to any app that
	 * accepts plain text.
	 */
	public void openShare(MenuItem menuItem) {

		Page pageLink;
		pageLink = ((PagesAdapter) mViewPager.getAdapter())
				.PageOfPosition(mViewPager.getCurrentItem());
		String url = actualIssue.getLinkshare() + "&ipg=" + pageLink.getPageId();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.otherMsg) + " " + url);
		startActivity(Intent.createChooser(i, "Share using generico"));
	}

	/**
	 * Shows the issue's comments anchor in a dialog; links clicked inside are loaded in the same
	 * WebView.
	 */
	public void openComment(MenuItem menuItem) {
		WebView wv = new WebView(this);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		alertDialog.setView(wv);

		wv.loadUrl(actualIssue.getLinkshare()+"#comments");

		alertDialog.setTitle(R.string.app_name);

		alertDialog.setPositiveButton(R.string.close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	/**
	 * The message is a format resource filled with the issue title and number, followed by the
	 * page link. It is sent to the first activity whose class name contains "twitter".
	 */
	public void openTwitter(MenuItem menuItem) {
		Page pageLink;
		pageLink = ((PagesAdapter) mViewPager.getAdapter()).PageOfPosition(mViewPager
				.getCurrentItem());
		String url = actualIssue.getLinkshare() + "&ipg="
				+ pageLink.getPageId();

		String msg = String.format(getResources().getString(R.string.twitterMsg),
				actualIssue.getTitulo(), actualIssue.getNumero())
				+ " " + url;

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, msg);

		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);

		for (final ResolveInfo info : matches) {
			if (info.activityInfo.name.contains("twitter")) {
				final ActivityInfo activity = info.activityInfo;
				final ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.setComponent(name);
				startActivity(i);
				return;
			}
		}
		errorSocial("Twitter");
	}

	/**
	 * Puts the service name into the socialError message and shows it with no buttons.
	 */
	public void errorSocial(String social) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(
				String.format(getResources().getString(R.string.socialError),social))
				.setTitle(R.string.socialError_title);

		AlertDialog alert = dialog.create();
		alert.show();
	}

	public int getLayers() {
		return layers;
	}

	public void setLayers(int layers) {
		this.layers = layers;
	}

	/**
	 * Audio is paused, not stopped, so pauseMusic can resume it later.
	 */
	@Override
	protected void onPause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		super.onPause();
	}

	/**
	 * Audio, speech and the refresh timer are stopped before the superclass call. The ad helper
	 * and adapter are torn down after it, then the player is released, leaving it unusable, and
	 * the pool is shut down.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
		if(speechUtil!=null)
			speechUtil.stopService();
		if (updatePageTimer != null)
			updatePageTimer.cancel();
		super.onDestroy();
		adServerUtil.callOnDestroy();
		mAdapter.callOnDestroy();
		mediaPlayer.release();
		if (executorService != null)
			executorService.shutdown();
	}

	/**
	 * Takes a 0-based page position; analytics labels use page + 1. In spread mode the item is
	 * (page + 1) / 2, so pages 5 and 6 both map to spread 3 and page 0 to the cover.
	 */
	public void setNavigationPage(Integer page) {
		Log.i("Click : ", " go to page" + page);

		try {
			// If we want to use the firebase analytics use it, if not use
			// the default google analytics
			if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
				FirebaseAnalyticsUtil.addEntry(this, "Cliques "
								+ getString(R.string.ga_costumer),
						"" + (page + 1),
						"Selecionou Pagina");
			} else {
				this.App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER)
						.send(new HitBuilders.EventBuilder()
								.setCategory(
										"Cliques "
												+ getString(R.string.ga_costumer))
								.setAction("Selecionou Pagina")
								.setLabel("" + (page + 1)).build());
			}

		} catch (Exception e) {

		}

		if (page <= 0)
			KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUCAPA, App)
					.addIssue(actualIssue).addIndex(App.actualIndex)
					.addPage(page).registerEvent();
		else
			KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.VISITOUCONTEUDO, App)
					.addIssue(actualIssue).addIndex(App.actualIndex)
					.addPage(page).registerEvent();

		if (landscape && !singlePage)
			mViewPager.setCurrentItem((page + 1) / 2, true);
		else
			mViewPager.setCurrentItem(page, true);
	}

	/**
	 * The ad helper sees every key release before default handling runs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		adServerUtil.handleKeyUpEvent(keyCode,event);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * VISIBLE turns spread mode back on; INVISIBLE or GONE switch to single-page mode. The flag is
	 * updated even when btFavOdd is null.
	 */
	public void changeFavOddVisibility(int visibility) {
		if (btFavOdd != null) {
            btFavOdd.setVisibility(visibility);
        }
		if (visibility == View.VISIBLE) {
            singlePage = false;
        }else {
            singlePage = true;
        }
	}

}
