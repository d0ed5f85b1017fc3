package com.drabevo.vsuite.flow.model.validator;

import com.drabevo.vsuite.flow.model.flow.FieldValidation;

/**
 * Checks a field's value against one FieldValidation.
 */
public abstract class FieldValidator {

    protected final FieldValidation validation;

    protected FieldValidator(FieldValidation validation) {
        this.validation = validation;
    }

    /**
     * The validator for the validation's type (IS_EMPTY, REGEX, BEANSHELL_EVAL), or null for
     * another type.
     */
    public static FieldValidator of(FieldValidation validation) {
        switch (String.valueOf(validation.getType())) {
            case "IS_EMPTY":
                return new IsEmptyValidator(validation);
            case "REGEX":
                return new RegexValidator(validation);
            case "BEANSHELL_EVAL":
                return new BeanShellEvalValidator(validation);
            default:
                return null;
        }
    }

    public abstract boolean validate(Object value);

    /**
     * Error text used when the validation sets none.
     */
    protected abstract String getValidatorErrorText();

    public String getErrorText() {
        String errorText = validation.getErrorText();
        return errorText == null || errorText.isEmpty() ? getValidatorErrorText() : errorText;
    }

    /**
     * Parameter at the index read as a boolean: true only for "true" in any case.
     */
    protected boolean getBooleanParam(int index) {
        return Boolean.parseBoolean(validation.getParams().get(index));
    }
}
