/*
 * Holds the app's shared formats as public static fields, each created once when the class loads.
 * Several of them share one stored pattern or one display pattern. All use Locale.ENGLISH, so
 * month and weekday names don't follow the device language.
 */
package model;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date and number formats shared by the screens, the parsers and the databases. Dates travel
 * and are stored as "yyyy-MM-dd HH:mm:ss"; the others are display formats.
 */
public final class DateFormats {
    /**
     * The pattern dates are sent and stored in: four-digit year, then month, day and a 24-hour
     * time to the second.
     */
    private static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Eleven fields use DB_PATTERN; each is its own instance, so a setting changed on one, such as
     * its time zone, doesn't change the others.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat dbFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat dbDateFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat dbDateTimeFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat parseFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat parseDateTime = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat submitFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat birthDateFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat simpleFormat = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    public static final SimpleDateFormat sqlDate = new SimpleDateFormat(DB_PATTERN, Locale.ENGLISH);
    /**
     * Same fields as DB_PATTERN, but with a literal T between the date and the time in place of
     * the space.
     */
    public static final SimpleDateFormat altDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    /**
     * MMM gives a three-letter English month abbreviation, and EEE in attendDateFormat adds the
     * weekday abbreviation.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat attendDateFormat = new SimpleDateFormat("dd/MMM/yyyy (EEE)", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat syncDateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);

    /**
     * Keeps at most two decimals and drops trailing zeros: 2.5 prints "2.5", 3.0 prints "3", and
     * 1.256 prints "1.26".
     */
    public static final NumberFormat pointFormat = new DecimalFormat("0.##");

    private DateFormats() {}
}
