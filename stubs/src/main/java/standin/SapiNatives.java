/*
 * Part of the database server stand-in: the server side of SAPIRequestImpl's natives, which
 * stubs/native/jvpnatives.c forwards to the static methods of the same name here.
 */
package standin;

import java.nio.charset.StandardCharsets;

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
}
