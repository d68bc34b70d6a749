/*
 * Shows a horizontal strip of DrawerItem tags in a RecyclerView and highlights the one whose id
 * equals the stored selected id. The adapter keeps its own list, seeded from the constructor and
 * extended by addAll, which filters incoming items. Callers pick the highlighted tag with
 * setItemSelectedId and then refresh the adapter, so onBindViewHolder can redraw each row's
 * selected state and text colour.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;
import java.util.List;

public class TagAdapterNews extends RecyclerView.Adapter<TagAdapterNews.TagsHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Private list filled by copying the caller's list, so later addAll calls never change the
     * caller's list.
     */
    private final List<DrawerItem> drawerItems;

    /**
     * Defaults to 0, the id that both fragments give the home entry they place first, so home is
     * highlighted until another id is set.
     */
    private int itemSelectedId;


    private final int normalPadding;
    private final int largePadding;




    public TagAdapterNews(Context context, List<DrawerItem> drawerItems) {
        this.context = context;

        inflater = LayoutInflater.from(this.context);
        this.drawerItems = new ArrayList<>();
        this.drawerItems.addAll(drawerItems);

        // Converts 12 dp to pixels and rounds up: at density 2.75 this gives ceil(33.0) = 33 px,
        // and 20 dp gives 55 px.
        normalPadding = (int) Math.ceil(this.context.getResources().getDisplayMetrics().density * ((int) 12));
        largePadding = (int) Math.ceil(this.context.getResources().getDisplayMetrics().density * ((int) 20));
    }

    public DrawerItem getItem(int position) {
        // A negative position, such as -1 for no position, falls back to the first item. Positions
        // past the end still throw, and so does any position on an empty list.
        if (position >= 0) {
            return drawerItems.get(position);
        }
        return drawerItems.get(0);

    }

    /**
     * Linear scan that returns the first item with the id, so with duplicate ids the earlier one
     * wins. Returns null when no item matches.
     */
    public DrawerItem getItemById(int id) {

        for (int i =0; i < drawerItems.size(); i ++) {
            DrawerItem item  = drawerItems.get(i);
            if(item.getId() == id) {
                return  item;
            }
        }

        return null;

    }

    public int getItemSelectedId() {
        return itemSelectedId;
    }

    public void setItemSelectedId(int itemSelectedId) {
        this.itemSelectedId = itemSelectedId;
    }

    public void addAll(List<DrawerItem> mDrawerItems) {
        for (int i = 0; i < mDrawerItems.size(); i++) {
            DrawerItem item = mDrawerItems.get(i);
            // Each incoming item needs a non-null type and environment, because equals is called
            // on both. Items of type "A" are dropped, and only environments "T", "M" and "A" are
            // kept, all in their incoming order.
            if (!item.getType().equals("A")) {
                if (item.getEnvironment().equals("T") ||
                        item.getEnvironment().equals("M") ||
                        item.getEnvironment().equals("A")) {
                    drawerItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TagsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_tags_newspaper, parent, false);
        return new TagsHolder(v);
    }

    @Override
    public void onBindViewHolder(final TagsHolder holder, final int position) {
        DrawerItem menuItem = drawerItems.get(position);
        holder.tagName.setText(menuItem.getName());

        // Both branches set the selected state and the colour, because recycled holders keep
        // whatever state their last row gave them.
        if (drawerItems.get(position).getId() == itemSelectedId) {
            holder.bg.setSelected(true);
            holder.tagName.setTextColor(context.getResources().getColor(R.color.black_shadow));
        } else {
            holder.bg.setSelected(false);
            holder.tagName.setTextColor(context.getResources().getColor(R.color.tag_color_neutral));
        }
    }



    @Override
    public int getItemCount() {
        return drawerItems.size();
    }

    public class TagsHolder extends RecyclerView.ViewHolder {
        ScalableTextView tagName;
        FrameLayout bg;

        public TagsHolder(View itemView) {
            super(itemView);
            tagName = (ScalableTextView) itemView.findViewById(R.id.tag_name);
            bg = (FrameLayout) itemView.findViewById(R.id.tag_frame);
            MavenFlipApp.addTV(tagName);
        }
    }

}
