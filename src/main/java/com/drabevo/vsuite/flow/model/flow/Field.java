/*
 * Holds one form field as a mutable bean that FlowBuilder.FieldBuilder fills in place and
 * FormBuilder.fields appends to a form. The initialisers give the defaults: a TEXT field that is
 * active, required and repeated on a CONFIRM form, so a builder chain only states what differs.
 * The option and validation lists start empty so builders can fill them without null checks. The
 * date formats, text sizes, input type and bindings stay null until set.
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * A form field. Its type (TEXT, AMOUNT, DATE, BOOLEAN, SELECT_LIST, PIN, PHOTO, SIGNATURE, QR_CODE)
 * picks the view; the binding is where its value lives in the flow view model.
 */
public class Field {

    /**
     * FlowBuilder.field keeps this default unless type() is called; any string is accepted, with
     * no check against the known types.
     */
    private String type = "TEXT";

    private String prompt;

    /**
     * Holds the bean a BindingBuilder created, so later calls on that builder still change this
     * binding.
     */
    private Binding binding;

    private Object value;

    private boolean active = true;

    private boolean required = true;

    private boolean readOnly;

    /**
     * True by default, so a field reappears on a later CONFIRM form unless
     * FieldBuilder.requiresConfirm(false) turns it off.
     */
    private boolean requiresConfirm = true;

    private boolean hideIfEmpty;

    private boolean iterateBindingChildren;

    private boolean captureOnLoad;

    /**
     * Separate from bindingDateFormat because the on-screen pattern and the stored pattern can
     * differ.
     */
    private String dateFormat;

    private String bindingDateFormat;

    /**
     * Boxed so that null can mean unset, where a primitive int would default to 0;
     * FieldBuilder.maxLines autoboxes its int argument the same way.
     */
    private Integer lines;

    private Integer maxLines;

    private String placeHolder;

    /**
     * Meant to hold one of AndroidInputType's constants, for example TYPE_CLASS_NUMBER with value
     * 2; any int is accepted.
     */
    private Integer androidInputType;

    /**
     * FieldBuilder.options replaces this with a fresh LinkedList copy of its arguments, so a
     * second options() call overwrites the first instead of appending.
     */
    private List<Option> options = new LinkedList<>();

    /**
     * Kept apart from options, so a SELECT_LIST can have both fixed options and a path to read
     * options from.
     */
    private Binding optionsBinding;

    /**
     * FieldBuilder.validations also replaces the whole list. An entry built by matchesRegex or
     * beanShellEval carries exactly one param, the regex or the script.
     */
    private List<FieldValidation> validations = new LinkedList<>();

    private String documentType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Binding getBinding() {
        return binding;
    }

    public void setBinding(Binding binding) {
        this.binding = binding;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isRequiresConfirm() {
        return requiresConfirm;
    }

    public void setRequiresConfirm(boolean requiresConfirm) {
        this.requiresConfirm = requiresConfirm;
    }

    public boolean getHideIfEmpty() {
        return hideIfEmpty;
    }

    public void setHideIfEmpty(boolean hideIfEmpty) {
        this.hideIfEmpty = hideIfEmpty;
    }

    public boolean isIterateBindingChildren() {
        return iterateBindingChildren;
    }

    public void setIterateBindingChildren(boolean iterateBindingChildren) {
        this.iterateBindingChildren = iterateBindingChildren;
    }

    public boolean isCaptureOnLoad() {
        return captureOnLoad;
    }

    public void setCaptureOnLoad(boolean captureOnLoad) {
        this.captureOnLoad = captureOnLoad;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getBindingDateFormat() {
        return bindingDateFormat;
    }

    public void setBindingDateFormat(String bindingDateFormat) {
        this.bindingDateFormat = bindingDateFormat;
    }

    public Integer getLines() {
        return lines;
    }

    public void setLines(Integer lines) {
        this.lines = lines;
    }

    public Integer getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(Integer maxLines) {
        this.maxLines = maxLines;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public Integer getAndroidInputType() {
        return androidInputType;
    }

    public void setAndroidInputType(Integer androidInputType) {
        this.androidInputType = androidInputType;
    }

    /**
     * Returns the live list, so additions made through it change this field directly.
     */
    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public Binding getOptionsBinding() {
        return optionsBinding;
    }

    public void setOptionsBinding(Binding optionsBinding) {
        this.optionsBinding = optionsBinding;
    }

    public List<FieldValidation> getValidations() {
        return validations;
    }

    public void setValidations(List<FieldValidation> validations) {
        this.validations = validations;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }
}
