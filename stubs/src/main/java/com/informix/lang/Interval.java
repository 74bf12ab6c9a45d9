/*
 * Stand-in for the driver's com.informix.lang.Interval (the maker's driver may not be used): an
 * interval value with its qualifier, (length << 8) | (first field << 4) | last field, the fields
 * being 0 year, 2 month, 4 day, 6 hour, 8 minute, 10 second, 11 to 15 fraction digits 1 to 5.
 */
package com.informix.lang;

public abstract class Interval {

	public static final int TU_YEAR = 0;
	public static final int TU_MONTH = 2;
	public static final int TU_DAY = 4;
	public static final int TU_HOUR = 6;
	public static final int TU_MINUTE = 8;
	public static final int TU_SECOND = 10;
	public static final int TU_FRAC = 11;

	protected final short qualifier;

	protected Interval(short qualifier) {
		this.qualifier = qualifier;
	}

	protected int startField() {
		return (qualifier >> 4) & 0xF;
	}

	protected int endField() {
		return qualifier & 0xF;
	}

	/**
	 * The numbers of the text in order, the first one signed: "-1 02:03" gives -1, 2, 3.
	 */
	protected static long[] numbers(String text, int count) {
		String t = text.trim();
		boolean negative = t.startsWith("-");
		String[] parts = t.substring(negative ? 1 : 0).trim().split("[-: .]+");
		if (parts.length > count) {
			throw new IllegalArgumentException("Bad interval value: " + text);
		}
		long[] res = new long[count];
		for (int i = 0; i < parts.length; i++) {
			res[count - parts.length + i] = Long.parseLong(parts[i]);
		}
		if (negative) {
			res[0] = -res[0];
		}
		return res;
	}
}
