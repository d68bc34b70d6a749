/*
 * Shows the pictures of one gallery in a swipeable pager plus a horizontal thumbnail strip. The
 * extras carry the gallery id, cd and ed strings, which go unchanged to both adapters, and an
 * optional pic_id. The picture list is read once from the repository and shared by both adapters.
 * A thumbnail click moves the pager, and the thumbnail adapter also receives the pager itself. The
 * strip starts hidden on narrow screens in landscape; hideorshow toggles it. When pic_id is given,
 * the pager opens on that picture.
 */
package com.maven.mavenflip.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.view.adapter.GalleryAdapter;
import com.maven.mavenflip.view.adapter.GalleryThumbAdapter;

import java.util.ArrayList;

public class GalleryActivity extends MavenFlipBaseActivity {

    private ViewPager          viewPager;
    private HorizontalListView horizontalListView;
    private int                id_gallery, pic_id;
    private String             cd, ed;
    private boolean            landscape;
    private int deviceWidth, deviceHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        viewBackground = findViewById(R.id.linearLayout);

        viewPager = (ViewPager) findViewById(R.id.pagerGal);
        horizontalListView = (HorizontalListView) findViewById(R.id.gridViewGal);

        Bundle b = getIntent().getExtras();
        id_gallery = b.getInt("id_gallery");
        cd = b.getString("cd");
        ed = b.getString("ed");

        try {
            // Bundle.getInt returns 0 for a missing key rather than throwing, so an absent pic_id
            // ends up 0; -1 only results from an exception.
            pic_id = b.getInt("pic_id");
        } catch (Exception ex){
            pic_id = -1;
        }

        Repository datasource = App.getDatasourceReadonly();
        Gallery gallery = datasource.getGallery(id_gallery);

        TextView ariane = (TextView) findViewById(R.id.title);
        ariane.setText(gallery.getTitle());

        ArrayList<Pic> picsInGallery = datasource.getAllPic(id_gallery);

        GalleryAdapter galleryAdapter = new GalleryAdapter(GalleryActivity.this, picsInGallery, cd, ed);
        viewPager.setAdapter(galleryAdapter);

        setDisplayMetrics();

        int orientation = getResources().getConfiguration().orientation;
        landscape = false;
        if( orientation == Configuration.ORIENTATION_LANDSCAPE ) landscape = true;

        // deviceWidth is the short side in dp, so for example a 360 dp phone in landscape hides
        // the strip, while a 600 dp tablet keeps it.
        if(deviceWidth < 400) {
            if( landscape ){
                horizontalListView.setVisibility(View.GONE);
            }
        }

        horizontalListView.setAdapter(new GalleryThumbAdapter(getApplicationContext(), picsInGallery, viewPager, cd, ed) );
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
                Log.i("Click : ", " go to page" +position);
                viewPager.setCurrentItem(position);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The check excludes both the 0 and -1 fallbacks.
        if( pic_id > 0 ){
            int position = galleryAdapter.getPicIdPosition( pic_id );
            // Position 0 is already the pager's starting item, so only a positive position needs a
            // move.
            if( position > 0 )
                viewPager.setCurrentItem( position );
        }
    }

    private void setDisplayMetrics(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Dividing pixels by density gives dp; for example 1080 px at density 3.0 gives 360.
        int dh = (int)(metrics.heightPixels / metrics.density);
        int dw = (int)(metrics.widthPixels / metrics.density);

        //Make sure it's in portrait mode
        if( dw < dh ){
            // The smaller side is always stored as the width, so the values do not depend on
            // rotation; a 640x360 dp landscape screen gives width 360 and height 640.
            deviceWidth = dw;
            deviceHeight = dh;
        }else{
            deviceWidth = dh;
            deviceHeight = dw;
        }
        System.err.println("--------------> dh : "+deviceHeight+" | dw "+deviceWidth);
    }

    public void hideorshow() {
        // Only GONE counts as hidden; VISIBLE or INVISIBLE both switch to GONE.
        if (horizontalListView.getVisibility() == View.GONE)
            horizontalListView.setVisibility(View.VISIBLE);
        else horizontalListView.setVisibility(View.GONE);
    }
}
