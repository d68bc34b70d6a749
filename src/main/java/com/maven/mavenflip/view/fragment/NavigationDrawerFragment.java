/*
 * Drawer fragment that owns a NavDrawerAdapter. Two tabs switch the adapter between showAll and
 * showFavorites, and the search box filters its allMenu list by name. Item taps arrive as
 * EventMenuItemClick on the EventBus, which this fragment is registered with from onStart to
 * onStop. Each tap closes the drawer given to setUp and calls the host's
 * NavigationDrawerCallbacks. EventMenuJson reloads the menu unless the favourites tab is selected.
 * The host activity must implement the callbacks.
 */
package com.maven.mavenflip.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.maven.mavenflip.R;
import com.maven.mavenflip.events.EventMenuItemClick;
import com.maven.mavenflip.events.EventMenuJson;
import com.maven.mavenflip.model.AppMenu;
import com.maven.mavenflip.view.adapter.NavDrawerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The category drawer of the issue list: "all" and "favourite" tabs over the publication's menu
 * (NavDrawerAdapter), a search box that filters it, and the hand-over of a tapped item to the
 * hosting activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity; the position and the item come straight from the
     * EventMenuItemClick.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, AppMenu aux);
    }

    /**
     * Tab positions, in the order the tabs are added in onCreateView.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_FAVORITES = 1;

    public NavDrawerAdapter mAdapter;
    public TabLayout tabLayout;

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private SearchView searchView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time with a clearer message when the host does not implement the
            // interface.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps after detach reach no activity; onEvent checks for null.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.navList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; items arrive later through EventMenuJson and updateMenu.
        mAdapter = new NavDrawerAdapter(getActivity(), new ArrayList<AppMenu>());
        list.setAdapter(mAdapter);
        mAdapter.showAll();

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.drawer_tab_all));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.favoritos));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs clears any search text first, so a filter never carries over to
                // the other list.
                clearSearchView();
                if (tab.getPosition() == TAB_FAVORITES) {
                    mAdapter.showFavorites();
                } else {
                    mAdapter.showAll();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs on every change and again on submit, which also takes focus away
                // from the box.
                filter(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        return view;
    }

    /** Shows only the menu items whose name contains the text (all of them for an empty text). */
    private void filter(String text) {
        // Case-insensitive substring match in the default locale. A null or blank query keeps
        // every item, and for any other query items without a name are dropped. For example, "spo"
        // keeps "Sports" but not "News".
        String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        ArrayList<AppMenu> filtered = new ArrayList<>();
        // Always filters the adapter's full allMenu list, not the subset currently shown, so
        // deleting characters widens the result again.
        for (AppMenu item : mAdapter.allMenu) {
            if (query.isEmpty() || (item.nome != null && item.nome.toLowerCase(Locale.getDefault()).contains(query))) {
                filtered.add(item);
            }
        }
        mAdapter.animateTo(filtered);
    }

    public void clearSearchView() {
        if (searchView != null) {
            // submit is false, so clearing the text does not trigger onQueryTextSubmit.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    /**
     * Called by the activity with the drawer's fragment id and its DrawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view is the drawer child passed to closeDrawer. Until this method runs,
        // taps do not close the drawer.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!getResources().getBoolean(R.bool.navigationDrawer)) {
            // without the drawer option the activity never sets it up: keep it shut
            View parent = (View) getView().getParent();
            // Walks up from this fragment's view to the first DrawerLayout ancestor. The walk ends
            // with null at the root, and in that case nothing is locked.
            while (parent != null && !(parent instanceof DrawerLayout)) {
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
            if (parent != null) {
                ((DrawerLayout) parent).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        // The isRegistered check avoids EventBus's error on a second register; onStop unregisters
        // each time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMenuItemClick event) {
        // Both drawer references come from setUp. Without them a tap still reaches the activity,
        // but the drawer stays open.
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(event.position, event.menuItem);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMenuJson event) {
        // A menu that arrives while the favourites tab is selected is dropped, not kept for later.
        // A null menuJson is passed on as an empty string.
        if (tabLayout == null || tabLayout.getSelectedTabPosition() != TAB_FAVORITES) {
            mAdapter.updateMenu(event.menuJson == null ? "" : event.menuJson);
        }
    }
}
