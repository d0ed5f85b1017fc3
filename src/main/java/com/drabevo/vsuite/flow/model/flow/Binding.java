package com.drabevo.vsuite.flow.model.flow;

/**
 * A path into the flow view model, with an optional fixed value, a binding to take the value
 * from, and a BeanShell display template.
 */
public class Binding {

    private String path;

    private Object value;

    private Binding valueBinding;

    private String displayTemplate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Binding getValueBinding() {
        return valueBinding;
    }

    public void setValueBinding(Binding valueBinding) {
        this.valueBinding = valueBinding;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }
}
