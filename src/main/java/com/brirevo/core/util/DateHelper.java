package com.brirevo.core.util;

import java.util.Calendar;
import java.util.Date;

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

	private static int get(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}
}
