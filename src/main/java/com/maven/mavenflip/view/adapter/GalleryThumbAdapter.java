/*
 * Supplies a grid or strip of gallery thumbnails, one cell per Pic, each loaded by Picasso from
 * the same file the full-size gallery uses: filesDir/cd/ed/p/ followed by the picture's database
 * id. getItem returns null and getItemId returns 0 for every cell, so callers can only work by
 * position.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Pic;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryThumbAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<Pic> pics;
    private boolean tap;
    private boolean landscape;
    private String cd;
    private String ed;

    private ViewPager control;

    public GalleryThumbAdapter(Context ctx, ArrayList<Pic> pics, ViewPager control, String cd, String ed) {
        this.ctx = ctx;
        this.pics = pics;
        this.control = control;
        this.cd = cd;
        this.ed = ed;



    }

    public int getCount() {
        return pics.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {


        final Pic pic = pics.get(i);


        // A cell is inflated only when no recycled view is passed in.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(ctx);
            convertView = vi.inflate(R.layout.view_thumb_gallery, viewGroup, false);
        }


        String path = this.ctx.getFilesDir() + "/" + cd + "/" + ed + "/p/" + pic.getDbId();

        File imgFile = new File(path);


        ImageView picture = (ImageView) convertView.findViewById(R.id.imageView);

        // A layout without this image view still returns a cell, just with no picture.
        if (picture != null) {

            Picasso.with(this.ctx).load(imgFile)
                    .into(picture);
        }

        return convertView;

    }

}
