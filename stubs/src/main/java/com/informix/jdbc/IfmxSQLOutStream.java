/*
 * Stand-in for the driver's com.informix.jdbc.IfmxSQLOutStream (the maker's driver may not be used): writes the attributes of a user-defined type value for SQLData.writeSQL.
 */
package com.informix.jdbc;


import informix.jvp.dbapplet.DBAMonitor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.sql.rowset.serial.SQLOutputImpl;

public class IfmxSQLOutStream extends SQLOutputImpl {

	public IfmxSQLOutStream(DBAMonitor monitor, long conn, long udtPtr) throws SQLException {
		super(new Vector<Object>(), new HashMap<String, Class<?>>());
	}

	public int length() {
		return 0;
	}
}
