/*
 * Checks FieldValidator.of, which picks a validator from a FieldValidation's type and params, for
 * the IS_EMPTY, REGEX and BEANSHELL_EVAL types and their default error texts. The validator helper
 * builds the FieldValidation by hand, while the other tests take it from FlowBuilder's helpers.
 */
package com.drabevo.vsuite.flow.model.validator;

import com.drabevo.vsuite.flow.model.flow.FieldValidation;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FieldValidatorTest {

    private static FieldValidator validator(String type, String... params) {
        FieldValidation validation = new FieldValidation();
        validation.setType(type);
        validation.setParams(Arrays.asList(params));
        return FieldValidator.of(validation);
    }

    @Test
    public void unknownTypeHasNoValidator() {
        // An unknown type yields null, so a caller must check the result before validating with
        // it.
        assertNull(validator("LUHN"));
    }

    @Test
    public void isEmptyFalseRequiresAValue() {
        FieldValidator required = validator("IS_EMPTY", "false");
        // Null, blank text and a zero amount all count as empty, while non-blank text, a non-zero
        // number and a date pass.
        assertFalse(required.validate(null));
        assertFalse(required.validate("  "));
        assertFalse(required.validate(new BigDecimal("0.00")));
        assertTrue(required.validate("x"));
        assertTrue(required.validate(BigDecimal.ONE));
        assertTrue(required.validate(new Date()));
        assertEquals("Field cannot be empty", required.getErrorText());
    }

    @Test
    public void regexMatchesTheWholeText() {
        FieldValidator regex = FieldValidator.of(FlowBuilder.matchesRegex("\\d{3}").errorText("Three digits").create());
        assertTrue(regex.validate("123"));
        assertFalse(regex.validate("1234"));
        // Null passes the regex check, and "1234" fails because the pattern must match all of the
        // text, not just part of it.
        assertTrue(regex.validate(null));
        assertEquals("Three digits", regex.getErrorText());
        // With no pattern param, REGEX accepts any text.
        assertTrue(validator("REGEX").validate("anything"));
    }

    @Test
    public void beanShellScriptDecides() {
        FieldValidator adult = FieldValidator.of(FlowBuilder.beanShellEval(
                "value.before(new Date(now.getYear()-18,now.getMonth(),now.getDate()))").create());
        // The script sees the field value as value and the current date as now; the epoch date is
        // more than 18 years back, while today is not.
        assertTrue(adult.validate(new Date(0)));
        assertFalse(adult.validate(new Date()));
        // A script that fails to run counts as a failed validation rather than an error thrown to
        // the caller.
        assertFalse(validator("BEANSHELL_EVAL", "value.noSuchMethod()").validate("x"));
        assertEquals("Invalid value for field", adult.getErrorText());
    }
}
