/*
 * Fragment that shows the newspaper-style tag strip with TagAdapterNews and fills it from the same
 * TDService menu request. It keeps only items flagged "S" by getAppHorizontal, then applies the
 * adapter's own addAll filter. Tapping a URL item opens WebViewActivity. Tapping the "Minha
 * região" entry first passes permission and GPS checks through the hosting NewsActivity and
 * GPSUtil, and any other item is selected at once. refreshTags pushes the choice to NewsActivity
 * and updates selectedId, which each rebuilt adapter reads to restore its highlight.
 */
package com.maven.noticias.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.GPSUtil;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.services.TDService;
import com.maven.noticias.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TagsFragmentNews extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private TagAdapterNews adapter;
    /**
     * Tag id last applied through refreshTags. It can differ from the adapter's highlighted id, as
     * with item 653, and it is what rebuilt adapters are seeded with.
     */
    public int selectedId;


    public TagAdapterNews getAdapter() {
        return adapter;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public TagsFragmentNews() {
    }

    public static TagsFragmentNews newInstance() {
        Bundle args = new Bundle();
        TagsFragmentNews fragment = new TagsFragmentNews();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tags_newspaper, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_tags);

        // Captured once here so the click listener can pass it to GPSUtil and to the alert dialog.
        Activity activity = getActivity();

        // Placeholder adapter with just the home entry, used until the menu reply arrives.
        setItemsToAdapter(new ArrayList<DrawerItem>());

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // Link items open a web page and change neither selectedId nor NewsActivity's tag.
                if (((adapter.getItem(position).getPageUrl() != null) && (!adapter.getItem(position).getPageUrl().equals("")))) {
                    Intent newIntent = new Intent(context, WebViewActivity.class);
                    String url = adapter.getItem(position).getPageUrl();
                    newIntent.putExtra("url", url);
                    startActivity(newIntent);
                } else {

                    // Checks run in order: app permissions through NewsActivity, then GPS
                    // availability, then the GPSUtil checks. The entry is selected only when all
                    // of them pass. Missing permissions trigger a permission request, and no
                    // selection is made.
                    if (adapter.getItem(position).getName().equalsIgnoreCase("Minha região")) {

                        if (((NewsActivity) context).checkGLpermissions()) { // if permissions are contented


                            if (((NewsActivity) context).getApp().getGPSsmart().location().state().isGpsAvailable() == true) {

                                //gps is enable and permission contented
                                if (GPSUtil.permissionHasNeverRequired(activity) || GPSUtil.permissionGPSGet(activity)){
                                    refreshTags(adapter.getItem(position));
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gps_permission)
                                            .setMessage(R.string.gps_manually_disabled)
                                            .setPositiveButton("Ok", null)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }

                            } else {
                                // GPS is off while permissions are granted, so only a toast is
                                // shown.
                                Toast.makeText(getContext(), getString(R.string.gps_req), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            ((NewsActivity) context).requestForSpecificPermission();
                        }
                    } else {
                        refreshTags(adapter.getItem(position));
                    }
                }

            }
        });
        final TDService service =  MavenFlipApp.getService(0, context);
        Call<List<DrawerItem>> callPosts = service.menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug));
        callPosts.enqueue(new Callback<List<DrawerItem>>() {
            @Override
            public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
                // Each item needs a non-null getAppHorizontal value. Items must pass the
                // case-insensitive "S" check here and then the adapter's type and environment
                // filter in addAll. Example: appHorizontal "s", type "B" and environment "M" is
                // kept, but the same item with environment "X" is dropped.
                if (response.body() != null) {
                    List<DrawerItem> mItems = new ArrayList<>();
                    for (DrawerItem item : response.body() ) {
                        if (item.getAppHorizontal().equalsIgnoreCase("S")) {
                            mItems.add(item);
                        }
                    }
                    setItemsToAdapter(mItems);
                } else {
                    Toast.makeText(context, R.string.erro_materias, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(context, R.string.erro_categorias, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    /**
     * The page count is reset to 0 before the new selection, so NewsActivity starts loading from
     * the beginning for the new tag.
     */
    private void refreshTags(DrawerItem item) {
        ((NewsActivity) context).setPagesLoaded(0);

        // The adapter still highlights 653, because its selection uses the item id. NewsActivity
        // and selectedId get 0, so later adapter rebuilds start from id 0.
        if(item.getId() == 653){ // this item is selected but clears the tag filter
            ((NewsActivity) context).setSelectedById(item.getId());
            ((NewsActivity) context).setTag(0);
            selectedId = 0;

        }else {
            ((NewsActivity) context).setSelectedById(item.getId());
            ((NewsActivity) context).setTag(item.getId());
            selectedId = item.getId();
        }

        // All rows are redrawn so the previous highlight is cleared.
        adapter.setItemSelectedId(item.getId());
        adapter.notifyDataSetChanged();
    }

    public void setTagAsSelected(int selectedPosition) {


        // Returns null for positions not currently laid out, so nothing happens then. Other rows
        // are not cleared, so earlier selected states remain.
        View btnSelected = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
        if(btnSelected != null){
            btnSelected.setSelected(true);
        }
    }

    /**
     * Unlike setItemsToAdapter, the list goes straight to the constructor, so only the "S" filter
     * applies and the addAll type and environment filter is skipped. A null list throws inside the
     * loop, the exception is caught and printed, and the current adapter stays.
     */
    public void refreshTagItems(List<DrawerItem> drawerItems) {
        try {
            List<DrawerItem> mItems = new ArrayList<>();
            mItems.add(new DrawerItem(0, getString(R.string.home)));
            for (DrawerItem item : drawerItems ) {
                if (item.getAppHorizontal().equalsIgnoreCase("S")) {
                    mItems.add(item);
                }
            }
            adapter = new TagAdapterNews(context, mItems);
            adapter.setItemSelectedId(selectedId);

            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always builds a fresh adapter from the home entry plus the filtered items, and restores the
     * highlight from selectedId. It needs context and recyclerView to be set.
     */
    private void setItemsToAdapter(List<DrawerItem> drawerItems) {
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(0,context.getString(R.string.home)));

        adapter = new TagAdapterNews(context, items);
        adapter.addAll(drawerItems);
        adapter.setItemSelectedId(selectedId);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the first entry whose name matches, with its list position written into its order
     * field. Example: found at index 3, so setOrder(3). This changes the adapter's own DrawerItem.
     * Returns null when there is no adapter or no match.
     */
    public DrawerItem getItemMinhaRegiao() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).getName().equalsIgnoreCase("Minha região")) {
                    DrawerItem item = adapter.getItem(i);
                    item.setOrder(i);
                    return item;
                }
            }
        }

        return null;
    }
}
