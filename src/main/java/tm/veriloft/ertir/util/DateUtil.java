package tm.veriloft.ertir.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Relative "time ago" text in Turkmen: under a minute "şu wagt", then minutes, hours and days,
 * and from a week on the plain date. Times in the future (clock skew) count as now.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String getTimeAgo(Date date) {
        return getTimeAgo(date.getTime());
    }

    public static String getTimeAgo(long millis) {
        long diff = System.currentTimeMillis() - millis;

        if (diff < MINUTE) {
            return "şu wagt";
        } else if (diff < HOUR) {
            return diff / MINUTE + " minut öň";
        } else if (diff < DAY) {
            return diff / HOUR + " sagat öň";
        } else if (diff < 7 * DAY) {
            return diff / DAY + " gün öň";
        }
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(millis));
    }
}
