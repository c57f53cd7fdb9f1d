/*
 * Tries a fixed list of SimpleDateFormat patterns on the trimmed text and returns the first date
 * that uses up all of it; the US locale lets English day and month names parse on any device.
 */
package com.mivorio.dev86290.app218177;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the publication dates episodes come with: the RFC 822 dates of HTTP headers and podcast
 * feeds ("Tue, 15 Dec 2026 15:10:12 GMT", with or without the weekday, a zone name or an offset
 * such as +0100) and ISO 8601 dates ("2026-12-15T15:10:12Z", "2026-12-15T15:10:12+01:00",
 * "2026-12-15"). Anything else, or a date followed by more text, gives null, and the callers then
 * show the text as it is.
 */
final class DateParser
{
    private static final String[] FORMATS = {
        "EEE, d MMM yyyy HH:mm:ss zzz",
        "EEE, d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm:ss zzz",
        "d MMM yyyy HH:mm:ss Z",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd",
    };

    private DateParser()
    {
    }

    static Date parse(String text)
    {
        if (text == null)
            return null;
        String trimmed = text.trim();
        for (String format : FORMATS)
        {
            // SimpleDateFormat is not thread-safe, so each call has its own.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // Non-lenient parsing rejects out-of-range fields, such as a 32nd day, instead of
            // rolling them into the next month.
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(trimmed, position);
            // Parsing with a ParsePosition returns null instead of throwing and leaves the index
            // where it stopped, so comparing that index with the length is what rejects trailing
            // text.
            if (date != null && position.getIndex() == trimmed.length())
                return date;
        }
        return null;
    }
}
