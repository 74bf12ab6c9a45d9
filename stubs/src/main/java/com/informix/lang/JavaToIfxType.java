/*
 * Stand-in for the driver's com.informix.lang.JavaToIfxType (the maker's driver may not be used):
 * encodes Java values as the server stand-in's value bytes, as IfxToJavaType decodes them.
 */
package com.informix.lang;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

public class JavaToIfxType {

	/**
	 * The 2-byte length, then the bytes of the text in the encoding.
	 */
	public byte[] JavaToIfxChar(String value, String encoding, boolean isNchar) throws IOException {
		byte[] data = value.getBytes(encoding);
		return ByteBuffer.allocate(2 + data.length).putShort((short) data.length).put(data).array();
	}

	public static byte[] JavaToIfxDate(java.sql.Date date) {
		return ByteBuffer.allocate(4).putInt(date == null ? Integer.MIN_VALUE : (int) date.toLocalDate().toEpochDay()).array();
	}

	/**
	 * A Timestamp, or a Time on its day 1970-01-01.
	 */
	public static byte[] JavaToIfxDateTime(java.util.Date value) {
		Timestamp ts = value instanceof Timestamp ? (Timestamp) value : new Timestamp(value.getTime());
		return (ts + "\0").getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] JavaToIfxInterval(Interval value) {
		return (value + "\0").getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] JavaToIfxLongInt(long value) {
		return ByteBuffer.allocate(10).putShort((short) (value < 0 ? -1 : 1)).putLong(Math.abs(value)).array();
	}

	public static byte[] JavaToIfxDecimal(BigDecimal value) {
		byte[] text = value == null ? new byte[0] : value.toString().getBytes(StandardCharsets.US_ASCII);
		return ByteBuffer.allocate(2 + text.length).putShort((short) text.length).put(text).array();
	}
}
