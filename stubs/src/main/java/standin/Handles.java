/*
 * Part of the database server stand-in (the server is a host program and is not rebuilt): the
 * "pointers" its natives hand the JVP are handles into this table.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Handles {

	private static final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();
	private static final AtomicLong last = new AtomicLong(0x1000);

	private Handles() {
	}

	public static long put(Object o) {
		long h = last.incrementAndGet();
		objects.put(h, o);
		return h;
	}

	public static Object get(long h) {
		return objects.get(h);
	}

	public static void remove(long h) {
		objects.remove(h);
	}

	/**
	 * A handle of the string's UTF-8 bytes ("C string"), 0 for null.
	 */
	public static long cstr(String s) {
		return s == null ? 0 : put(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The C string or buffer of the handle as text, up to its first zero byte.
	 */
	public static String text(long h) {
		byte[] b = (byte[]) get(h);
		int len = 0;
		while (len < b.length && b[len] != 0) {
			len++;
		}
		return new String(b, 0, len, StandardCharsets.UTF_8);
	}
}
