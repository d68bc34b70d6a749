/*
 * Fills a list or grid with one thumbnail per path string, loading each image with Picasso into a
 * reused thumb layout. Only the count and the row views come from the path list.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PreviewThumbAdapter extends BaseAdapter {

    private ArrayList<String> paths = null;
    private Context ctx;

    public PreviewThumbAdapter(Context ctx,
                               ArrayList<String> arrayList) {
        this.ctx = ctx;
        this.paths = arrayList;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is returned, so click handling must map the position back to the path
        // list it owns.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String path = paths.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.view_thumb_preview, parent, false);
        }
        ImageView thumb = convertView.findViewById(R.id.thumbnail);

        // The load runs on every bind, recycled views included, so the thumbnail is replaced by
        // the image for the current path.
        Picasso.with(ctx)
                .load(path)
                .into(thumb);

        return convertView;
    }

    private ViewPager control = null;
}
