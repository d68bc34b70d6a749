/*
 * Shows the detail screen for one issue, chosen by the "id_issue" extra, and drives its main
 * action button. The issue, its publication and its category come from the repository and fill the
 * texts, the cover, the preview strip and the background. updateButton sets the button's label and
 * colour from the access type, login flags, purchase flag, subscription state and download status.
 * A click either queues a download and starts a Timer that polls the repository every three
 * seconds until the reader opens, or sends the user to login, purchase or subscription screens.
 * BillingUtil reports subscription state asynchronously and refreshes the button on the UI thread.
 * onResume reloads the issue and resumes polling, and onStop unregisters from EventBus and stops
 * the timer.
 */
package com.maven.mavenflip.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.events.EventUpdateDownloadingButton;
import com.maven.mavenflip.model.Category;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.Permission;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.parser.PermissionXmlParser;
import com.maven.mavenflip.util.BillingUtil;
import com.maven.mavenflip.util.ImageFileName;
import com.maven.mavenflip.util.PhotosActivity;
import com.maven.mavenflip.util.util_iab.IabBroadcastReceiver;
import com.maven.mavenflip.util.util_iab.SkuDetails;
import com.maven.mavenflip.view.adapter.PreviewThumbAdapter;
import com.maven.mavenflip.view.dialog.BuyDialog;
import com.maven.mavenflip.view.fragment.SubscribeFragment;
import com.maven.mavenflip.view.fragment.WebviewFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueDetailActivity extends MavenFlipBaseActivity implements
		IabBroadcastReceiver.IabBroadcastListener {

	private static final String LOG_TAG = "IssueDetailActivity";
	private static final int CHOOSE_INDEX = 1;

	/**
	 * Database id of the issue shown, read from the "id_issue" extra; every reload of actualIssue
	 * and every download or cancel call uses it.
	 */
	private int id_issue;
	private ProgressBar Andamento;
	private LinearLayout llDownload;
	public TextView btnOnline;
	private Repository datasource;
	private HorizontalListView navigationBar;
	private int downloadStatus;
	public TextView bt;
	/**
	 * Field copy of the publication, assigned only in onResume; onCreate works with a local of the
	 * same name, which the click handlers capture.
	 */
	private Publish actualPublish;
	private Category category;
	private ImageView btCancel;
	/**
	 * Set when polling starts and never cleared by stopUpdate, so onResume restarts the timer
	 * after onStop has cancelled it.
	 */
	private boolean indownload;
	/**
	 * Current issue row, replaced after each repository read (onResume, polling, cancel, favourite
	 * toggle) so labels reflect the stored download status and purchase flag.
	 */
	private Issue actualIssue;
	/**
	 * Non-null only while UpdateTimeTask is scheduled, which lets startUpdate avoid creating a
	 * second timer.
	 */
	private Timer autoupdate;
	private int layers = 0;
	private LinearLayout categoryNameLL;
	private TextView categoryNameTV;
    private ArrayList<Index> indexes = null;
	private LinearLayout toolView;
	private ViewPager viewPager;
	private int lastPositionLandscape = 2;
	/**
	 * startDownload marks that a download was requested through the button or the actionDownload
	 * extra; opened makes the poller open the reader at most once per activity instance.
	 */
	boolean startDownload = false;
	boolean opened = false;
	private static String BILLING_TAG = "LOG_billing-";

	private ProgressDialog progress;
	/**
	 * False until the billing callback arrives, so the button and menu first render as if there
	 * were no subscription.
	 */
	private boolean hasSubscription = false;
	/**
	 * Assigned only by getSubsTeste, so getSubs returns null until that method has run.
	 */
	private List<SkuDetails> subs;

	/**
	 * Builds the screen once: reads the issue, publication and category, wires every listener and
	 * starts the billing query. Button state is set afterwards by updateButton, from onResume and
	 * from the billing callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_detail);

		viewBackground = findViewById(R.id.layoutPrimary);

		Bundle params = getIntent().getExtras();

		// params is used without a null check, so the activity must be started with extras that
		// contain "id_issue".
		id_issue = params.getInt("id_issue");

		datasource = App.getDatasourceReadonly();

		actualIssue = datasource.getIssue(id_issue);
		// This local actualPublish shadows the field; the texts, the BuyDialog and the background
		// below all use this local.
		final Publish actualPublish = datasource.getPublish(actualIssue.getIdPublish());
		category = datasource.getCategory(actualPublish.getCategoria());


		navigationBar = (HorizontalListView) findViewById(R.id.gridView);

		// With previews switched off, the strip, its title and its container are hidden; the
		// adapter is still set further down.
		if(!getResources().getBoolean(R.bool.showPreviews)) {
			navigationBar.setVisibility(View.GONE);
			findViewById(R.id.scrollPreviewTitle).setVisibility(View.GONE);
			findViewById(R.id.gridViewLayout).setVisibility(View.GONE);
		}

		// Created once here and reused by showProgress, stopProgress and openWv; it is cancelable
		// so the user can dismiss it.
		progress = new ProgressDialog(this);
		progress.setTitle(getResources().getString(R.string.loading));
		progress.setMessage(getResources().getString(R.string.pleaseWait));
		progress.setCancelable(true);

		categoryNameLL = (LinearLayout) findViewById(R.id.category_name_ll);
		categoryNameTV = (TextView) findViewById(R.id.category_name_tv);

		if (getResources().getBoolean(R.bool.navigationDrawer)) {
			categoryNameLL.setVisibility(View.VISIBLE);
		}

		btCancel = (ImageView) findViewById(R.id.btCancel);
		
		// Cancel hides the progress row and stops polling before cancelling and deleting the
		// download. It then rereads the issue so updateButton sees its new status.
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LinearLayout) v.getParent()).setVisibility(View.INVISIBLE);
				stopUpdate();
				App.getDownloaderController().cancelDownloadIssue(id_issue);
				App.deleteIssue(id_issue);
				actualIssue = datasource.getIssue(id_issue);
				updateButton();
			}
		});

		// With date text present, the line shows the edition number alone, or the number plus the
		// date when the dataEdicoes string is "true"; without date text the line is hidden.
		if (actualIssue.getDataText() != null && actualIssue.getDataText().length() > 0){
			if (getResources().getString(R.string.dataEdicoes).equalsIgnoreCase("true")) {
				((TextView) findViewById(R.id.detailIssueText)).setText("Ed. " + actualIssue.getNumero() + " | "
						+ actualIssue.getDataText());
			} else {
				((TextView) findViewById(R.id.detailIssueText)).setText("Ed. " + actualIssue.getNumero());
			}
		} else {
			((TextView) findViewById(R.id.detailIssueText)).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.detailIssueDescriptionText)).setText(actualIssue.getDescription());
		((TextView) findViewById(R.id.detailIssueName)).setText(actualIssue.getTitulo());
		((TextView) findViewById(R.id.detailClientName)).setText(actualPublish.getCliente());
		((TextView) findViewById(R.id.detailPublishDescriptionText)).setText(actualPublish.getSobre());
		((TextView) findViewById(R.id.detailPublishName)).setText(actualPublish.getTitulo());

		((TextView) findViewById(R.id.detailPublishCategory)).setText(category.getTitle());

		String capa_url = ImageFileName.getFileNameMavenFlip(actualIssue.getCapaedicao());

		Log.d("maven debug","capa em " + capa_url);
		// A thumbnail name is swapped for the larger variant, e.g. "cover_thumb.jpg" becomes
		// "cover_normal.jpg".
		if (capa_url.contains("_thumb"))
			capa_url = capa_url.replace("_thumb", "_normal");

		if (!getResources().getBoolean(R.bool.showCategoryOnDetailPage)) {
			findViewById(R.id.detailPublishCategoryContainer).setVisibility(View.GONE);
		}

		final String finalUrl = capa_url;


        final ImageView mImageView = (ImageView)findViewById(R.id.detailIssueImg);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        // Posting to the view defers the load until after layout, when getWidth and getHeight
        // return the measured size that resize needs.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(IssueDetailActivity.this)
                        .load(finalUrl)
                        .resize(mImageView.getWidth(), mImageView.getHeight())
                        .centerInside()
                        .into(mImageView, new Callback(){

                            @Override
                            public void onSuccess() {
                                // On success the image is revealed one second later and the
                                // spinner is hidden.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressBar != null)
                                            progressBar.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.VISIBLE);
                                    }
                                }, 1000);

                            }

                            @Override
                            public void onError() {
                                Log.e("ErrorPicasso", "issue detail");
                                if (progressBar != null)
                                    progressBar.setVisibility(View.VISIBLE);
                                mImageView.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        });

		

		// Preview URLs arrive as one string separated by a comma and a space, e.g. "a.jpg, b.jpg"
		// gives two items; a string without that separator gives one item.
		final ArrayList<String> items = new ArrayList<String>(Arrays.asList(actualIssue.getPreview().split(", ")));

		final PreviewThumbAdapter adapter = new PreviewThumbAdapter(this, items);
		navigationBar.setAdapter(adapter);

		// Tapping a thumbnail opens the gallery at that position with the full URL list; polling
		// is stopped before leaving.
		navigationBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(IssueDetailActivity.this, PhotosActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("pics", items);
				bundle.putInt("position", position);
				intent.putExtras(bundle);

				stopUpdate();

				startActivity(intent);
			}
		});


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (actualIssue != null && actualIssue.getTitulo() != null)
			getSupportActionBar().setSubtitle(actualIssue.getTitulo());
		else
			getSupportActionBar().setSubtitle("");

		Andamento = (ProgressBar) findViewById(R.id.progressBar);
		llDownload = (LinearLayout) findViewById(R.id.llDownload);
		
		bt = (TextView) findViewById(R.id.button);

		btnOnline = (TextView) findViewById(R.id.btnOnline);

		// Kept hidden until the billing result decides whether the subscribe link applies.
		assinar = (TextView) findViewById(R.id.assinar);
		if (assinar != null)
			assinar.setVisibility(View.GONE);

		BillingUtil billingUtil = new BillingUtil(this);
		// The subscription query answers asynchronously. Everything that depends on
		// hasSubscription runs inside this callback, switched to the UI thread because it touches
		// views.
		billingUtil.hasSubscriptions(new BillingUtil.OnQueryPurchaseListener() {
			@Override
			public void hasSubscription(boolean hasSubscript) {
				hasSubscription = hasSubscript;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateButton();

						showIncompatiblePdf();

						if ("true".equals(getResources().getString(R.string.allow_modified_colors))) {
							bt.setTextColor(getResources().getColor(R.color.view_issue_button));

							if (assinar != null)
								assinar.setTextColor(getResources().getColor(R.color.view_issue_button));
							if (btnOnline != null)
								btnOnline.setTextColor(getResources().getColor(R.color.view_issue_button));
						}

						if (assinar != null) {
							// The subscribe link appears only when no user is logged in, there is
							// no subscription and at least one product is configured.
							if ((!App.isLogin() && !hasSubscription)
									&& (getResources().getStringArray(R.array.products_array).length > 0)) {
								assinar.setVisibility(View.VISIBLE);
							}

							assinar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String url = getResources().getString(R.string.urlClientPurchase);

									// A configured purchase URL opens in a web view; otherwise the
									// subscribe fragment is stacked on the container with this
									// issue id, under the back-stack name "subs".
									if (!url.isEmpty()) {
										Intent wvIntent = new Intent(IssueDetailActivity.this, com.maven.noticias.WebViewActivity.class)
												.putExtra("url", url)
												.putExtra("title", "Assinar");
										startActivity(wvIntent);
									} else {
                                        SubscribeFragment subscribeFragment = SubscribeFragment.newInstance();
										Bundle args = new Bundle();
										args.putInt("idIssue", id_issue);
										subscribeFragment.setArguments(args);
										getSupportFragmentManager().beginTransaction().add(R.id.container, subscribeFragment).addToBackStack("subs").commit();
									}
								}
							});
						}
					}
				});
			}

			@Override
			public void getPurchaseProducts(List<? extends Purchase> purchases) {

			}
		});

		// The actionDownload extra queues the download at once and sets startDownload, so polling
		// opens the reader once enough of the issue has arrived.
		if(params.getBoolean("actionDownload",false)) {
			startDownload = true;
			App.getDownloaderController().addIssueForDownload(id_issue);
		}


		// Opens the issue online without downloading it, using whatever actualIssue holds at click
		// time.
		btnOnline.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openViewActivityOnline(actualIssue);
				}
			});

		// The main button picks between viewing, downloading, login, purchase and subscription
		// from the lower-cased access string, the login flags, the purchase flag and the download
		// status. The first branch that matches wins.
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before branching, so any download started here lets the poller open the
				// reader.
				startDownload = true;

				//clear any saved pages
				App.pages = null;

				// v is the button itself; View.findViewById returns the view when its own id
				// matches.
				TextView textoBt = (TextView) v.findViewById(R.id.button);
				LoginUser myUser = App.getLoginUser();
				// Stays false when no user is logged in. In the condition below && binds tighter
				// than ||, so its last clause reads as subscriber access and flip login together.
				boolean isLoginFlip = false;
				if(myUser != null){
					isLoginFlip = myUser.isFlip();
				}

				// access granted right away: free issues, or bought/subscriber issues with a flip login
				if ((actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_free)))
						|| (actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_buy))
						&& isLoginFlip && ((!App.isPermission) || actualIssue.getBuy() == 2 || App.loginOn))
						|| (actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_assinante)))
						&& isLoginFlip) {

					// Even with access granted, a download needs one of these: validation
					// disabled, a download already present, permissions off, buy flag 2, a free
					// issue or a subscription. Otherwise a permission error dialog is shown.
					if (getResources().getBoolean(R.bool.disable_permissions_validation)
							|| actualIssue.getDownloadStatus() != 0
							|| !App.isPermission
							|| actualIssue.getBuy() == 2
							|| actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_free))
							|| hasSubscription) {
						// Status 0 starts the download: the label changes, the issue is queued by
						// its db id, the progress row shows and polling begins. Any other status
						// opens the reader directly.
						if (actualIssue.getDownloadStatus() == 0) {
							textoBt.setText(getResources().getText(R.string.downloading));
							textoBt.setBackgroundResource(R.drawable.tag_baixando);

							App.getDownloaderController().addIssueForDownload(actualIssue.getDbId());

							llDownload.setVisibility(View.VISIBLE);
							textoBt.setBackgroundResource(R.drawable.tag_baixando);
							textoBt.setText(getResources().getText(R.string.downloading));
							btnOnline.setVisibility(View.GONE);

							startUpdate();

						} else {
							openViewIssue(actualIssue.getDbId());
						}
					} else {
						final AlertDialog alertDialog = new AlertDialog.Builder(IssueDetailActivity.this).create();
						alertDialog.setTitle(R.string.loginError);
						alertDialog.setMessage(getResources().getString(R.string.loginPermissionErrorMsg));
						alertDialog.setButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int which) {
										alertDialog.dismiss();
									}
								});
						alertDialog.show();
					}
				} else if ((actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_assinante)))
						   && !isLoginFlip && App.loginOn) {
						// A subscriber issue with no flip login and login enabled opens the login
						// screen instead of downloading.
						openLogin(true);

				} else if (hasSubscription) {
					// A subscription unlocks any issue that reaches this branch, with the same
					// download-or-open step as above.
					if (actualIssue.getDownloadStatus() == 0) {
						textoBt.setText(getResources().getText(R.string.downloading));
						textoBt.setBackgroundResource(R.drawable.tag_baixando);

						App.getDownloaderController().addIssueForDownload(actualIssue.getDbId());

						llDownload.setVisibility(View.VISIBLE);
						textoBt.setBackgroundResource(R.drawable.tag_baixando);
						textoBt.setText(getResources().getText(R.string.downloading));
						btnOnline.setVisibility(View.GONE);

						startUpdate();
					} else {
						openViewIssue(actualIssue.getDbId());
					}
				} else if ((actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_buy)))
						   && !isLoginFlip && App.loginOn) {
					// Buy flag 1 downloads or opens the issue; any other value shows the purchase
					// dialog with this issue and the publication captured in onCreate.
					if (actualIssue.getBuy() == 1){
						if (actualIssue.getDownloadStatus() == 0) {
							textoBt.setText(getResources().getText(R.string.downloading));
							textoBt.setBackgroundResource(R.drawable.tag_baixando);

							App.getDownloaderController().addIssueForDownload(actualIssue.getDbId());

							llDownload.setVisibility(View.VISIBLE);
							textoBt.setBackgroundResource(R.drawable.tag_baixando);
							textoBt.setText(getResources().getText(R.string.downloading));
							btnOnline.setVisibility(View.GONE);

							startUpdate();
						} else {
							openViewIssue(actualIssue.getDbId());
						}
					}else{
						BuyDialog b = new BuyDialog(IssueDetailActivity.this, actualIssue, actualPublish);
						b.show(IssueDetailActivity.this.getFragmentManager(), "loginbuy");
					}

				} else if ((actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_buy)))) {
					// In this step btnOnline is set visible while the download runs.
					if (actualIssue.getBuy() == 1) {
						if (actualIssue.getDownloadStatus() == 0) {
							textoBt.setText(getResources().getText(R.string.downloading));
							textoBt.setBackgroundResource(R.drawable.tag_baixando);

							App.getDownloaderController().addIssueForDownload(actualIssue.getDbId());

							llDownload.setVisibility(View.VISIBLE);
							textoBt.setBackgroundResource(R.drawable.tag_baixando);
							textoBt.setText(getResources().getText(R.string.downloading));
							btnOnline.setVisibility(View.VISIBLE);

							startUpdate();
						} else {
							openViewIssue(actualIssue.getDbId());
						}

					} else if (App.loginOn && App.isPermission) {
						// The issue is not bought, but login and permissions are on, so it
						// downloads or opens as above.
						if (actualIssue.getDownloadStatus() == 0) {
							textoBt.setText(getResources().getText(R.string.downloading));
							textoBt.setBackgroundResource(R.drawable.tag_baixando);

							App.getDownloaderController().addIssueForDownload(actualIssue.getDbId());

							llDownload.setVisibility(View.VISIBLE);
							textoBt.setBackgroundResource(R.drawable.tag_baixando);
							textoBt.setText(getResources().getText(R.string.downloading));
							btnOnline.setVisibility(View.GONE);

							startUpdate();
						} else {
							openViewIssue(actualIssue.getDbId());
						}
					} else {
						// Otherwise the subscribe fragment is stacked without an idIssue argument.
						// An access string that matches none of these branches leaves the click
						// with no effect.
						getSupportFragmentManager().beginTransaction().add(R.id.container, SubscribeFragment.newInstance()).addToBackStack("subs").commit();
					}
				}
			}
		});

		// The star's tag holds the issue, and its image mirrors the favourite flag: 1 shows
		// filled, any other value shows unfilled.
		ImageView favView = (ImageView) findViewById(R.id.fav);
		
		if(actualIssue != null){
			favView.setTag(actualIssue);
			favView.setOnClickListener(mButtonFav);
			
			if(actualIssue.getFavority() == 1){
				favView.setImageResource(R.drawable.botaofavoritarrevista);
			}else{
				favView.setImageResource(R.drawable.botaofavoritarrevistaapagado);
			}

		}



		// The background follows the orientation at creation time; a null or empty URL for that
		// orientation leaves imgFundo untouched.
		if (actualPublish != null) {
			int Orientation = getResources().getConfiguration().orientation;
			Configuration config = getResources().getConfiguration();
			if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (actualPublish.getBackgroundlandscape() != null && !actualPublish.getBackgroundlandscape().isEmpty()) {
					ImageView background = (ImageView) findViewById(R.id.imgFundo);

					Picasso.with(this).load(actualPublish.getBackgroundlandscape()).into(background);
				}
			}else {
				if (actualPublish.getBackgroundportrait() != null && !actualPublish.getBackgroundportrait().isEmpty()) {
					ImageView background = (ImageView) findViewById(R.id.imgFundo);

					Picasso.with(this).load(actualPublish.getBackgroundportrait()).into(background);
				}
			}
		}
	}

	/**
	 * Reads "hasCompatibilityPdf" from the extras, defaulting to true. When it is false, a long
	 * toast is shown with its background tinted in the complement of the button colour and its
	 * text in the button colour.
	 */
	private void showIncompatiblePdf(){
		Bundle bundle = getIntent().getExtras();

		if(!bundle.getBoolean("hasCompatibilityPdf", true)) {
			Toast toast = Toast.makeText(this,R.string.pdf_nao_compativel, Toast.LENGTH_LONG);

			View view = toast.getView();
			int compliment = getComplimentColor(getResources().getColor(R.color.view_issue_button));

			view.getBackground().setColorFilter(compliment, PorterDuff.Mode.SRC_IN);
			TextView v = (TextView) view.findViewById(android.R.id.message);
			v.setTextColor(getResources().getColor(R.color.view_issue_button));
			toast.show();
		}
	}

	/**
	 * Inverts red, green and blue and keeps alpha. For 0xFF336699, red 0x33 becomes 0xCC, green
	 * 0x66 becomes 0x99 and blue 0x99 becomes 0x66, giving 0xFFCC9966; the & 0xff keeps each
	 * inverted int within one channel.
	 */
	private int getComplimentColor(int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int blue = Color.blue(color);
		int green = Color.green(color);

		red = (~red) & 0xff;
		blue = (~blue) & 0xff;
		green = (~green) & 0xff;

		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Shows the shared progress dialog, then stacks a WebviewFragment for src on the container
	 * under "subs"; stopProgress is the matching call that hides the dialog.
	 */
	public void openWv(String src){
		showProgress();
		getSupportFragmentManager().beginTransaction().add(R.id.container, WebviewFragment.newInstance(src)).addToBackStack("subs").commit();
	}

	public void showProgress(){
		if(progress != null)
			progress.show();
	}

	/**
	 * Both methods tolerate a null dialog, and this one dismisses only while the dialog is
	 * showing.
	 */
	public void stopProgress(){
		if(progress != null && progress.isShowing())
			progress.dismiss();
	}

	public List<SkuDetails> getSubs(){
		return subs;
	}

	/**
	 * Builds three subscription SkuDetails from hand-written JSON, with productIds IDPRODUCT1 to
	 * IDPRODUCT3 and prices 10, 20 and 30. It stores the new list in subs, replacing any earlier
	 * list, and returns it.
	 */
	public List<SkuDetails> getSubsTeste(){
		JSONObject subscription = new JSONObject();
		JSONObject subscription2 = new JSONObject();
		JSONObject subscription3 = new JSONObject();
        SkuDetails details1 = null;
        SkuDetails details2 = null;
        SkuDetails details3 = null;
        try {
            subscription.put("productId", "IDPRODUCT1");
            subscription.put("title", "Produto 1");
            subscription.put("description", "muito bala 1");
            subscription.put("isSubscription", true);
            subscription.put("currency", "Reais");
            subscription.put("priceValue", Double.valueOf("10.00"));
			subscription.put("subscriptionPeriod", "1 meses");
			subscription.put("subscriptionFreeTrialPeriod", "1 mês");
			subscription.put("haveTrialPeriod", true);
			subscription.put("introductoryPriceValue", 1.99);
			subscription.put("introductoryPricePeriod", "1");
			subscription.put("haveIntroductoryPeriod", true);
			subscription.put("introductoryPriceCycles", 1);

			subscription2.put("productId", "IDPRODUCT2");
			subscription2.put("title", "Produto 2");
			subscription2.put("description", "muito bala 2");
			subscription2.put("isSubscription", true);
			subscription2.put("currency", "Reais");
			subscription2.put("priceValue", Double.valueOf("20.00"));
			subscription2.put("subscriptionPeriod", "2 meses");
			subscription2.put("subscriptionFreeTrialPeriod", "2 mês");
			subscription2.put("haveTrialPeriod", true);
			subscription2.put("introductoryPriceValue", 2.99);
			subscription2.put("introductoryPricePeriod", "2");
			subscription2.put("haveIntroductoryPeriod", true);
			subscription2.put("introductoryPriceCycles", 2);

			subscription3.put("productId", "IDPRODUCT3");
			subscription3.put("title", "Produto 3");
			subscription3.put("description", "muito bala 3");
			subscription3.put("isSubscription", true);
			subscription3.put("currency", "Reais");
			subscription3.put("priceValue", Double.valueOf("30.00"));
			subscription3.put("subscriptionPeriod", "3 meses");
			subscription3.put("subscriptionFreeTrialPeriod", "3 mês");
			subscription3.put("haveTrialPeriod", true);
			subscription3.put("introductoryPriceValue", 3.99);
			subscription3.put("introductoryPricePeriod", "3");
			subscription3.put("haveIntroductoryPeriod", true);
			subscription3.put("introductoryPriceCycles", 3);
        } catch (JSONException e){
            e.printStackTrace();
        }

        try {
			details1 = new SkuDetails("subs", subscription.toString());
            details2 = new SkuDetails("subs", subscription2.toString());
            details3 = new SkuDetails("subs", subscription3.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }

		subs = new ArrayList<>();
		subs.add(details1);
		subs.add(details2);
		subs.add(details3);

		return subs;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}


	
	/**
	 * The menu is built only when show_context_menu_on_details is "true"; otherwise nothing is
	 * inflated and true is still returned. Login and logout are hidden unless a flip user is
	 * logged in without a subscription, and the other items follow the App feature flags.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if ("true".equals(getResources().getString(R.string.show_context_menu_on_details))) {
			Log.d("maven debug", "menu create");
			getMenuInflater().inflate(R.menu.publish, menu);
	
			final SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
	
			final MenuItem searchItem = menu.findItem(R.id.search);
			final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	
			if (searchView != null) {
				// Hooks the search view to this activity's searchable configuration; this is
				// skipped when the action view is absent.
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			}
	
			LoginUser myUser = App.getLoginUser();
			boolean isLoginFlip = false;
			if(myUser != null)
				isLoginFlip = myUser.isFlip();
	
			if (isLoginFlip == false || hasSubscription) {
				menu.findItem(R.id.menuLogin).setVisible(false);
				menu.findItem(R.id.menuLogout).setVisible(false);
			}
			if (App.languageOn == false) {
				menu.findItem(R.id.menu_language).setVisible(false);
			}
			if (App.newsOn == false) {
				menu.findItem(R.id.menu_news).setVisible(false);
			}
			if (App.aboutOn == false) {
				menu.findItem(R.id.menu_sobre).setVisible(false);
			}
	
			MenuItem fale = menu.findItem(R.id.action_contact);
			fale.setVisible(true);
	
			if (App.appRelatedOn) {
				menu.findItem(R.id.menuAppRelated).setVisible(true);
			} else {
				menu.findItem(R.id.menuAppRelated).setVisible(false);
			}
	
			String help_url = getResources().getString(R.string.help_issueDetail);
	
			// An empty help_issueDetail string hides the help item.
			if (help_url.isEmpty()) {
				menu.findItem(R.id.menu_help).setVisible(false);
			}
		}
		return true;
	}
	
	/**
	 * Runs after each invalidateOptionsMenu, including the one at the end of onResume. With login
	 * enabled, it shows logout for a flip user and login otherwise, and hides both while
	 * subscribed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if ("true".equals(getResources().getString(R.string.show_context_menu_on_details))) {
			Log.d("maven debug", "menu prepare " + App.loginOn);
	
			if (App.loginOn) {
				MenuItem menuLogin = menu.findItem(R.id.menuLogin);
				MenuItem menuLogout = menu.findItem(R.id.menuLogout);
	
				LoginUser myUser = App.getLoginUser();
				boolean isLoginFlip = false;
				if (myUser != null)
					isLoginFlip = myUser.isFlip();
	
				if (isLoginFlip) {
					menuLogout.setVisible(true);
					menuLogin.setVisible(false);
				} else {
					menuLogout.setVisible(false);
					menuLogin.setVisible(true);
				}
	
				if (hasSubscription) {
					menuLogout.setVisible(false);
					menuLogin.setVisible(false);
				}
			}
		}
		return true;
	}

	/**
	 * Opens permission.xml from app-private file storage, parses it and returns true when any
	 * entry's ed equals this issue's ed. A missing or unreadable file gives false.
	 */
	private boolean checkPermission() {
		boolean hasPermission = false;

		InputStream fis;
		try {
			fis = openFileInput("permission.xml");

			PermissionXmlParser parser = new PermissionXmlParser();
			ArrayList<Permission> permissions = parser.parseXml(fis);
			fis.close();
			for (int i = 0; i < permissions.size(); i++) {

				if (permissions.get(i).getEd().equals(actualIssue.getEd())) {
					return true;
				}
			}

		} catch (FileNotFoundException e) {
			Log.e("checkPermission", "FileNotFoundException::" + e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e("checkPermission", "IOException::" + e.getLocalizedMessage());
		}

		return hasPermission;
	}

	/**
	 * Sets the label, background and visibility of the main and online buttons and of the progress
	 * row from the stored issue. With permission validation on, only login and permission matter;
	 * otherwise download status is checked first, then the access type.
	 */
	public void updateButton() {
		int isLoginFlip = 0;
		LoginUser myUser = App.getLoginUser();

		if(myUser != null)
			isLoginFlip = myUser.isFlip()?1:0;

		boolean disable_permission = getResources().getBoolean(R.bool.disable_permissions_validation);

		// Validation on: with no login the subscriber price is shown. When logged in, the label
		// shows free if the issue is free or listed in permission.xml, and a no-permission label
		// otherwise; the progress row is hidden either way.
		if(!disable_permission) {
			boolean hasPermission = false;

			if (actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_free))) {
				hasPermission = true;
			}

			if (!App.isLogin) {
				bt.setText(getResources().getText(R.string.priceAssinante));
				bt.setBackgroundResource(R.drawable.tag_assinante);
				btnOnline.setVisibility(View.GONE);
			} else {
				if (hasPermission || checkPermission()) {
					bt.setText(getResources().getText(R.string.priceFree));
					bt.setBackgroundResource(R.drawable.tag_free);

					if(getResources().getBoolean(R.bool.readerPDF)){
						btnOnline.setVisibility(View.VISIBLE);
						btnOnline.setBackgroundResource(R.drawable.tag_free);
					}else{
						btnOnline.setVisibility(View.GONE);
					}
				} else {
					bt.setText(getResources().getText(R.string.nopermission));

					btnOnline.setVisibility(View.GONE);

				}
			}
			llDownload.setVisibility(View.GONE);
		}else{

			// A started download is shown only when the PDF is compatible; an incompatible one
			// falls through to the access-type labels below.
			if (actualIssue.getDownloadStatus() != 0
					&& getIntent().getExtras().getBoolean("hasCompatibilityPdf", true)) {

				// && binds tighter than ||, so this reads as status 10 or 20, or readerPDF with
				// status below 100. E.g. status 50 with readerPDF lands here and without readerPDF
				// takes the view branch; status 25 without readerPDF matches neither and keeps the
				// current labels.
				if (actualIssue.getDownloadStatus() == 10 || actualIssue.getDownloadStatus() == 20 ||
						(getResources().getBoolean(R.bool.readerPDF)) && actualIssue.getDownloadStatus() < 100) {
					Andamento.setMax(actualIssue.getDownloadMax());
					Andamento.setProgress(actualIssue.getDownloadActual());
					btnOnline.setVisibility(View.GONE);
					// Float division: 30 of 100 gives 0.3, above 0.2, so the label offers viewing.
					// A max of 0 gives NaN for 0 of 0, which shows downloading, and Infinity for
					// any other count.
					if (((float) actualIssue.getDownloadActual() / actualIssue.getDownloadMax()) > 0.2) {
						bt.setBackgroundResource(R.drawable.tag_japode);
						bt.setText(getResources().getText(R.string.view));
					} else {
						bt.setBackgroundResource(R.drawable.tag_baixando);
						bt.setText(getResources().getText(R.string.downloading));
					}

					llDownload.setVisibility(View.VISIBLE);
					startUpdate();

				} else if (actualIssue.getDownloadStatus() >= 30) {
					bt.setText(getResources().getText(R.string.view));
					bt.setBackgroundResource(R.drawable.tag_ver);

					if (getResources().getBoolean(R.bool.readerPDF)) {
						btnOnline.setVisibility(View.VISIBLE);
						btnOnline.setBackgroundResource(R.drawable.tag_ver);
					} else {
						btnOnline.setVisibility(View.GONE);
					}
					llDownload.setVisibility(View.GONE);
				}

			} else {

				// With no download, the labels are decided in this order: free issues, subscriber
				// issues with permissions off, subscriber issues with permissions on or any active
				// subscription, then buy issues.
				if (actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_free))) {
					bt.setText(getResources().getText(R.string.priceFree));
					bt.setBackgroundResource(R.drawable.tag_free);

					if (getResources().getBoolean(R.bool.readerPDF)) {
						btnOnline.setVisibility(View.VISIBLE);
						btnOnline.setBackgroundResource(R.drawable.tag_free);
					} else {
						btnOnline.setVisibility(View.GONE);
					}
				} else if (actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_assinante))
						&& !App.isPermission) {

					if (isLoginFlip == 1) {
						bt.setText(getResources().getText(R.string.download));
						bt.setBackgroundResource(R.drawable.tag_comprada);
						if (getResources().getBoolean(R.bool.readerPDF)) {
							btnOnline.setVisibility(View.VISIBLE);
							btnOnline.setBackgroundResource(R.drawable.tag_comprada);
						} else {
							btnOnline.setVisibility(View.GONE);
						}
					} else {
						if (disable_permission) {
							bt.setText(getResources().getText(R.string.login));
							bt.setBackgroundResource(R.drawable.tag_comprada);
							btnOnline.setVisibility(View.GONE);
						}else {
							bt.setText(getResources().getText(R.string.priceAssinante));
							bt.setBackgroundResource(R.drawable.tag_assinante);
							btnOnline.setVisibility(View.GONE);
						}
					}

				} else if ((actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_assinante)) && App.isPermission) || hasSubscription) {


					// Buy flag 2 together with a subscription, or a flip login, shows download.
					// Otherwise logged in with login enabled also shows download, and anything
					// else shows the subscriber price.
					if ((actualIssue.getBuy() == 2 && hasSubscription) || isLoginFlip == 1) {
						bt.setText(getResources().getText(R.string.download));
						bt.setBackgroundResource(R.drawable.tag_comprada);
						if (getResources().getBoolean(R.bool.readerPDF)) {
							btnOnline.setVisibility(View.VISIBLE);
							btnOnline.setBackgroundResource(R.drawable.tag_comprada);
						} else {
							btnOnline.setVisibility(View.GONE);
						}
					} else if(disable_permission && App.isLogin && App.loginOn){

						bt.setText(getResources().getText(R.string.download));
						bt.setBackgroundResource(R.drawable.tag_comprada);
						if (getResources().getBoolean(R.bool.readerPDF)) {
							btnOnline.setVisibility(View.VISIBLE);
							btnOnline.setBackgroundResource(R.drawable.tag_comprada);
						} else {
							btnOnline.setVisibility(View.GONE);
						}

					}
					else {
						bt.setText(getResources().getText(R.string.priceAssinante));
						bt.setBackgroundResource(R.drawable.tag_paga);
						btnOnline.setVisibility(View.GONE);
						btnOnline.setBackgroundResource(R.drawable.tag_paga);
					}

				} else if (actualIssue.getAcesso().toLowerCase().equals(getString(R.string.type_access_buy))) {


					// A buy flag other than 1 shows download when the application object reports
					// isLogin, and the paid price otherwise; flag 1 always shows download.
					if (actualIssue.getBuy() != 1) {
						if (((MavenFlipApp) getApplicationContext()).isLogin) {
							bt.setText(getResources().getText(R.string.download));
							bt.setBackgroundResource(R.drawable.tag_comprada);
							if (getResources().getBoolean(R.bool.readerPDF)) {
								btnOnline.setVisibility(View.VISIBLE);
								btnOnline.setBackgroundResource(R.drawable.tag_comprada);
							} else {
								btnOnline.setVisibility(View.GONE);
							}
						} else {
							bt.setText(getResources().getText(R.string.pricePago));
							bt.setBackgroundResource(R.drawable.tag_paga);

							btnOnline.setVisibility(View.GONE);
						}
					} else {
						bt.setText(getResources().getText(R.string.download));
						bt.setBackgroundResource(R.drawable.tag_comprada);

						if (getResources().getBoolean(R.bool.readerPDF)) {
							btnOnline.setVisibility(View.VISIBLE);
							btnOnline.setBackgroundResource(R.drawable.tag_comprada);
						} else {
							btnOnline.setVisibility(View.GONE);
						}
					}

				}
				// The progress row is hidden whenever no download is being shown.
				llDownload.setVisibility(View.GONE);
			}
		}

	}


	/**
	 * Handles request code 1001 only. On RESULT_OK it reads productId from the INAPP_PURCHASE_DATA
	 * JSON, finds the issue with that SKU, sets its buy flag to 1, saves it and opens the reader.
	 * A parse failure or any other exception, such as null data or no matching issue, is printed
	 * and dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {

			if (resultCode == RESULT_OK) {
				try {
					int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					Issue i = datasource.getIssueBySku(sku);

					i.setBuy(1);
					datasource.updateIssuePricePlayBySku(i);
					openViewIssue(i.getDbId());
				} catch (JSONException e) {
					System.out.print("Failed to parse purchase data.");
					e.printStackTrace();
				} catch (Exception e) {
					System.out.print("Failed.");
					e.printStackTrace();
				}
			} else {
				System.out.print("maven - Ops, result nao ok");
			}

		}
	}

	/**
	 * Click handler that opens the category loaded in onCreate.
	 */
	public void openCat(View v) {
		openCategory(category.getCategoryId());
	}

	public TextView assinar;

	/**
	 * Runs on each resume and, through update, on each configuration change, so registration is
	 * checked first; EventBus rejects registering the same subscriber twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// With the drawer enabled, the banner shows the current drawer category's name and
		// colours, and an unparseable colour string is logged and skipped. Without a current
		// category it shows the default title and drawer colours.
		if(getResources().getBoolean(R.bool.navigationDrawer)) {
			if (App.currentCategoryEvent != null && App.currentCategoryEvent.visibility != View.GONE && App.currentCategoryEvent.menuItem != null) {

				categoryNameLL.setVisibility(View.VISIBLE);
				categoryNameTV.setText(App.currentCategoryEvent.menuItem.nome);

				if (App.currentCategoryEvent.menuItem.bgcolor != null) {
					try {
						categoryNameLL.setBackgroundColor(Color.parseColor(App.currentCategoryEvent.menuItem.bgcolor));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (App.currentCategoryEvent.menuItem.color != null) {
					try {
						categoryNameTV.setTextColor(Color.parseColor(App.currentCategoryEvent.menuItem.color));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			} else {
				categoryNameTV.setText(getResources().getString(R.string.lancamentos));
				categoryNameTV.setTextColor(getResources().getColor(R.color.navigationDrawerItemTextColor));
				categoryNameLL.setBackgroundColor(getResources().getColor(R.color.navigationDrawerColor));
			}
		}

		// Reloads the issue, assigns the publication field and refreshes the button. Polling
		// restarts if it had ever started, since onStop cancels the timer.
		actualIssue = datasource.getIssue(id_issue);
		actualPublish = datasource.getPublish(actualIssue.getIdPublish());
		updateButton();
		if(indownload){
			startUpdate();
		}
		
		invalidateOptionsMenu();
	}


	/**
	 * The first tick comes after 2 seconds, then one every 3 seconds; a running timer is left as
	 * it is.
	 */
	private void startUpdate() {
		if (autoupdate == null) {
			autoupdate = new Timer();
			autoupdate.scheduleAtFixedRate(new UpdateTimeTask(), 2000, 3000);
			indownload = true;
		}
	}

	/**
	 * cancel stops future ticks and purge drops cancelled tasks. Nulling the field lets
	 * startUpdate create a fresh timer, while indownload keeps its value.
	 */
	private void stopUpdate() {
		if (autoupdate != null) {
			autoupdate.cancel();
			autoupdate.purge();
			autoupdate = null;
		}
	}

	/**
	 * Unregistering sits in the try so that super.onStop runs even if unregister throws; polling
	 * is stopped afterwards.
	 */
	@Override
	protected void onStop() {

		try {
			EventBus.getDefault().unregister(this);
		} finally {
			super.onStop();
		}
		stopUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MavenFlipApp) getApplicationContext()).onDestroy();
	}

	/**
	 * Reruns the onResume body: issue reload, labels, category banner and menu refresh.
	 */
	public void update() {
		onResume();
	}

	/**
	 * Refreshes through update; the background picked by orientation in onCreate is not reloaded
	 * here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		update();
	}

	


	
	/**
	 * Runs on the timer thread and hops to the UI thread to reread the issue and update the bar
	 * and label. Status 30 shows view and hides the row; above a third done, e.g. 40 of 100, it
	 * shows view and opens the reader once if a download was requested; below that it shows
	 * downloading.
	 */
	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {

					if (id_issue > 0) {
						try {

							Issue issue = datasource.getIssue(id_issue);
							// A null result or an exception keeps the previous actualIssue, so the
							// bar still updates from it.
							if (issue != null) {
								actualIssue = issue;
							}
						} catch (Exception e) {
							e.printStackTrace(System.out);

						}

						Andamento.setMax(actualIssue.getDownloadMax());
						Andamento.setProgress(actualIssue.getDownloadActual());

						if (actualIssue.getDownloadStatus() == 30) {
							bt.setBackgroundResource(R.drawable.tag_ver);
							bt.setText(getResources().getText(R.string.view));
							llDownload.setVisibility(View.GONE);
						} else if ((float) actualIssue.getDownloadActual() / actualIssue.getDownloadMax() > 0.33) {
							bt.setBackgroundResource(R.drawable.tag_japode);
							bt.setText(getResources().getText(R.string.view));

							if(startDownload && !opened){
								opened = true;
								openViewIssue(actualIssue.getDbId());
							}
						} else {
							bt.setBackgroundResource(R.drawable.tag_baixando);
							bt.setText(getResources().getText(R.string.downloading));
						}
					}
				}
			});
		}
	}

	/**
	 * Delivered on the main thread. It runs the same cancel sequence as the cancel button, but
	 * hides the row with GONE.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventUpdateDownloadingButton event) {
		((LinearLayout) btCancel.getParent()).setVisibility(View.GONE);
		stopUpdate();
		App.getDownloaderController().cancelDownloadIssue(id_issue);
		App.deleteIssue(id_issue);
		actualIssue = datasource.getIssue(id_issue);
		updateButton();
	}

	/**
	 * Rereads the issue before toggling, so the stored flag is flipped rather than a stale copy: 0
	 * becomes 1 and any other value becomes 0. The icon changes to match and the row is saved.
	 */
	public View.OnClickListener mButtonFav = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			actualIssue = datasource.getIssue(actualIssue.getDbId());
			
			if (actualIssue.getFavority() == 0) {
				((ImageView)v).setImageResource(R.drawable.botaofavoritarrevista);
				actualIssue.setFavority(1);
			} else {
				((ImageView)v).setImageResource(R.drawable.botaofavoritarrevistaapagado);
				actualIssue.setFavority(0);
			}
			
			datasource.updateFavIssue(actualIssue);
		}
	};

	/**
	 * Required by IabBroadcastListener; it does nothing here.
	 */
	@Override
	public void receivedBroadcast() {

	}

	public void showLoader(){

	}
}
