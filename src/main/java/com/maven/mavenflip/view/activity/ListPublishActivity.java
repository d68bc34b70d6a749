/*
 * Home screen that shows publications in a grid and opens one when tapped. In jump mode, set by
 * the jumpPublish resource, it forwards straight to IssueActivity and closes itself on resume.
 * Otherwise it loads publications from the read-only datasource and subscribes to EventBus. While
 * App.loadingPublishs is set, it polls every 100 ms with a timer. The grid is rebuilt and the
 * progress views hidden either when that flag clears or when an EventUpdatedCompleted arrives. The
 * login and logout menu items are recomputed from configuration and App flags both when the menu
 * is created and each time it is prepared.
 */
package com.maven.mavenflip.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.events.EventUpdatedCompleted;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.HandsUtil;
import com.maven.mavenflip.view.adapter.PublishAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Publish list
 *
 */
public class ListPublishActivity extends MavenFlipBaseActivity {
    private GridView gridView;
    /**
     * Non-null only while the loading poll is active; cleared by the task itself or by onDestroy.
     */
    private Timer timer;
    /**
     * Stays null in jump mode because no layout is inflated, hence the null checks in showProgress
     * and closeProgress.
     */
    private RelativeLayout viewProgress;
    private Repository datasource;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("maven debug", "List create");
        super.onCreate(savedInstanceState);

        if (getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true")) {
            Intent intentPublish = new Intent(this, IssueActivity.class);
            Bundle params = new Bundle();
            params.putString("cd", "");
            intentPublish.putExtras(params);

            startActivity(intentPublish);
            // Returning here skips the layout, grid and EventBus setup, so gridView stays null.
            // onResume then finishes this activity, leaving IssueActivity in front.
            return;
        }

