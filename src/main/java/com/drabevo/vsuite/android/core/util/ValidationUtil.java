package com.drabevo.vsuite.android.core.util;

import android.widget.EditText;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;

public class ValidationUtil {

    /**
     * True when the text holds only digits, at least minLength of them.
     */
    public static boolean digitsOnly(String text, int minLength) {
        return text != null && text.length() >= minLength && text.matches("\\d*");
    }

    /**
     * True when the edit text holds at least minLength characters; otherwise its error is set.
     */
    public static boolean minLength(EditText editText, int minLength) {
        if (editText.getText().length() >= minLength) {
            return true;
        }

        editText.setError(CoreApplication.context().getString(R.string.validation_error_min_length, minLength));

        return false;
    }
}
