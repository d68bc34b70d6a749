/*
 * Shows a three-level category tree in a navigation drawer as one flat RecyclerView list, mMenu,
 * in which each entry carries a type of 1, 2 or 3 that picks its row layout. The list is rebuilt
 * from the application object's appMenu, from a menu JSON string or from a given list such as the
 * favorites. Each rebuild appends parents before their children and then stores a snapshot in
 * allMenu. Row taps move the highlighted selectedId and post two EventBus events; star taps add or
 * remove favorites through the application object. selectedTab decides whether removing a favorite
 * reloads the favorites list or only refreshes the stars. animateTo turns mMenu into a new list
 * through remove, insert and move notifications.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.events.EventChangeCategoryLayout;
import com.maven.mavenflip.events.EventMenuItemClick;
import com.maven.mavenflip.model.AppMenu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.ViewHolder> {

    /**
     * Replaced by a shallow copy of mMenu at the end of every full rebuild; animateTo, addItem,
     * removeItem and moveItem leave it untouched.
     */
    public ArrayList<AppMenu> allMenu = new ArrayList<>();

    /**
     * These values are both the type stamped on each entry and the view type handed to
     * RecyclerView.
     */
    private static final int LEVEL1 = 1;
    private static final int LEVEL2 = 2;
    private static final int LEVEL3 = 3;

    /**
     * Values for selectedTab: 0 for the full menu, 1 for favorites.
     */
    private static final int TAB_TODOS = 0;
    private static final int TAB_FAVORITOS = 1;

    private final LayoutInflater mInflater;
    private final Resources mResources;

    private Context mContext;
    private MavenFlipApp App;

    /**
     * The rows on screen; every position-based method in this class indexes into this list.
     */
    private ArrayList<AppMenu> mMenu = new ArrayList<>();
    /**
     * Id of the highlighted entry, where -1 means no entry is highlighted.
     */
    private int selectedId = -1;

    public int selectedTab = 0;

    public NavDrawerAdapter(Context context, ArrayList<AppMenu> items) {
        this.mInflater = LayoutInflater.from(context);
        // The application object is reached through the Facebook SDK's application context; it
        // holds the menu data, the current category filter and the favorites.
        this.App = (MavenFlipApp) FacebookSdk.getApplicationContext();
        mResources = context.getResources();
        this.mContext = context;

        this.selectedId = this.App.currentCategoryIdFilter;

    }

    /**
     * Walks App.appMenu depth-first, so a category A with child A1 (which has child A1a) and child
     * A2 yields A, A1, A1a, A2. mMenu is not cleared first, so new rows are appended after
     * whatever it already holds, and the type is stamped on the appMenu entries themselves.
     */
    public void initMenu() {
        if (App.appMenu == null) {
            return;
        }
        for (int i = 0; i < App.appMenu.size(); i++) {
            AppMenu category = App.appMenu.get(i);
            addLevel1(category);
            if (category.filhos != null) {
                for (int ii = 0; ii < category.filhos.size(); ii++) {
                    AppMenu subCat1 = category.filhos.get(ii);
                    addLevel2(subCat1);

                    if (subCat1.filhos != null) {
                        for (int iii = 0; iii < subCat1.filhos.size(); iii++) {
                            AppMenu subCat2 = subCat1.filhos.get(iii);
                            addLevel3(subCat2);
                        }
                    }
                }
            }
        }
        this.allMenu = new ArrayList<>(this.mMenu);
        notifyDataSetChanged();
    }

    /**
     * Parses the JSON as an array of AppMenu, stores it in App.appMenu and rebuilds the rows from
     * clones of it.
     */
    public void updateMenu(String json) {

        mMenu = new ArrayList<>();
        notifyDataSetChanged();

        // An empty string leaves App.appMenu null, so the method returns with an empty list shown.
        App.appMenu = null;
        if (!json.isEmpty()) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            AppMenu[] forecastsArray = gson.fromJson(json, AppMenu[].class);

            App.appMenu = new ArrayList<>(Arrays.asList(forecastsArray));
        }

        if (App.appMenu == null) {
            return;
        }
        for (int i = 0; i < App.appMenu.size(); i++) {
            AppMenu category = App.appMenu.get(i);

            // Each entry is cloned before addLevel stamps its type, so the entries kept in
            // App.appMenu keep their own type; addLevel then appends a further copy.
            AppMenu auxLevel1 = (AppMenu) category.clone();
            addLevel1(auxLevel1);

            if (category.filhos != null) {
                for (int ii = 0; ii < category.filhos.size(); ii++) {
                    AppMenu subCat1 = category.filhos.get(ii);
                    AppMenu auxLevel2 = (AppMenu) subCat1.clone();
                    addLevel2(auxLevel2);
                    if (subCat1.filhos != null) {
                        for (int iii = 0; iii < subCat1.filhos.size(); iii++) {
                            AppMenu subCat2 = subCat1.filhos.get(iii);
                            AppMenu auxLevel3 = (AppMenu) subCat2.clone();
                            addLevel3(auxLevel3);
                        }
                    }
                }
            }
        }

        this.allMenu = new ArrayList<>(this.mMenu);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds from a shallow copy of the given list and leaves App.appMenu alone; a null list
     * throws from the ArrayList constructor.
     */
    public void updateMenu(ArrayList<AppMenu> menu) {
        ArrayList<AppMenu> auxMenu = new ArrayList<>(menu);
        mMenu = new ArrayList<>();
        notifyDataSetChanged();
        for (int i = 0; i < auxMenu.size(); i++) {
            AppMenu category = auxMenu.get(i);

            AppMenu auxLevel1 = (AppMenu) category.clone();
            addLevel1(auxLevel1);

            if (category.filhos != null) {
                for (int ii = 0; ii < category.filhos.size(); ii++) {
                    AppMenu subCat1 = category.filhos.get(ii);
                    AppMenu auxLevel2 = (AppMenu) subCat1.clone();
                    addLevel2(auxLevel2);
                    if (subCat1.filhos != null) {
                        for (int iii = 0; iii < subCat1.filhos.size(); iii++) {
                            AppMenu subCat2 = subCat1.filhos.get(iii);
                            AppMenu auxLevel3 = (AppMenu) subCat2.clone();
                            addLevel3(auxLevel3);
                        }
                    }
                }
            }
        }

        this.allMenu = new ArrayList<>(this.mMenu);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first position with a matching id, or -1; when ids repeat, the
     * first match wins.
     */
    public int findPositionById(int selectedId) {
        for (int i = 0; i < mMenu.size(); i++) {
            AppMenu cat = mMenu.get(i);
            if (cat.id == selectedId) {
                return i;
            }
        }
        return -1;

    }

    @Override
    public NavDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Types outside 1 to 3, which getItemViewType reports as -1, fall through to the level-3
        // layout.
        switch (viewType) {
            case LEVEL1:
                View view1 = inflater.inflate(R.layout.view_menu_item_level1, viewGroup, false);
                return new ViewHolder(view1);
            case LEVEL2:
                View view2 = inflater.inflate(R.layout.view_menu_item_level2, viewGroup, false);
                return new ViewHolder(view2);
            case LEVEL3:
                View view3 = inflater.inflate(R.layout.view_menu_item_level3, viewGroup, false);
                return new ViewHolder(view3);
            default:
                View view = inflater.inflate(R.layout.view_menu_item_level3, viewGroup, false);
                return new ViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        AppMenu item = mMenu.get(position);
        holder.itemName.setText(item.nome);
        holder.favLL.setVisibility(View.VISIBLE);
        // The divider shows only above top-level rows that are not first; a level-1 row at
        // position 0 hides it, and one at position 4 shows it.
        if (item.type == 1 && position > 0) {
            holder.view.setVisibility(View.VISIBLE);
        } else {
            holder.view.setVisibility(View.GONE);
        }

        // The highlighted row starts from the default selected colours, then takes the entry's
        // selcolor and color when they parse. Color.parseColor throws on a malformed string; the
        // catch logs it and keeps the default.
        if (item.id == selectedId) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.navigationDrawerSelectedItemColor));
            holder.itemName.setTextColor(mContext.getResources().getColor(R.color.navigationDrawerItemTextColor));

            if (item.selcolor != null) {
                try {
                    int colorSel = Color.parseColor(item.selcolor);
                    holder.itemView.setBackgroundColor(colorSel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (item.color != null) {
                try {
                    int colorSel = Color.parseColor(item.color);
                    holder.itemName.setTextColor(colorSel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Other rows start from the drawer colours and use bgcolor in place of selcolor, with
            // the same parse-or-keep-default handling.
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.navigationDrawerColor));
            holder.itemName.setTextColor(mContext.getResources().getColor(R.color.navigationDrawerItemTextColor));

            if (item.bgcolor != null) {
                try {
                    int colorSel = Color.parseColor(item.bgcolor);
                    holder.itemView.setBackgroundColor(colorSel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (item.color != null) {
                try {
                    int colorSel = Color.parseColor(item.color);
                    holder.itemName.setTextColor(colorSel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The star is worked out again on each bind from the app's favorites, so a notify is
        // enough to refresh it.
        if (App.checkIfMenuAlreadyIsFavorite(item).alreadyFavorite) {
            holder.fav.setImageResource(R.drawable.ic_star);
        } else {
            holder.fav.setImageResource(R.drawable.ic_star_border);
        }
    }

    /**
     * The type is written onto the argument before copyAppMenu runs, so the stored copy carries
     * it.
     */
    public void addLevel1(AppMenu item) {
        item.type = LEVEL1;
        mMenu.add(item.copyAppMenu(item));
    }

    public void addLevel2(AppMenu item) {
        item.type = LEVEL2;
        mMenu.add(item.copyAppMenu(item));
    }

    public void addLevel3(AppMenu item) {
        item.type = LEVEL3;
        mMenu.add(item.copyAppMenu(item));
    }

    @Override
    public int getItemCount() {
        return mMenu.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Maps the stamped type to the matching view type and sends anything else to -1.
        if (mMenu.get(position).type == LEVEL1) {
            return 1;
        } else if (mMenu.get(position).type == 2) {
            return 2;
        } else if (mMenu.get(position).type == 3) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Reads the asset "exemplo.json" into a buffer sized by available() and decodes it as UTF-8;
     * it returns null when the asset cannot be read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open("exemplo.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * One listener serves both the whole row and its star area; the id of the clicked view tells
     * them apart.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemName;
        public View view;
        public LinearLayout favLL;
        public ImageView fav;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemName = (TextView) itemView.findViewById(R.id.itemName);
            this.view = (View) itemView.findViewById(R.id.view);
            this.favLL = (LinearLayout) itemView.findViewById(R.id.favLL);
            this.fav = (ImageView) itemView.findViewById(R.id.fav);
            this.favLL.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer bound to an adapter position, so the click
            // is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            AppMenu item = mMenu.get(position);
            // In the favorites tab, removing a favorite rebuilds the list from App.menuFavorites
            // so that the row disappears; elsewhere only the stars are refreshed.
            if (v.getId() == this.favLL.getId()) {
                if (App.checkIfMenuAlreadyIsFavorite(item).alreadyFavorite) {
                    App.removeFavoriteMenuItem(item);
                    if (selectedTab == TAB_FAVORITOS) {
                        updateMenu(App.menuFavorites);
                    } else {
                        notifyDataSetChanged();
                    }

                } else {
                    App.addFavoriteMenuItem(item);
                    notifyDataSetChanged();
                }
            } else {
                // Tapping the highlighted row clears the highlight and reports GONE. Tapping
                // another row moves the highlight and rebinds both rows: with id 10 highlighted,
                // tapping id 12 refreshes the positions of 10 and 12, then reports VISIBLE.
                int previousCategoryId = selectedId;

                int newVisible = 0;
                if (selectedId == item.id) {
                    selectedId = -1;
                    notifyItemChanged(getAdapterPosition());
                    newVisible = View.GONE;

                } else {
                    selectedId = item.id;
                    int previousPosition = findPositionById(previousCategoryId);
                    int currentPosition = findPositionById(selectedId);

                    // The lookups return -1 when the id is absent, and the bounds check keeps the
                    // notify within mMenu.
                    if (previousPosition != -1) {
                        if (mMenu.size() > previousPosition && previousPosition >= 0) {
                            notifyItemChanged(previousPosition);
                        }
                    }

                    if (currentPosition != -1) {
                        if (mMenu.size() > currentPosition && currentPosition >= 0) {
                            notifyItemChanged(currentPosition);
                        }
                    }
                    newVisible = View.VISIBLE;
                }
                // Both events carry the tapped item; the second tells listeners whether to show or
                // hide the category layout.
                EventBus.getDefault().post(new EventMenuItemClick(item, getAdapterPosition()));
                EventBus.getDefault().post(new EventChangeCategoryLayout(newVisible, item));
            }
        }
    }

    /**
     * Removals run first, then insertions, then moves; each step uses contains and indexOf, so
     * matching depends on AppMenu's equals.
     */
    public void animateTo(List<AppMenu> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<AppMenu> newModels) {
        // The loop runs backwards so that each removal shifts only entries already checked.
        for (int i = mMenu.size() - 1; i >= 0; i--) {
            final AppMenu model = mMenu.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<AppMenu> newModels) {
        // Each missing model is inserted at the index it has in newModels.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final AppMenu model = newModels.get(i);
            if (!mMenu.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<AppMenu> newModels) {
        // The loop walks target positions from the end, moving each model found elsewhere in mMenu
        // to its target index.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final AppMenu model = newModels.get(toPosition);
            final int fromPosition = mMenu.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each mutator below changes mMenu and then sends the matching fine-grained notification,
     * which keeps RecyclerView's animations in step with the list.
     */
    public AppMenu removeItem(int position) {
        final AppMenu menu = mMenu.remove(position);
        notifyItemRemoved(position);
        return menu;
    }

    public void addItem(int position, AppMenu cat) {
        mMenu.add(position, cat);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final AppMenu menu = mMenu.remove(fromPosition);
        mMenu.add(toPosition, menu);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Reloads the favorites from shared preferences into the app before rebuilding the list.
     */
    public void showFavorites() {
        selectedTab = TAB_FAVORITOS;
        App.getMenuFavoritesFromSP();
        updateMenu(App.menuFavorites);
    }

    /**
     * Re-parses the stored "menuJson" from the default shared preferences when it is present;
     * otherwise it keeps the current App.appMenu and shows an empty list if that is null.
     */
    public void showAll() {
        selectedTab = TAB_TODOS;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        String json = sharedPrefs.getString("menuJson", "");
        if (!json.isEmpty()) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            AppMenu[] forecastsArray = gson.fromJson(json, AppMenu[].class);
            App.appMenu = new ArrayList<>(Arrays.asList(forecastsArray));
        }
        updateMenu(App.appMenu != null ? App.appMenu : new ArrayList<AppMenu>());
    }
}
