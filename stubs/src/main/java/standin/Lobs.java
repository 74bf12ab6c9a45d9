/*
 * Part of the database server stand-in: the smart large objects of the session, kept in memory by
 * id; a locator's bytes are its 8-byte id.
 */
package standin;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Lobs {

	private static final Map<Long, byte[]> objects = new ConcurrentHashMap<Long, byte[]>();
	private static final AtomicLong last = new AtomicLong(0);

	private Lobs() {
	}

	/**
	 * A new large object holding data.
	 */
	public static long create(byte[] data) {
		long id = last.incrementAndGet();
		objects.put(id, data);
		return id;
	}

	public static byte[] data(long id) {
		return objects.get(id);
	}

	public static void write(long id, byte[] data) {
		objects.put(id, data);
	}

	public static byte[] locator(long id) {
		return ByteBuffer.allocate(8).putLong(id).array();
	}

	public static long id(byte[] locator) {
		return ByteBuffer.wrap(locator, 0, 8).getLong();
	}

	/**
	 * The locator bytes of a large-object argument: a new large object holding its value.
	 */
	static byte[] argument(Call call, int pos) {
		Object v = call.values[pos];
		return locator(create(v instanceof String ? ((String) v).getBytes() : (byte[]) v));
	}

	/**
	 * The value of the bytes a routine returned: for a large object its locator, whose data is
	 * returned; for a collection or row its bytes.
	 */
	static Object result(Call call, int pos, byte[] data) {
		if (call.type(pos).code < 101) {
			return data;
		}
		byte[] lob = data(id(data));
		return call.type(pos).code == 101 ? new String(lob) : lob;
	}
}
