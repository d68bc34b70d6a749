/*
 * Shows a vertical list of menu categories built from App.appMenu. On create it rebuilds
 * App.appMenu from the JSON array cached in default shared preferences under "menuJson". When a
 * menu exists, it initialises the adapter and swaps the progress bar for the list. Later
 * EventMenuJson events, delivered on the main thread, pass fresh JSON to the adapter's updateMenu
 * and reveal the list if it is still hidden. The activity registers on the default EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.maven.mavenflip.view.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.maven.mavenflip.R;
import com.maven.mavenflip.events.EventMenuJson;
import com.maven.mavenflip.model.AppMenu;
import com.maven.mavenflip.view.adapter.CategoryFilterAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterCategoryActivity extends MavenFlipBaseActivity {


    // Recycler.
    private RecyclerView mRecycler;

    // Progress bar.
    private ProgressBar progressBar;

    // Adapter.
    private CategoryFilterAdapter mAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_filter_category );

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        findViews();

        mRecycler.setLayoutManager( new LinearLayoutManager( FilterCategoryActivity.this, RecyclerView.VERTICAL, false ) );

        mAdapter = new CategoryFilterAdapter( this, App.appMenu );

        // Faz uso do sharedPreferences para reconstruir o app menu para a criação
        // das categorias.
        String jsonString = PreferenceManager.getDefaultSharedPreferences( this.getApplicationContext() ).getString( "menuJson", "" );
        // An empty string (the default) means nothing is cached; App.appMenu then keeps its
        // earlier value, and if that is null the progress bar stays until an event arrives.
        if( ! jsonString.isEmpty() ) {
            // Gson parses a JSON array into AppMenu[], which is copied into an ArrayList so the
            // static field holds a growable list.
            AppMenu[] appMenuArray = new Gson().fromJson( jsonString, AppMenu[].class );
            App.appMenu = new ArrayList<>( Arrays.asList( appMenuArray ) );
        }

        if( App.appMenu != null ) {
            mAdapter.initMenu();

            if ( progressBar != null ) {
                progressBar.setVisibility( View.GONE );
            }

            if ( mRecycler != null ) {
                mRecycler.setVisibility( View.VISIBLE );
            }
        }
        // The adapter is attached in both cases, so a later event can fill it without attaching
        // again.
        mRecycler.setAdapter( mAdapter );


        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // repeat onCreate path.
        if( ! EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }

    }

    public void findViews() {
        mRecycler = findViewById( R.id.recycler );
        progressBar = findViewById( R.id.progress_bar );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( EventMenuJson event ){
        // Events that arrive before the adapter exists are ignored.
        if ( mAdapter != null ) {

            if ( progressBar != null ) {
                progressBar.setVisibility( View.GONE );
            }

            if ( mRecycler != null ) {
                mRecycler.setVisibility( View.VISIBLE );
            }

            mAdapter.updateMenu( event.menuJson );
        }
    }

    @Override
    public void onDestroy(){
        try {
            // finally makes super.onDestroy run even if unregister throws.
            EventBus.getDefault().unregister( this );
        }finally {
            super.onDestroy();
        }
    }
}
