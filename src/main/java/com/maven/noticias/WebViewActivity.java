/*
 * Hosts a web content fragment under a toolbar with a tinted back arrow. onCreate sets up the
 * toolbar, then builds a WebViewFragment from intent extras (a serialized News, or else a url,
 * plus token and name) in the section container, then applies an optional title. The up arrow and
 * the back button both ask the fragment to go back first and close the activity only when it
 * can't. While the activity is started, a local "login-done" broadcast rebuilds the fragment from
 * the same extras.
 */
package com.maven.noticias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.maven.mavenflip.R;
import com.maven.noticias.fragment.WebViewFragment;
import com.maven.noticias.model.News;

public class WebViewActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private WebViewFragment fragment;
    private int idSection;

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_noticias);

        // The container id is stored once, so the first build and every rebuild after login target
        // the same container.
        idSection = R.id.section;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Tinting has to run after the up indicator is set, because it only recolours ImageButton
        // children that the toolbar already holds.
        colorizeToolbar(toolbar, getResources().getColor(R.color.icons_color));

        callFragment();
        checkTitle();
    }

    private void checkTitle(){
        String title = getIntent().getStringExtra("title");

        // A null or empty title extra leaves the toolbar title as it is.
        if (title != null && !title.isEmpty()){
            toolbar.setTitle(title);
        }
    }

    public static void colorizeToolbar(Toolbar toolbar, int colorBackIcon) {
        // SRC_ATOP keeps each icon's shape and alpha but paints it in the given colour.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(colorBackIcon, PorterDuff.Mode.SRC_ATOP);

        for(int i = 0; i < toolbar.getChildCount(); ++i) {
            View view = toolbar.getChildAt(i);

            if(view instanceof ImageButton) {
                ImageButton imageButton = (ImageButton)view;
                Drawable drawable = imageButton.getDrawable();
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // goBack's result decides the outcome: true means the fragment handled the step,
                // false closes the activity.
                if (!fragment.goBack()) {
                    finish();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!fragment.goBack()) {
            finish();
        }
    }

    private void callFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        News news = (News) getIntent().getSerializableExtra("news");
        String token = getIntent().getStringExtra("access-token");
        String name = getIntent().getStringExtra("access-name");

        // A News extra takes precedence, and the url extra is read only when there is none.
        if (news != null) {
            fragment = WebViewFragment.newInstance(news, token, name);
        } else {
            String url = getIntent().getStringExtra("url");

            fragment = WebViewFragment.newInstance(url, token, name);
        }

        // replace swaps out whatever fragment the container holds, so a rebuild after login does
        // not stack a second copy. The field now points at the new fragment, so back handling uses
        // it.
        transaction.replace(idSection, fragment, "details");
        transaction.commit();
    }

    private BroadcastReceiver receiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callFragment();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop means login broadcasts only rebuild
        // the fragment while the activity is started, and the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverLogin, new IntentFilter("login-done"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverLogin);
    }
}
