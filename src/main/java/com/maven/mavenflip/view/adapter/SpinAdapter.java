/*
 * Shows an array of Field objects in a spinner, using the platform's simple item and drop-down
 * layouts and each field's name as the text. Both the closed view and the drop-down rows take
 * their text color from the app theme's font color when the theme exists and defines one, and from
 * the text_color resource otherwise. Count, items and ids are read straight from the array given
 * at construction, with ids taken from the fields rather than from positions.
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
import com.maven.mavenflip.model.Field;

public class SpinAdapter extends ArrayAdapter<Field> {

    private Context context;
    private Field[] values;
    private Resources mResources;

    public SpinAdapter(Context context, int textViewResourceId, Field[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        this.mResources = context.getResources();
    }

    public int getCount() {
        return values.length;
    }

    public Field getItem(int position) {
        return values[position];
    }

    public long getItemId(int position) {
        // Selection by id goes through Field.getId, so two fields sharing an id cannot be told
        // apart.
        return values[position].getId();
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView txt = convertView.findViewById(android.R.id.text1);
        // A null theme and a theme without a font color both fall back to the same resource color,
        // set on every bind so recycled views never keep an old color.
        if (((MavenFlipApp) context.getApplicationContext()).mavenTheme != null) {
            if (((MavenFlipApp) context.getApplicationContext()).mavenTheme.hasColorFontColor()) {
                txt.setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme.getColorFontColor());
            } else {
                txt.setTextColor(mResources.getColor(R.color.text_color));
            }
        } else {
            txt.setTextColor(mResources.getColor(R.color.text_color));
        }
        txt.setText(values[position].getName());
        return convertView;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Same coloring and text as the closed view; only the platform layout differs, giving
            // the taller drop-down rows.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView txt = convertView.findViewById(android.R.id.text1);
        if (((MavenFlipApp) context.getApplicationContext()).mavenTheme != null) {
            if (((MavenFlipApp) context.getApplicationContext()).mavenTheme.hasColorFontColor()) {
                txt.setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme.getColorFontColor());
            } else {
                txt.setTextColor(mResources.getColor(R.color.text_color));
            }
        } else {
            txt.setTextColor(mResources.getColor(R.color.text_color));
        }
        txt.setText(values[position].getName());
        return convertView;
    }

}
