/*
 * Static helpers for converting between Date types, building dates, and formatting and parsing
 * them in local time or UTC with text offsets. Most formatters route through getDateString, which
 * falls back to a default pattern and zone. getTimezone renders the device's current offset as
 * "+HH:mm". Offset-based parsing goes through parseWithTimezone, which shifts the parsed time by a
 * signed offset string. convertTimezone and makeUTCTime combine these two, using the local offset
 * with opposite signs.
 */
package kr.co.jalrelin.lib.common.util;

import android.text.TextUtils;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class DateUtil {

    public static Date asSqlDate(java.util.Date utilDate) {
        // A null argument becomes the current time, while asDate below returns null for null; the
        // two differ.
        if (utilDate == null) {
            System.out.println("Argument(Date) null.");
            utilDate = new java.util.Date(System.currentTimeMillis());
        }

        return new Date(utilDate.getTime());
    }

    public static java.util.Date asDate(Date sqlDate) {
        if (sqlDate == null) {
            System.out.println("Argument(sqlDate) null.");
            return null;
        }

        return new java.util.Date(sqlDate.getTime());
    }

    public static GregorianCalendar asGregorianCalendar(java.util.Date date) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();

        if (date == null) {
            System.out.println("Argument(Date) null.");
            gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            gregorianCalendar.setTimeInMillis(date.getTime());
        }

        return gregorianCalendar;
    }

    public static java.util.Date asDate(GregorianCalendar gregorianCalendar) {
        if (gregorianCalendar == null) {
            System.out.println("Argument(GregorianCalendar) null.");
            return null;
        }

        return gregorianCalendar.getTime();
    }

    public static java.util.Date getCurrentDate() {
        return getDate(System.currentTimeMillis());
    }

    public static java.util.Date getDate(final long time) {
        return new java.util.Date(time);
    }

    public static java.util.Date getDate(int year, int month, int day, int hour, int min, int sec) {
        Calendar cal = Calendar.getInstance();

        // Month is 1-based here (1 = January), unlike getTimeInMillis, which takes Calendar's
        // 0-based month.
        cal.set(year, month - 1, day, hour, min, sec);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    private static String getDateString(final java.util.Date date, final String pattern, final String aboutTimezone) {

        if (date == null) {
            // A null date formats as "~", not as an empty string.
            return "~";
        }

        String pat = pattern;

        // pattern and aboutTimezone must be non-null; only empty values take the defaults.
        if (pat.isEmpty()) {
            pat = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pat);

        if (aboutTimezone.isEmpty()) {
            sdf.setTimeZone(Calendar.getInstance().getTimeZone()); // 타임존 지정
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone(aboutTimezone)); // 타임존 지정
        }

        String result = "";

        try {
            result = sdf.format(date);
        } catch (Exception e) {
            LogUtil.error(e.toString());
        }

        return result;
    }

    public static String getLocalAsString(final java.util.Date date, final String pattern) {
        String pat = pattern;

        if (pat.isEmpty()) {
            pat = "yyyy-MM-dd HH:mm:ss";
        }

        return getDateString(date, pat, "");
    }

    public static String getLocalDateTime() {
        return getLocalAsString(getCurrentDate(), "");
    }

    public static String getLocalDateTime(final String pattern) {
        String pat = pattern;

        // Unlike the other formatters, this one also accepts null and defaults to a compact
        // pattern suited to file-name suffixes.
        if (pat == null || pat.isEmpty()) {
            pat = "_yyyyMMdd_HHmmss";
        }

        return getLocalAsString(getCurrentDate(), pat);
    }

    public static String getUTCAsString(final java.util.Date date, final String pattern) {
        String pat = pattern;

        if (pat.isEmpty()) {
            pat = "yyyy-MM-dd HH:mm:ss";
        }

        // Formats the time in UTC, appends the device's local offset from getTimezone, and then
        // turns every space into 'T'; with the default pattern this gives "yyyy-MM-ddTHH:mm:ss"
        // followed by "+09:00" on a +9h device.
        return (getDateString(date, pat, "UTC") + getTimezone()).replace(' ', 'T');
    }

    public static String getUTC() {
        return getUTCAsString(getCurrentDate(), "");
    }

    public static String getTimezone() {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();

        // Raw offset plus DST savings gives the current offset; for example, 32,400,000 ms becomes
        // 540 minutes, so hour 9 and minute 0 format as "+09:00".
        int mOffset = timeZone.getRawOffset();

        if (timeZone.inDaylightTime(new java.util.Date())) {
            mOffset += timeZone.getDSTSavings();
        }

        mOffset = (mOffset / 1000) / 60;

        int hour = mOffset / 60;
        // The minute part uses its absolute value, so -210 minutes gives hour -3 and minute 30,
        // formatted as "-03:30".
        int minute = Math.abs(mOffset % 60);

        return String.format("%+03d:%02d", hour, minute); // ex) +09:00
    }

    public static java.util.Date parse(final String date, final String pattern) throws ParseException {
        String pat = pattern;

        if (pat.isEmpty()) {
            pat = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pat);

        return sdf.parse(date);
    }

    public static java.util.Date parseWithTimezone(final String date, final String pattern, final String aboutTimezone) throws ParseException {
        String pat = pattern;

        if (pat.isEmpty()) {
            pat = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pat);

        // The text is read in the device's default zone; any offset is applied afterwards by
        // shifting the result.
        java.util.Date d = sdf.parse(date);

        if (aboutTimezone != null && !aboutTimezone.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            boolean bPlus = false;
            int index = 0;

            // A leading '+' or no sign means shift forward, and '-' means shift back. The sign,
            // when present, is skipped by starting at index 1.
            if (aboutTimezone.charAt(0) == '+') {
                index = 1;
            }

            if (aboutTimezone.charAt(0) == '-') {
                index = 1;
            } else {
                bPlus = true;
            }

            // Expects "HH:mm" after the sign. Hours are read at index..index+2, and the colon is
            // skipped by adding 3, so "+05:30" moves forward 5 hours and 30 minutes.
            int hour = Integer.valueOf(aboutTimezone.substring(index, index + 2));

            index += 3;

            int minute = Integer.valueOf(aboutTimezone.substring(index, index + 2));

            if (!bPlus) {
                cal.add(Calendar.HOUR_OF_DAY, -hour);
                cal.add(Calendar.MINUTE, -minute);
            } else {
                cal.add(Calendar.HOUR_OF_DAY, hour);
                cal.add(Calendar.MINUTE, minute);
            }

            d = cal.getTime();
        }

        return d;
    }

    public static java.util.Date parseLocaltime(final String date) throws ParseException {
        return parse(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static java.util.Date parseUTC(final String utc) throws ParseException {
        // Input shorter than 19 characters throws StringIndexOutOfBoundsException here.
        String d = utc.substring(0, 19).replace('T', ' ');

        java.util.Date date = null;

        int utcLen = utc.length();

        // Exactly 19 characters means no offset, so the text is read as local time; otherwise the
        // last 6 characters are taken as the "+HH:mm" offset.
        if (utcLen <= 19) {
            date = parseLocaltime(d);
        } else {
            date = parseWithTimezone(d, "yyyy-MM-dd HH:mm:ss", utc.substring(utcLen - 6, utcLen));
        }

        return date;
    }

    public static long getTimeInMillis(int year, int month, int day, int hour, int min, int sec) {

        LogUtil.info(year + "/" + month + "/" + day + "   " + hour + " : " + min + " : " + sec);

        // Month must be 0-based (0..11). Day is checked only against 1..31, so a day past a
        // month's end is rolled into the next month by the lenient Calendar.
        if (year < 0) {
            return -1;
        }

        if (month < 0 || month > 11) {
            return -1;
        }

        if (day < 1 || day > 31) {
            return -1;
        }

        if (hour < 0 || hour > 23) {
            return -1;
        }

        if (min < 0 || min > 59) {
            return -1;
        }

        if (sec < 0 || sec > 59) {
            return -1;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        // Start from now, then overwrite every field, so nothing is left from the current time.
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    public static String convertTimezone(final String inputStrDate) {
        if (TextUtils.isEmpty(inputStrDate)) {
            LogUtil.error("convertTimezone, inputStrDate is empty");

            return "";
        }

        LogUtil.info("convertTimezone, input: " + inputStrDate);

        String date = inputStrDate;

        // Shorter input is returned unchanged, as is input that fails to parse.
        if (date.length() >= 19) {
            try {
                // Shifts the first 19 characters forward or back by the device's current offset,
                // then formats the result as local "yyyy-MM-dd HH:mm:ss".
                java.util.Date utc = DateUtil.parseWithTimezone(date.replace('T', ' ').substring(0, 19), "yyyy-MM-dd HH:mm:ss", DateUtil.getTimezone()); // 타입존 세팅

                date = DateUtil.getLocalAsString(utc, "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                // unparsable input is returned unchanged
            }
        }

        LogUtil.info("convertTimezone, output: " + date);

        return date;
    }

    public static String makeUTCTime(String inputDate, String strId) {
        LogUtil.info("timezone, makeUTCTime, where: " + strId + ", ---------------------------------------------------------------");

        String timezone = DateUtil.getTimezone();

        String changeTimezone;

        // Flipping the sign makes parseWithTimezone shift the other way; on a "+09:00" device it
        // gets "-09:00" and moves the time back 9 hours.
        if ((timezone.charAt(0) == '+')) {
            changeTimezone = timezone.replace('+', '-');
        } else if ((timezone.charAt(0) == '-')) {
            changeTimezone = timezone.replace('-', '+');
        } else {
            changeTimezone = timezone;
        }

        LogUtil.info("timezone, makeUTCTime, timezone: " + timezone + ", changeTimezone: " + changeTimezone);

        java.util.Date utcDate = null;

        try {
            // Here only 'T' is replaced; unlike convertTimezone there is no trimming to 19
            // characters, so a trailing offset must be parseable or ignored by the pattern.
            utcDate = parseWithTimezone(inputDate.replace("T", " "), "yyyy-MM-dd HH:mm:ss", changeTimezone);
        } catch (Exception e) {
            LogUtil.error("timezone, makeUTCTime, parseWithTimezone, exception: " + e.toString());
        }

        String strTime = "";

        if (utcDate == null) {
            LogUtil.error("timezone, makeUTCTime, utcDate is null ");

        } else {
            try {
                strTime = DateUtil.getLocalAsString(utcDate, "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                LogUtil.error("timezone, makeUTCTime, getLocalAsString, exception: " + e.toString());
            }
        }

        // A parse failure leaves strTime empty, so callers get "" rather than null.
        strTime = strTime.replace(" ", "T");

        LogUtil.info("timezone, makeUTCTime, localTime: " + inputDate + ", utcTime: " + strTime);

        return strTime;
    }
}
