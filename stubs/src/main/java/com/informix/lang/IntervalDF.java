/*
 * Stand-in for the driver's com.informix.lang.IntervalDF (the maker's driver may not be used): a
 * day-to-fraction interval, kept as a number of nanoseconds.
 */
package com.informix.lang;

public class IntervalDF extends Interval {

	private static final long[] NANOS = { 86400_000_000_000L, 3600_000_000_000L, 60_000_000_000L, 1_000_000_000L };
	private static final String[] SEPARATORS = { "", " ", ":", ":" };

	final long nanos;

	/**
	 * @param text the fields of the qualifier, e.g. "1 02:03:04.5" for day to fraction
	 */
	public IntervalDF(String text, short qualifier) {
		super(qualifier);
		int first = (startField() - TU_DAY) / 2;
		int last = Math.min(endField(), TU_SECOND);
		int count = (last - startField()) / 2 + 1;
		String t = text.trim();
		String fraction = "0";
		int dot = t.lastIndexOf('.');
		if (endField() > TU_SECOND && dot != -1) {
			fraction = t.substring(dot + 1);
			t = t.substring(0, dot);
		}
		boolean negative = t.startsWith("-");
		long[] n = numbers(t, count);
		long total = 0;
		for (int i = 0; i < count; i++) {
			total += Math.abs(n[i]) * NANOS[first + i];
		}
		total += Long.parseLong((fraction + "000000000").substring(0, 9));
		nanos = negative ? -total : total;
	}

	@Override
	public String toString() {
		int first = (startField() - TU_DAY) / 2;
		int last = (Math.min(endField(), TU_SECOND) - TU_DAY) / 2;
		long rest = Math.abs(nanos);
		StringBuilder sb = new StringBuilder(nanos < 0 ? "-" : "");
		for (int i = first; i <= last; i++) {
			long v = rest / NANOS[i];
			rest %= NANOS[i];
			sb.append(i == first ? "" : SEPARATORS[i]).append(i == first ? Long.toString(v) : String.format("%02d", v));
		}
		if (endField() > TU_SECOND) {
			sb.append('.').append(String.format("%09d", rest).substring(0, endField() - TU_SECOND));
		}
		return sb.toString();
	}
}
