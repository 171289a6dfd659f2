package unnamed;

import com.oblatia.wallpapers.fx.color.free.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import tiny.lib.misc.App;

/**
 * Date patterns offered for the widgets' date line, and date/time formatting with them.
 */
public final class DateFormats {

    private static final DateFormats INSTANCE = new DateFormats();

    private DateFormats() {
    }

    public static DateFormats getInstance() {
        return INSTANCE;
    }

    /**
     * The patterns the date format setting offers.
     */
    public String[] getPatterns() {
        // Reads the array from resources on every call.
        return App.getResources().getStringArray(R.array.widget_date_formats);
    }

    /**
     * Today in the given pattern; an empty or invalid pattern gives the locale's long date.
     */
    public String format(String pattern) {
        return format(pattern, System.currentTimeMillis());
    }

    public String format(String pattern, long millis) {
        Date d = new Date(millis);
        if (pattern != null && pattern.length() > 0) {
            try {
                // A bad pattern throws here and falls through to the long date below.
                return new SimpleDateFormat(pattern).format(d);
            } catch (IllegalArgumentException e) {
                Logger.warn("DateFormats", "bad date pattern %s", pattern);
            }
        }
        // Also used for a null or empty pattern.
        return DateFormat.getDateInstance(DateFormat.LONG).format(d);
    }

    /**
     * Time of day for the time format setting: 0 = 12 hour with am/pm before, 1 = 24 hour,
     * 2 = 12 hour with am/pm after.
     */
    public String formatTime(int timeFormat, long millis) {
        // Example: 14:05 in an English locale gives "14:05", "2:05 PM" or "PM 2:05".
        String pattern = timeFormat == 1 ? "HH:mm" : timeFormat == 2 ? "h:mm a" : "a h:mm";
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
