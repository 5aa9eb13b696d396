package app.com.mppplay1;

import java.util.Calendar;

/**
 * Day and time checks on stamps held as epoch milliseconds.
 */
public class DateHelper {
    private static final long WATCH_TIME_MILLIS = 15000;

    /** 1 while today is still the stamp's calendar day, 0 once a later day has begun. */
    public int getDayStatus(String stampMillis) {
        Calendar stamp = Calendar.getInstance();
        stamp.setTimeInMillis(Long.parseLong(stampMillis));
        Calendar today = Calendar.getInstance();
        boolean sameDay = stamp.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && stamp.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return sameDay ? 1 : 0;
    }

    /** True once the ad watching time has passed since the stamp. */
    public boolean isWatchTimeReached(String stampMillis) {
        return System.currentTimeMillis() - Long.parseLong(stampMillis) >= WATCH_TIME_MILLIS;
    }
}
