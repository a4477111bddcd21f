/*
 * Logs an exception with its stack trace at error level.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	public static void log(final Exception e) {
		Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
	}
}
