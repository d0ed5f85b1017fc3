package com.drabevo.vsuite.flow.model.menu;

import com.drabevo.vsuite.flow.model.flow.FlowBuilder;

import java.util.Map;

/**
 * Fluent DSL for a menu tree; a menu class extends it and builds its tree in the constructor.
 */
public class MenuItemBuilder {

    private final MenuItem menuItem = new MenuItem();

    public static MenuItemBuilder menuItem(String title) {
        MenuItemBuilder builder = new MenuItemBuilder();
        builder.menuItem.setTitle(title);
        return builder;
    }

    /**
     * Appends the items.
     */
    public MenuItemBuilder items(MenuItemBuilder... items) {
        for (MenuItemBuilder item : items) {
            menuItem.getItems().add(item.create());
        }
        return this;
    }

    public MenuItemBuilder flow(FlowBuilder flow) {
        menuItem.setFlow(flow.create());
        return this;
    }

    /**
     * Simple class name of the activity the item opens.
     */
    public MenuItemBuilder activity(String activity) {
        menuItem.setActivity(activity);
        return this;
    }

    /**
     * Name of a drawable resource.
     */
    public MenuItemBuilder icon(String icon) {
        menuItem.setIcon(icon);
        return this;
    }

    public MenuItemBuilder shortTitle(String shortTitle) {
        menuItem.setShortTitle(shortTitle);
        return this;
    }

    public MenuItemBuilder receiptTemplates(Map<String, Object> receiptTemplates) {
        menuItem.setReceiptTemplates(receiptTemplates);
        return this;
    }

    public MenuItem create() {
        return menuItem;
    }
}
