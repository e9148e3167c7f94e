/*
 * Writes messages to the Android log under the one tag held in TAG, with debug text going through
 * Log.d and errors through Log.e. Debug output is suppressed when the static _level equals
 * RELEASE, while the error overloads write whatever the level is. Every debug overload ends in
 * outDebug, some of them by way of debug(String). The overloads that take a Thread add the class
 * and method name of one frame from that thread's stack, formatted by getTrace.
 */
package net.calretor.framework.io;

import android.util.Log;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class LogWriter {
	public static final int DEBUG = 0;
	public static final int RELEASE = 1;
	public static final String TAG = "CalreTor";
	/**
	 * Shared by all callers. Any value other than RELEASE (1) keeps debug output on, so
	 * setLevel(5) behaves like DEBUG.
	 */
	static int _level = DEBUG;

	public static void setLevel(int level) {
		_level = level;
	}

	@SuppressWarnings("deprecation")
	private static void outDebug(String log) {
		if (_level != RELEASE) {
			Log.d(TAG, log + System.getProperty("line.separator"));
		}
	}

	public static void error(Thread th, String msg) {
		StringBuilder log = new StringBuilder();

		// Takes the fourth frame from the top of th's stack, so th must have at least four frames.
		StackTraceElement stack = th.getStackTrace()[3];

		log.append(getTrace(stack));
		log.append("").append(msg);
		log.append(System.getProperty("line.separator"));

		outError(log.toString());
	}

	public static void error(String msg) {
		outError(msg);
	}

	private static void outError(String error) {
		Log.e(TAG, error);
	}

	/**
	 * A null exception logs an empty message. Otherwise the output has one line for the class name
	 * and one for getMessage(), which shows as the text "null" when there is none. Then comes one
	 * line per stack frame, numbered from 0, as in "-Stack0:...".
	 */
	public static void error(Exception e) {
		String msg = "";
		if (e != null) {
			StringBuilder log = new StringBuilder();
			log.append("Exception:").append(e.getClass().getName());
			log.append(System.getProperty("line.separator"));
			log.append("-ExceptionMsg:").append(e.getMessage());
			log.append(System.getProperty("line.separator"));

			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				log.append("-Stack").append(i).append(":").append(stack[i]);
				log.append(System.getProperty("line.separator"));
			}
			msg = log.toString();
		}
		outError(msg);
	}

	/**
	 * @category for debug out put
	 */
	public static void debug(Integer msg) {
		// String.valueOf on a null Integer gives "null", so that text is what gets logged.
		debug(String.valueOf(msg));
	}

	public static void debug(String msg) {
		if (_level != RELEASE) {
			StringBuilder log = new StringBuilder();
			log.append("").append(msg);
			log.append(System.getProperty("line.separator"));

			@SuppressWarnings("unused")
			StackTraceElement element = Thread.currentThread()
					.getStackTrace()[3];

			outDebug(log.toString());
		}
	}

	public static void debug(Thread th, String msg) {
		if (_level != RELEASE) {
			StringBuilder log = new StringBuilder();
			log.append("").append(msg);

			// Unlike error(Thread, String), the frame text follows the message with no line break
			// between them.
			StackTraceElement stack = th.getStackTrace()[3];

			log.append(getTrace(stack));
			outDebug(log.toString());
		}
	}

	public static void debug(Thread th, String key, int value) {
		// msg is built before the level check. For example, key "count" and value 3 log
		// "Msg:count:3".
		String msg = key + ":" + String.valueOf(value);
		if (_level != RELEASE) {
			StringBuilder log = new StringBuilder();
			log.append("Msg:").append(msg);
			log.append(System.getProperty("line.separator"));
			StackTraceElement stack = th.getStackTrace()[3];

			log.append(getTrace(stack));
			outDebug(log.toString());
		}
	}

	public static void debug(Thread th, String key, String value) {
		debug(th, key + ":" + value);
	}

	public static void debug(Thread th, String key, double value) {
		debug(th, key + ":" + String.valueOf(value));
	}

	/**
	 * Produces "(" + class name + method name + ")" with no separator between the two names, as in
	 * "(a.b.Cfoo)", followed by two line separators.
	 */
	private static String getTrace(StackTraceElement stack) {
		StringBuilder log = new StringBuilder();
		log.append("(").append(stack.getClassName());
		log.append(stack.getMethodName());
		log.append(")");
		log.append(System.getProperty("line.separator"));
		log.append(System.getProperty("line.separator"));
		return log.toString();
	}

	public static void debug(ArrayList<String> msgs) {
		StringBuffer logs = new StringBuffer();

		// Each entry ends with a line separator, and debug(String) adds one more after the last
		// entry.
		for (String s : msgs) {
			logs.append(s);
			logs.append(System.getProperty("line.separator"));
		}
		debug(logs.toString());
	}

	public static void debug(String key, String value) {
		debug(key + ":" + value);
	}
}
