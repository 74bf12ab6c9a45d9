/*
 * Stand-in for the driver's com.informix.jdbc.IfmxSQLInStream (the maker's driver may not be used):
 * reads the attributes of a user-defined type value for SQLData.readSQL, from the UDT data of the
 * server stand-in that udtPtr points to.
 */
package com.informix.jdbc;

import informix.jvp.dbapplet.DBAMonitor;

import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.rowset.serial.SQLInputImpl;

import standin.Handles;
import standin.UdtData;

public class IfmxSQLInStream extends SQLInputImpl {

	public IfmxSQLInStream(DBAMonitor monitor, long conn, long udtPtr, int length) throws SQLException {
		super(UdtData.decode(((UdtData) Handles.get(udtPtr)).bytes, length), new HashMap<String, Class<?>>());
	}

	/**
	 * A handle the server passed in the value.
	 */
	public long readPointer() throws SQLException {
		return readLong();
	}
}
