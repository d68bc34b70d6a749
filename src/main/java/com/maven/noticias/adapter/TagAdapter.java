/*
 * Renders DrawerItem rows as rounded tags, each coloured from its own bgcolor and color. The
 * selected tag is drawn larger through extra padding. The constructor copies its list without
 * filtering, while addAll appends only items that pass the type and environment filter. Selection
 * is by id through itemSelectedId, compared on each bind. setItemSelectedId does not refresh, so
 * callers must notify afterwards.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagsHolder> {
    private final Context context;			// Context used for resources and the inflater
    private final LayoutInflater inflater;	// LayoutInflater to inflate the layout
    private final List<DrawerItem> drawerItems; // All rows in the menu
    /**
     * Defaults to 0, so a tag with id 0 counts as selected until a caller sets another id.
     */
    private int itemSelectedId;
    private final int normalPadding;
    private final int largePadding;

    public int getItemSelectedId() {
        return itemSelectedId;
    }

    public void setItemSelectedId(int itemSelectedId) {
        this.itemSelectedId = itemSelectedId;
    }

    public DrawerItem getItem(int id) {
        // Negative indexes fall back to the first tag, and indexes past the end throw.
        if (id >= 0) {
            return drawerItems.get(id);
        }
        return drawerItems.get(0);
    }

    public DrawerItem getItemById(int id){
        // Returns the first tag with a matching id, or null if none matches.
        for (int i = 0; i < drawerItems.size(); i++) {
            DrawerItem item = drawerItems.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public TagAdapter(Context context, @NonNull List<DrawerItem> drawerItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.drawerItems = new ArrayList<>();
        this.drawerItems.addAll(drawerItems);
        // Converts 12dp and 20dp to pixels, rounding up. For example, density 2.0 gives 24 and 40,
        // and density 1.33 gives 15.96, which becomes 16 for the normal padding.
        this.normalPadding = (int) Math.ceil(context.getResources().getDisplayMetrics().density * 12f);
        this.largePadding = (int) Math.ceil(context.getResources().getDisplayMetrics().density * 20f);
    }

    public void addAll(List<DrawerItem> drawerItems){
        for (int i = 0; i < drawerItems.size(); i++) {
            DrawerItem item = drawerItems.get(i);

            // Drops type "A" and any environment other than "T", "M" or "A". For example, type "B"
            // with "M" is kept, "A" with "T" is dropped, and "B" with "I" is dropped.
            if (item.getType().equals("A") || (!item.getEnvironment().equals("T") && !item.getEnvironment().equals("M") && !item.getEnvironment().equals("A"))){
                continue;
            }

            this.drawerItems.add(item);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.it_tags_rounded, viewGroup, false);

        return new TagsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagsHolder tagsHolder, int position) {
        DrawerItem drawerItem = drawerItems.get(position);
        tagsHolder.tagName.setText(drawerItem.getName());

        // When bgcolor is set, both colours are parsed inside the try. If either fails, including
        // a null color after the background was already applied, both fall back to the neutral
        // palette.
        if (drawerItem.getBgcolor() != null && !drawerItem.getBgcolor().equals("")){
            try {
                tagsHolder.bg.setBackgroundColor(Color.parseColor(drawerItem.getBgcolor()));
                tagsHolder.tagName.setTextColor(Color.parseColor(drawerItem.getColor()));
            }catch (Exception e){
                e.printStackTrace();
                tagsHolder.bg.setBackgroundColor(ContextCompat.getColor(context, R.color.tag_color_neutral));
                tagsHolder.tagName.setTextColor(ContextCompat.getColor(context, R.color.tag_text));
            }
        }else {
            tagsHolder.bg.setBackgroundColor(ContextCompat.getColor(context, R.color.tag_color_neutral));
            tagsHolder.tagName.setTextColor(ContextCompat.getColor(context, R.color.tag_text));
        }

        // Padding is set in both branches on every bind, so a recycled holder loses the enlarged
        // selected padding.
        if (drawerItems.get(position).getId() == itemSelectedId){
            tagsHolder.bg.setPadding(largePadding, largePadding, largePadding, largePadding);
        }else {
            tagsHolder.bg.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
        }
    }

    @Override
    public int getItemCount() {
        return drawerItems.size();
    }

    public class TagsHolder extends RecyclerView.ViewHolder {
        ScalableTextView tagName;
        FrameLayout bg;

        public TagsHolder(@NonNull View itemView) {
            super(itemView);

            this.tagName = itemView.findViewById(R.id.tag_name);
            this.bg = itemView.findViewById(R.id.tag_frame);

            MavenFlipApp.addTV(tagName);
        }
    }
}
