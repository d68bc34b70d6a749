/*
 * Runs the main news screen: it wires the navigation drawer, the toolbar search, a settings panel,
 * an optional radio player and the "minha região" location flow around one NewsFragment that shows
 * the articles. On creation it reads the stored labels into app-wide flags, then loads drawer
 * categories from the menu web service, or from the saved instance state after recreation. Drawer
 * clicks, tag-panel sync, search and settings actions all end by updating selectedId and calling
 * into the fragment (setTag, setPagesLoaded, onRefresh, showSearchResults). setToolbar creates the
 * drawer toggle and binds the drawer list, so search toggling and drawer selection depend on it
 * having run. Analytics follow one pattern throughout: Firebase when enabled, otherwise the Google
 * Analytics tracker when it is not null.
 */
package com.maven.noticias;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.bumptech.glide.Glide;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.internal.LinkedTreeMap;
import com.maven.common.push.PushGCMOpenAction;
import com.maven.common.push.PushGCMUtil;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.GPSUtil;
import com.maven.mavenflip.util.HandsUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.UtilActivity;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.noticias.adapter.DrawerItemAdapter;
import com.maven.noticias.adapter.PredictionAdapter;
import com.maven.noticias.adapter.RadioAdapter;
import com.maven.noticias.adapter.TagAdapter;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.fragment.NewsFragment;
import com.maven.noticias.fragment.TagsFragment;
import com.maven.noticias.fragment.TagsFragmentNews;
import com.maven.noticias.fragment.WebViewFragment;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.maven.noticias.model.PredictionResponse;
import com.maven.noticias.model.Radio;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.ItemClickSupport;
import com.maven.noticias.util.MaskableFrameLayout;
import com.maven.noticias.util.ProgressLoader;
import com.maven.noticias.util.ScalableEditText;
import com.maven.noticias.util.ScalableTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewsActivity extends UtilActivity {


	/**
	 * Article list placed in R.id.section with tag "news"; almost every action in this activity
	 * finishes by calling into it.
	 */
	private NewsFragment fragment;
	private DrawerLayout drawerLayout;

	private RelativeLayout drawermenu;

	private RecyclerView drawerItemsRecycler;
	private DrawerItemAdapter adapter;
	private ArrayList<DrawerItem> drawerItems;

	private ActionBarDrawerToggle drawerToggle;

	private Toolbar toolbar;

	/**
	 * Current category id: TAG_FAV (-2), TAG_EDICAO (-1), TAG_HOME (0) or a drawer item id from
	 * the menu service. It is saved in onSaveInstanceState and read back in onCreate.
	 */
	private int selectedId;

	private ScalableEditText etPesquisa;
	private ImageView pesquisar;
	private FrameLayout pesquisador;
	private ImageView logo;
	private View space;
	private View space2;
	private MaskableFrameLayout mask;
	private ImageView userPic;
	private ImageView clickable;

	/**
	 * Static and set only in onCreate, and only when Firebase analytics is off, so every event
	 * branch checks it for null before sending.
	 */
	public static Tracker tracker;

	public AnalyticsApplication analyticsApplication;

	/**
	 * Holds the last submitted search text, trimmed, and is replaced on each IME search action;
	 * getQuery gives "" until the first search.
	 */
	private static StringBuilder query;


	/**
	 * Static accessor so other classes can read the last search without a reference to this
	 * activity.
	 */
	public static String getQuery(){
		if(query != null){
			return query.toString();
		}else{
			return "";
		}
	}

	private ScalableTextView itLogout;
	private ScalableTextView olaUsuario;

	public User user;

	public SessionManager session;

	private FrameLayout politicasContainer, fonteContainer, logContainer;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * only need to be distinct from each other and from the permission codes 1 and 9001.
	 */
	public static final int
			INTENT_VOICE_SEARCH = 1967,
			INTENT_SELECT_IMAGE = 1991,
			INTENT_YOUTUBE_PLAYER = 1969;

	private RecyclerView predictionRecycler;

	private View dim;

	private FrameLayout tags;

	private TagsFragmentNews fragmentTagsNews;
	private TagsFragment fragmentTags;

	private TagsFragment tagFragment;
	private TagsFragmentNews tagFragmentNews;

	private LinearLayout radiotoggle;
	private ImageView icon_play, arrow_toggle;
	private TextView tv_radio;
	private ProgressBar progress_radio;

	private ArrayList<Radio> radios;

	private RecyclerView recyclerRadio;

	private RadioAdapter radioAdapter;

	private String privacyPolicyUrl;

	private ScalableTextView newsNotification;

	private SwitchCompat ocultar_switch;

	private FrameLayout
			ocultarContainer, limparContainer, avaliarContainer,
			atualizarContainer, limparCacheContainer;
	private ExpandableLayout radio_layout;
	/**
	 * Radio panel state that is written to the instance bundle and restored in onCreate, so a
	 * rotation keeps the list expanded or the spinner visible.
	 */
	private boolean isExpanded;
	private boolean isLoading;

	/**
	 * Pseudo ids for the fixed drawer rows that setItemsToAdapter puts ahead of the server
	 * categories; the negative values cannot collide with service ids that are positive.
	 */
	public static final int TAG_EDICAO = -1;
	public static final int TAG_FAV = -2;
	public static final int TAG_HOME = 0;

	private LinearLayout configLayout;
	private View configOpen;
	private View configClose;
	private ProgressLoader pLoader;

	private FrameLayout notificationConteiner;
	private Repository datasource;

	/**
	 * Tracks whether the radio is meant to be playing; it picks the play or pause icon and is
	 * flipped on each tap of the play button.
	 */
	private boolean isplaying = false;
	/**
	 * Access mode read from the "tipobloqueio" label. canOpenNews treats "n" as open, "t" as login
	 * required, "e" as per-article paywall, and any other value as closed. Defaults to "n" when no
	 * such label exists.
	 */
	private String TIPO_BLOQUEIO = "n";


	public TagsFragment getTagFragment(){
		return tagFragment;
	}

	public TagsFragmentNews getTagFragmentNews(){
		return tagFragmentNews;
	}

	public int getSelectedId(){
		return selectedId;
	}

	/**
	 * Only positive ids are looked up in the drawer adapter, so Home, Favoritos and Edição Digital
	 * all give null here.
	 */
	public DrawerItem getSelectedItem(){
		if(selectedId > 0)
			return ((DrawerItemAdapter) drawerItemsRecycler.getAdapter()).getItemById(selectedId);
		return null;
	}

	/**
	 * Linear, case-insensitive scan that returns the first row whose name matches, or null when
	 * none does.
	 */
	public DrawerItem getItemByName(String name) {
		DrawerItem item = null;
		for(int i = 0; i < adapter.getItemCount(); i++){
			if(adapter.getItem(i).getName().equalsIgnoreCase(name)){
				item = adapter.getItem(i);
				break;
			}
		}
		return item;
	}

	public boolean isFavSelected(){
		return adapter.getItemSelectedId() == TAG_FAV;
	}

	public DrawerItemAdapter getAdapter(){
		return adapter;
	}

	public TagAdapter getTagAdapter(){
		return fragmentTags.getAdapter();
	}

	public TagAdapterNews getTagAdapterNews(){
		return fragmentTagsNews.getAdapter();
	}

	/**
	 * True once the drawer list has any rows, which happens after setItemsToAdapter has run at
	 * least once.
	 */
	public boolean isInitialized(){
		return drawerItemsRecycler.getAdapter().getItemCount() > 0;
	}

	/**
	 * Plain substring test on the publish web service URL resource; when it holds,
	 * setItemsToAdapter adds the Edição Digital row.
	 */
	public boolean isv3(){
		String vtest = "v3";
		String baseurl = getString(R.string.urlWebservicePublish);
		return baseurl.contains(vtest);
	}

	/**
	 * Acts only when the session holds a user name; otherwise the header is left as it is. Avatar
	 * load errors are swallowed, so a bad URL leaves the previous picture in place.
	 */
	public void setUserBar(){
		if(session.getUserDetails().getName() != null) {
			olaUsuario.setVisibility(View.VISIBLE);
			userPic.setVisibility(View.VISIBLE);
			mask.setVisibility(View.GONE);
			// Glide is skipped for a null or empty avatar so the placeholder set in onCreate
			// stays.
			if (session.getUserDetails().getAvatar() != null && !session.getUserDetails().getAvatar().isEmpty()) {
				try {
					Glide.with(this).load(session.getUserDetails().getAvatar()).into(userPic);
				} catch(Exception e) {

				}
			}
			String name = getString(R.string.oi) + " " + session.getUserDetails().getName();
			olaUsuario.setText(name);
			itLogout.setText("Logout");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands the application a reference to this activity before any view or service work
		// starts.
		getApp().setNewsActivity(this);
		setContentView(R.layout.activity_news);
		// Leaves fullscreen and forces non-fullscreen so the status bar shows over this screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		datasource = ((MavenFlipApp) getApplicationContext()).getDatasourceWrite();

		pLoader = new ProgressLoader(NewsActivity.this);
		// Each stored label is checked against five names case-insensitively; when a name repeats,
		// the last value read wins. "S" turns on search or comments, "L" under TipoAcesso marks
		// access as open, and the app's later checks read these flags.
		List<Labels> labels = datasource.getAllLabels();
		for (Labels label : labels) {
			if(label.getName().equalsIgnoreCase("tipobloqueio")){
				Log.d("CLICKNEWS","tipobloqueio setando tipo: "+ label.toString());
				TIPO_BLOQUEIO = label.getValue();
			}
			if(label.getName().equalsIgnoreCase("PermiteBusca")){
				Log.d("CLICKNEWS","permiteBusca setando tipo: "+ label.toString());
				((MavenFlipApp) getApplicationContext()).setSearchAvailable(label.getValue().equals("S"));
			}
			if(label.getName().equalsIgnoreCase("PermiteComentarios")){
				Log.d("CLICKNEWS","PermiteComentarios setando tipo: "+ label.toString());
				((MavenFlipApp) getApplicationContext()).setCommAvailable(label.getValue().equals("S"));
			}
			if(label.getName().equalsIgnoreCase("TipoAcesso")){
				((MavenFlipApp) getApplicationContext()).setAccessClear(label.getValue().equals("L"));
			}
			// Integer.valueOf throws NumberFormatException on a non-numeric gpsRange value, which
			// would abort onCreate.
			if(label.getName().equalsIgnoreCase("gpsRange")){
				((MavenFlipApp) getApplicationContext()).setGpsRange( Integer.valueOf(label.getValue()) );
			}
		}

		// The user is read once here; later token and name extras for web views use this snapshot,
		// not a fresh session read.
		session = new SessionManager(getApplicationContext());
		user = session.getUserDetails();
		Log.d("SESSIONMANAGER", "user: "+ user.toString());

		// The screen view goes to Firebase when it is enabled; otherwise a tracker is built from
		// the label id, or the app default tracker is used when getGA answers "fail".
		if(FirebaseAnalyticsUtil.useFirebaseAnalytics(this)){
			FirebaseAnalyticsUtil.addScreen(this, "newsActivity");
		} else {

			if(!getGA().equalsIgnoreCase("fail")){
				tracker = ((MavenFlipApp) getApplicationContext()).getAppTracker(getGA());
			}else{
				tracker = ((MavenFlipApp) getApplicationContext()).getDefaultTracker();
			}

			if(tracker != null){
				tracker.setScreenName("newsActivity");
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
				// The screen name is cleared after the hit so later events sent through the same
				// static tracker do not carry it.
				tracker.setScreenName("");
			}
		}

		// Paired with unregisterListener in onDestroy.
		PushGCMUtil.registerListener(this);

		logo = ((ImageView) findViewById(R.id.img_logo));
		space = findViewById(R.id.space);
		space2 = findViewById(R.id.space2);

		pesquisar = ((ImageView) findViewById(R.id.pesquisar));
		pesquisador = ((FrameLayout) findViewById(R.id.pesquisador));
		etPesquisa = ((ScalableEditText) findViewById(R.id.etPesquisa));
		newsNotification = findViewById(R.id.news_notification);
		// Tapping the banner slides it away and asks the fragment to add the recent articles it
		// announced.
		newsNotification.setOnClickListener(view -> {
			hideNewsNotification();
			fragment.addRecentNews();
		});

		configLayout = findViewById(R.id.config_layout);

		configOpen = findViewById(R.id.config_open);
		// The layout is made visible first so the fade to alpha 1 over 250 ms can be seen; after a
		// close the alpha sits at 0, so this always fades in.
		configOpen.setOnClickListener(v -> {
			configLayout.setVisibility(View.VISIBLE);
			configLayout.animate()
					.alpha(1f)
					.setDuration(250);
		});

		configClose = findViewById(R.id.config_close);
		// Fades out and only sets GONE when the animation ends, so the panel stays touchable until
		// it has faded.
		configClose.setOnClickListener(v -> {
			configLayout.animate()
					.alpha(0f)
					.setDuration(250)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									configLayout.setVisibility(View.GONE);
									// A view's animator keeps its listener for later animations;
									// clearing it stops the next open fade from hiding the panel
									// when it finishes.
									configLayout.animate().setListener(null);
								}
							});
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
		});

		ocultarContainer = findViewById(R.id.ocultar_container);
		ocultar_switch = findViewById(R.id.ocultar_switch);
		// The saved state is applied before the listener is attached, so starting the screen does
		// not trigger a refresh.
		ocultar_switch.setChecked(datasource.getConfig("ocultar_lidas").equals("1"));
		ocultar_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			Log.d("GA", " menu config: ");
			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "", "ocultar lidas");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("menu config")
							.setAction("ocultar lidas")
							.setLabel("")
							.build());
				}
			}
			// The setting is stored before the refresh so the fragment reads the new value when it
			// reloads.
			datasource.setConfig("ocultar_lidas", (isChecked) ? "1" : "0");
			fragment.onRefresh();
		});
		// Tapping the row flips the switch, which runs the checked listener above just as a direct
		// tap on the switch would.
		ocultarContainer.setOnClickListener(v -> {
			ocultar_switch.setChecked(!ocultar_switch.isChecked());
		});

		limparContainer = findViewById(R.id.limpar_container);
		limparContainer.setOnClickListener(v -> {
			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "segue para alert sim ou não", "limpar matérias lidas");
			} else if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "segue para alert sim ou não", "limpar matérias lidas");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("menu config")
							.setAction("limpar matérias lidas")
							.setLabel("segue para alert sim ou não")
							.build());
				}
			}
			// Only the "Sim" button clears anything; Cancel just logs and dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.atencao);
			builder.setMessage(R.string.clean_read);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
						FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "alert opção NÃO", "limpar matérias lidas");
					} else if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("menu config")
								.setAction("limpar matérias lidas")
								.setLabel("alert opção NÃO")
								.build());
					}
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
						FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "alert opção SIM", "limpar matérias lidas");
					} else if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("menu config")
								.setAction("limpar matérias lidas")
								.setLabel("alert opção SIM")
								.build());
					}
					dialog.dismiss();
					// Resets every article's read flag in the repository, then reloads the list
					// and closes the drawer so the change is visible.
					datasource.setAllNewsNotRead();
					fragment.onRefresh();
					drawerLayout.closeDrawer(Gravity.LEFT);
				}

			});
			AlertDialog alert = builder.create();
			alert.show();
		});

		avaliarContainer = findViewById(R.id.avaliar_container);
		avaliarContainer.setOnClickListener(v -> {
			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "", "avaliar aplicativo");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("menu config")
							.setAction("avaliar aplicativo")
							.setLabel("")
							.build());
				}
			}
			// Opens the rating prompt at once through rateNow.
			EasyRatingDialog ratingDialog = new EasyRatingDialog(this);
			ratingDialog.rateNow();

		});

		atualizarContainer = findViewById(R.id.atualizar_container);
		atualizarContainer.setOnClickListener(v -> {
			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "", "atualizar");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("menu config")
							.setAction("atualizar")
							.setLabel("")
							.build());
				}
			}
			fragment.onRefresh();
			drawerLayout.closeDrawer(Gravity.LEFT);
		});

		limparCacheContainer = findViewById(R.id.limpar_cache_container);
		limparCacheContainer.setOnClickListener(v -> {
			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "segue para alert sim ou não", "limpar cache");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("menu config")
							.setAction("limpar cache")
							.setLabel("segue para alert sim ou não")
							.build());
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.atencao);
			builder.setMessage(R.string.clean_cache);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
						FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "alert opção NÃO", "limpar cache");
					} else if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("menu config")
								.setAction("limpar cache")
								.setLabel("alert opção NÃO")
								.build());
					}
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
						FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "alert opção SIM", "limpar cache");
					} else if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("menu config")
								.setAction("limpar cache")
								.setLabel("alert opção SIM")
								.build());
					}
					dialog.dismiss();
					// The size label is recomputed right after deletion so it shows the remaining
					// cache, usually "0 Bytes".
					deleteCache(getApplicationContext());
					initializeCache();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		});


		politicasContainer = findViewById(R.id.politicas_container);
		privacyPolicyUrl = getResources().getString(R.string.privacy_policy_url);
		// An empty privacy URL resource hides the row; its listener is still attached but cannot
		// be reached.
		if (privacyPolicyUrl.isEmpty()) {
			politicasContainer.setVisibility(View.GONE);
		}
		politicasContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user's token and name travel as extras whenever a user object exists, even
				// one with no name, so the web page can identify the session.
				Intent webViewIntent = new Intent(NewsActivity.this, WebViewActivity.class);
				webViewIntent.putExtra("url", privacyPolicyUrl);
				if (user != null) {
					webViewIntent.putExtra("access-token", user.getToken());
					webViewIntent.putExtra("access-name", user.getName());
				}
				startActivity(webViewIntent);
			}
		});

		fonteContainer = findViewById(R.id.fonte_container);
		fonteContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
					FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "", "opção tam fonte");
				} else {
					if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("menu config")
								.setAction("opção tam fonte")
								.setLabel("")
								.build());
					}
				}
				openFontSizePopup(fonteContainer);
			}
		});

		logContainer = findViewById(R.id.log_container);
		predictionRecycler = findViewById(R.id.recycler_prediction);
		// Starts with an empty adapter because changeStateSearcher reads getItemCount on it before
		// any prediction arrives.
		predictionRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		predictionRecycler.setAdapter(new PredictionAdapter(this, new ArrayList<News>()));

		dim = findViewById(R.id.predict_dim);

		ImageView voiceSearch = ((ImageView) findViewById(R.id.voice_search));
		voiceSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
					FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"action bar", "", "pesquisa por voz");
				} else {
					if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("action bar")
								.setAction("pesquisa por voz")
								.setLabel("")
								.build());
					}
				}
				// Free-form speech recognition; the first recognised phrase is put into the search
				// box in onActivityResult under INTENT_VOICE_SEARCH.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, INTENT_VOICE_SEARCH);
			}
		});

		// Relies on the label loop above having already set the search flag; when search is off
		// the icon keeps its space but is invisible and inert.
		if( getApp().isSearchAvailable() ) {
			pesquisar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
						FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"action bar", "", "pesquisar");
					} else {
						if(tracker != null){
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("action bar")
									.setAction("pesquisar")
									.setLabel("")
									.build());
						}
					}
					changeStateSearcher(true);
				}
			});

		} else {
			pesquisar.setVisibility(View.INVISIBLE);
			pesquisar.setOnClickListener(null);
		}
		etPesquisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				// Action id 3 is EditorInfo.IME_ACTION_SEARCH, the search key on the soft
				// keyboard.
				if (actionId == 3) {
					try{
						InputMethodManager inputManager = (InputMethodManager)
								getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if(inputManager.isAcceptingText())
							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}catch (Exception e){
						e.printStackTrace();
					}
					changeStateSearcher(false);
					// The stored query is trimmed while callSearch receives the raw text; closing
					// the searcher first hides the keyboard and the prediction list.
					query = new StringBuilder(etPesquisa.getText().toString().trim());
					callSearch(etPesquisa.getText().toString());
				}
				// Returning false lets the default editor action handling run as well.
				return false;
			}

		});
		etPesquisa.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Predictions start at five characters, so every keystroke from then on sends a
				// request. Below that the list is hidden and replaced with an empty adapter so old
				// results cannot reappear.
				if (s.length() >= 5) {
					callPredictions(s);
				} else {
					predictionRecycler.setVisibility(View.GONE);
					predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Restores the category before the drawer adapter is rebuilt, because setItemsToAdapter
		// reads selectedId.
		if(savedInstanceState != null){
			selectedId = savedInstanceState.getInt("selectedId");
		}
		drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));

		drawerItems = new ArrayList<>();

		if(adapter == null)
			adapter = new DrawerItemAdapter(this, drawerItems, 1);

		// A fresh start asks the menu service for categories, while a recreated activity reuses
		// the saved rows and highlight without any network call. A failed request leaves the
		// drawer empty.
		if(savedInstanceState == null){

			MavenFlipApp.getService(0, this).menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug))
					.enqueue(new Callback<List<DrawerItem>>() {
						@Override
						public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
							try{
								if(response.body() != null)
									setItemsToAdapter(response.body());
							} catch(Exception e){
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable t) {
						}
					});
		}else{
			// The saved highlight is put on the current adapter before setItemsToAdapter builds a
			// new one from the saved list.
			adapter.setItemSelectedId(savedInstanceState.getInt("itemSelectedId"));
			setItemsToAdapter((ArrayList<DrawerItem>) savedInstanceState.getSerializable("drawerItems"));
		}
		userPic = ((ImageView) findViewById(R.id.user_pic));
		// Picks any image type; the chosen image is previewed and uploaded in onActivityResult
		// under INTENT_SELECT_IMAGE.
		userPic.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), INTENT_SELECT_IMAGE));
		mask = ((MaskableFrameLayout) findViewById(R.id.mask));
		clickable = ((ImageView) findViewById(R.id.clickable));


		Glide.with(this).load(user.getAvatar()).error(R.drawable.user_placeholder).into(userPic);
		olaUsuario = ((ScalableTextView) findViewById(R.id.ola_usuario));

		// Shows "Visitante" when the session has no name, although the greeting is hidden below
		// for a user who is not logged in.
		String userMessage = (user.getName() == null) ? "Visitante" : user.getName();

		String name = getString(R.string.oi) + " " + userMessage;
		olaUsuario.setText(name);
		// In both branches the mask stays GONE; only the greeting and the picture follow the login
		// state.
		if(!session.isLoggedIn()){
			olaUsuario.setVisibility(View.GONE);
			userPic.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
		}else {
			olaUsuario.setVisibility(View.VISIBLE);
			userPic.setVisibility(View.VISIBLE);
			mask.setVisibility(View.GONE);
		}

		fragment = NewsFragment.newInstance();

		// The news fragment always fills R.id.section, and the tag panel is added only on large
		// screens or in newspaper mode. Newspaper mode uses TagsFragmentNews, otherwise
		// TagsFragment, and both go into the same container.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.section, fragment, "news");
		if(getResources().getBoolean(R.bool.isLarge) || getApp().isNewspaper()){
			tags = ((FrameLayout) findViewById(R.id.tags));
			if(getApp().isNewspaper()){
				fragmentTagsNews = TagsFragmentNews.newInstance();
				transaction.replace(R.id.tags, fragmentTagsNews, "tags");
			}else{
				fragmentTags = TagsFragment.newInstance();
				transaction.replace(R.id.tags, fragmentTags, "tags");
			}
		}
		transaction.commit();

		ScalableTextView configuracoes = ((ScalableTextView) findViewById(R.id.configuracoes));
		ScalableTextView itAtualizar = ((ScalableTextView) findViewById(R.id.it_atualizar));
		ScalableTextView itAvaliar = ((ScalableTextView) findViewById(R.id.it_avaliar));
		ScalableTextView itOcultar = ((ScalableTextView) findViewById(R.id.it_ocultar));
		ScalableTextView itLimpar = ((ScalableTextView) findViewById(R.id.it_limpar));
		ScalableTextView itFonte = ((ScalableTextView) findViewById(R.id.it_fonte));
		ScalableTextView itCcache = ((ScalableTextView) findViewById(R.id.it_ccache));
		ScalableTextView itCachesize = ((ScalableTextView) findViewById(R.id.cachesize));
		ScalableTextView itPolitica = ((ScalableTextView) findViewById(R.id.it_policy));
		ScalableTextView itGeolocalizacao = ((ScalableTextView) findViewById(R.id.it_geolocalizacao));

		// The label set here is re-evaluated by setLogAction just after, which may hide it when
		// access is open.
		itLogout = ((ScalableTextView) findViewById(R.id.it_logout));
		String logTextAction = "Login";
		if(session.isLoggedIn()) logTextAction = "Logout";
		itLogout.setText(logTextAction);

		this.setLogAction();


		// Each text view is registered with the app so the font size multiplier can rescale it;
		// registration happens before the multiplier is set to 1.0.
		if(etPesquisa != null) MavenFlipApp.addTV((ScalableEditText) etPesquisa);
		if(newsNotification != null) MavenFlipApp.addTV((ScalableTextView) newsNotification);
		if(newsNotification != null) MavenFlipApp.addTV((ScalableTextView) newsNotification);
		MavenFlipApp.addTV((ScalableTextView) configuracoes);
		if(itAtualizar != null) MavenFlipApp.addTV((ScalableTextView) itAtualizar);
		if(itAvaliar != null) MavenFlipApp.addTV((ScalableTextView) itAvaliar);
		if(itOcultar != null) MavenFlipApp.addTV((ScalableTextView) itOcultar);
		if(itLimpar != null) MavenFlipApp.addTV((ScalableTextView) itLimpar);
		if(itFonte != null) MavenFlipApp.addTV((ScalableTextView) itFonte);
		if(itCcache != null) MavenFlipApp.addTV((ScalableTextView) itCcache);
		if(itCachesize != null) {
			initializeCache();
			MavenFlipApp.addTV((ScalableTextView) itCachesize);
		}
		if(itPolitica != null) MavenFlipApp.addTV((ScalableTextView) itPolitica);
		if(itGeolocalizacao != null) MavenFlipApp.addTV((ScalableTextView) itGeolocalizacao);
		if(itLogout != null) MavenFlipApp.addTV((ScalableTextView) itLogout);
		if(olaUsuario != null) MavenFlipApp.addTV((ScalableTextView) olaUsuario);
		// Starts every screen creation at the base size; the font popup changes it again when its
		// seek bar moves.
		MavenFlipApp.setTextSizeMultiplier(1.0f);

		// Handles a push notification that opened the app, which may start a web view at once.
		tratarOpenPush();

		// Radio UI is built only when the app has radio. Otherwise the toggle is hidden and none
		// of the radio fields are assigned, so the radio methods below assume this branch ran.
		if(getApp().hasRadio()) {
			//radio
			recyclerRadio = findViewById(R.id.radio_recycler);
			recyclerRadio.setLayoutManager(new GridLayoutManager(this,1));

			RecyclerView.ItemDecoration itemDecoration = new SeparatorDecoration(this,
					getResources().getColor(R.color.drawer_selected_color), 1.5f);
			recyclerRadio.addItemDecoration(itemDecoration);
			radio_layout = findViewById(R.id.radio_layout);
			radiotoggle = findViewById(R.id.radiotoggle);
			arrow_toggle = findViewById(R.id.arrow_toggle);
			icon_play = findViewById(R.id.icon_play);
			progress_radio = findViewById(R.id.progress_radio);
			tv_radio = findViewById(R.id.tv_radio);
			arrow_toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radio_layout.toggle();
					arrowtoggle();
				}
			});

			// Restores the radio list and flags written by onSaveInstanceState under the same
			// keys.
			if (savedInstanceState != null) {
				radios = (ArrayList<Radio>) savedInstanceState.getSerializable("radios");
				isplaying = savedInstanceState.getBoolean("isPlaying");
				isExpanded = savedInstanceState.getBoolean("isExpanded");
				isLoading = savedInstanceState.getBoolean("isLoading");
			}

			// When the app is already initialised and radios came back from the bundle, the list
			// is rebuilt locally; in every other case it is fetched again.
			if(getApp().isInitialized() && radios != null) {
				if (radios != null) {
					populateRadio();
				}
			} else {
				retrieveRadios();
			}

			// Uses the list as it stands now; after a fresh fetch, retrieveRadios sets the toggle
			// visibility again when the response arrives.
			if (radios != null && !radios.isEmpty()) {
				radiotoggle.setVisibility(View.VISIBLE);
			} else {
				radiotoggle.setVisibility(View.GONE);
			}

		} else {
			radiotoggle = findViewById(R.id.radiotoggle);
			radiotoggle.setVisibility(View.GONE);
		}

		// Seeds the app's last location from the GPS provider only when the app has none yet, so
		// an existing value is not overwritten.
		if (getApp().getGPSsmart().location().getLastLocation() != null && getApp().getLastLocation() == null) {
			getApp().setLastLocation(getApp().getGPSsmart().location().getLastLocation());
		}

		// Starts the GPS service each time the activity is created.
		HandsUtil.startGPSService(NewsActivity.this);
	}

	/**
	 * Opens the given drawer item automatically after a delay, but only while GPS has not been
	 * used yet. The delay resource is in seconds, so a value of 3 waits 3000 ms. The Timer runs on
	 * a background thread, so the click is posted back to the UI thread. The row must have a bound
	 * view holder at that moment, since the click is made on its item view through the same
	 * listener as a user tap.
	 */
	private void verificaTimerGPS(final DrawerItem item){

		if(!GPSUtil.GPSAlreadyCalled(NewsActivity.this)) {
			int delay = (getResources().getInteger(R.integer.minhaRegiaoTempoGPS) * 1000);
			final Activity activity = this;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					((Activity) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DrawerItemAdapter adapter = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());
							for (int i = 0; i < adapter.getItemCount(); i++) {
								if (adapter.getItem(i).getId() == item.getId()) {
									// performClick goes through the ItemClickSupport listener set
									// in setToolbar, so the item takes the same path as a tap,
									// including the permission check for "minha região".
									drawerItemsRecycler.findViewHolderForAdapterPosition(i).itemView.performClick();
									break;
								}
							}
						}
					});
				}
			}, delay);
		}
	}

	/**
	 * When access is not open, it sets the Login or Logout label and the header visibility from
	 * the session, and attaches the toggle handler. Open access hides the whole login row instead.
	 */
	public void setLogAction(){
		if(!((MavenFlipApp) getApplicationContext()).isAccessClear()) {
			String logTextAction;
			if (session.isLoggedIn()) {
				logTextAction = "Logout";
				olaUsuario.setVisibility(View.VISIBLE);
				userPic.setVisibility(View.VISIBLE);
			} else {
				logTextAction = "Login";
				olaUsuario.setVisibility(View.INVISIBLE);
				userPic.setVisibility(View.INVISIBLE);
			}
			itLogout.setText(logTextAction);

			logContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Either the session or the app flag counts as logged in. Logout clears the
					// session, the app login state and the stored LOGIN config, then hides the
					// header.
					if (session.isLoggedIn() || ((MavenFlipApp) getApplicationContext()).isLogin) {

						session.logoutUser(NewsActivity.this);
						((MavenFlipApp) getApplicationContext()).clearLoginUser();
						((MavenFlipApp) getApplicationContext()).isLogin = false;
						App.getDatasourceReadonly().setConfig("LOGIN", "FALSE");
						olaUsuario.setVisibility(View.INVISIBLE);
						userPic.setVisibility(View.INVISIBLE);
					}else {
						// Login happens in a dialog fragment tagged with the layout id as a
						// string; onActivityResult looks up that same tag to forward results to
						// it.
						android.app.FragmentTransaction login = getFragmentManager().beginTransaction();
						LoginDialogSplash newFragment = LoginDialogSplash.newInstance(true);
						login.add(newFragment, String.valueOf(R.layout.fragment_login_splash));
						login.commit();
					}

					// The label is recomputed right after the click and also sent, lower-cased, as
					// the analytics action, so the event records the label shown after the action.
					String lTa = "Login";
					if(session.isLoggedIn()) lTa = "Logout";
					itLogout.setText(lTa);
					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
						FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config", "", lTa.toLowerCase());
					} else {
						if(tracker != null){
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("menu config")
									.setAction(lTa.toLowerCase())
									.setLabel("")
									.build());
						}
					}
				}
			});


		} else {
			// With open access the login row is hidden and its label replaced with dots.
			logContainer.setVisibility(View.INVISIBLE);
			itLogout.setText("..............");
			olaUsuario.setVisibility(View.INVISIBLE);
			userPic.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Picks the plural string when count is above 1 and prints the count with no decimals, so 3.0
	 * gives "3" followed by the plural text. The banner then slides to translationY 50 pixels.
	 */
	public void showNewsNotification(double count) {
		int p = count > 1 ? R.string.novas_noticias : R.string.nova_noticia;
		String news = getString(p);
		newsNotification.setText(String.format("%.0f", count) + news);
		newsNotification.animate().translationY(50).setInterpolator(new DecelerateInterpolator());
	}

	public void hideNewsNotification() {
		// Moves the banner above its resting place by 50 dp plus its own height; at density 2 with
		// a 40 px banner that is 100 + 40 = 140, so translationY becomes -140.
		float distance = getResources().getDisplayMetrics().density * 50 + newsNotification.getHeight();
		int height = (int) Math.ceil(distance);
		newsNotification.animate().translationY(-height).setInterpolator(new DecelerateInterpolator());
	}

	/**
	 * Any exception while deleting is only logged, so a partial deletion leaves the rest of the
	 * cache in place.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {
			Log.d("cacheException", e.toString());
		}
	}


	/**
	 * Deletes depth-first and stops at the first child that fails, returning false without
	 * touching the rest. A directory is removed only after all its children, the root included.
	 * Null or a path that is neither file nor directory gives false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir!= null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * Adds the internal and external cache sizes; the external directory may be null, which
	 * getDirSize counts as 0. Called at startup, after clearing the cache and whenever the drawer
	 * opens or closes.
	 */
	private void initializeCache() {
		long size = 0;
		size += getDirSize(getCacheDir());
		size += getDirSize(getExternalCacheDir());

		((TextView) findViewById(R.id.cachesize)).setText(readableFileSize(size));

		// The GPS switch is refreshed together with the cache label, but only while the
		// geolocation row is visible; refreshTagItems shows that row when the tag panel has a
		// "minha região" item.
		final ViewGroup geolocalizacaoContainer = (ViewGroup) findViewById(R.id.geolocalizacao_container);
		if(geolocalizacaoContainer.getVisibility() == View.VISIBLE){
			final Activity activity = this;
			initializeSwitchGPS(activity);

		}

	}

	/**
	 * Syncs the geolocation switch with the stored state and then handles user changes. Checking
	 * stores the choice and asks for location permission when it is missing. Unchecking while
	 * "minha região" is selected moves the selection back to Home by clicking its row.
	 */
	private void initializeSwitchGPS(final Activity activity){

		final SwitchCompat switcher = (SwitchCompat) findViewById(R.id.geo_switch);
		// Removes the listener before setChecked so the sync does not count as a user change and
		// start a permission request.
		switcher.setOnCheckedChangeListener(null);
		// On when GPS has been used before and either the OS permission is granted, if the app
		// never asked, or the stored user preference is on, if it has asked.
		boolean initialState = GPSUtil.GPSAlreadyCalled(NewsActivity.this) &&
				(GPSUtil.permissionHasNeverRequired(NewsActivity.this)
						? GPSUtil.hasGPSPermission(NewsActivity.this)
						: GPSUtil.permissionGPSGet(NewsActivity.this));
		switcher.setChecked(initialState);
		switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GPSUtil.permissionGPSSet(activity, isChecked);
				Log.d("NewsActivity", "GPS Checked Changed =>"+isChecked);
				if(isChecked){
					if (!GPSUtil.hasGPSPermission(activity)) {
						requestForSpecificPermission();
					}

				}else{
					// getSelectedItem only returns items with positive ids, so this case applies
					// to a "minha região" row the service sent.
					DrawerItem item = getSelectedItem();
					if(item != null && item.getName().equalsIgnoreCase("minha região")){
						DrawerItemAdapter adapter = (DrawerItemAdapter) drawerItemsRecycler.getAdapter();
						for (int i = 0; i < adapter.getItemCount(); i++) {
							if (adapter.getItem(i).getId() == TAG_HOME) {
								drawerItemsRecycler.findViewHolderForAdapterPosition(i).itemView.performClick();
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Recursively adds file lengths below the directory; a null directory or an unreadable listing
	 * adds 0, and entries that are neither files nor directories are skipped.
	 */
	public long getDirSize(File dir) {
		long size = 0;
		if (dir != null) {
			File[] files = dir.listFiles();
			if(files != null) {
				for (File file : files) {
					if (file == null) continue;
					if (file.isDirectory()) {
						size += getDirSize(file);
					} else if (file.isFile()) {
						size += file.length();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Divides by 1024 for each step of the base-1024 logarithm: 1536 gives log 1.06, so one step,
	 * 1.5 and "1.5 kB"; 5,000,000 gives two steps and "4.8 MB". The unit table stops at TB, so
	 * sizes must stay below 1024^5 bytes. Zero or negative sizes return "0 Bytes".
	 */
	public static String readableFileSize(long size) {
		if (size <= 0) return "0 Bytes";
		final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Asks the prediction service for the trimmed text and installs a fresh adapter on each
	 * response. A tap on a prediction opens the article only when canOpenNews allows it. The list
	 * shows only when the response has at least one article, and a failure shows a toast and
	 * empties the list.
	 */
	public void callPredictions(CharSequence s) {
		MavenFlipApp.getService(0, this).predictionResults(MavenFlipApp.API_KEY, s.toString().trim()).enqueue(new Callback<PredictionResponse>() {
			@Override
			public void onResponse(Response<PredictionResponse> response, Retrofit retrofit) {
				if (response.body() != null) {
					ArrayList<News> news = response.body().getNews();
					// The adapter is final so the click handler below reads the same list that is
					// on screen.
					final PredictionAdapter pAdapter = new PredictionAdapter(NewsActivity.this, news);
					predictionRecycler.setAdapter(pAdapter);
					ItemClickSupport.addTo(predictionRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
						@Override
						public void onItemClicked(RecyclerView recyclerView, int position, View v) {
							News n = null;
							if (pAdapter.getItemCount() > 0) {
								n = (News) pAdapter.getNews().get(position);
							}
							// Clearing the text triggers onTextChanged with length 0, which hides
							// and empties the list; changeStateSearcher then closes the search
							// bar.
							if(canOpenNews(n)) {
								fragment.loadNews(n);
								etPesquisa.setText("");
								changeStateSearcher(false);
							}
						}
					});

					predictionRecycler.setVisibility((news != null && news.size() > 0) ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t) {
				Toast.makeText(NewsActivity.this, R.string.search_error, Toast.LENGTH_SHORT).show();
				predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
			}
		});
	}

	/**
	 * Decides whether an article may open, logging an "Article open" event on every allowed path.
	 * "n" always allows, and "t" needs a login. "e" allows articles not flagged "S" for the
	 * paywall and needs a logged-in user of type ASSINANTE for flagged ones. Refusals show a login
	 * or subscribe dialog; an unknown mode refuses without any dialog.
	 */
	public boolean canOpenNews(News news){

		// The mode compare is case-insensitive, so a label of "N" or "T" behaves the same as "n"
		// or "t".
		if(TIPO_BLOQUEIO.equalsIgnoreCase("n")){
			Log.d("CLICKNEWS","caiu em N");
			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Article")
							.setAction("open")
							.setLabel("ID: " + news.getId() + " - TITLE: " + news.toString())
							.build());
				}
			}

			return true;
		}

		if(TIPO_BLOQUEIO.equalsIgnoreCase("t")){
			Log.d("CLICKNEWS","caiu em T");
			if(!session.isLoggedIn()){
				buildDialog(R.string.must_login);
				return false;
			}

			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Article")
							.setAction("open")
							.setLabel("ID: " + news.getId() + " - TITLE: " + news.toString())
							.build());
				}
			}

			return true;
		}



		// In "e" mode the paywall flag is compared with "S" case-insensitively, and a null flag
		// counts as not blocked.
		if(TIPO_BLOQUEIO.equalsIgnoreCase("e")){

			//bloqueio pela materia

			if(!"S".equalsIgnoreCase(news.getBloqueioPaywall())) {
				if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
					FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
				} else {
					if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Article")
								.setAction("open")
								.setLabel("ID: " + news.getId() + " - TITLE: " + news.toString())
								.build());
					}
				}

				return true;
			}
			//validar usuario logado - não logado = negado

			if(session.isLoggedIn()){
				// verifica se usuario tem acesso a este recurso
				if(session.getUserDetails().getType().equalsIgnoreCase("ASSINANTE")){
					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
						FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
					} else {
						if(tracker != null){
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("Article")
									.setAction("open")
									.setLabel("ID: " + news.getId() + " - TITLE: " + news.toString())
									.build());
						}
					}
					return true;
				}else{
					buildDialog(R.string.must_subscribe);
					return false;
				}
			}else{
				buildDialog(R.string.must_subscribe);
				return false;
			}
		}

		// Reached only when the mode is none of n, t or e.
		return false;
	}

	/**
	 * Builds a notice with the given message. Only must_login gets a Cancel button plus a login
	 * button that opens the same login dialog fragment used by the drawer; every other message
	 * gets a single OK.
	 */
	public void buildDialog(int resID){
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.atencao);
		builder.setMessage(resID);
		if(resID == R.string.must_login) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					android.app.FragmentTransaction login = getFragmentManager().beginTransaction();

					LoginDialogSplash newFragment = LoginDialogSplash.newInstance(true);
					login.add(newFragment, String.valueOf(R.layout.fragment_login_splash));
					login.commit();
				}
			};

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton(R.string.login, dialogClickListener);

		}else{

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		androidx.appcompat.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Blocks the screen during the request and releases it on every path: a body, a null body and
	 * a failure. A successful response clears the box, closes the search bar and sorts the
	 * articles in their natural order before the fragment shows them. A failure shows a toast and
	 * empties the prediction list.
	 */
	public void callSearch(CharSequence s) {

		pLoader.blockScreen();

		if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
			FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"action menu", "conteúdo: " + s.toString(), "pesquisa");
		} else {
			if(tracker != null){
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("action menu")
						.setAction("pesquisa")
						.setLabel("conteúdo: " + s.toString())
						.build());
			}
		}
		MavenFlipApp.getService(0, this).searchResults(MavenFlipApp.API_KEY, s.toString()).enqueue(new Callback<Content>() {
			@Override
			public void onResponse(Response<Content> response, Retrofit retrofit) {
				// With a null body the search bar stays open and the text stays in the box.
				if (response != null && response.body() != null) {
					etPesquisa.setText("");
					changeStateSearcher(false);
					// Collections.sort needs the News elements to be mutually comparable and
					// reorders the response list in place.
					Collections.sort(response.body().getNews());
					fragment.showSearchResults(response);

					pLoader.unblockScreen();
					// Called right after the results are shown, so whatever the fragment does on
					// pause runs while the results are displayed.
					fragment.onPause();

				} else {
					pLoader.unblockScreen();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				pLoader.unblockScreen();
				Toast.makeText(NewsActivity.this, R.string.search_error, Toast.LENGTH_SHORT).show();
				predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
			}
		});
	}

	/**
	 * Forwards every result to the login dialog fragment first, if present, then handles the three
	 * own request codes. super runs last in all cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The tag must match the one used when the login fragment was added: the layout id turned
		// into a string.
		if(getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)) != null)
			getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)).onActivityResult(requestCode, resultCode, data);

		// Only the first recognition result is used; the cursor goes to its end. Setting the text
		// fires onTextChanged, so five or more characters start predictions, but no search is
		// submitted.
		if (requestCode == INTENT_VOICE_SEARCH && resultCode == RESULT_OK && data != null) {
			ArrayList<String> r = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (r != null && r.size() > 0) {
				String result = r.get(0);
				etPesquisa.setText(result);
				etPesquisa.setSelection(etPesquisa.getText().length());

			}
		}else if(requestCode == INTENT_YOUTUBE_PLAYER && fragment.getAdapter() == null){
			// After the video player, the list is refreshed only when the fragment has no adapter.
			fragment.onRefresh();
		}else if(requestCode == INTENT_SELECT_IMAGE && data != null){
			Glide.with(this)
					.load(data.getData())
					.placeholder(R.drawable.user_placeholder)
					.centerCrop()
					.into(userPic);
			Bitmap bm = null;
			// Decodes the full image into memory; an IOException leaves bm null and falls through
			// to the error toast below.
			try (InputStream imageStream = getContentResolver().openInputStream(data.getData())) {
				bm = BitmapFactory.decodeStream(imageStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if(bm != null){
				// Re-encodes as JPEG at quality 100, then Base64 DEFAULT, which adds line breaks
				// every 76 characters, and uploads with the user's token.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] b = baos.toByteArray();

				String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				MavenFlipApp.getService(0, this).uploadImage(MavenFlipApp.API_KEY, session.getUserDetails().getToken(), encodedImage, "image.jpg").enqueue(new Callback<Object>() {
					@Override
					public void onResponse(Response<Object> response, Retrofit retrofit) {
						if (response != null && response.body() != null) {
							// The body is a generic map, so its toString has the form "{url=...}";
							// for a one-key map such as "{url=abc.jpg}" the text after "url=" is
							// "abc.jpg}" and dropping the last character gives "abc.jpg".
							if (response.body().toString().contains("url=")) {
								String imageUrl = response.body().toString().split("url=")[1];
								// The new avatar is written back through createLoginSession so
								// later reads of the session return the uploaded URL.
								imageUrl = imageUrl.substring(0, imageUrl.length() - 1);
								User avatarUser = session.getUserDetails();
								avatarUser.setAvatar(imageUrl);
								session.createLoginSession(avatarUser);
							}else if(((LinkedTreeMap) response.body()).containsKey("message")){
								Toast.makeText(getApplicationContext(), ((LinkedTreeMap) response.body()).get("message").toString(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						t.printStackTrace();
					}
				});
			}else{
				Toast.makeText(this, "Houve um erro ao carregar a imagem. Por favor, tente novamente.", Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the drawer from scratch: fixed rows first, then the server categories, and restores
	 * the highlight on the new adapter. It is called for fresh menus, saved state and the
	 * local-database fallback.
	 */
	private void setItemsToAdapter(List<DrawerItem> items) {
		drawerItems = new ArrayList<>();

		// Favoritos appears only when its string resource is not empty, Edição Digital only in v3,
		// and Home always.
		if(!TextUtils.isEmpty(getString(R.string.favoritos))) drawerItems.add(new DrawerItem(TAG_FAV, getString(R.string.favoritos)));
		if(isv3()) drawerItems.add(new DrawerItem(TAG_EDICAO, getString(R.string.edicao_digital)));
		drawerItems.add(new DrawerItem(TAG_HOME, getString(R.string.home)));

		ArrayList<DrawerItem> itemsArr = new ArrayList<DrawerItem>();
		// Only server items whose appVertical is exactly "S" are kept; for four items with two
		// marked "S", plus Favoritos, Edição Digital and Home, the drawer ends with five rows.
		for(int idx = 0; idx < items.size(); idx++) {
			if(items.get(idx).getAppVertical() != null && items.get(idx).getAppVertical().equals("S")){
				itemsArr.add(items.get(idx));
			}
		}

		// selectedId 1 or lower, which includes Home and the negative tags, starts the adapter at
		// 1; any other id, such as 12, is used as is.
		adapter = new DrawerItemAdapter(this, drawerItems, (selectedId <= 1) ? 1 : selectedId);
		int selectedIdAdapter = adapter.getItemSelectedId();
		adapter.setItemSelectedId(selectedIdAdapter);
		adapter.addAll(itemsArr);
		adapter.notifyDataSetChanged();
		try{
			drawerItemsRecycler.setAdapter(adapter);
			// The highlight is pushed to the drawer through setSelectedById. In newspaper mode it
			// is also copied into the tag panel's adapter and field, and that panel is redrawn.
			// Exceptions here, for example when the drawer list is not bound yet, are printed and
			// ignored.
			if(isFavSelected()){
				setSelectedById(TAG_FAV);
			}else{
				setSelectedById(selectedId);
				if(getApp().isNewspaper()){
					fragmentTagsNews.getAdapter().setItemSelectedId(selectedId);
					fragmentTagsNews.selectedId = selectedId;
					fragmentTagsNews.getAdapter().notifyDataSetChanged();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Opens or closes the toolbar search: it animates only on a real visibility change, swaps the
	 * drawer icon for a back arrow, shows or hides the dim overlay and the prediction list, and
	 * moves focus and keyboard. drawerToggle and toolbar come from setToolbar, which must have run
	 * first.
	 */
	public void changeStateSearcher(boolean show) {
		// && binds tighter than ||, so this reads "opening while hidden, or closing while shown",
		// which skips animations for repeated calls.
		if (show && pesquisador.getVisibility() == View.GONE || !show && pesquisador.getVisibility() == View.VISIBLE) {
			int in = (show) ? R.anim.slide_in_right : R.anim.slide_out_right;
			// Reversed on purpose relative to the search box: opening fades the logo, spacers and
			// search icon out, closing fades them in.
			int inO = (!show) ? android.R.anim.fade_in : android.R.anim.fade_out;
			pesquisador.setAnimation(AnimationUtils.loadAnimation(this, in));
			logo.setAnimation(AnimationUtils.loadAnimation(this, inO));
			space.setAnimation(AnimationUtils.loadAnimation(this, inO));
			space2.setAnimation(AnimationUtils.loadAnimation(this, inO));
			pesquisar.setAnimation(AnimationUtils.loadAnimation(this, inO));
		}
		// While open, the toolbar navigation button closes the search instead of opening the
		// drawer.
		if(show){
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeStateSearcher(false);
				}
			});
		}else{
			try{
				InputMethodManager inputManager = (InputMethodManager)
						getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputManager.isAcceptingText())
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}catch (Exception e){
				e.printStackTrace();
			}
			// Removing the custom click listener before re-enabling the indicator hands the
			// navigation button back to the drawer.
			drawerToggle.setToolbarNavigationClickListener(null);
			drawerToggle.setDrawerIndicatorEnabled(true);
		}
		// Changing the indicator drawable loses its tint, so the toolbar buttons are recoloured
		// right after.
		getSupportActionBar().setHomeAsUpIndicator((show) ? R.drawable.ic_back : R.drawable.ic_menu_home);
		colorizeToolbar(toolbar, getResources().getColor(R.color.icons_color));

		// The prediction list shows on open only when it already holds results, so reopening shows
		// the last predictions again.
		predictionRecycler.setVisibility((show && predictionRecycler.getAdapter().getItemCount() > 0) ? View.VISIBLE : View.GONE);
		pesquisar.setVisibility((!show) ? View.VISIBLE : View.GONE);
		pesquisador.setVisibility((show) ? View.VISIBLE : View.GONE);
		logo.setVisibility((!show) ? View.VISIBLE : View.GONE);
		space.setVisibility((!show) ? View.VISIBLE : View.GONE);
		space2.setVisibility((!show) ? View.VISIBLE : View.GONE);
		// The dim view becomes visible before fading in, and becomes GONE only after fading out.
		// onBackPressed uses its visibility to know the search is open.
		if(show) dim.setVisibility(View.VISIBLE);
		dim.animate().alpha((show) ? 1 : 0).setDuration(300).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(!show) dim.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {}

			@Override
			public void onAnimationRepeat(Animator animator) {}
		});
		dim.setClickable(show);
		// While open, a tap on the dim area closes the search; the listener is removed on close.
		dim.setOnClickListener((show) ? new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeStateSearcher(false);
			}
		} : null);

		// Focus must be on the box before showSoftInput, or the keyboard has nothing to attach to.
		if(show){
			etPesquisa.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etPesquisa, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * The keys written here must match the ones read in onCreate. Radio state is saved only when
	 * the app has radio and holds a list, and the list saved is the app's copy.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedId", selectedId);
		outState.putInt("itemSelectedId", adapter.getItemSelectedId());
		outState.putSerializable("drawerItems", (Serializable) ((DrawerItemAdapter) drawerItemsRecycler.getAdapter()).getAll());
		// radios is reassigned from the app so the bundle holds the app's current list.
		if (getApp().hasRadio() && ((MavenFlipApp) getApplicationContext()).getRadios() != null) {
			radios =  ((MavenFlipApp) getApplicationContext()).getRadios();
			outState.putSerializable("radios", radios);
			outState.putBoolean("isPlaying",isplaying);
			outState.putBoolean("isExpanded", radio_layout.isExpanded());
			outState.putBoolean("isLoading", isLoading);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Installs the toolbar with a tinted navigation icon. When dialogue is false it builds the
	 * drawer toggle and wires the drawer list; when true it locks the drawer closed instead.
	 */
	public void setToolbar(int iconResId, boolean enableTitle, boolean dialogue) {
		toolbar = ((Toolbar) findViewById(R.id.toolbar));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(enableTitle);

		// The icon is tinted with SRC_ATOP so only its drawn pixels take the icon colour.
		Drawable menuIcon = getResources().getDrawable(iconResId);
		menuIcon.setColorFilter(getResources().getColor(R.color.icons_color), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(menuIcon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		if(!dialogue){
			// Opening or closing the drawer recomputes the cache label and GPS switch, so the
			// settings panel is current whenever it is seen.
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);

					initializeCache();
					invalidateOptionsMenu();
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					initializeCache();
					invalidateOptionsMenu();
				}
			};
			drawerLayout.setDrawerListener(drawerToggle);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			// The list is bound to whatever adapter exists now; setItemsToAdapter later replaces
			// it with the full one.
			drawerItemsRecycler = (RecyclerView) drawerLayout.findViewById(R.id.news_drawer);
			drawerItemsRecycler.setAdapter(adapter);
			drawerItemsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			final Activity activity = this;
			// Dispatch order matters: "minha região" by literal name, then Edição Digital,
			// Favoritos and Home by their string resources, then items with a page URL that are
			// not type W, then type A, type W, and finally plain categories.
			ItemClickSupport.addTo(drawerItemsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView recyclerView, int position, View v) {
					final DrawerItem item = adapter.getItem(position);

					drawerLayout.closeDrawer(Gravity.LEFT);

					if(item.getName().equalsIgnoreCase("minha região")){

						// Without both location permissions the explanation dialog starts the
						// request and the click ends; permission results come back to
						// onRequestPermissionsResult.
						if (!checkGLpermissions())  {
							requestForSpecificPermission();
							return;
						}


						// With GPS available the item opens only in newspaper mode, and a user who
						// turned the switch off after being asked gets a notice instead. In other
						// modes an available GPS leads to no action here.
						if(getApp().getGPSsmart().location().state().isGpsAvailable()){
							if(getApp().isNewspaper()) {
								if (!GPSUtil.permissionHasNeverRequired(activity) &&  !GPSUtil.permissionGPSGet(activity)) {
									new AlertDialog.Builder(activity)
											.setTitle(R.string.gps_permission)
											.setMessage(R.string.gps_manually_disabled)
											.setPositiveButton("Ok", null)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.show();
									return;
								}
								// Highlights the row in the tag panel before loading the region
								// articles.
								selectPosition(item.getId());
								openMinhaRegiao(item);
							}
						}else{
							Toast.makeText(getBaseContext(), getString(R.string.gps_req), Toast.LENGTH_SHORT).show();
						}

					}else if(item.getName().equals(getString(R.string.edicao_digital))){
						if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
							FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "", "Edição Digital");
						} else {
							if(tracker != null){
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("category button")
										.setAction("Edição Digital")
										.setLabel("")
										.build());
							}
						}
						// TAG_EDICAO leaves the current category highlighted, as setSelectedById
						// maps it back to selectedId; the digital edition opens in its own
						// activity.
						setSelectedById(TAG_EDICAO);
						Intent stand = new Intent(NewsActivity.this, NewsStandActivity.class);
						startActivity(stand);
					}else if(item.getName().equals(getString(R.string.favoritos))){
						if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
							FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "User: "+user.getName(), "Favoritos");
						} else {
							if(tracker != null){
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("category button")
										.setAction("Favoritos")
										.setLabel("")
										.build());
							}
						}
						// Favorites is recorded in the adapter, the field and the fragment, so the
						// next setItemsToAdapter sees the same selection.
						setSelectedById(TAG_FAV);
						selectedId = TAG_FAV;
						fragment.setTag(item.getId());
						adapter.setItemSelectedId(TAG_FAV);
						drawerLayout.closeDrawer(Gravity.LEFT);
					}else if(item.getName().equals(getString(R.string.home))){
						if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
							FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "User: "+user.getName(), "Home");
						} else {
							if(tracker != null){
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("category button")
										.setAction("Home")
										.setLabel("")
										.build());
							}
						}
						// Home is mirrored in whichever tag panel exists; the newspaper panel also
						// gets its adapter id and field set and is redrawn.
						if(fragmentTags != null || fragmentTagsNews != null){
							if(!getApp().isNewspaper()){
								fragmentTags.setTagAsSelected(TAG_HOME);
							}else if(getApp().isNewspaper()){
								fragmentTagsNews.setTagAsSelected(TAG_HOME);
								fragmentTagsNews.getAdapter().setItemSelectedId(TAG_HOME);
								fragmentTagsNews.selectedId = TAG_HOME;
								fragmentTagsNews.getAdapter().notifyDataSetChanged();
							}
						}
						selectedId = TAG_HOME;
						setSelectedById(selectedId);
						// The page count is reset before setHome so the fragment starts loading
						// from the first page.
						fragment.setPagesLoaded(0);
						drawerLayout.closeDrawer(Gravity.LEFT);
						fragment.setHome();
						// A refresh is forced only when offline, so the fragment can fill the list
						// from what it already has.
						if(!isOnline()){
							fragment.onRefresh();
						}
						drawerLayout.closeDrawer(Gravity.LEFT);
					}else if(item.getPageUrl() != null && !item.getPageUrl().equals("") && !item.getType().equalsIgnoreCase("W")){
						if(fragmentTags != null || fragmentTagsNews != null){
							if(!getApp().isNewspaper()){
								fragmentTags.setTagAsSelected(item.getId());
							}else if(getApp().isNewspaper()){
								selectPosition(item.getId());
							}
						}

						if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
							FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "sites e links (carregado do serviço)", "ID: " + item.getId() + " - NAME: " + item.getName());
						} else {
							if(tracker != null){
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("category button")
										.setAction("ID: " + item.getId() + " - NAME: " + item.getName())
										.setLabel("sites e links (carregado do serviço)")
										.build());
							}
						}

						// The transaction adds no fragment and only pushes a back-stack entry
						// named "news" with slide animations.
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						try {
							transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
						}catch (Exception e) {
							e.printStackTrace();
						}
						transaction.addToBackStack("news");
						transaction.commit();
						String url = item.getPageUrl();

						// The drawer is locked while the web page is up; onResume re-attaches the
						// toggle and unlocks it on return.
						drawerLayout.removeDrawerListener(drawerToggle);
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						Intent webViewIntent = new Intent(NewsActivity.this, WebViewActivity.class);
						webViewIntent.putExtra("url", url);

						if (user != null) {
							webViewIntent.putExtra("access-token", user.getToken());
							webViewIntent.putExtra("access-name", user.getName());
						}
						startActivity(webViewIntent);

					}else if(item.getType().equals("A")){

					}else if(item.getType().equals("W")){
						if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
							FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "menu carregado do serviço", "ID: " + item.getId() + " - NAME: " + item.getName());
						} else {
							if(tracker != null){
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("category button")
										.setAction("ID: " + item.getId() + " - NAME: " + item.getName())
										.setLabel("menu carregado do serviço")
										.build());
							}
						}
						// Type W items go to openProtocolMenu, which picks WhatsApp, e-mail or a
						// web page from the URL.
						openProtocolMenu(item);
					}else{
						// A plain category: it is highlighted in both panels, the fragment
						// restarts at page zero with the new tag, and selectedId is updated last.
						if(getApp().isNewspaper()) selectPosition(item.getId());
						setSelectedById(item.getId());

						if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
							FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "menu carregado do serviço", "ID: " + item.getId() + " - NAME: " + item.getName());
						} else {
							if(tracker != null){
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("category button")
										.setAction("ID: " + item.getId() + " - NAME: " + item.getName())
										.setLabel("menu carregado do serviço")
										.build());
							}
						}
						fragment.setPagesLoaded(0);
						drawerLayout.closeDrawer(Gravity.LEFT);
						fragment.setTag(item.getId());
						selectedId = item.getId();
						if(!isOnline()){
							fragment.onRefresh();
						}
					}
				}
			});
		}else{
			// In dialogue mode the toggle listener is removed and the drawer stays locked closed.
			drawerLayout.removeDrawerListener(drawerToggle);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/**
	 * Finds the first drawer row whose name matches, ignoring case, and applies its id to the tag
	 * panel, the drawer highlight and the fragment, restarting at page zero. If no name matches,
	 * nothing changes.
	 */
	public void selectPosition(String dname) {
		int count = 0;
		while (drawerItemsRecycler.getAdapter().getItemCount() > count) {
			DrawerItemAdapter adapter = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());

			// The name compare ignores case, so "Minha Região" and "minha região" select the same
			// row.
			if (adapter.getItem(count).getName().equalsIgnoreCase(dname)) {
				int id = adapter.getItem(count).getId();

				fragmentTagsNews.getAdapter().setItemSelectedId(id);
				fragmentTagsNews.selectedId = id;
				fragmentTagsNews.getAdapter().notifyDataSetChanged();

				setSelectedById(id);
				fragment.setTag(id);
				fragment.setPagesLoaded(0);
				break;
			}
			count = count + 1;
		}
	}

	/**
	 * Marks the tag panel for the given id. The loop keeps scanning, so the position of the last
	 * matching row is used, and an id that is not found leaves position 0. The panel gets the
	 * position while its adapter gets the id.
	 */
	public void selectPosition(int id){
		int count = 0;
		DrawerItemAdapter adapter = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());
		int position = 0;
		while (adapter.getItemCount() > count) {

			if (adapter.getItem(count).getId()==id) {
				position = count;
			}
			count = count + 1;
		}

		fragmentTagsNews.setTagAsSelected(position);
		fragmentTagsNews.getAdapter().setItemSelectedId(id);
		fragmentTagsNews.selectedId = id;
		fragmentTagsNews.getAdapter().notifyDataSetChanged();
	}


	/**
	 * Counts as online when any active network is connected or still connecting.
	 */
	public boolean isOnline() {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)
				getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			result = true;
		}

		return result;
	}


	/**
	 * The GA id is the last GoogleAnalyticsApp label, otherwise the GA string resource. When both
	 * are empty it returns "fail", which onCreate takes as a signal to use the default tracker.
	 */
	public String getGA(){

		String defaultGa = getString(R.string.GA);

		List<Labels> labels = datasource.getAllLabels();
		String ga = "";
		for (Labels label : labels) {
			if(label.getName().equalsIgnoreCase("GoogleAnalyticsApp")){
				ga = label.getValue();
			}
		}

		if(!ga.equalsIgnoreCase("")){
			return ga;
		}else if(ga.equalsIgnoreCase("") && (!defaultGa.equalsIgnoreCase(""))){
			return defaultGa;
		}

		return "fail";

	}


	/**
	 * Abre o Popup com o SeekBar de tamanho da fonte, centralizado na tela.
	 *
	 * @param anchor View usada como referência para exibir o popup.
	 *
	 */
	public void openFontSizePopup(View anchor) {
		// The popup layout is inflated with no parent because the PopupWindow gives it its window.
		View popupView = getLayoutInflater().inflate(R.layout.popup_font, null);
		SeekBarCompat f_seekBar = (SeekBarCompat) popupView.findViewById(R.id.seek_bar);
		String font_mul = datasource.getConfig("font_multiplier");

		// An empty stored value starts the bar at 0; any other stored text must be an integer or
		// parseInt throws.
		f_seekBar.setProgress( Integer.parseInt( ((font_mul .equals("")) ? "0" : datasource.getConfig("font_multiplier")) ) );

		f_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int passo, boolean fromUser) {
				// Each step adds a tenth to the base size: step 0 gives 1.0, step 5 gives 1.0 +
				// 5/10 = 1.5.
				if(passo == 0){
					MavenFlipApp.setTextSizeMultiplier(1.0f);
				}else{
					float mup = 10;
					MavenFlipApp.setTextSizeMultiplier(1.0f + (float) ((float) passo / mup));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only when the finger lifts, so dragging previews sizes without writing
				// each step.
				datasource.setConfig("font_multiplier", String.valueOf(seekBar.getProgress()));
			}
		});

		PopupWindow popupWindow = new PopupWindow(
				popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable, here transparent, is set so that touches outside can dismiss the
		// popup.
		ColorDrawable cd = new ColorDrawable();
		cd.setColor(getResources().getColor(android.R.color.transparent));
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(true);
		// Centred in the anchor's window; the anchor only supplies the window token.
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0 );
	}


	/**
	 * Moves the drawer highlight and, where present, the tag highlight to one id, after mapping
	 * the special tags. Any search results on screen are cleared so the list can show the new
	 * category.
	 */
	public void setSelectedById(int id){
		int editsst = TAG_EDICAO;
		int homest  = TAG_HOME;

		// TAG_EDICAO resolves to the current category, so opening the digital edition does not
		// move the highlight.
		if(id == editsst) {
			id = selectedId;
		}
		else if(id == homest) {
			id = 0;
		}

		// Id 653 opens the digital edition activity and resets the highlight to 0; the recursive
		// call with TAG_EDICAO runs this method once more before that.
		if(id==653){
			setSelectedById(editsst);
			Intent stand = new Intent(this, NewsStandActivity.class);
			startActivity(stand);
			id = 0;
		}

		adapter.setItemSelectedId(id);
		if(fragment.hasSearchResults()){
			fragment.removeSearchResults();
			fragment.cleanAdapter();
		}
		// The tag panel is updated only when fragmentTags exists; there id 1 is shown as 0, the
		// Home entry.
		if(fragmentTags != null) {
			id = (id == 1) ? 0 : id;
			if(!getApp().isNewspaper()){
				getTagAdapter().setItemSelectedId(id);
				getTagAdapter().notifyDataSetChanged();
			}else{
				getTagAdapterNews().setItemSelectedId(id);
				getTagAdapterNews().notifyDataSetChanged();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passes the page count straight to the news fragment.
	 */
	public void setPagesLoaded(int plded){
		fragment.setPagesLoaded(plded);
	}

	@Override
	protected void onResume() {
		// Re-attaches the toggle and unlocks the drawer, reversing the lock applied before opening
		// web pages.
		drawerLayout.setDrawerListener(drawerToggle);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then an open search; dim being visible means the search is
		// open.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else if (dim.getVisibility() == View.VISIBLE) {
			// Closing the search also hides the keyboard and restores the drawer icon.
			changeStateSearcher(false);
		} else {

			//Only for webViewFragment as for now.
			FragmentManager fm = getSupportFragmentManager();
			// The top back-stack entry is looked up by its name used as a fragment tag.
			int backSackCount = fm.getBackStackEntryCount();
			if (backSackCount > 0) {
				FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(backSackCount - 1);
				Fragment currentFragment = fm.findFragmentByTag(bse.getName());
				// For a WebViewFragment, a goBack result of false pops the back stack and true
				// finishes the activity; any other fragment or an empty stack finishes.
				if (currentFragment instanceof WebViewFragment) {
					//processar voltar por fragment apenas se houver como voltar nele mesmo
					boolean canGoBack = ((WebViewFragment) currentFragment).goBack();
					if (!canGoBack) {
						fm.popBackStackImmediate();
					}else{
						finish();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Sets the category directly and passes it to the fragment without touching the drawer
	 * highlight.
	 */
	public void setTag(int tagId){
		this.selectedId = tagId;
		fragment.setTag(selectedId);
	}


	/**
	 * Fetches the menu again, updates the tag panel and the local copy of the drawer items, then
	 * rebuilds the drawer. When the newspaper panel has a "minha região" item, it shows the
	 * geolocation setting and schedules its automatic opening. A failed request rebuilds the
	 * drawer from the items saved locally by earlier successful calls.
	 */
	public void refreshTagItems() {
		MavenFlipApp.getService(0, this).menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug))
				.enqueue(new Callback<List<DrawerItem>>() {
					@Override
					public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
						// The tag panel gets the raw body, which may be null, before the null
						// check below.
						if(fragmentTags != null || fragmentTagsNews != null){
							if(!getApp().isNewspaper()){
								fragmentTags.refreshTagItems(response.body());
							}else{
								fragmentTagsNews.refreshTagItems(response.body());
							}
						}
						try{

							// Each item is written to the repository so the onFailure path can
							// rebuild the drawer later.
							if (response.body() != null) {
								for (DrawerItem drawerItem : response.body()) {
									datasource.createdrawerItem(drawerItem);
								}
								setItemsToAdapter(response.body());
							} else {
								Toast.makeText(NewsActivity.this, R.string.sem_categorias, Toast.LENGTH_SHORT).show();
							}

							// Exceptions in this block, including a missing newspaper panel, are
							// printed and ignored.
							DrawerItem dItemMinhaRegiao = fragmentTagsNews.getItemMinhaRegiao();
							if(dItemMinhaRegiao != null) {
								((ViewGroup) findViewById(R.id.geolocalizacao_container)).setVisibility(View.VISIBLE);
								verificaTimerGPS(dItemMinhaRegiao);
							}

						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						// Falls back to the items stored by earlier successful refreshes; an empty
						// store leaves only the fixed rows.
						setItemsToAdapter( datasource.getAllDrawerItems() );
					}
				});
	}

	/**
	 * Only ImageButton children are tinted, such as the navigation button; text and menu views
	 * keep their colours.
	 */
	public static void colorizeToolbar(Toolbar toolbarView, int toolbarIconsColor) {
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP);
		for(int i = 0; i < toolbarView.getChildCount(); i++) {
			final View v = toolbarView.getChildAt(i);
			if(v instanceof ImageButton) {
				((ImageButton) v).getDrawable().setColorFilter(colorFilter);
			}
		}
	}

	/**
	 * Pairs with the tracker use to close the screen session when the activity stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		PushGCMUtil.unregisterListener(this);
	}

	/**
	 * Opens a pushed URL in the web view with the user's token and name when a user exists; every
	 * other kind of push is left alone.
	 */
	@Override
	public void tratarOpenPush() {
		PushGCMUtil.tratarOpenPush(new PushGCMOpenAction() {
			@Override
			public void openUrl(final String urlString) {
				Log.d("maven", "NewsActivity - openUrl " + urlString + " - USER "+user);
				Intent webViewIntent = new Intent(NewsActivity.this, WebViewActivity.class);
				webViewIntent.putExtra("url", urlString);
				if (user != null) {
					Log.d("maven", "NewsActivity - access_token set");
					webViewIntent.putExtra("access-token", user.getToken());
					webViewIntent.putExtra("access-name", user.getName());
				}
				startActivity(webViewIntent);
			}

			@Override
			public void otherwise() {
			}
		});
	}

	/**
	 *
	 * radio button setup
	 */

	public void showloader() {
		// isLoading is saved in the bundle, so a recreated screen shows the spinner again through
		// populateRadio.
		isLoading = true;
		icon_play.setVisibility(View.GONE);
		progress_radio.setVisibility(View.VISIBLE);
	}

	public void stoploader() {
		// Clears the loading flag and brings the play icon back in place of the spinner.
		isLoading = false;
		icon_play.setVisibility(View.VISIBLE);
		progress_radio.setVisibility(View.GONE);
	}

	public void stoploaderfail() {
		// Rebuilds the radio list, resets to not playing and shows the panel again so another
		// station can be tried.
		populateRadio();
		isplaying = false;
		icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
		radio_layout.setVisibility(View.VISIBLE);
		icon_play.setVisibility(View.VISIBLE);
		progress_radio.setVisibility(View.GONE);

	}

	/**
	 * Index of the first selected radio, or 0 when none is marked, which the play analytics use
	 * for the station name.
	 */
	private int getSelectedRadio() {
		for (int i = 0; i < radioAdapter.getItemCount(); i++) {
			if (radioAdapter.getItem(i).isSelected()) return i;
		}
		return 0;
	}

	/**
	 * Reads the state after the toggle: expanded shows arrow_down, collapsed shows arrow_up.
	 */
	public void arrowtoggle(){
		arrow_toggle.setImageDrawable(getResources().getDrawable( (radio_layout.isExpanded()) ? R.drawable.arrow_down : R.drawable.arrow_up));
	}


	/**
	 * Loads the station list, stores it in the app, and builds the adapter and click handlers
	 * once. The first station is selected and set as the player URL. A null body is sent to
	 * onFailure, which hides the radio toggle.
	 */
	public void retrieveRadios() {
		final Activity activity = this;
		MavenFlipApp.getService(0, NewsActivity.this).getRadios(MavenFlipApp.API_KEY).enqueue(new Callback<ArrayList<Radio>>() {
			@Override
			public void onResponse(Response<ArrayList<Radio>> response, Retrofit retrofit) {

				if (response.body() != null) {
					radios = response.body();
					getApp().setRadios(radios);

					// The adapter and its station listener are built only on the first response;
					// later responses reuse them with their original list.
					if(radioAdapter == null) {
						radioAdapter = new RadioAdapter(NewsActivity.this, radios);
						if (radios.size() > 0) {
							radioAdapter.getItem(0).setSelected(true);
							// With two or more stations the label gets the "selected" prefix; a
							// single station shows only its name.
							String stringList = (radios.size() > 1) ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(0).getName() : radioAdapter.getItem(0).getName();
							tv_radio.setText(stringList);
							getApp().setPlayerUrl(0);
							// Three or fewer stations let the expandable panel wrap its content
							// instead of using its layout height.
							if (radios.size() <= 3) {
								ViewGroup.LayoutParams layoutParams = radio_layout.getLayoutParams();
								layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								radio_layout.setLayoutParams(layoutParams);
							}
						}
						radioAdapter.setClickListener(new RadioAdapter.ItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								stoploader();
								// Switching to a different station stops playback first; tapping
								// the one already selected leaves it playing.
								if (!radioAdapter.getItem(position).isSelected()) {
									isplaying = false;
									icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
									getApp().pause();
								}
								for (int i = 0; i < radioAdapter.getItemCount(); i++) {
									radioAdapter.getItem(i).setSelected(false);
								}
								radioAdapter.getItem(position).setSelected(true);
								radioAdapter.notifyDataSetChanged();
								String stringList = (radios.size() > 1) ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(position).getName() : radioAdapter.getItem(position).getName();
								tv_radio.setText(stringList);

								if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)){
									FirebaseAnalyticsUtil.addEntry(activity,"radio_selected", "","selected " +radioAdapter.getItem(position).getName());
								} else {
									if(tracker != null){
										tracker.send(new HitBuilders.EventBuilder()
												.setCategory("radio_selected")
												.setAction("selected " +radioAdapter.getItem(position).getName())
												.setLabel("")
												.build());
									}
								}

								getApp().setPlayerUrl(position);
								// Clicking the arrow collapses the panel and updates the arrow in
								// one step through its own listener.
								arrow_toggle.performClick();
							}
						});
					}

					recyclerRadio.setAdapter(radioAdapter);

					// Each tap logs the action that is about to happen, flips isplaying, swaps the
					// icon and shows the spinner when starting. playPause is then called on the
					// app.
					icon_play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)){
								FirebaseAnalyticsUtil.addEntry(activity,"radio", radioAdapter.getItem(getSelectedRadio()).getName(),(!isplaying)? "play" : "pause ");
							} else {
								if(tracker != null){
									tracker.send(new HitBuilders.EventBuilder()
											.setCategory("radio")
											.setAction((!isplaying)? "play" : "pause ")
											.setLabel(radioAdapter.getItem(getSelectedRadio()).getName())
											.build());
								}
							}


							isplaying = !isplaying;

							try{
								icon_play.setImageDrawable(getResources().getDrawable((isplaying) ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
								if(isplaying) showloader();
								getApp().playPause();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});

					if (radios != null && !radios.isEmpty()) {
						radiotoggle.setVisibility(View.VISIBLE);
					} else {
						radiotoggle.setVisibility(View.GONE);
					}

				} else {
					// A missing list is treated the same as a network failure.
					onFailure(new Throwable("sem rádios"));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				radiotoggle.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Rebuilds the radio UI from restored state without a network call: panel expansion, arrow,
	 * spinner and playing icon all come from the saved fields. The station listener and play
	 * handler match retrieveRadios except for the analytics labels.
	 */
	public void populateRadio() {
		radio_layout.setExpanded(isExpanded);
		arrowtoggle();

		// A new adapter is made from the restored list only when none exists yet.
		if(radioAdapter == null) {
			radioAdapter = new RadioAdapter(NewsActivity.this, radios);
		}
		if(isLoading){
			showloader();
		}else{
			stoploader();
		}
		// The label and the wrap-content height follow whichever station is still marked selected.
		for (int i = 0; i < radioAdapter.getItemCount(); i++) {
			radioAdapter.getItem(i).setSelected(radioAdapter.getItem(i).isSelected());
			if (radioAdapter.getItem(i).isSelected()) {

				String stringList = (radios.size() > 1) ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(i).getName() : radioAdapter.getItem(i).getName();
				tv_radio.setText(stringList);

				if (radios.size() <= 3) {
					ViewGroup.LayoutParams layoutParams = radio_layout.getLayoutParams();
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					radio_layout.setLayoutParams(layoutParams);
				}
			}
		}

		final Activity activity = this;
		radioAdapter.setClickListener(new RadioAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				stoploader();
				if (!radioAdapter.getItem(position).isSelected()) {
					isplaying = false;
					icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
					getApp().pause();
				}
				for (int i = 0; i < radioAdapter.getItemCount(); i++) {
					radioAdapter.getItem(i).setSelected(false);
				}
				radioAdapter.getItem(position).setSelected(true);
				radioAdapter.notifyDataSetChanged();
				String stringList = (radios.size() > 1) ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(position).getName() : radioAdapter.getItem(position).getName();
				tv_radio.setText(stringList);

				if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)){
					FirebaseAnalyticsUtil.addEntry(activity,"radio", radioAdapter.getItem(position).getName(), "radio_selected");
				} else {
					if(tracker != null){
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("radio")
								.setAction("radio_selected")
								.setLabel(radioAdapter.getItem(position).getName())
								.build());
					}
				}
				getApp().setPlayerUrl(position);
				arrow_toggle.performClick();
			}
		});

		recyclerRadio.setAdapter(radioAdapter);

		// The icon is set from isplaying before the handler is attached, so a restored playing
		// state shows pause.
		icon_play.setImageDrawable(getResources().getDrawable((isplaying) ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
		icon_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try{

					if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)){
						FirebaseAnalyticsUtil.addEntry(activity,"radio", radioAdapter.getItem(getSelectedRadio()).getName(),(!isplaying)? "play" : "pause ");
					} else {
						if(tracker != null){
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("radio")
									.setAction((!isplaying)? "play" : "pause ")
									.setLabel(radioAdapter.getItem(getSelectedRadio()).getName())
									.build());
						}
					}

					isplaying = !isplaying;
					icon_play.setImageDrawable(getResources().getDrawable((isplaying) ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
					if(isplaying) showloader();
					getApp().playPause();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Draws a horizontal line under each radio row and reserves that much space below it. The
	 * thickness is given in dp and converted to pixels.
	 */
	public class SeparatorDecoration extends RecyclerView.ItemDecoration {

		private final Paint mPaint = new Paint();

		public SeparatorDecoration(final Context context, final int color, final float heightDp) {
			mPaint.setColor(color);
			// At density 2, a height of 1.5 dp becomes a stroke of 3 px.
			final float thickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics());
			mPaint.setStrokeWidth(thickness);
		}

		@Override
		public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
			// Reserves stroke-width pixels under each row, so the line does not overlap the next
			// one.
			if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
				outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
			} else {
				outRect.setEmpty();
			}
		}

		@Override
		public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
			final int childCount = parent.getChildCount();
			// The line is drawn half a stroke below the row's bottom, inside the reserved gap; a 3
			// px stroke gives an offset of 1 px.
			final int yOffset = (int) (mPaint.getStrokeWidth() / 2f);

			for (int i = 0; i < childCount; i++) {
				final View view = parent.getChildAt(i);
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
				if (params.getViewAdapterPosition() < state.getItemCount()) {
					c.drawLine(view.getLeft(), view.getBottom() + yOffset, view.getRight(), view.getBottom() + yOffset, mPaint);
				}
			}
		}
	}


	/**
	 * Copies the last known location into the app, then opens the region feed only when GPS exists
	 * and both coordinates are set and not exactly zero; otherwise it shows the GPS toast.
	 * Permissions are checked again before the category is selected.
	 */
	public void openMinhaRegiao(DrawerItem item){

		// With no last location the call throws; the exception is printed and the previous
		// coordinates stay, which the check below then judges.
		try{
			Location mCurrentLocation = getApp().getGPSsmart().location().getLastLocation();
			getApp().setLatitude(mCurrentLocation.getLatitude());
			getApp().setLongitude(mCurrentLocation.getLongitude());

		}catch (Exception e){
			e.printStackTrace();
		}

		if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
			FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "menu carregado do serviço", "ID: " + item.getId() + " - NAME: " + item.getName());
		} else {
			if(tracker != null){
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("category button")
						.setAction("ID: " + item.getId() + " - NAME: " + item.getName())
						.setLabel("menu carregado do serviço")
						.build());
			}
		}

		// A coordinate of exactly 0.0 counts as missing, so a point on the equator or prime
		// meridian is refused as well.
		if( !getApp().hasGps() || getApp().getLatitude() == null || getApp().getLongitude() == null || getApp().getLatitude() == 0.000000 || getApp().getLongitude() == 0.000000 ) {
			Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.gps_req), Toast.LENGTH_LONG).show();

		}else{

			if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)){
				FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"category button", "", "Minha Região");
			} else {
				if(tracker != null){
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("category button")
							.setAction("Minha Região")
							.setLabel("")
							.build());
				}
			}
			// Only the non-newspaper tag panel is updated here; in newspaper mode the caller has
			// already run selectPosition.
			if(getApp().hasGps() && checkGLpermissions()) {
				if (fragmentTags != null || fragmentTagsNews != null) {
					if(!getApp().isNewspaper()) fragmentTags.setTagAsSelected(item.getId());
				}
				setSelectedById(item.getId());
				selectedId = item.getId();
				fragment.setPagesLoaded(0);
				fragment.setMinhaRegiao();
				if (!isOnline()) {
					fragment.onRefresh();
				}
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
		}


	}

	/**
	 * Shows an explanation dialog before the system location prompt. The first call offers a
	 * dismiss button; later calls open the app settings unless the OS says a rationale should be
	 * shown. Dialog buttons dismiss the dialog, so the system request fires after either button.
	 */
	public void requestForSpecificPermission() {

		AlertDialog alertD = new AlertDialog.Builder(NewsActivity.this).create();
		alertD.setIcon(getBaseContext().getResources().getDrawable(R.drawable.ic_launcher));
		alertD.setTitle(getString(R.string.gps_hi));
		// The app name is taken from a string in another package's resource class and put into the
		// message.
		alertD.setMessage(String.format( getString(R.string.gps_why), getString(com.onesignal.R.string.app_name) ) );

		// Evaluated once, when the dialog is built, so the button text and action stay consistent
		// while it is shown.
		final Boolean firstRequest = showRequest();

		alertD.setButton(DialogInterface.BUTTON_NEUTRAL, ( (firstRequest)? getString(R.string.gps_ok) : getString(R.string.gps_permission) ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int j) {
				if(firstRequest) {
					dialog.dismiss();
				}else{
					openPermissions();
				}
			}

		});
		alertD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Asks for fine and coarse location with request code 1; the answer goes to the
				// default branch of onRequestPermissionsResult.
				ActivityCompat.requestPermissions(NewsActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			}
		});
		alertD.show();
	}

	/**
	 * Zero until the first showRequest call, which sets it to 1 for the life of this activity.
	 */
	private int first = 0;

	/**
	 * The first call always returns true. Later calls return true only when the OS says a
	 * rationale should be shown for fine or coarse location, which is false after "don't ask
	 * again".
	 */
	public boolean showRequest(){
		if(first == 0){
			first = 1;
			return true;
		}
		boolean show = false;
		boolean canShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
		boolean canShowRequestCoarse = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

		if(canShowRequest || canShowRequestCoarse){
			show = true;
		}
		return show;
	}

	/**
	 * Opens the system settings page for this app's package so the user can grant location by
	 * hand.
	 */
	public void openPermissions(){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Both fine and coarse location must be granted.
	 */
	public boolean checkGLpermissions(){
		int granted = PackageManager.PERMISSION_GRANTED;
		boolean result = false;
		int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		if(coarseLocation == granted && fineLocation == granted){
			result = true;
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Request code 9001 is handled by HandsUtil.
			case 9001: {
				HandsUtil.onRequestPermissionResult(this, permissions, grantResults);
				break;
			}
			// Every other code, including 1 from the location request, goes to GPSUtil. When it
			// reports success and the newspaper panel exists, "minha região" opens and is
			// highlighted there; otherwise super handles the result.
			default: {
				if(GPSUtil.onRequestPermissionResult(this, permissions, grantResults)){
					if(fragmentTagsNews != null) {
						DrawerItem dItemMinhaRegiao = fragmentTagsNews.getItemMinhaRegiao();
						openMinhaRegiao(dItemMinhaRegiao);
						fragmentTagsNews.getAdapter().setItemSelectedId(dItemMinhaRegiao.getId());
						fragmentTagsNews.getAdapter().notifyDataSetChanged();
					}
				}else{
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}
		}
	}

	/**
	 * Drops the manufacturer when the model already starts with it: "abc" with "abc 7" gives "Abc
	 * 7", and "abc" with "X1" gives "Abc X1".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Uppercases only the first character and leaves the rest as is; null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private void openProtocolMenu(DrawerItem item){
		if(item.getPageUrl().contains("whatsapp://")){
			String cel = item.getPageUrl().split("://")[1];
			openWhatsApp(cel);
		}else if(item.getPageUrl().contains("email://")){
			String email = item.getPageUrl().split("://")[1];
			openEmail(email);
		}else{
			openUrlMenu(item.getPageUrl());
		}
	}

	/**
	 * Targets the messaging app's package directly; when it is not installed the intent does not
	 * resolve and nothing happens.
	 */
	private void openWhatsApp(String phone) {
		PackageManager packageManager = getPackageManager();
		Intent i = new Intent(Intent.ACTION_VIEW);

		try {
			String url = "https://api.whatsapp.com/send?phone="+ phone;
			i.setPackage("com.whatsapp");
			i.setData(Uri.parse(url));
			if (i.resolveActivity(packageManager) != null) {
				startActivity(i);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SENDTO with a mailto URI limits the chooser to mail apps; when none exists the error is only
	 * logged.
	 */
	private void openEmail(String email){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + email));
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("EMAIL", "email intent failed", e);
		}
	}


	/**
	 * Same path as the drawer's web-page branch: pushes a "news" back-stack entry, locks the
	 * drawer and opens the web view with the user's token and name when a user exists.
	 */
	private void openUrlMenu(String url) {

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		try {
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		}catch (Exception e) {
			e.printStackTrace();
		}
		transaction.addToBackStack("news");
		transaction.commit();

		drawerLayout.removeDrawerListener(drawerToggle);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		Intent webViewIntent = new Intent(NewsActivity.this, WebViewActivity.class);
		webViewIntent.putExtra("url", url);

		if (user != null) {
			webViewIntent.putExtra("access-token", user.getToken());
			webViewIntent.putExtra("access-name", user.getName());
		}
		startActivity(webViewIntent);
	}
}
