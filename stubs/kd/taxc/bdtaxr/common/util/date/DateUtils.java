/*
 * Stand-in for the host platform: dates as "yyyy-MM-dd" text and month arithmetic.
 */
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    public static Date stringToDate2(String text) {
        try {
            return new SimpleDateFormat(PATTERN).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN).format(date);
    }

    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }
}
