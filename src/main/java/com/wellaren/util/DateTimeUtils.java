/*
 * Formats a date for display with the device's first locale.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateTimeUtils {
	/**
	 * The date and time in the app's locale, as seen in the given time zone.
	 */
	public static String formatDateTime(final Context context, final Date date, final TimeZone timeZone) {
		// Medium date with short time; the zone is set before formatting, so the same instant
		// shows differently per zone.
		final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
				context.getResources().getConfiguration().getLocales().get(0));
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
