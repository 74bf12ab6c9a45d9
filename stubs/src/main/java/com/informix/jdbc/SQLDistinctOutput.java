/*
 * Stand-in for the driver's com.informix.jdbc.SQLDistinctOutput (the maker's driver may not be
 * used): writes a distinct type's value for SQLData.writeSQL: the value written becomes the result
 * (i -1) or output parameter i.
 */
package com.informix.jdbc;

import informix.jvp.dbapplet.DBAMonitor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.sql.rowset.serial.SQLOutputImpl;

import standin.Natives;

public class SQLDistinctOutput extends SQLOutputImpl {

	public SQLDistinctOutput(DBAMonitor monitor, long conn, long lminfo, int i, int type) throws SQLException {
		super(new Vector<Object>() {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized boolean add(Object value) {
				Natives.put(lminfo, i, value);
				return super.add(value);
			}
		}, new HashMap<String, Class<?>>());
	}

	public int length() {
		return 0;
	}
}
