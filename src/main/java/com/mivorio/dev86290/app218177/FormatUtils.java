/*
 * Turns milliseconds, seconds and byte counts into the strings the screens show, using
 * String.format and Android's Formatter for size units.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Texts of times and byte counts as the screens show them.
 */
final class FormatUtils
{
    private FormatUtils()
    {
    }

    /**
     * A position or length in milliseconds as "m:ss", or "h:mm:ss" from an hour on: 95000 gives
     * "1:35" and 3725000 "1:02:05".
     */
    static String formatTime(int ms)
    {
        // Integer division drops the leftover milliseconds, so 95999 still shows "1:35".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        // Minutes wrap at 60 because whole hours are shown separately: 7384 seconds gives 2 hours,
        // 3 minutes and 4 seconds, or "2:03:04".
        int minutes = (seconds / 60) % 60;
        if (hours > 0)
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        return String.format("%d:%02d", minutes, seconds % 60);
    }

    /**
     * A duration in seconds, in the form of formatTime.
     */
    static String formatDuration(int seconds)
    {
        // The product must fit in an int, so durations of up to 2147483 seconds, about 24.8 days,
        // format correctly.
        return formatTime(seconds * 1000);
    }

    /**
     * format with the byte count in the device's short size form ("1.2 MB") as its argument.
     */
    static String formatBytes(Context context, long bytes, String format)
    {
        return String.format(format, Formatter.formatShortFileSize(context, bytes));
    }

    /**
     * format with the bytes done and the total, both in the short size form, as its arguments.
     */
    static String formatProgress(Context context, long bytes, long totalBytes, String format)
    {
        return String.format(format, Formatter.formatShortFileSize(context, bytes), Formatter.formatShortFileSize(context, totalBytes));
    }

    /**
     * Bytes in kilobytes, so that a progress bar's int holds sizes of up to 2 TB.
     */
    static int toProgressUnits(long bytes)
    {
        // Division truncates, so anything under 1024 bytes counts as 0 units.
        return (int)(bytes / 1024);
    }
}
