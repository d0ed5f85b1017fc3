package com.drabevo.vsuite.android.core.util;

import android.text.TextUtils;

import com.drabevo.vsuite.android.core.R;

public class MsisdnUtil {

    /**
     * International form without "+": non-digits are dropped, and a number not already starting
     * with the country code (R.string.locale_country_code_phone) loses its leading zeros and gets
     * the code in front, e.g. "097 1234567" -> "260971234567". Empty text is returned as is.
     */
    public static String normalizeMsisdn(String msisdn) {
        if (TextUtils.isEmpty(msisdn)) {
            return msisdn;
        }

        final String countryCode = ResourceUtil.getString(R.string.locale_country_code_phone).trim();
        final String digits = msisdn.replaceAll("\\D", "");

        if (digits.startsWith(countryCode)) {
            return digits;
        }

        return countryCode + digits.replaceFirst("^0+", "");
    }
}
