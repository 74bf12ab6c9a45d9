/*
 * Part of the database server stand-in: the server side of SAPIRequestImpl's natives, which
 * stubs/native/jvpnatives.c forwards to the static methods of the same name here.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.RowSetMetaData;

public final class SapiNatives {

	private SapiNatives() {
	}

	/**
	 * Allocates the request's n string buffers of the given lengths.
	 */
	public static int initStrings(long[] strings, int[] strlens, int n) {
		for (int i = 0; i < n; i++) {
			strings[i] = Handles.put(new byte[strlens[i]]);
		}
		return 0;
	}

	/**
	 * Copies the string and a zero byte into buffer index; -1 when it does not fit.
	 */
	public static int copyString(String str, long[] strings, int[] strlens, int index) {
		byte[] b = str.getBytes(StandardCharsets.UTF_8);
		return copyByteArray(b, b.length, strings, strlens, index);
	}

	public static int copyByteArray(byte[] ba, int len, long[] strings, int[] strlens, int index) {
		if (len + 1 > strlens[index]) {
			return -1;
		}
		byte[] buf = (byte[]) Handles.get(strings[index]);
		System.arraycopy(ba, 0, buf, 0, len);
		buf[len] = 0;
		return 0;
	}

	// The arguments of a call as the columns of its "jdr" (Natives.getJdr)

	public static int getJdrNumCols(long jdr) {
		return Call.of(jdr).params.length;
	}

	/**
	 * The columns' declared type names, a row as STRUCT, a collection as ARRAY.
	 */
	public static int initOutputResultSetMetaData(ResultSetMetaData rsmd, long jdr) throws SQLException {
		RowSetMetaData md = (RowSetMetaData) rsmd;
		Type[] params = Call.of(jdr).params;
		for (int i = 0; i < params.length; i++) {
			int code = params[i].code;
			md.setColumnType(i + 1, code == 22 ? Types.STRUCT : code >= 19 && code <= 21 ? Types.ARRAY : Types.OTHER);
			md.setColumnTypeName(i + 1, params[i].name);
		}
		return 0;
	}
}
