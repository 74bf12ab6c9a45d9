/*
 * Stand-in for the driver's com.informix.jdbc.IfxCollection (the maker's driver may not be used): a set, multiset or list value.
 */
package com.informix.jdbc;


import java.sql.SQLException;

public class IfxCollection extends IfxObject {

	public void fromObject(Object o, String typeName) throws SQLException {
		throw new SQLException("collections: not yet");
	}

	public Object toArray() throws SQLException {
		throw new SQLException("collections: not yet");
	}

	@Override
	public void fromObject(Object o) throws SQLException {
		throw new SQLException("collections: not yet");
	}

	@Override
	public Object toObject() throws SQLException {
		throw new SQLException("collections: not yet");
	}

	@Override
	public void fromIfx(byte[] data) throws SQLException {
		throw new SQLException("collections: not yet");
	}

	@Override
	public byte[] toIfx() throws SQLException {
		throw new SQLException("collections: not yet");
	}
}
