/*
 * List adapter that fills one row view per menu item. It reuses the views the list hands back and
 * turns each item's icon name into a drawable id through ResourceUtil.
 */
package com.drabevo.vsuite.android.core.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.flow.model.menu.MenuItem;

import java.util.List;

/**
 * Shows menu items with their title and icon in the given item layout.
 */
public class MenuItemArrayAdapter extends ArrayAdapter<MenuItem> {

    private final int layoutId;

    public MenuItemArrayAdapter(List<MenuItem> menuItems, int layoutId, Context context) {
        super(context, layoutId, menuItems);
        // The layout id is kept because getView inflates the layout itself.
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the layout, so a new one is inflated only when the list
        // passes none; attachToRoot is false so the list can attach it itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        MenuItem menuItem = getItem(position);

        ((TextView) view.findViewById(R.id.menuitem_title)).setText(menuItem.getTitle());

        // The icon names a drawable; an unknown or missing name leaves the space empty.
        ImageView iconView = view.findViewById(R.id.menuitem_icon);
        int iconId = menuItem.getIcon() == null ? 0 : ResourceUtil.getDrawableId(menuItem.getIcon());
        if (iconId == 0) {
            // Clearing the icon matters because a recycled view may still show the previous item's
            // icon.
            iconView.setImageDrawable(null);
        } else {
            iconView.setImageResource(iconId);
            // The tint is applied only when a real icon was set.
            ResourceUtil.setTint(iconView, R.color.theme_icon_tint_primary);
        }
        return view;
    }
}
