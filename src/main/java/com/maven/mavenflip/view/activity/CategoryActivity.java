/*
 * Shows one category: a header image, its title and a grid of its publications, all read from the
 * read-only repository. The category id comes from the "id_cat" extra. Tapping a cell asks the
 * adapter for the Publish at that position and opens it by its code through openpublish. The menu
 * setup matches the category list screen: search, login/logout and language entries hidden by App
 * flags, and help hidden when help_category is empty. onPrepareOptionsMenu toggles login and
 * logout, and saveLanguage persists the language and restarts.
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
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Category;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.view.adapter.PublishAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;

public class CategoryActivity extends MavenFlipBaseActivity {

    private Repository datasource;
    private Timer timer;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        viewBackground = findViewById(R.id.linearLayout);

        // The extras must not be null; a missing id_cat key reads as 0 by Bundle's default.
        int id = getIntent().getExtras().getInt("id_cat");

        datasource = App.getDatasourceReadonly();
        // cat feeds both the header image and the title below, so the repository must return a
        // category for this id.
        Category cat = datasource.getCategory( id );

        ArrayList<Publish> publishsIn = datasource.getAllPublishByCategory( id );

        gridView = (GridView) findViewById(R.id.gridview1);
        gridView.setAdapter( new PublishAdapter(this, publishsIn ) );

        gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The item comes from the adapter, not a local list, so the adapter decides which
                // Publish a position stands for; getCd supplies the code that openpublish
                // receives.
                openpublish( ((Publish)arg0.getItemAtPosition(position)).getCd() );
            }
        } );


        ImageView imageView = (ImageView) findViewById( R.id.imageView );
        // fit() scales the image to the ImageView's measured bounds, and centerCrop fills those
        // bounds by cropping the overflow.
        Picasso.with( this ).load( cat.getImage() ).fit().centerCrop().into( imageView );

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        setTitle(cat.getTitle());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publish, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        MenuItem itemLogin, itemLogout;
        // The locals are only used here to hide both items when the login feature is off.
        if( ! App.loginOn ){
            itemLogin = menu.findItem( R.id.menuLogin );
            itemLogout = menu.findItem( R.id.menuLogout );
            itemLogin.setVisible( false );
            itemLogout.setVisible( false );
        }

        if( ! App.languageOn ){
            menu.findItem( R.id.menu_language ).setVisible( false );
        }

        menu.findItem( R.id.action_contact ).setVisible( true );


        // This uses the singular help_category resource; an empty value hides the help entry.
        final String entraTextoCategoria = getResources().getString( R.string.help_category );

        if ( entraTextoCategoria.isEmpty()){
            menu.findItem( R.id.menu_help ).setVisible( false );
        }

        return true;
    }

    protected void onFinishPublish( Bundle save ){ }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This only applies when login is enabled, showing exactly one of login or logout
        // according to App.isLogin on each menu preparation.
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

    /**
     * The language code is written under LANGUAGE first, then the activity restarts.
     */
    @Override public void saveLanguage( String languageISO ) {
        datasource.setConfig( "LANGUAGE", languageISO );
        restartActivity();
    }
}
