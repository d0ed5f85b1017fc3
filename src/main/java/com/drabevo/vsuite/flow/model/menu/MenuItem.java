package com.drabevo.vsuite.flow.model.menu;

import com.drabevo.vsuite.flow.model.flow.Flow;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An entry of the menu tree: it opens its items, starts its flow, or launches the activity of that
 * simple class name. The root carries the receipt templates (name to Velocity text).
 */
public class MenuItem {

    private String title;

    private String shortTitle;

    private String icon;

    private List<MenuItem> items = new LinkedList<>();

    private Flow flow;

    private String activity;

    private Map<String, Object> receiptTemplates;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public Map<String, Object> getReceiptTemplates() {
        return receiptTemplates;
    }

    public void setReceiptTemplates(Map<String, Object> receiptTemplates) {
        this.receiptTemplates = receiptTemplates;
    }
}
