/*
 * Shows the child items of the current menu item from the activity-scoped HomeViewModel in a list,
 * and sends each tap back to that same view model.
 */
package com.drabevo.vsuite.android.core.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.util.MenuItemArrayAdapter;
import com.drabevo.vsuite.android.core.viewmodel.home.HomeViewModel;

/**
 * Fragment with a list of available menu items.
 */
public class MenuFragment extends CoreFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView listView = view.findViewById(R.id.menu_listview);
        // The items are read once, when the view is created, from whatever menu item is current at
        // that moment.
        listView.setAdapter(
                new MenuItemArrayAdapter(
                        getViewModel(HomeViewModel.class).getCurrentMenuItem().getItems(),
                        R.layout.menuitem_home,
                        getActivity()
                )
        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used as the index, so it matches the order of the item
                // list given to the adapter above.
                getViewModel(HomeViewModel.class).selectMenuItemByIndex(position);
            }
        });
        return view;
    }
}
