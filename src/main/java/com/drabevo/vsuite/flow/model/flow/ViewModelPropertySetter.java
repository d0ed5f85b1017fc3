package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * The bindings a VIEWMODEL_PROPERTY_SETTER step writes into the flow view model, in order.
 */
public class ViewModelPropertySetter {

    private List<Binding> bindings = new LinkedList<>();

    public List<Binding> getBindings() {
        return bindings;
    }

    public void setBindings(List<Binding> bindings) {
        this.bindings = bindings;
    }
}
