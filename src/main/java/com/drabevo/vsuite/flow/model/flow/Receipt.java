/*
 * Mutable holder for a receipt's template name, the step lists for the fail and success outcomes,
 * bindings used to simulate a response, and the binding that marks success.
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

public class Receipt {


    private String templateName;

    private List<Step> failSteps;

    private List<Binding> simulateResponseBindings;

    /**
     * The constructor sets this to path "response.responseCode" with value "000";
     * setSuccessBinding replaces the whole object rather than editing it.
     */
    private Binding successBinding;

    private List<Step> successSteps;

    /**
     * The lists start empty rather than null, so callers can iterate or add to them at once;
     * templateName is left null. Setters store the given reference as is, so passing null replaces
     * these defaults.
     */
    public Receipt() {
        failSteps = new LinkedList<>();
        simulateResponseBindings = new LinkedList<>();
        successSteps = new LinkedList<>();
        successBinding = new Binding();
        successBinding.setPath("response.responseCode");
        successBinding.setValue("000");
    }

    public List<Step> getFailSteps() {
        return failSteps;
    }

    public void setFailSteps(List<Step> failSteps) {
        this.failSteps = failSteps;
    }

    public List<Binding> getSimulateResponseBindings() {
        return simulateResponseBindings;
    }

    public void setSimulateResponseBindings(List<Binding> simulateResponseBindings) {
        this.simulateResponseBindings = simulateResponseBindings;
    }

    public Binding getSuccessBinding() {
        return successBinding;
    }

    public void setSuccessBinding(Binding successBinding) {
        this.successBinding = successBinding;
    }

    public List<Step> getSuccessSteps() {
        return successSteps;
    }

    public void setSuccessSteps(List<Step> successSteps) {
        this.successSteps = successSteps;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
