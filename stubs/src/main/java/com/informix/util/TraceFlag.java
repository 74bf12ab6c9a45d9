/*
 * Stand-in for the driver's com.informix.util.TraceFlag (the maker's driver may not be used): the
 * driver's build switch for trace output, which is on in this replacement.
 */
package com.informix.util;

public class TraceFlag {

	private TraceFlag() {
	}

	public static boolean isTraceEnabled() {
		return true;
	}
}
