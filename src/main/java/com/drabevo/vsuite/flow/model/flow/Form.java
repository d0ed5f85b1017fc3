/*
 * Holds one form of a flow as a mutable bean: its type, name, title text or title binding, fields,
 * three button lists, two icon ids and whether back leaves the flow. Every list starts empty, and
 * each getter hands out the stored object itself, so builders and renderers share and change the
 * same lists.
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * A form of type ENTRY, CONFIRM, PIN or RESULT. A RESULT form shows its success or fail buttons
 * after the plain ones, and its success or fail icon (resource ids).
 */
public class Form {

    /**
     * Defaults to ENTRY, so a form whose type is never set answers true to is("ENTRY").
     */
    private String type = "ENTRY";

    private String name;

    private String title;

    private Binding titleBinding;

    /**
     * The lists start empty rather than null so code can add to them through the getters; a setter
     * swaps in the caller's list, and setting null makes the getter return null.
     */
    private List<Field> fields = new LinkedList<>();

    private List<Button> buttons = new LinkedList<>();

    private List<Button> successButtons = new LinkedList<>();

    private List<Button> failButtons = new LinkedList<>();

    private Integer successIcon;

    private Integer failIcon;

    private boolean exitOnBackPressed;

    /**
     * Calls equals on the argument, so the match is case-sensitive (is("entry") is false for the
     * default form) and a null argument throws NullPointerException, while a null stored type just
     * gives false.
     */
    public boolean is(String type) {
        return type.equals(this.type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Binding getTitleBinding() {
        return titleBinding;
    }

    public void setTitleBinding(Binding titleBinding) {
        this.titleBinding = titleBinding;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    public List<Button> getSuccessButtons() {
        return successButtons;
    }

    public void setSuccessButtons(List<Button> successButtons) {
        this.successButtons = successButtons;
    }

    public List<Button> getFailButtons() {
        return failButtons;
    }

    public void setFailButtons(List<Button> failButtons) {
        this.failButtons = failButtons;
    }

    public Integer getSuccessIcon() {
        return successIcon;
    }

    public void setSuccessIcon(Integer successIcon) {
        this.successIcon = successIcon;
    }

    public Integer getFailIcon() {
        return failIcon;
    }

    public void setFailIcon(Integer failIcon) {
        this.failIcon = failIcon;
    }

    public boolean isExitOnBackPressed() {
        return exitOnBackPressed;
    }

    public void setExitOnBackPressed(boolean exitOnBackPressed) {
        this.exitOnBackPressed = exitOnBackPressed;
    }
}
