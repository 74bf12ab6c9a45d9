/*
 * Stand-in for the driver's com.informix.lang.IntervalYM (the maker's driver may not be used): a
 * year-to-month interval, kept as a number of months.
 */
package com.informix.lang;

public class IntervalYM extends Interval {

	final long months;

	/**
	 * @param text "y-m" for a year to month qualifier, "m" for month to month
	 */
	public IntervalYM(String text, short qualifier) {
		super(qualifier);
		long[] n = numbers(text, (endField() - startField()) / 2 + 1);
		long m = startField() == TU_YEAR ? Math.abs(n[0]) * 12 + (n.length == 2 ? n[1] : 0) : Math.abs(n[0]);
		months = text.trim().startsWith("-") ? -m : m;
	}

	@Override
	public String toString() {
		long m = Math.abs(months);
		String sign = months < 0 ? "-" : "";
		if (startField() == TU_MONTH) {
			return sign + m;
		}
		if (endField() == TU_YEAR) {
			return sign + m / 12;
		}
		return sign + m / 12 + "-" + String.format("%02d", m % 12);
	}
}
