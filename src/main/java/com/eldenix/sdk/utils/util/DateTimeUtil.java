/*
 * Static helpers that convert between milliseconds and whole seconds, read elapsed real time,
 * format the current or a given instant with SimpleDateFormat in the default time zone, and
 * classify the current local hour as day or night.
 */
package com.eldenix.sdk.utils.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	private static final long MILLIS_PER_SECOND = 1000;

	public static String getCurrentDateByFormat(String format) {

		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(d);
	}

	public static long getElapsedRealTime() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Integer division truncates, so 1999 ms gives 1.
	 */
	public static long getSecond(long time) {
		return time / MILLIS_PER_SECOND;
	}

	public static long getTime(long second) {
		return second * MILLIS_PER_SECOND;
	}

	public static String getTimeFromUnixTime(long unixTime) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(unixTime * MILLIS_PER_SECOND));
	}

	public static long getUnixTime() {
		return (System.currentTimeMillis() / MILLIS_PER_SECOND);
	}

	public static int hourOfDay() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Day covers hours 6 through 17 inclusive, so at 18:00 this returns false.
	 */
	public static boolean isDay() {
		int hourOfDay = hourOfDay();
		return 6 <= hourOfDay && hourOfDay < 18;
	}

	public static boolean isNight() {
		return !isDay();
	}

	/**
	 * DateFormat.format(Object) takes the boxed long as epoch milliseconds.
	 */
	public static String toDateString(final long date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
