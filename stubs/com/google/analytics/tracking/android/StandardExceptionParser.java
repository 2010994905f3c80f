package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for Google Analytics v3's exception parser: the exception's class, message and thread.
 */
public class StandardExceptionParser {

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	/**
	 * The real parser also names the throwing frame; this one does not.
	 */
	public String getDescription(String threadName, Throwable t) {
		return t.getClass().getSimpleName() + ": " + t.getMessage() + " {" + threadName + "}";
	}
}
