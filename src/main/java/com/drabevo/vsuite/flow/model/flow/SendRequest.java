/*
 * Describes one back end call of a flow: where it posts, the progress text shown while it runs,
 * the binding that decides success, the steps for each outcome and the bindings for a simulated
 * response. The constructor fills in the success test, so every new instance has one until it is
 * replaced.
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * A request the flow posts to a back end resource, the test of its success, and the steps to run
 * on success and on failure.
 */
public class SendRequest {

    /**
     * Posts to "transaction" unless set otherwise; the Zanaco flows never set it and rely on this
     * default.
     */
    private String resource = "transaction";

    private String progressTitle;

    private String progressMessage;

    private Binding successBinding;

    private List<Step> successSteps = new LinkedList<>();

    private List<Step> failSteps = new LinkedList<>();

    /**
     * Empty by default; a flow fills it with fixed response values, as
     * ZanacoDstvUpgradeBouquetFlow does with its bouquet map.
     */
    private List<Binding> simulateResponseBindings = new LinkedList<>();

    /**
     * setSuccessBinding replaces this whole binding; to keep the path and change only the expected
     * value, change the binding the getter returns.
     */
    public SendRequest() {
        // Same default success test as Receipt: "response.responseCode" equals "000".
        successBinding = new Binding();
        successBinding.setPath("response.responseCode");
        successBinding.setValue("000");
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getProgressTitle() {
        return progressTitle;
    }

    public void setProgressTitle(String progressTitle) {
        this.progressTitle = progressTitle;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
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
}
