package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * A validation rule of a field: the validator type (see FieldValidator.of), its parameters and
 * an error text that replaces the validator's own.
 */
public class FieldValidation {

    private String type;

    private List<String> params = new LinkedList<>();

    private String errorText;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
