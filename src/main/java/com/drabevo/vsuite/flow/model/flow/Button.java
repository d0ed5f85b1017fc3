/*
 * Holds one form button as a plain mutable bean. FlowBuilder.ButtonBuilder writes the prompt, the
 * action flags and the click steps into it in place. FormBuilder then appends it to a form's
 * buttons, success buttons or fail buttons list.
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * A form button. Next, back, exit and androidBack pick a fixed action; a button with none of
 * them runs its click steps.
 */
public class Button {

    /**
     * FlowBuilder never sets this, so it stays null unless assigned directly.
     */
    private String id;

    private String prompt;

    private boolean next;

    private boolean back;

    private boolean exit;

    private boolean androidBack;

    /**
     * Starts empty because ButtonBuilder.clickSteps appends through getClickSteps, so the list
     * must be non-null before any append.
     */
    private List<Step> clickSteps = new LinkedList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public boolean isBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public boolean isAndroidBack() {
        return androidBack;
    }

    public void setAndroidBack(boolean androidBack) {
        this.androidBack = androidBack;
    }

    public List<Step> getClickSteps() {
        return clickSteps;
    }

    /**
     * Replaces the list outright, so steps appended earlier through getClickSteps are dropped.
     */
    public void setClickSteps(List<Step> clickSteps) {
        this.clickSteps = clickSteps;
    }
}
