/*
 * Static calendar helpers. Two of them read one field of a Date in the default time zone, and
 * toSeconds turns a VAST hh:mm:ss duration into whole seconds.
 */
package com.brirevo.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateHelper {

	/**
	 * Day of the month, 1 to 31.
	 */
	public static int getEcoDay(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	/**
	 * Day of the week, Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
	 */
	public static int getEcoDayOfWeek(Date date) {
		return get(date, Calendar.DAY_OF_WEEK);
	}

	/**
	 * Seconds in a VAST "hh:mm:ss" time, e.g. "00:01:05" gives 65. Parsing stops after the
	 * seconds field, so a trailing ".000" is dropped. Null gives 0, and so does unparseable text,
	 * after logging the failure.
	 */
	public static int toSeconds(String time) {
		if (time != null) {
			// A new format is made on each call because SimpleDateFormat instances aren't
			// thread-safe.
			DateFormat format = new SimpleDateFormat("kk:mm:ss", Locale.getDefault());
			Date date = null;
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				VMLog.e(e.getMessage(), e);
			}
			if (date != null) {
				// The calendar reads in the same default time zone the format parsed in, so the
				// fields come back as written. For example, "01:02:03" gives 3600 + 120 + 3 =
				// 3723.
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				// The format is lenient by default, so "00:00:75" rolls over to 00:01:15 and still
				// gives 75.
				return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
			}
		}
		return 0;
	}

	private static int get(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}
}
