package com.altemex.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * Current time for file names, e.g. "20240131-235959-123".
     */
    public static String getDateStr() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
    }

    /**
     * Appends key (which carries its own separator, e.g. ";city=") and value; a null value adds
     * nothing, so unset parameters are left out.
     */
    public static void append(StringBuilder builder, String key, Object value) {
        if (value != null) {
            builder.append(key).append(value);
        }
    }
}
