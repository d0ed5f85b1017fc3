/*
 * Describes one step of a flow as a mutable bean: its StepType, flags for being active,
 * simulate-only and skipped on return, two nested step lists, and one slot for each kind of
 * payload. Nested steps are full Step objects, so step lists can nest to any depth. The bean does
 * not tie the payload slots to the type: setting a form leaves stepType unchanged.
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * One step of a flow. The step type says which of form, sendRequest, receipt and the property
 * setters it uses. Enter steps run before the step when moving forward, return steps when coming
 * back to it.
 */
public class Step {

    /**
     * is compares against these constant names, so the text must match exactly, e.g.
     * "SEND_REQUEST", not "SendRequest".
     */
    public enum StepType {
        FORM,
        SEND_REQUEST,
        CAPTURE_EXTERNAL,
        PRINT_RECEIPT,
        DOWNLOAD_RECEIPT,
        VIEWMODEL_PROPERTY_SETTER,
        DOCUMENT_PROPERTY_SETTER
    }

    private StepType stepType;

    /**
     * A new step is active; simulateOnly and skipOnReturn start false.
     */
    private boolean active = true;

    private boolean simulateOnly;

    private boolean skipOnReturn;

    /**
     * Both lists start empty, not null, so a step with no enter or return steps gives an empty
     * loop.
     */
    private List<Step> onEnterSteps = new LinkedList<>();

    private List<Step> onReturnSteps = new LinkedList<>();

    /**
     * All five payload slots start null and stay null until set.
     */
    private Form form;

    private SendRequest sendRequest;

    private Receipt receipt;

    private ViewModelPropertySetter viewModelPropertySetter;

    private DocumentPropertySetter documentPropertySetter;

    /**
     * True when the step type's name equals the text, e.g. is("FORM").
     */
    public boolean is(String type) {
        // The null check makes an untyped step answer false instead of throwing; a null argument
        // also gives false because equals(null) is false.
        return stepType != null && stepType.name().equals(type);
    }

    public StepType getStepType() {
        return stepType;
    }

    public void setStepType(StepType stepType) {
        this.stepType = stepType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSimulateOnly() {
        return simulateOnly;
    }

    public void setSimulateOnly(boolean simulateOnly) {
        this.simulateOnly = simulateOnly;
    }

    public boolean isSkipOnReturn() {
        return skipOnReturn;
    }

    public void setSkipOnReturn(boolean skipOnReturn) {
        this.skipOnReturn = skipOnReturn;
    }

    public List<Step> getOnEnterSteps() {
        return onEnterSteps;
    }

    public void setOnEnterSteps(List<Step> onEnterSteps) {
        this.onEnterSteps = onEnterSteps;
    }

    public List<Step> getOnReturnSteps() {
        return onReturnSteps;
    }

    public void setOnReturnSteps(List<Step> onReturnSteps) {
        this.onReturnSteps = onReturnSteps;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public SendRequest getSendRequest() {
        return sendRequest;
    }

    public void setSendRequest(SendRequest sendRequest) {
        this.sendRequest = sendRequest;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public ViewModelPropertySetter getViewModelPropertySetter() {
        return viewModelPropertySetter;
    }

    public void setViewModelPropertySetter(ViewModelPropertySetter viewModelPropertySetter) {
        this.viewModelPropertySetter = viewModelPropertySetter;
    }

    public DocumentPropertySetter getDocumentPropertySetter() {
        return documentPropertySetter;
    }

    public void setDocumentPropertySetter(DocumentPropertySetter documentPropertySetter) {
        this.documentPropertySetter = documentPropertySetter;
    }
}
