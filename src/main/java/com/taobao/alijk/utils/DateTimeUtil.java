package com.taobao.alijk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers working on formatted date strings.
 */
public class DateTimeUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * @return true when date a is earlier than date b, both read with the pattern; false when
     *         either cannot be read
     */
    public static boolean compare(String a, String b, String pattern) {
        Date dateA = parse(a, pattern);
        Date dateB = parse(b, pattern);
        return dateA != null && dateB != null && dateA.before(dateB);
    }

    /**
     * @param date a date as yyyy-MM-dd, e.g. "2024-05-09"
     * @return the Calendar of that day, or null when the text is not such a date
     */
    public static Calendar string2Calendar(String date) {
        Date parsed = parse(date, DATE_PATTERN);
        if (parsed == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict: "2024-13-01" is refused instead of rolling over into the next year.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
