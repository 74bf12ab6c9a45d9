/*
 * Stand-in for the driver's com.informix.jdbc.IfxRow (the maker's driver may not be used): a row value.
 */
package com.informix.jdbc;


import java.sql.SQLException;

public class IfxRow extends IfxObject {

	public void fromObject(Object o, String typeName, IfxConnection conn) throws SQLException {
		throw new SQLException("rows: not yet");
	}

	@Override
	public void fromObject(Object o) throws SQLException {
		throw new SQLException("rows: not yet");
	}

	@Override
	public Object toObject() throws SQLException {
		throw new SQLException("rows: not yet");
	}

	@Override
	public void fromIfx(byte[] data) throws SQLException {
		throw new SQLException("rows: not yet");
	}

	@Override
	public byte[] toIfx() throws SQLException {
		throw new SQLException("rows: not yet");
	}
}