        // Window features must be requested before setContentView, so this call has to stay above
        // the layout choice.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        if(getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
            setContentView(R.layout.activity_publish_big);
        } else {
            setContentView(R.layout.activity_publish);
        }
        this.viewProgress = (RelativeLayout)findViewById(R.id.viewProgress);
        viewBackground = findViewById(R.id.activity_view);
        this.setProgressBarIndeterminateVisibility(true);

        datasource = App.getDatasourceReadonly();
        ArrayList<Publish> values = datasource.getAllPublish();

        if (getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true")) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        gridView = (GridView) findViewById(R.id.gridview1 );
        gridView.setAdapter(new PublishAdapter(this, values));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Publish publish = (Publish) parent.getItemAtPosition(position);
                openpublish(publish.getCd());
            }
        });

        EventBus eb = EventBus.getDefault();
        Log.d("list publish", "loading "+ App.loadingPublishs);
        // Registration comes after the grid adapter is set because the sticky subscriber can
        // receive the last posted event at once, and onEvent replaces that adapter.
        eb.register(this);

        // The first check runs 100 ms after creation. If nothing is loading, the progress views
        // are hidden immediately.
        if(App.loadingPublishs) {
            timer = new Timer();
            timer.schedule(new UpdateTimePublishsTask(), 100);
        } else {
            this.setProgressBarIndeterminateVisibility(false);
            closeProgress();
        }

        tratarOpenPush();
        HandsUtil.startGPSService(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 9001 is forwarded to HandsUtil; any other code is handled only by the
        // superclass.
        switch (requestCode) {
            case 9001: {
                HandsUtil.onRequestPermissionResult(this, permissions, grantResults);
                return;
            }
            default: break;
        }
    }

    @Override
    protected void onResume() {
        Log.d("maven debug", "List resume");
        // Invalidating makes the framework call onPrepareOptionsMenu again, so the login and
        // logout items reflect any change made while another screen was open.
        invalidateOptionsMenu();
        super.onResume();

        App.lastcd = "";

        // In jump mode this runs right after onCreate has started IssueActivity, so the list
        // screen never stays on the back stack.
        if (getResources().getString(R.string.jumpPublish).equalsIgnoreCase("true")) {
            finish();
        }

        App.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling and nulling the timer stops pending polls. The task checks for null before it
        // touches the grid or reschedules, and rescheduling on a cancelled Timer would throw.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Clears both loading flags and resets App.month to 0 before asking the app to reload issues.
     */
    public void onRefresh() {
        Log.d("maven", "Refresh publishes ");
        App.loadingPublishs = false;
        App.loadingIssues = false;
        App.month = 0;
        App.refreshIssues();
    }

    private void showProgress() {
        if ( viewProgress!=null ) {
            viewProgress.setVisibility(View.VISIBLE);
            viewProgress.bringToFront();
        }
    }

    private void closeProgress() {
        if ( viewProgress!=null ) {
            viewProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("maven debug", "List menu ");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.publish, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        if (null!=searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // c1 is the configuration switch and c2 is true only for a user who exists and is logged
        // in. Example: c1 true, App.loginOn true, App.isLogin false, c2 true gives Logout shown
        // and Login hidden. Login is shown only when both App.isLogin and c2 are false.
        boolean c1 = getResources().getString(R.string.show_login_on_publishes).equalsIgnoreCase("true");
        LoginUser loginuser = App.getLoginUser();
        boolean c2 = loginuser!=null && loginuser.getLogged();

        Log.d("maven", "show login-" + c1 + " - " + App.loginOn + " - " + App.isLogin() + " - " + c2 + " - " + loginuser);

        if ( loginuser!=null ) {
            Log.d("maven", "show login user " + loginuser.getNome() + "|" + loginuser.getTipo() + "|" + loginuser.isFlip() + "|" + loginuser.isGaz() + "|" + loginuser.getLogged() + "|" + loginuser.getEmail());
        }

        // With the switch off, both items are hidden whatever the login state.
        if(!c1) {
            menu.findItem(R.id.menuLogin).setVisible(c1);
            menu.findItem(R.id.menuLogout).setVisible(c1);
        } else {
            if (App.loginOn) {
                if (!App.isLogin && !c2) {
                    menu.findItem(R.id.menuLogin).setVisible(true);
                    menu.findItem(R.id.menuLogout).setVisible(false);
                } else {
                    menu.findItem(R.id.menuLogin).setVisible(false);
                    menu.findItem(R.id.menuLogout).setVisible(true);
                }
            } else {
                // With App.loginOn off, neither item is shown even though the switch is on.
                menu.findItem(R.id.menuLogin).setVisible(false);
                menu.findItem(R.id.menuLogout).setVisible(false);
            }
        }

        // These items are only ever hidden here, so they stay as the menu resource defines them
        // when their flags are on.
        if(!App.languageOn) {
            menu.findItem(R.id.menu_language).setVisible(false);
        }
        if(!App.newsOn) {
            menu.findItem(R.id.menu_news).setVisible(false);
        }
        if(!App.aboutOn) {
            menu.findItem(R.id.menu_sobre).setVisible(false);
        }
        menu.findItem(R.id.action_contact).setVisible(true);

        if (App.appRelatedOn) {
            menu.findItem(R.id.menuAppRelated).setVisible(true);
        } else {
            menu.findItem(R.id.menuAppRelated).setVisible(false);
        }

        // A help_listPublish resource with no text hides the help item.
        if (getResources().getString(R.string.help_listPublish).isEmpty()) {
            menu.findItem(R.id.menu_help).setVisible(false);
        }

        // Tint the menu icons dark on a white system bar, white otherwise
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (null == drawable) continue;

            // mutate gives this item its own drawable state, so the tint does not spread to other
            // users of the same icon resource.
            drawable.mutate();
            // When no theme is loaded, the icons get the white tint.
            if (null != App.mavenTheme && App.mavenTheme.getSystemBarWhite()) {
                drawable.setColorFilter(getResources().getColor(R.color.actionBarDark), PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(getResources().getColor(R.color.actionBarWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("maven debug", "menu prepare");
        boolean c1 = getResources().getString(R.string.show_login_on_publishes).equalsIgnoreCase("true");
        LoginUser loginuser = App.getLoginUser();
        boolean c2 = loginuser!=null && loginuser.getLogged();

        Log.d("maven", "show login?!?" + c1 + " - " + App.loginOn + " - " + App.isLogin() + " - " + c2 + " - " + loginuser);

        if(!c1) {
            menu.findItem(R.id.menuLogin).setVisible(c1);
            menu.findItem(R.id.menuLogout).setVisible(c1);
        } else {
            if (App.loginOn) {
                if (!App.isLogin && !c2) {
                    menu.findItem(R.id.menuLogin).setVisible(true);
                    menu.findItem(R.id.menuLogout).setVisible(false);
                } else {
                    menu.findItem(R.id.menuLogin).setVisible(false);
                    menu.findItem(R.id.menuLogout).setVisible(true);
                }
            } else {
                menu.findItem(R.id.menuLogin).setVisible(false);
                menu.findItem(R.id.menuLogout).setVisible(false);
            }
        }

        return true;
    }


    /**
     * Updates the existing adapter in place, unlike onEvent and the timer task, which install a
     * new PublishAdapter.
     */
    public void onPublishFinish(ArrayList<Publish> publishes) {
        ((PublishAdapter)(gridView.getAdapter())).updatePublishs(publishes);
    }

    /**
     * Delivered on the main thread, so runOnUiThread runs the block at once. Being sticky, an
     * event posted before registration is still received.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdatedCompleted message){
        Log.d("ListPublish", "on event "+message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("loadingPublishs", "loadingPublishsxx - " + App.loadingPublishs);
                ArrayList<Publish> publishes = App.getDatasourceReadonly().getAllPublish();
                gridView.setAdapter(new PublishAdapter(ListPublishActivity.this, publishes));
                setProgressBarIndeterminateVisibility(false);
                closeProgress();
            }
        });
    }

    /**
     * Shows the progress overlay and restarts the refresh. The overlay is hidden again only by
     * onEvent or the polling task.
     */
    public void update() {
        Log.d("maven", "login update");
        showProgress();
        App.loadingPublishs = false;
        App.loadingIssues = false;
        App.refreshIssues();
    }

    protected void onFinishPublish(Bundle savedInstanceState) {}


    /**
     * Runs on the Timer's background thread and hops to the UI thread for every check. Example: if
     * loading ends 350 ms after creation, checks run at about 100, 200, 300 and 400 ms, and the
     * grid is rebuilt at the fourth.
     */
    class UpdateTimePublishsTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("loadingPublishs", "loadingPublishs - " + App.loadingPublishs);
                    // The timer may have been cancelled by onDestroy or an earlier check between
                    // scheduling and this UI-thread run; bailing out avoids rescheduling on a dead
                    // timer.
                    if (timer == null) return;
                    if(!App.loadingPublishs) {
                        timer.cancel();
                        timer = null;
                        ArrayList<Publish> publishes = App.getDatasourceReadonly().getAllPublish();

                        gridView.setAdapter(new PublishAdapter(ListPublishActivity.this, publishes));

                        setProgressBarIndeterminateVisibility(false);
                        closeProgress();
                    } else {
                        // Each task schedules the next one on the same timer, so polling continues
                        // until App.loadingPublishs is false.
                        timer.schedule(new UpdateTimePublishsTask(), 100);
                    }
                }
            });
        }
    };
}
