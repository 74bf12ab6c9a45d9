/*
 * Stand-in for the driver's com.informix.jdbc.IfxCblob (the maker's driver may not be used): a Clob
 * on a smart large object of the server stand-in, holding the text's bytes.
 */
package com.informix.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import standin.Lobs;

public class IfxCblob implements Clob {

	private final IfxLocator loc;

	public IfxCblob(IfxLocator loc) {
		this.loc = loc;
	}

	public IfxLocator getLocator() {
		return loc;
	}

	private String text() {
		return new String(Lobs.data(loc.id));
	}

	@Override
	public long length() {
		return text().length();
	}

	@Override
	public String getSubString(long pos, int length) {
		String t = text();
		return t.substring((int) pos - 1, Math.min(t.length(), (int) pos - 1 + length));
	}

	@Override
	public Reader getCharacterStream() {
		return new StringReader(text());
	}

	@Override
	public Reader getCharacterStream(long pos, long length) {
		return new StringReader(getSubString(pos, (int) length));
	}

	@Override
	public InputStream getAsciiStream() {
		return new ByteArrayInputStream(Lobs.data(loc.id));
	}

	@Override
	public long position(String search, long start) {
		int i = text().indexOf(search, (int) start - 1);
		return i == -1 ? -1 : i + 1;
	}

	@Override
	public long position(Clob search, long start) throws SQLException {
		return position(search.getSubString(1, (int) search.length()), start);
	}

	@Override
	public int setString(long pos, String str) {
		return setString(pos, str, 0, str.length());
	}

	@Override
	public int setString(long pos, String str, int offset, int len) {
		StringBuilder sb = new StringBuilder(text());
		while (sb.length() < pos - 1) {
			sb.append(' ');
		}
		sb.replace((int) pos - 1, Math.min(sb.length(), (int) pos - 1 + len), str.substring(offset, offset + len));
		Lobs.write(loc.id, sb.toString().getBytes());
		return len;
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void truncate(long len) {
		Lobs.write(loc.id, text().substring(0, (int) len).getBytes());
	}

	/**
	 * free does nothing in this stub, so the Clob stays usable afterwards. The java.sql.Clob
	 * contract instead makes every later call except free throw SQLException.
	 */
	@Override
	public void free() {
	}

	public void close() {
	}
}
