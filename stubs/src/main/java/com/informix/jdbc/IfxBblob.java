/*
 * Stand-in for the driver's com.informix.jdbc.IfxBblob (the maker's driver may not be used): a Blob
 * on a smart large object of the server stand-in.
 */
package com.informix.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;

import standin.Lobs;

public class IfxBblob implements Blob {

	private final IfxLocator loc;

	public IfxBblob(IfxLocator loc) {
		this.loc = loc;
	}

	public IfxLocator getLocator() {
		return loc;
	}

	private byte[] data() {
		return Lobs.data(loc.id);
	}

	@Override
	public long length() {
		return data().length;
	}

	@Override
	public byte[] getBytes(long pos, int length) {
		int from = (int) pos - 1;
		return Arrays.copyOfRange(data(), from, Math.min(from + length, data().length));
	}

	@Override
	public InputStream getBinaryStream() {
		return new ByteArrayInputStream(data());
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) {
		return new ByteArrayInputStream(getBytes(pos, (int) length));
	}

	@Override
	public long position(byte[] pattern, long start) {
		byte[] d = data();
		for (int i = (int) start - 1; i + pattern.length <= d.length; i++) {
			if (Arrays.equals(d, i, i + pattern.length, pattern, 0, pattern.length)) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		return position(pattern.getBytes(1, (int) pattern.length()), start);
	}

	@Override
	public int setBytes(long pos, byte[] bytes) {
		return setBytes(pos, bytes, 0, bytes.length);
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) {
		byte[] d = data();
		byte[] res = Arrays.copyOf(d, Math.max(d.length, (int) pos - 1 + len));
		System.arraycopy(bytes, offset, res, (int) pos - 1, len);
		Lobs.write(loc.id, res);
		return len;
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void truncate(long len) {
		Lobs.write(loc.id, Arrays.copyOf(data(), (int) len));
	}

	/**
	 * free does nothing in this stub, so the Blob stays usable afterwards. The java.sql.Blob
	 * contract instead makes every later call except free throw SQLException.
	 */
	@Override
	public void free() {
	}

	public void close() {
	}
}
