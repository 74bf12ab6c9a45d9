/*
 * Stand-in for the driver's com.informix.jdbc.IfmxSQLInStream (the maker's driver may not be used): reads the attributes of a user-defined type value for SQLData.readSQL.
 */
package com.informix.jdbc;


import informix.jvp.dbapplet.DBAMonitor;

import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.rowset.serial.SQLInputImpl;

public class IfmxSQLInStream extends SQLInputImpl {

	public IfmxSQLInStream(DBAMonitor monitor, long conn, long udtPtr, int length) throws SQLException {
		super(new Object[0], new HashMap<String, Class<?>>());
	}

	public long readPointer() throws SQLException {
		return readLong();
	}
}
