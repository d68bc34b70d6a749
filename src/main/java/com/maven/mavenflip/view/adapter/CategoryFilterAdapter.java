/*
 * Shows a category tree as a flat, indented checklist and keeps the set of checked category ids in
 * the application object. initMenu and updateMenu walk App.appMenu depth-first and append each
 * node through addLevel1, addLevel2 or addLevel3, which store its depth in type. getItemViewType
 * maps that type to one of three row layouts. Binding reads App.selectedCategoriesFilter to tick
 * each checkbox, and a user toggle adds or removes that row's id and the ids up to two levels
 * below it, then rebinds every row. animateTo reshapes the rows toward a given list with per-item
 * change notices.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.AppMenu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Static, so all instances share it and each new adapter replaces the value the others read
     * during binding and in loadJSONFromAsset.
     */
    private static Context mContext;
    private final Resources mResources;

    /**
     * Copy of the fully flattened tree, taken after each build, so later changes to mMenu through
     * animateTo or removeItem leave it as it was.
     */
    public ArrayList<AppMenu> allMenu = new ArrayList<>();
    /**
     * Rows on screen in depth-first order; every adapter position indexes this list.
     */
    private ArrayList<AppMenu> mMenu = new ArrayList<>();
    private int selectedPos = RecyclerView.NO_POSITION;

    private static final int LEVEL1 = 1;
    private static final int LEVEL2 = 2;
    private static final int LEVEL3 = 3;

    private boolean onBind;

    private MavenFlipApp App;

    public CategoryFilterAdapter(Context context, ArrayList<AppMenu> menu) {
        mInflater = LayoutInflater.from(context);
        // The application object, reached through FacebookSdk's stored context, holds appMenu and
        // selectedCategoriesFilter, the state this adapter shares with the rest of the program.
        App = (MavenFlipApp) FacebookSdk.getApplicationContext();
        mResources = context.getResources();
        mContext = context;


    }

    /**
     * Flattens App.appMenu into mMenu in pre-order. mMenu is not cleared first, so a second call
     * appends the rows again, and a null appMenu returns without notifying. Example: A with
     * children B(B1) and C gives rows A, B, B1, C with types 1, 2, 3, 2.
     */
    public void initMenu(){

        if (App.appMenu == null) {
            return;
        }

       for (int i = 0; App.appMenu.size() > i; i++) {

           AppMenu item1 = App.appMenu.get(i);

            addLevel1(item1);


            if (item1.filhos != null) {
                for (int k = 0; k < item1.filhos.size(); k++) {

                    AppMenu item2 = item1.filhos.get(k);

                    addLevel2(item2);

                    if (item2.filhos != null) {
                        for (int j = 0; j < item2.filhos.size(); j++) {
                            AppMenu item3 = item2.filhos.get(j);
                           addLevel3(item3);


                        }
                    }

                }
            }

        }

            allMenu = new ArrayList<>(mMenu);
           notifyDataSetChanged();


    }

    /**
     * Rebuilds the rows from a JSON array of AppMenu objects, and the parsed tree becomes the
     * shared App.appMenu. The rows are emptied and announced before parsing, so the list never
     * reads old positions while App.appMenu changes. An empty string leaves App.appMenu null and
     * no rows.
     */
    public void updateMenu(String m){

        selectedPos = RecyclerView.NO_POSITION;

        mMenu = new ArrayList<>();

        notifyDataSetChanged();



        Gson gson = new Gson();

        App.appMenu = null;

        // m must not be null, since isEmpty is called on it. Malformed JSON makes Gson throw after
        // the rows have already been cleared.
        if(!m.isEmpty()) {
            AppMenu [] menu =  gson.fromJson(m, AppMenu[].class);

            App.appMenu =  new ArrayList<AppMenu>(Arrays.asList(menu));

        }


        if (App.appMenu == null) {
            return;
        }

        for (int i = 0; App.appMenu.size() > i; i++) {

            AppMenu item1 =  App.appMenu.get(i);

            addLevel1(item1);


            if (item1.filhos != null) {
                for (int k = 0; k < item1.filhos.size(); k++) {

                    AppMenu item2 = item1.filhos.get(k);

                    addLevel2(item2);

                    if (item2.filhos != null) {
                        for (int j = 0; j < item2.filhos.size(); j++) {
                            AppMenu item3 = item2.filhos.get(j);
                            addLevel3(item3);


                        }
                    }

                }
            }

        }

        allMenu = new ArrayList<>(mMenu);
        notifyDataSetChanged();


    }



    @Override
    public CategoryFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;


        // Any other view type, including the -1 that getItemViewType returns for an untyped item,
        // gets the level-3 layout.
        switch (viewType) {

            case LEVEL1:
                v = inflater.inflate(R.layout.view_menu_item_level1, parent, false);
                ViewHolder vh1 = new ViewHolder(v);
                return vh1;


            case LEVEL2:
                v = inflater.inflate(R.layout.view_menu_item_level2, parent, false);
                ViewHolder vh2 = new ViewHolder(v);
                return vh2;

            default:
                v = inflater.inflate(R.layout.view_menu_item_level3, parent, false);
                ViewHolder vh3 = new ViewHolder(v);
                return vh3;

        }


    }


    @Override
    public void onBindViewHolder(CategoryFilterAdapter.ViewHolder holder, int position) {

       onBind = true;

       AppMenu comment = (AppMenu) mMenu.get(position);

       holder.itemName.setText(comment.nome);
       holder.checkboxLL.setVisibility(View.VISIBLE);

       // The divider shows above every level-1 row except the first. The else branch resets
       // recycled holders, for example a level-1 holder moved from position 4 to position 0.
       if(comment.type == 1 && position > 0) {
                 holder.view.setVisibility(View.VISIBLE);
       }else{
           holder.view.setVisibility(View.GONE);
       }


        if (position == selectedPos) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.navigationDrawerSelectedItemColor));

        } else {

            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.navigationDrawerColor));

        }


        boolean isIn = false;

            for(int id: App.selectedCategoriesFilter)
            {
                if(id == (int)comment.id) isIn =true;
            }

            // The listener is detached while the box mirrors the shared filter, because setChecked
            // would otherwise call onCheckedChanged and change the ids as if the user had tapped
            // it.
            holder.checkBox.setOnCheckedChangeListener(null);

            if(isIn){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setOnCheckedChangeListener(holder);


            onBind = false;


    }




    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


       public TextView itemName;
       public LinearLayout checkboxLL;
       public CheckBox checkBox;
       public View view;

        public ViewHolder(View itemView) {
            super(itemView);


            itemName = (TextView) itemView.findViewById(R.id.itemName);
            view = (View) itemView.findViewById(R.id.view);
            checkboxLL = (LinearLayout) itemView.findViewById(R.id.checkboxLL);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(this);




            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            AppMenu item = mMenu.get(position);



        }




        /**
         * Applies a user toggle to App.selectedCategoriesFilter for the row and its descendants
         * two levels down. The contains checks keep each id at most once. Unticking a child leaves
         * its parent's id in place. Example: ticking A with children B(B1) and C adds A, B, B1 and
         * C.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {



            // A holder whose row was removed or not yet laid out has no position, so the toggle is
            // ignored rather than indexing mMenu.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            AppMenu item = mMenu.get(position);

             if(isChecked){

                 if (!App.selectedCategoriesFilter.contains(item.id)) {
                    App.selectedCategoriesFilter.add(item.id);
                  }


                   if (item != null && item.filhos != null) {
                       for(AppMenu item2 : item.filhos){

                            if (!App.selectedCategoriesFilter.contains(item2.id)) {
                                App.selectedCategoriesFilter.add(item2.id);
                            }


                           if (item2.filhos != null) {
                               for(AppMenu item3 : item2.filhos){

                                   if (!App.selectedCategoriesFilter.contains(item3.id)) {
                                       App.selectedCategoriesFilter.add(item3.id);
                                   }

                               }
                           }

                        }
                   }



             }else{

                 if (App.selectedCategoriesFilter.contains(item.id)) {
                      App.selectedCategoriesFilter.remove(item.id);
                 }


                 if (item != null && item.filhos != null) {
                     for(AppMenu item2 : item.filhos){

                         if (App.selectedCategoriesFilter.contains(item2.id)) {
                             App.selectedCategoriesFilter.remove(item2.id);
                         }


                         if (item2.filhos != null) {
                             for(AppMenu item3 : item2.filhos){

                                 if (App.selectedCategoriesFilter.contains(item3.id)) {
                                     App.selectedCategoriesFilter.remove(item3.id);
                                 }
                             }
                         }

                     }
                 }


             }

            // Rebinds every row so that descendant checkboxes show the ids just changed. Their
            // listeners are detached during that bind, so the change does not cascade.
            notifyDataSetChanged();
        }
    }



    /**
     * The depth is stored on the AppMenu object itself, and getItemViewType later reads it from
     * there.
     */
    public void addLevel1(AppMenu item) {
        item.type = LEVEL1;
        mMenu.add(item);



    }


    public void addLevel2(AppMenu item) {
        item.type = LEVEL2;
        mMenu.add(item);

    }


    public void addLevel3(AppMenu item) {
        item.type = LEVEL3;
        mMenu.add(item);

    }


    /**
     * Removes one row with an animation and scrolls to the top. allMenu and App.appMenu keep the
     * item.
     */
    public void removeComment(int pos, RecyclerView rv) {
        mMenu.remove(pos);
        notifyItemRemoved(pos);
        rv.scrollToPosition(0);
    }


    @Override
    public int getItemCount() {
        return mMenu.size();
    }

    @Override
    public int getItemViewType(int position) {

        if(mMenu.get(position).type == LEVEL1)
        {
            return LEVEL1;
        }
        else if(mMenu.get(position).type ==  LEVEL2)
        {
            return LEVEL2;
        }
        else if(mMenu.get(position).type ==  LEVEL3)
        {
            return LEVEL3;
        }


        return -1;
    }

    /**
     * Reads the asset exemplo.json into a buffer sized by available() with a single read and
     * decodes it as UTF-8. On IOException it logs the error and returns null.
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
     * Turns mMenu into the given list with per-item notices so the RecyclerView animates the
     * change instead of redrawing everything. Removals run first so that additions and moves see
     * only rows that are kept. Items are matched with contains and indexOf, so AppMenu equality
     * decides which rows count as the same. Example: rows A, B, C toward C, A removes B, adds
     * nothing, then moves A from 0 to 1.
     */
    public void animateTo(List<AppMenu> menu) {
        applyAndAnimateRemovals(menu);
        applyAndAnimateAdditions(menu);
        applyAndAnimateMovedItems(menu);
    }

    private void applyAndAnimateRemovals(List<AppMenu> menu) {
        // Walks backward so that removing index i does not shift rows that have not been checked
        // yet.
        for (int i = mMenu.size() - 1; i >= 0; i--) {
            final AppMenu model = mMenu.get(i);
            if (!menu.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<AppMenu> menu) {
        for (int i = 0, count = menu.size(); i < count; i++) {
            final AppMenu model = menu.get(i);
            if (!mMenu.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<AppMenu> menu) {
        for (int toPosition = menu.size() - 1; toPosition >= 0; toPosition--) {
            final AppMenu model = menu.get(toPosition);
            final int fromPosition = mMenu.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public AppMenu removeItem(int position) {
        final AppMenu model = mMenu.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, AppMenu model) {
        mMenu.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final AppMenu model = mMenu.remove(fromPosition);
        mMenu.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }







}
