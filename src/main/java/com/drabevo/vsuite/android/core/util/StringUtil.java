package com.drabevo.vsuite.android.core.util;

import com.google.common.base.CaseFormat;
import com.google.common.hash.Hashing;

import org.apache.commons.lang3.StringUtils;

import java.nio.charset.StandardCharsets;

public class StringUtil {

    /**
     * "firstName" -> "First Name".
     */
    public static String convertLowerCamelToTitle(String text) {
        return StringUtils.capitalize(text.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " "));
    }

    /**
     * "nextStep" -> "next_step"; null and empty text are returned as is.
     */
    public static String convertToUnderscore(String text) {
        return StringUtils.isEmpty(text) ? text : CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, text);
    }

    /**
     * Lower case hex MD5 of the UTF-8 text; the menu checksum the back end compares.
     */
    public static String getMd5(String text) {
        return Hashing.md5().hashString(text, StandardCharsets.UTF_8).toString();
    }
}
