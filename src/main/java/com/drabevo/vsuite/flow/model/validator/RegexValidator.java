/*
 * Passes a value when its string form fully matches the regular expression held in the first
 * validation parameter.
 */
package com.drabevo.vsuite.flow.model.validator;

import com.drabevo.vsuite.flow.model.flow.FieldValidation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexValidator extends FieldValidator {

    public RegexValidator(FieldValidation validation) {
        super(validation);
    }

    @Override
    protected String getValidatorErrorText() {
        return "Invalid format for field";
    }

    @Override
    public boolean validate(Object value) {
        // With no pattern configured, or with a null value, the check passes without running any
        // regex.
        if (validation.getParams().size() < 1) {
            return true;
        }
        if (value == null) {
            return true;
        }
        // The pattern is compiled on each call. matches() needs the whole string to match, so the
        // pattern \d+ rejects "12a".
        final Pattern pattern = Pattern.compile(validation.getParams().get(0));
        final Matcher matcher = pattern.matcher(value.toString());

        return matcher.matches();
    }
}
