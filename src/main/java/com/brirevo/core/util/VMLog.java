package com.brirevo.core.util;

import android.util.Log;

/**
 * Wrapper around Log Tool
 *
 */
public class VMLog {

	private VMLog() {
	}

	/**
	 * Off by default and shared process-wide; every level except w(String) checks it before
	 * logging.
	 */
	private static boolean ENABLED = false;

	public static void setEnabled(boolean ENABLED) {
		VMLog.ENABLED = ENABLED;
	}

	/**
	 * Gets the tag.
	 * Utility method to extract caller class name and method name from stack
	 * trace
	 * @return the tag
	 */
	private static String getTag() {
				// Frames from VMLog and from classes whose names start with java.lang.Thread are
				// skipped. The first remaining class is taken as the caller, and the tag is the
				// next frame of a different class, e.g. Foo.log called from Bar.run gives
				// "Bar.run". Returns null if there is none.
				StackTraceElement[] ste = Thread.currentThread().getStackTrace();
				String caller = null;
		
				for (int i = 0; i < ste.length; i++) {
				if (!ste[i].getClassName().equals(VMLog.class.getName())
						&& ste[i].getClassName().indexOf("java.lang.Thread") != 0) {
					if (caller == null) {
						caller = ste[i].getClassName();
					} else if (!caller.equals(ste[i].getClassName())) {
						return ste[i].getClassName() + "." + ste[i].getMethodName();
					}
				}
			}
			return null;
		}
		
	/**
	 * Logs a debug message when logging is enabled.
	 *
	 * @param message the message
	 */
	public final static void d(String message) {
		// Checked before getTag() so the stack walk is skipped when logging is disabled.
		if (ENABLED) {
			Log.d(getTag(), message);
		}
	}
	/*
	 * Logs a debug message with a throwable when logging is enabled.
	 */
	public final static void d(String message, Throwable e) {
		if (ENABLED) {
			Log.d(getTag(), message, e);
		}
	}
	/**
	 * Logs a verbose message when logging is enabled.
	 *
	 * @param message the message
	 */
	public final static void v(String message) {
		
		if (ENABLED) {
			Log.v(getTag(), message);
		}
	}
	/**
	 * Logs a verbose message with a throwable when logging is enabled.
	 *
	 * @param message the message
	 * @param e the throwable
	 */
	public final static void v(String message, Throwable e) {

			if (ENABLED) {
				Log.v(getTag(), message, e);
			}
	}
	
	/**
	 * Logs an info message when logging is enabled.
	 *
	 * @param message the message
	 */
	public final static void i(String message) {
		
			if (ENABLED) {
				Log.i(getTag(), message);
			}
	}
	/*
	 * Logs an info message with a throwable when logging is enabled.
	 */
	public final static void i(String message, Throwable e) {
		
			if (ENABLED) {
				Log.i(getTag(), message, e);
			}
	}
	/**
	 * Logs a warning message, regardless of whether logging is enabled.
	 *
	 * @param message the message
	 */
	public final static void w(String message) {
		// Walks the stack to build a tag even while logging is disabled.
		Log.w(getTag(), message);
	}
	/*
	 * Logs a warning message with a throwable when logging is enabled.
	 */
	public final static void w(String message, Throwable e) {
			if (ENABLED) {
				Log.w(getTag(), message, e);
			}
	}
	/**
	 * Logs an error message when logging is enabled.
	 *
	 * @param message the message
	 */
	public final static void e(String message) {
		
			if (ENABLED) {
				Log.e(getTag(), message);
			}
	}
	/*
	 * Logs an error message with a throwable when logging is enabled.
	 */
	public final static void e(String message, Throwable e) {
		
			if (ENABLED) {
				Log.e(getTag(), message, e);
			}
	}
}
