/*
 * Validates a field value by running its first validation parameter as a BeanShell expression, in
 * a fresh interpreter per call, with value and now (the current Date) bound as variables.
 */
package com.drabevo.vsuite.flow.model.validator;

import bsh.EvalError;
import bsh.Interpreter;

import com.drabevo.vsuite.flow.model.flow.FieldValidation;

import java.util.Date;

public class BeanShellEvalValidator extends FieldValidator {

    public BeanShellEvalValidator(FieldValidation validation) {
        super(validation);
    }

    @Override
    protected String getValidatorErrorText() {
        return "Invalid value for field";
    }

    @Override
    public boolean validate(Object value) {
        try {
            Interpreter interpreter = new Interpreter();
            interpreter.set("now", new Date());
            interpreter.set("value", value);
            // The expression must yield a boolean; any BeanShell evaluation error, such as a
            // syntax error, counts as a failed check.
            return (boolean) interpreter.eval(validation.getParams().get(0));
        } catch (EvalError evalError) {
            return false;
        }
    }
}
