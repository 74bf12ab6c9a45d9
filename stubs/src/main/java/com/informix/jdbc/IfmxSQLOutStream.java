/*
 * Stand-in for the driver's com.informix.jdbc.IfmxSQLOutStream (the maker's driver may not be
 * used): writes the attributes of a user-defined type value for SQLData.writeSQL, into the UDT data
 * of the server stand-in that udtPtr points to.
 */
package com.informix.jdbc;

import informix.jvp.dbapplet.DBAMonitor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.sql.rowset.serial.SQLOutputImpl;

import standin.Handles;
import standin.UdtData;

public class IfmxSQLOutStream extends SQLOutputImpl {

	private final Vector<Object> attributes;
	private final long udtPtr;

	public IfmxSQLOutStream(DBAMonitor monitor, long conn, long udtPtr) throws SQLException {
		this(new Vector<Object>(), udtPtr);
	}

	private IfmxSQLOutStream(Vector<Object> attributes, long udtPtr) throws SQLException {
		super(attributes, new HashMap<String, Class<?>>());
		this.attributes = attributes;
		this.udtPtr = udtPtr;
	}

	/**
	 * Stores the attributes written so far as the value's data; their length.
	 */
	public int length() throws SQLException {
		UdtData data = (UdtData) Handles.get(udtPtr);
		data.bytes = UdtData.encode(attributes);
		return data.bytes.length;
	}
}
