package com.drabevo.vsuite.flow.model.flow;

/**
 * An entry of a SELECT_LIST field: the prompt shown and the value bound when it is chosen.
 */
public class Option {

    private String prompt;

    private Object value;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
