/*
 * Stand-in for the driver's com.informix.lang.IfxToJavaType (the maker's driver may not be used):
 * decodes the server stand-in's value bytes. Its encodings are its own: char data as bytes of the
 * database encoding; a date as the 4-byte epoch day (Integer.MIN_VALUE is NULL); datetime and
 * interval values as text ended by a zero byte (empty is NULL), with the qualifier as the encoded
 * length; int8 as a 2-byte sign (0 is NULL) and the 8-byte magnitude; a decimal as a 2-byte length
 * (0 is NULL) and its text. Numbers are big-endian.
 */
package com.informix.lang;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;

public class IfxToJavaType {

	public String IfxToJavaChar(byte[] data, String encoding, boolean isNchar) throws IOException {
		return new String(data, encoding);
	}

	public static short IfxToJavaSmallInt(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 2).getShort();
	}

	public static Date IfxToJavaDate(byte[] data, int offset) {
		int day = ByteBuffer.wrap(data, offset, 4).getInt();
		return day == Integer.MIN_VALUE ? null : Date.valueOf(LocalDate.ofEpochDay(day));
	}

	static String text(byte[] data) {
		int len = 0;
		while (len < data.length && data[len] != 0) {
			len++;
		}
		return new String(data, 0, len, StandardCharsets.UTF_8);
	}

	public static Timestamp IfxToJavaDateTime(byte[] data, short qualifier) {
		String s = text(data);
		return s.isEmpty() ? null : Timestamp.valueOf(s);
	}

	public static Interval IfxToJavaInterval(byte[] data, short qualifier) {
		String s = text(data);
		if (s.isEmpty()) {
			return null;
		}
		return ((qualifier >> 4) & 0xF) <= Interval.TU_MONTH ? new IntervalYM(s, qualifier) : new IntervalDF(s, qualifier);
	}

	public static long IfxToJavaLongInt(byte[] data, int offset) {
		ByteBuffer b = ByteBuffer.wrap(data, offset, 10);
		short sign = b.getShort();
		return sign * b.getLong();
	}

	public static BigDecimal IfxToJavaDecimal(byte[] data, short encLen) {
		int len = IfxToJavaSmallInt(data, 0);
		return len == 0 ? null : new BigDecimal(new String(data, 2, len, StandardCharsets.US_ASCII));
	}
}
