/*
 * Backs a list of index entries, where each row shows the entry's title rendered from HTML and its
 * page number. Item ids are the entries' page ids, so list callbacks receive the page id directly.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Index;

import java.util.ArrayList;

public class IndexAdapter extends BaseAdapter {

    private Context ctx;

    private ArrayList<Index> indexes;

    public IndexAdapter(Context ctx, ArrayList<Index> indexes) {
        this.ctx = ctx;
        this.indexes = indexes;
    }

    @Override
    public int getCount() {
        return indexes.size();
    }

    @Override
    public Object getItem(int i) {
        return indexes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the entry's page id, not its position, so two entries for the same page share
        // an id.
        return indexes.get(i).getPageId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Index index = indexes.get(i);

        // A recycled row is reused as is; only a null view inflates view_index, and both text
        // fields are always reset.
        if (view == null)
            view = LayoutInflater.from(ctx).inflate(R.layout.view_index, viewGroup, false);

        ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(index.getTitle()));
        ((TextView) view.findViewById(R.id.numberPage)).setText(String.valueOf(index.getNumberPage()));
        return view;
    }

}
