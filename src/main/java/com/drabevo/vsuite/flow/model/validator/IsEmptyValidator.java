/*
 * Checks that a value's emptiness matches the first boolean parameter: true demands an empty
 * value, false a non-empty one.
 */
package com.drabevo.vsuite.flow.model.validator;

import com.drabevo.vsuite.flow.model.flow.FieldValidation;
import com.drabevo.vsuite.flow.util.Util;

import java.math.BigDecimal;

public class IsEmptyValidator extends FieldValidator {

    public IsEmptyValidator(FieldValidation validation) {
        super(validation);
    }

    @Override
    public String getValidatorErrorText() {
        return "Field cannot be empty";
    }

    @Override
    public boolean validate(Object value) {
        // Util.isEmpty judges strings, and a BigDecimal counts as empty when it is numerically
        // zero (compareTo, so 0.00 counts too). Any other type is empty only when null. For
        // example, param false with "abc" gives false == false, which is valid.
        if (value instanceof String) {
            return Util.isEmpty((String) value) == getBooleanParam(0);
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).compareTo(BigDecimal.ZERO) == 0 == getBooleanParam(0);
        }
        return (value == null) == getBooleanParam(0);
    }
}
