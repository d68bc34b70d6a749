/*
 * Feeds a RecyclerView drawer menu from a flat list of DrawerItem rows. The constructor copies the
 * given list as it is, while addAll appends filtered items with their sub-menus flattened right
 * after the parent, then refreshes. The row layout follows parentId: zero gets the header layout,
 * anything else the subitem layout. Binding runs in passes: fixed styling for three rows
 * recognized by their shown text, then per-item colour handling, then a selection pass in which
 * itemSelectedId marks the highlighted row. setItemSelectedId does not notify, so callers must
 * refresh the adapter for a new selection to show.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ScalableTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawerItemAdapter extends RecyclerView.Adapter<DrawerItemAdapter.DrawerItemHolder> implements Serializable {

    private static final int HEADER = 0;	// This is the viewType of the header menu
    private static final int ITEM = 1;		// This is the viewType of menu items

    private final Context context;			// Context used for resources and the inflater
    private final LayoutInflater inflater;	// LayoutInflater to inflate the layout
    private final List<DrawerItem> drawerItems; // All rows in the menu
    private boolean hasCreated = false;
    /**
     * Starts at 1, so the row whose id is 1 is highlighted until a caller changes it.
     */
    private int itemSelectedId = 1;
    private int selectedInitial;

    public DrawerItemAdapter(Context context, @NonNull List<DrawerItem> drawerItems, int selectInitial) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The rows are copied into a private list, so later adds leave the caller's list
        // untouched. Unlike addAll, the constructor applies no environment filter.
        this.drawerItems = new ArrayList<>();
        this.drawerItems.addAll(drawerItems);
        this.selectedInitial = selectInitial;
    }

    public int getItemSelectedId() {
        return itemSelectedId;
    }

    public void setItemSelectedId(int itemSelectedId) {
        this.itemSelectedId = itemSelectedId;
    }

    /**
     * Returns the internal list itself, so changes made through it alter the rows without any
     * notify.
     */
    public List<DrawerItem> getAll(){
        return this.drawerItems;
    }

    public void addAll(List<DrawerItem> drawerItems){
        for (int i = 0; i < drawerItems.size(); i++) {
            DrawerItem item = drawerItems.get(i);

            // A parent row is kept only when its environment is non-null and not "I".
            if (item.getEnvironment() != null && !item.getEnvironment().equals("I")){
                this.drawerItems.add(item);
            }

            // Sub menus are checked even when their parent is skipped
            List<DrawerItem> listSubMenu = item.getSubMenus();

            if (listSubMenu != null && listSubMenu.size() > 0) {
                for (int j = 0; j < listSubMenu.size(); j++) {
                    // Children follow the same rule. For example, a parent with environment "I"
                    // and a child with "A" yields only the child, placed where the parent would
                    // have been.
                    if (listSubMenu.get(j).getEnvironment() == null || listSubMenu.get(j).getEnvironment().equals("I")){
                        continue;
                    }
                    this.drawerItems.add(listSubMenu.get(j));
                }
            }
        }

        // A single full refresh covers the whole batch.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.drawerItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Top-level items (no parent) use the header layout
        return  (drawerItems.get(position).getParentId() == 0) ? HEADER : ITEM;
    }

    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // HEADER rows inflate view_drawer_item and ITEM rows inflate view_drawer_subitem.
        View v = inflater.inflate((viewType == HEADER) ? R.layout.view_drawer_item : R.layout.view_drawer_subitem, parent, false);
        return new DrawerItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final DrawerItemHolder holder, final int position) {
        DrawerItem item = this.drawerItems.get(position);

        holder.name.setText(item.getName());

        // Home, favourites and digital edition rows are recognized by comparing the shown text
        // with localized strings, so changing those strings changes which rows get the fixed icon
        // and colours.
        if (holder.name.getText().equals(context.getString(R.string.favoritos))) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.icons_color));
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.icons_color));
        }else if(holder.name.getText().equals(context.getString(R.string.edicao_digital))) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_digital));
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.icons_color));
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.icons_color));
        }else if (holder.name.getText().equals(context.getString(R.string.home))) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_home));
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.icons_color));
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.icons_color));
            // Only the home row hides its bottom divider in this branch.
            holder.divider_bottom.setVisibility(View.GONE);
        }else{
            // A non-empty icon URL is loaded remotely with Glide; otherwise the default item icon
            // is used.
            if (item.getIconeMenuapp() != null && !item.getIconeMenuapp().equalsIgnoreCase("")) {
                Glide.with(context).load(item.getIconeMenuapp()).into(holder.icon);
            } else {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_item));
            }
            if (item.getBgcolor() != null && !item.getBgcolor().equals("")) {
                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB, and throws
                // IllegalArgumentException on anything it can't parse.
                holder.bg.setBackgroundColor(Color.parseColor(item.getBgcolor()));
            }
            if (item.getColor() != null && !item.getColor().equals("")) {
                holder.name.setTextColor(Color.parseColor(item.getColor()));
            }
            // The bottom divider shows only when the sub-menu list has entries. A null list leaves
            // the divider as the recycled view had it.
            if (item.getSubMenus() != null) {
                if (item.getSubMenus().size() > 0) {
                    holder.divider_bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.divider_bottom.setVisibility(View.GONE);
                }
            }
        }

        // Second pass, run only when a text colour is set: fixed rows get their tint again, and
        // other rows with no remote icon take their bgcolor. A null or unparseable bgcolor throws
        // here and is only printed.
        if (item.getColor() != null && !item.getColor().equals("")){
            try {
                if (holder.name.getText().equals(context.getString(R.string.favoritos)) || holder.name.getText().equals(context.getString(R.string.edicao_digital)) || holder.name.getText().equals(context.getString(R.string.home))){
                    holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.icons_color));
                }else {
                    holder.icon.clearColorFilter();
                    if (item.getIconeMenuapp() == null || item.getIconeMenuapp().equalsIgnoreCase("")){
                        holder.bg.setBackgroundColor(Color.parseColor(item.getBgcolor()));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Ordinary rows with no text colour have their tint cleared, because a recycled holder
            // may still carry the tint of a fixed row.
            if (!holder.name.getText().equals(context.getString(R.string.favoritos)) && !holder.name.getText().equals(context.getString(R.string.edicao_digital)) && !holder.name.getText().equals(context.getString(R.string.home)) ){
                try {
                    holder.icon.clearColorFilter();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.icons_color));
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.icons_color));
            }
        }

        // The selection pass runs last, so its colours override the earlier passes. A selected row
        // always gets the drawer_selected_color background, even over its own bgcolor.
        if (item.getId() == itemSelectedId){
            if (item.getColor() != null && !item.getColor().equals("")) {
                if (holder.name.getText().equals(context.getString(R.string.favoritos)) || holder.name.getText().equals(context.getString(R.string.edicao_digital)) || holder.name.getText().equals(context.getString(R.string.home))) {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.icons_color));
                }else{
                    holder.name.setTextColor(Color.parseColor(item.getColor()));
                }
            }else {
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.cor_title));
            }
            holder.bg.setBackgroundColor(ContextCompat.getColor(context, R.color.drawer_selected_color));
        }else {
            // Unselected text colour is the item colour if set, otherwise icons_color for fixed
            // rows, otherwise drawer_item_text_color.
            if (item.getColor() != null && !item.getColor().equals("")) {
                holder.name.setTextColor(Color.parseColor(item.getColor()));
            }else {
                if (holder.name.getText().equals(context.getString(R.string.favoritos)) || holder.name.getText().equals(context.getString(R.string.edicao_digital)) || holder.name.getText().equals(context.getString(R.string.home))) {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.icons_color));
                } else {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.drawer_item_text_color));
                }
            }

            boolean isSub = false;

            if (item.getParentId() != 0){
                isSub = true;
            }

            // Every unselected row gets its background reset so a recycled holder drops the
            // selection highlight. For example, parentId 5 with no bgcolor gives
            // drawer_subitem_color, and parentId 0 gives cor_base.
            if (item.getBgcolor() != null && !item.getBgcolor().equals("")) {
                holder.bg.setBackgroundColor(Color.parseColor(item.getBgcolor()));
            } else {
                holder.bg.setBackgroundColor(ContextCompat.getColor(context, isSub ? R.color.drawer_subitem_color : R.color.cor_base));
            }
        }
    }

    public DrawerItem getItem(int position) {
        // No bounds check, so a position outside the list throws IndexOutOfBoundsException.
        return drawerItems.get(position);
    }

    public DrawerItem getItemById(int id){
        // Linear scan that returns the first row with a matching id, so with duplicate ids the
        // earlier one wins. Returns null when no row has the id.
        for (int i = 0; i < drawerItems.size(); i++) {
            if (drawerItems.get(i).getId() == id) {
                return drawerItems.get(i);
            }
        }
        return null;
    }

    /**
     * Each holder looks up its views once and reuses them across binds. The same ids are read
     * whichever drawer layout was inflated.
     */
    public class DrawerItemHolder extends  RecyclerView.ViewHolder{

        public ImageView icon;
        public View divider_top;
        public View divider_bottom;
        public ScalableTextView name;
        public View bg;

        public DrawerItemHolder(View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.drawer_item_ic);
            this.name = itemView.findViewById(R.id.drawer_item_text);
            this.divider_bottom = itemView.findViewById(R.id.divider_bottom);
            this.divider_top = itemView.findViewById(R.id.divider_top);
            this.bg = itemView.findViewById(R.id.llDrawerMenuItem);

            MavenFlipApp.addTV(name);
        }
    }
}
