/*
 * Each instance sends messages to android.util.Log under one fixed tag. Two shared instances carry
 * the general and network tags, and getInstance(Class) makes a fresh one tagged with the class's
 * simple name. Calling dummy() replaces both shared instances and sets a flag so that later
 * getInstance(Class) calls build the same kind of replacement. The replacement's debug(msg),
 * error(msg, e) and warn(msg) print to standard output and error instead, while its other methods
 * still reach Log. A logger obtained before dummy() runs keeps its old behaviour, so dummy() must
 * come first.
 */
package com.obtazo.curry.util;

import android.util.Log;

import com.obtazo.curry.BuildConfig;
import com.obtazo.util.StringLean;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class Logger {
	private final String tag;
	/**
	 * Set only by dummy() and never cleared; getInstance(Class) reads it on every call.
	 */
	private static boolean returnDummyInstance = false;

	public static void dummy() {
		returnDummyInstance = true;
		CURRY_INSTANCE = new Logger("DUMMY") {
			@Override
			public void debug(final String msg) {
				System.out.println("debug:" + msg);
			}

			@Override
			public void error(final String msg, final Throwable e) {
				System.out.println("error:" + msg);
				ExceptionUtils.printRootCauseStackTrace(e, System.err);
			}

			@Override
			public void warn(final String msg) {
				System.out.println("warn:" + msg);
			}
		};
		SOCKET_INSTANCE = new Logger("DUMMY") {
			@Override
			public void debug(final String msg) {
				System.out.println("debug:" + msg);
			}

			@Override
			public void error(final String msg, final Throwable e) {
				System.out.println("error:" + msg);
				ExceptionUtils.printRootCauseStackTrace(e, System.err);
			}

			@Override
			public void warn(final String msg) {
				System.out.println("warn:" + msg);
			}
		};
	}

	private static Logger CURRY_INSTANCE = new Logger("curry_debug");
	private static Logger SOCKET_INSTANCE = new Logger("curry_socket");

	public static Logger getInstance() {
		return CURRY_INSTANCE;
	}

	public static Logger getInstance(final Class<?> clazz) {
		return returnDummyInstance ? new Logger(clazz.getSimpleName()) {
			@Override
			public void debug(final String msg) {
				System.out.println("debug:" + msg);
			}

			@Override
			public void error(final String msg, final Throwable e) {
				System.out.println("error:" + msg);
				ExceptionUtils.printRootCauseStackTrace(e, System.err);
			}

			@Override
			public void warn(final String msg) {
				System.out.println("warn:" + msg);
			}
		} : new Logger(clazz.getSimpleName());
	}

	public static Logger getInstanceForNetwork() {
		return SOCKET_INSTANCE;
	}

	private Logger(final String tag) {
		this.tag = tag;
	}

	/**
	 * Debug output is dropped when BuildConfig.SIGNED_AS_RELEASE is true, but a blank message
	 * still produces the warning in every build.
	 */
	public void debug(final String msg) {
		if (StringLean.isBlank(msg)) {
			Log.w(tag, "blank debug message");
		} else if (!BuildConfig.SIGNED_AS_RELEASE) {
			Log.d(tag, msg);
		}
	}

	public void debug(final String msg, final Throwable e) {
		if (StringLean.isBlank(msg)) {
			Log.w(tag, "blank debug message");
		} else if (!BuildConfig.SIGNED_AS_RELEASE) {
			Log.d(tag, msg, e);
		}
	}

	/**
	 * Unlike debug, the release check comes first, so a blank pattern warns only in non-release
	 * builds. The pattern is formatted only when it will be logged, e.g. ("%d items", 3) logs "3
	 * items".
	 */
	public void debugFormat(final String formatPattern, final Object... args) {
		if (!BuildConfig.SIGNED_AS_RELEASE) {
			if (StringLean.isBlank(formatPattern)) {
				Log.w(tag, "blank debug message");
			} else {
				Log.d(tag, String.format(formatPattern, args));
			}
		}
	}

	public void error(final String msg) {
		if (StringLean.isBlank(msg)) {
			Log.e(tag, "blank debug message");
		} else {
			Log.e(tag, msg);
		}
	}

	public void error(final String msg, final Throwable e) {
		if (StringLean.isBlank(msg)) {
			Log.e(tag, "blank debug message", e);
		} else {
			Log.e(tag, msg, e);
		}
	}

	public void info(final String msg) {
		if (StringLean.isBlank(msg)) {
			Log.w(tag, "blank debug message");
		} else {
			Log.i(tag, msg);
		}
	}

	public void warn(final String msg) {
		if (StringLean.isBlank(msg)) {
			Log.w(tag, "blank debug message");
		} else {
			Log.w(tag, msg);
		}
	}

	public void warn(final String msg, final Throwable e) {
		if (StringLean.isBlank(msg)) {
			Log.w(tag, "blank debug message", e);
		} else {
			Log.w(tag, msg, e);
		}
	}
}
