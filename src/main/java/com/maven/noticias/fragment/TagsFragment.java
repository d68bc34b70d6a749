/*
 * Fragment that shows a horizontal tag strip backed by TagAdapter and fills it from a TDService
 * menu request started in onCreateView. Every fill builds a new adapter from a home entry with id
 * 0 plus the given items, then restores the selection from selectedId, so the highlight survives
 * adapter replacement. Tapping an item with a page URL opens it in WebViewActivity. Tapping any
 * other item tells the hosting NewsActivity to reset paging and switch to that item's id, so
 * non-URL taps need the host activity to be a NewsActivity.
 */
package com.maven.noticias.fragment;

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
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.TagAdapter;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.services.TDService;
import com.maven.noticias.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TagsFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private TagAdapter adapter;
    /**
     * Id of the chosen tag, kept outside the adapter so each new adapter can be given the same
     * selection.
     */
    public int selectedId;


    public TagAdapter getAdapter() {
        return adapter;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public TagsFragment() {
    }

    public static TagsFragment newInstance() {
        Bundle args = new Bundle();
        TagsFragment fragment = new TagsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // Stored for the click listener, the request callbacks and setItemsToAdapter, all of
            // which run after attachment.
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tags, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_tags);
        // Installs an adapter built from the home entry and an empty list, so the strip has an
        // adapter before the network reply arrives.
        setItemsToAdapter(new ArrayList<DrawerItem>());

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // A non-null, non-empty page URL means the item is a link and not a tag filter, so
                // it leaves the current selection as it is.
                if (((adapter.getItem(position).getPageUrl() != null) && (!adapter.getItem(position).getPageUrl().equals("")))) {
                    Intent newIntent = new Intent(context, WebViewActivity.class);
                    String url = adapter.getItem(position).getPageUrl();
                    newIntent.putExtra("url", url);
                    startActivity(newIntent);
                } else {
                    ((NewsActivity) context).setPagesLoaded(0);
                    ((NewsActivity) context).setSelectedById(adapter.getItem(position).getId());
                    ((NewsActivity) context).setTag(adapter.getItem(position).getId());
                    // The selection is saved both in the adapter and in selectedId, then every row
                    // is redrawn so the old highlight is cleared.
                    adapter.setItemSelectedId(adapter.getItem(position).getId());
                    selectedId = adapter.getItem(position).getId();
                    adapter.notifyDataSetChanged();
                }

            }
        });
        // Service index 0 is asked for menu items with the API key and the debug flag from
        // resources. The call is enqueued, so the reply arrives later through the callback.
        final TDService service =  MavenFlipApp.getService(0, context);
        Call<List<DrawerItem>> callPosts = service.menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug));
        callPosts.enqueue(new Callback<List<DrawerItem>>() {
            @Override
            public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
                // A reply with no body shows an error toast and leaves the placeholder adapter in
                // place.
                if (response.body() != null) {
                    setItemsToAdapter(response.body());
                } else {
                    Toast.makeText(context, R.string.erro_materias, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Transport failures show a different message from empty replies.
                Toast.makeText(context, R.string.erro_categorias, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    public void setTagAsSelected(int selectedPosition) {
        // Dimension resources are already in pixels and are rounded up here, with no density
        // conversion.
        final int normalPadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.tag_padding));
        final int largePadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.tag_padding_big));
        for (int i = 0; i < adapter.getItemCount(); i ++) {
            if (i == selectedPosition) {
                try {
                    // findViewHolderForAdapterPosition returns null for rows that are not laid
                    // out. The resulting exception is caught, so off-screen rows are skipped and
                    // the loop continues.
                    recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tag_frame).setPadding(largePadding, largePadding, largePadding, largePadding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tag_frame).setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null list shows a toast, and the RecyclerView keeps showing its current adapter. A
     * non-null list rebuilds the strip through setItemsToAdapter.
     */
    public void refreshTagItems(List<DrawerItem> drawerItems) {
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(0,getString(R.string.home)));

        adapter = new TagAdapter(context, items);
        adapter.setItemSelectedId(selectedId);
        try {

            if (drawerItems != null) {
                setItemsToAdapter(drawerItems);
            } else {
                Toast.makeText(context, R.string.sem_categorias, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This needs both an attached context and a created recyclerView. Example: with selectedId 7
     * and items with ids 5 and 7, the new adapter holds home (0), then whatever its addAll
     * accepts, and item 7 is highlighted.
     */
    private void setItemsToAdapter(List<DrawerItem> drawerItems) {
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(0,context.getString(R.string.home)));

        adapter = new TagAdapter(context, items);
        adapter.addAll(drawerItems);
        adapter.setItemSelectedId(selectedId);
        recyclerView.setAdapter(adapter);
    }

}
