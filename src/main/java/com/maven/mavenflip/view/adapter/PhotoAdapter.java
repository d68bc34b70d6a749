/*
 * Feeds a ViewPager one page per picture string: each page inflates the photo layout and has
 * Picasso load the "NORMAL" file name that ImageFileName derives from the string. The constructor
 * reads the OpenGL maximum texture size into maxTextureSize and logs it. setPrimaryItem records
 * the page currently shown. The inflated root view doubles as the page key, and it is added to and
 * removed from the container by this adapter.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.opengl.GLES10;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.R;
import com.maven.mavenflip.util.ImageFileName;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PhotoAdapter extends PagerAdapter {

    private Context ctx;
    private ArrayList<String> pics;
    private View mCurrentView;
    private String cd;
    private String ed;

    private int maxTextureSize;

    public PhotoAdapter( Context ctx, ArrayList<String> pics ) {
        this.ctx = ctx;
        this.pics = pics;



        int[] maxSize = new int[1];
        // GL_MAX_TEXTURE_SIZE is written into a one-element array and copied into maxTextureSize.
        GLES10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        maxTextureSize = maxSize[0];
        Log.i("MAX resolution:"," "+maxSize[0]);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated root itself, so an identity check decides the match; the
        // cast expects that root to be a RelativeLayout.
        return view == ((RelativeLayout)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Updated each time the ViewPager marks a page as primary.
        mCurrentView = (View) object;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.view_photo, container, false);

        // The string is mapped to its "NORMAL" variant file name before loading.
        String srcImage = ImageFileName.getFileNameMavenFlip(pics.get(position), "NORMAL");

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        Picasso.with(ctx).load(srcImage).into(imageView);

        ((ViewPager) container).addView(view);
        // The same view that is added to the container is returned as the key that destroyItem
        // later removes.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((RelativeLayout)object);
    }


}
