/*
 * Stand-in for the driver's com.informix.jdbc.SQLDistinctInput (the maker's driver may not be
 * used): reads a distinct type's value for SQLData.readSQL: the value of its source type.
 */
package com.informix.jdbc;

import informix.jvp.dbapplet.DBAMonitor;

import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.rowset.serial.SQLInputImpl;

import standin.Udts;

public class SQLDistinctInput extends SQLInputImpl {

	public SQLDistinctInput(DBAMonitor monitor, long conn, long lminfo, int i, int type) throws SQLException {
		super(new Object[] { Udts.distinct(lminfo, i) }, new HashMap<String, Class<?>>());
	}
}
