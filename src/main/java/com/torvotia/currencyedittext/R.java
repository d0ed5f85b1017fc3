package com.torvotia.currencyedittext;

public final class R {
    private R() {}

    public static final class attr {
        public static int allow_negative_values;
        public static int decimal_digits;

        static {
            attr.allow_negative_values = 2130903081;
            attr.decimal_digits = 2130903147;
        }

        private attr() {
        }
    }

    public static final class string {
        public static int app_name;

        static {
            string.app_name = 2131558439;
        }

        private string() {
        }
    }

    public static final class styleable {
        public static int CurrencyEditText_allow_negative_values;
        public static int CurrencyEditText_decimal_digits;
        public static int[] CurrencyEditText;

        static {
            styleable.CurrencyEditText = new int[] { 2130903081, 2130903147 };
            styleable.CurrencyEditText_decimal_digits = 1;
        }

        private styleable() {
        }
    }
}
