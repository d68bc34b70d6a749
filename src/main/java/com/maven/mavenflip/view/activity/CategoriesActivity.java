/*
 * Shows, in a grid, the categories that have publications; the list is read once from the
 * read-only repository in onCreate. Tapping a cell opens that category by id through the base
 * class's openCategory. The options menu reuses the publish menu. Search is wired to the system
 * SearchManager, login/logout and language entries are hidden by the App flags, and help is hidden
 * when its text resource is empty. onPrepareOptionsMenu swaps login and logout on every menu
 * refresh, and saveLanguage stores the choice and restarts the activity.
 */
package com.maven.mavenflip.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Category;
import com.maven.mavenflip.view.adapter.CategoryAdapter;

import java.util.ArrayList;

public class CategoriesActivity extends MavenFlipBaseActivity {

    private Repository datasource;
    /**
     * The same list backs the adapter, so a click position indexes it directly; it is not reloaded
     * in onResume.
     */
    ArrayList<Category> categories;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);
        // viewBackground is a base-class field, and the lookup must come after setContentView
        // inflates the layout.
        viewBackground = findViewById(R.id.linearLayout);

        datasource = App.getDatasourceReadonly();

        categories = datasource.getAllCategoryWithPublish();

        gridView = (GridView) findViewById(R.id.gridview1);
        gridView.setAdapter( new CategoryAdapter( this, categories ) );

        gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position maps straight into categories because the adapter was built on this
                // exact list.
                openCategory( categories.get( position ).getCategoryId() )  ;
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publish, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // With login off, both items are hidden here; onPrepareOptionsMenu only touches them when
        // loginOn is true, so they stay hidden.
        if( ! App.loginOn ){
            menu.findItem( R.id.menuLogin ).setVisible( false );
            menu.findItem( R.id.menuLogout ).setVisible( false );
        }

        if( ! App.languageOn ){
            menu.findItem( R.id.menu_language ).setVisible( false );
        }

        menu.findItem( R.id.action_contact ).setVisible( true );

        final String entraTextoCategoria = getResources().getString( R.string.help_categories );

        // An empty help_categories string means there is no help for this screen, so the help
        // entry is removed.
        if ( entraTextoCategoria.isEmpty()){
            menu.findItem( R.id.menu_help ).setVisible( false );
        }

        return true;
    }

    protected void onFinishPublish( Bundle save ){ }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs before each menu display, so a change in App.isLogin shows without rebuilding
        // the menu.
        if( App.loginOn ){

            MenuItem itemLogin = menu.findItem( R.id.menuLogin );
            MenuItem itemLogout = menu.findItem( R.id.menuLogout );
            if( App.isLogin ){
                itemLogout.setVisible( true );
                itemLogin.setVisible( false );
            }else{
                itemLogout.setVisible( false );
                itemLogin.setVisible( true );
            }
        }
        return true;
    }

    @Override
    public void saveLanguage( String languageISO ) {
        // The chosen ISO code is stored under the LANGUAGE config key before the restart is
        // requested.
        datasource.setConfig( "LANGUAGE", languageISO );
        restartActivity();
    }
}
