/*
 * Fills a list or grid with one cell per Category, and each cell shows only that category's
 * thumbnail, loaded by Glide from getThumb(). A new cell is inflated only when the widget passes
 * in no view to recycle.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<Category> categories;


    public CategoryAdapter(Context ctx, ArrayList<Category> categories) {

        this.ctx = ctx;
        this.categories = categories;

    }

    @Override
    public int getCount() {

        return categories.size();
    }

    @Override
    public Object getItem(int i) {

        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        Category c = categories.get(i);


        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(ctx);
            convertView = vi.inflate(R.layout.view_category, viewGroup, false);
        }


        // Glide is called on every bind, so a recycled ImageView is pointed at this row's image.
        ImageView cover = (ImageView) convertView.findViewById(R.id.imageView);

        Glide.with(ctx).load(c.getThumb()).into(cover);







        return convertView;

    }

}
