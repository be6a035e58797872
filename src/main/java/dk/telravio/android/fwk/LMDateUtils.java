package dk.telravio.android.fwk;

import android.content.Context;

import dk.telravio.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the app and the server exchange them: "dd-MM-yyyy" for a day and "dd-MM-yyyy HH:mm"
 * for a point in time. Months are zero-based, as in Calendar.
 */
public class LMDateUtils {

	private static final String DATE_FORMAT = "dd-MM-yyyy";
	private static final String DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm";
	private static final String HOUR_MIN_FORMAT = "HH:mm";
	private static final Locale LOCALE = new Locale("da", "DK");

	/**
	 * Puts pad in front of value until it is at least length long; for example ("5", "0", 2) gives
	 * "05".
	 */
	public static String padLeft(String value, String pad, int length) {
		StringBuilder builder = new StringBuilder(value);
		while (builder.length() < length) {
			builder.insert(0, pad);
		}
		return builder.toString();
	}

	/**
	 * Danish name of a zero-based month, e.g. 0 gives "Januar".
	 */
	public static String getMonthAsString(int month, Context context) {
		return context.getResources().getStringArray(R.array.lm_month_names)[month];
	}

	public static String getMonthAsShortString(int month, Context context) {
		return context.getResources().getStringArray(R.array.lm_month_short_names)[month];
	}

	/**
	 * Danish weekday of a "dd-MM-yyyy" date, e.g. "Mandag".
	 */
	public static String getWeekdayAsString(String date, Context context) {
		// The array starts on Sunday, so Calendar.SUNDAY (1) is index 0.
		int dayOfWeek = getCalendarFromString(date).get(Calendar.DAY_OF_WEEK);
		return context.getResources().getStringArray(R.array.lm_weekday_names)[dayOfWeek - Calendar.SUNDAY];
	}

	public static int getYearFromString(String date) {
		return getCalendarFromString(date).get(Calendar.YEAR);
	}

	/**
	 * The zero-based month of a "dd-MM-yyyy" date, so "05-03-2024" gives 2.
	 */
	public static int getMonthFromString(String date) {
		return getCalendarFromString(date).get(Calendar.MONTH);
	}

	public static int getDayFromString(String date) {
		return getCalendarFromString(date).get(Calendar.DAY_OF_MONTH);
	}

	public static String getDateStringFromCalendar(Calendar calendar) {
		return format(DATE_FORMAT, calendar);
	}

	public static String getDateTimeStringFromCalendar(Calendar calendar) {
		return format(DATE_TIME_FORMAT, calendar);
	}

	public static String getHourMinStringFromCalendar(Calendar calendar) {
		return format(HOUR_MIN_FORMAT, calendar);
	}

	/**
	 * The day of a string that starts with "dd-MM-yyyy", at 00:00. A time after the date is
	 * ignored. Throws IllegalArgumentException for text that holds no such date.
	 */
	public static Calendar getCalendarFromString(String date) {
		return parse(DATE_FORMAT, date);
	}

	/**
	 * Parses "dd-MM-yyyy HH:mm". Throws IllegalArgumentException for other text.
	 */
	public static Calendar getCalendarWithTimeFromString(String dateTime) {
		return parse(DATE_TIME_FORMAT, dateTime);
	}

	/**
	 * A copy of calendar rounded to the nearest quarter of an hour, seconds cleared; 10:07 gives
	 * 10:00, 10:08 gives 10:15 and 23:53 gives 00:00 the next day.
	 */
	public static Calendar getNearestfifteenMinsFromCalendar(Calendar calendar) {
		Calendar result = (Calendar) calendar.clone();
		int minutes = Math.round(result.get(Calendar.MINUTE) / 15f) * 15;
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		result.add(Calendar.MINUTE, minutes);
		return result;
	}

	/**
	 * The end that keeps the old duration when the start moves: newStart plus (oldEnd - oldStart).
	 */
	public static Calendar getNewEndTime(Calendar newStart, Calendar oldStart, Calendar oldEnd) {
		long durationMinutes = (oldEnd.getTimeInMillis() - oldStart.getTimeInMillis()) / 60000L;
		Calendar result = (Calendar) newStart.clone();
		result.add(Calendar.MINUTE, (int) durationMinutes);
		return result;
	}

	/**
	 * Hours from start to end as a decimal amount; 08:00 to 09:45 gives 1.75.
	 */
	public static double getAmountFromStartEndTime(Calendar start, Calendar end) {
		long minutes = (end.getTimeInMillis() - start.getTimeInMillis()) / 60000L;
		return minutes / 60.0;
	}

	private static String format(String pattern, Calendar calendar) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, LOCALE);
		dateFormat.setTimeZone(calendar.getTimeZone());
		return dateFormat.format(calendar.getTime());
	}

	private static Calendar parse(String pattern, String text) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, LOCALE);
		Calendar calendar = Calendar.getInstance();
		dateFormat.setTimeZone(calendar.getTimeZone());
		try {
			calendar.setTime(dateFormat.parse(text));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Ugyldig dato: " + text, e);
		}
		return calendar;
	}
}
