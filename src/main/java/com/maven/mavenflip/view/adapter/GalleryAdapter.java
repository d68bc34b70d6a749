/*
 * Pages through gallery pictures in a ViewPager, one page per Pic. Each page is inflated from
 * view_gallery, shows through Picasso the file at filesDir/cd/ed/p/ followed by the picture's
 * database id, and shows the title as its caption. Tapping a page asks a GalleryActivity host to
 * call hideorshow. instantiateItem adds the page to the pager and returns it as the page key.
 * isViewFromObject and destroyItem cast that key to LinearLayout, so the layout's root must be
 * one.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.opengl.GLES10;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.view.activity.GalleryActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {

    private Context ctx;
    private ArrayList<Pic> pics;
    private View mCurrentView;
    private String cd;
    private String ed;

    private int maxTextureSize = 0;

    public GalleryAdapter(Context ctx, ArrayList<Pic> pics, String cd, String ed) {
        this.ctx = ctx;
        this.pics = pics;

        int[]  maxSize = new int[1];
        // Reads the GL maximum texture size into a one-element out array.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        maxTextureSize = maxSize[0];

         Log.i("MAX resolution:"," "+maxSize[0]);

        this.cd = cd;
        this.ed = ed;


    }



    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == ((LinearLayout) obj);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object obj) {

        // Keeps the page the pager currently treats as primary.
        mCurrentView = (View) obj;

    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(this.ctx);


        View v = inflater.inflate(R.layout.view_gallery, container, false);


        Pic pic = pics.get(position);

        String path = this.ctx.getFilesDir() + "/" + cd + "/" + ed + "/p/" + pic.getDbId();

        File imgFile = new File(path);

        ImageView picture = (ImageView) v.findViewById(R.id.imageView);

        Picasso.with(this.ctx).load(imgFile)
                .into(picture);


        TextView textView = (TextView) v.findViewById(R.id.captionPicture);
        textView.setText(pic.getTitle());

        ((ViewPager) container).addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if(ctx instanceof GalleryActivity) {


                    ((GalleryActivity)ctx).hideorshow();
                }
            }
        });

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        ((ViewPager) container).removeView((LinearLayout) obj);
    }

    /**
     * Linear search that returns the index of the first Pic with this database id, or -1 when none
     * matches; ids 10, 20, 30 with id 20 give 1.
     */
    public int getPicIdPosition(int id){


        int pos = -1;

        for(int i=0; pics.size()>i; i++){
            Pic p = pics.get(i);
            if(p.getDbId() == id){

                pos = i;
                break;

            }
        }

        return pos;

    }


}
