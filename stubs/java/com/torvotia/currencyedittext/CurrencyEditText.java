/*
 * Stands in for com.torvotia.currencyedittext.CurrencyEditText (a CurrencyEditText library, not
 * served on Maven Central): an EditText holding a whole number of minor units (cents) and showing
 * it as an amount of the given Locale's currency. Typed digits shift in from the right: 1, 2, 3
 * shows 0.01, 0.12, 1.23. Attributes: allow_negative_values (a "-" makes the value negative),
 * decimal_digits (digits after the point; default: the currency's own).
 */
package com.torvotia.currencyedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyEditText extends AppCompatEditText {
    /** Digits kept from the text: more would not fit in a long. */
    private static final int MAX_DIGITS = 18;

    private final boolean allowNegativeValues;
    private final int decimalDigits;
    private Locale locale = Locale.getDefault();
    private long rawValue;
    private boolean formatting;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CurrencyEditText);
        allowNegativeValues = array.getBoolean(R.styleable.CurrencyEditText_allow_negative_values, false);
        decimalDigits = array.getInt(R.styleable.CurrencyEditText_decimal_digits, -1);
        array.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    parse(s.toString());
                }
            }
        });
    }

    public long getRawValue() {
        return rawValue;
    }

    public void setValue(long value) {
        rawValue = value;
        show();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        if (getText() != null && getText().length() > 0) {
            show();
        }
    }

    private void parse(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(digits.length() - MAX_DIGITS);
        }
        if (digits.isEmpty()) {
            // A cleared field stays empty (its hint shows) and holds 0.
            rawValue = 0;
            return;
        }
        rawValue = Long.parseLong(digits);
        if (allowNegativeValues && text.contains("-")) {
            rawValue = -rawValue;
        }
        show();
    }

    private void show() {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        int digits = decimalDigits;
        if (digits < 0) {
            digits = Math.max(format.getCurrency().getDefaultFractionDigits(), 0);
        }
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        String text = format.format(BigDecimal.valueOf(rawValue, digits));

        formatting = true;
        setText(text);
        setSelection(text.length());
        formatting = false;
    }
}
