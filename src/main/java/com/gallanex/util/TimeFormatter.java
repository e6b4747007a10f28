/*
 * Formats second counts as zero-padded clock text, and millisecond timestamps as dates in the
 * default locale.
 */
package com.gallanex.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormatter {
    public static String DATE_FORMAT = "HH:mm dd/MM/yyyy";
    public static String DURATION_FORMAT = "mm:ss";

    @SuppressLint("DefaultLocale")
    public static String formatHms(long seconds){
        long second = seconds % 60;
        long minute = seconds / 60 % 60;
        long hour = seconds / 3600 % 24;
        return String.format("%02d", hour) +":"+ String.format("%02d", minute) +":"+ String.format("%02d", second);
    }

    @SuppressLint("DefaultLocale")
    public static String formatMinSec(long seconds){
        long second = seconds % 60;
        long minute = seconds / 60;
        return String.format("%02d", minute) +":"+ String.format("%02d", second);
    }

    public static String formatDate(long date, String format){
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

}
