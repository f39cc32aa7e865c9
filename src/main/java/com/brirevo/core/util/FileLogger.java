/*
 * Opens the log file in append mode on each call and closes it after writing one line. The class
 * lock keeps lines from different threads from interleaving.
 */
package com.brirevo.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to a log file in the app's files directory.
 */
public class FileLogger {

	private static final String LOG_FILE = "brirevo.log";

	/**
	 * A line that can't be written is dropped; the caller goes on.
	 */
	public static synchronized void appendLog(Context context, String line) {
		try {
			// Local time with millisecond precision, in the US locale so the digits stay ASCII.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			Writer writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true);
			try {
				writer.write(time + " " + line + "\n");
			} finally {
				// Closing in finally releases the file even when the write throws. That error then
				// reaches the catch below.
				writer.close();
			}
		} catch (Exception e) {
			VMLog.e(e.getMessage(), e);
		}
	}
}
