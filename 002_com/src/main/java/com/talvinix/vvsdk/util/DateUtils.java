package com.talvinix.vvsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
    /** 与sqlite date('now')一致的日期格式 */
    public static final String dateFormat = "yyyy-MM-dd";
    public static final String DATE_PATTERN = "yyyyMMdd";

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 当前时间
     */
    public static String formatDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static String format(String pattern) {
        return formatDate(pattern);
    }

    public static String getCurrentTime() {
        return formatDate(DEFAULT_FORMAT);
    }
}
