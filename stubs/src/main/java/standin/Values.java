/*
 * Part of the database server stand-in: SQL values between H2, the natives and the output.
 */
package standin;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public final class Values {

	private Values() {
	}

	/**
	 * An argument value as H2 gives it, large objects as their bytes or text.
	 */
	static Object argument(Type type, Object v) throws SQLException {
		if (v instanceof Blob) {
			return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
		}
		if (v instanceof Clob) {
			return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
		}
		return v;
	}

	/**
	 * The text of an H2 interval, e.g. "1-02" of INTERVAL '1-02' YEAR TO MONTH.
	 */
	static String intervalText(Object interval) {
		String s = interval.toString();
		return s.substring(s.indexOf('\'') + 1, s.lastIndexOf('\''));
	}

	/**
	 * A value as the server prints it.
	 */
	public static String print(Object v) {
		if (v == null) {
			return "NULL";
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		if (v instanceof byte[]) {
			StringBuilder sb = new StringBuilder();
			for (byte b : (byte[]) v) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		return v.toString();
	}
}
