/*
 * Spinner adapter over a list of Category objects. The closed view and the drop-down rows use the
 * platform's simple spinner layouts, and a shared bind step writes the category title into text1
 * in the theme's font colour or the text_color resource. Count, items and ids are read straight
 * from the list passed in, so changes to that list appear on the next refresh.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Category;

import java.util.ArrayList;

/**
 * The category spinner of the news stand: each row shows a category's title (like SpinAdapter
 * does for register fields).
 */
public class SpinCategoriesAdapter extends ArrayAdapter<Category> {

    private Context context;
    private ArrayList<Category> values;
    private Resources mResources;

    public SpinCategoriesAdapter(Context context, int textViewResourceId, ArrayList<Category> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        this.mResources = context.getResources();
    }

    public int getCount() {
        return values.size();
    }

    public Category getItem(int position) {
        return values.get(position);
    }

    /**
     * The row id is the category's own id, not its position, so a selection listener's id argument
     * is a category id.
     */
    public long getItemId(int position) {
        return values.get(position).getCategoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; bind rewrites both the colour and the text, so
        // nothing from its previous item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        return bind(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        return bind(position, convertView);
    }

    private View bind(int position, View convertView) {
        TextView txt = convertView.findViewById(android.R.id.text1);
        MavenFlipApp app = (MavenFlipApp) context.getApplicationContext();
        // The theme colour is used only when a theme is loaded and defines a font colour;
        // otherwise the packaged text_color resource is used.
        if (app.mavenTheme != null && app.mavenTheme.hasColorFontColor()) {
            txt.setTextColor(app.mavenTheme.getColorFontColor());
        } else {
            txt.setTextColor(mResources.getColor(R.color.text_color));
        }
        txt.setText(values.get(position).getTitle());
        return convertView;
    }
}
