/*
 * Stand-in for the driver's com.informix.jdbc.IfxRowCreate (the maker's driver may not be used):
 * makes the rows of a virtual table's row descriptor. The values set are handed to the server with
 * the current worker's SAPI requests.
 */
package com.informix.jdbc;

import informix.jvp.DBA;
import informix.jvp.dbapplet.DBAMonitor;
import informix.jvp.dbapplet.impl.SAPIRequestFreeList;
import informix.jvp.dbapplet.impl.SAPIRequestImpl;
import informix.jvp.dbapplet.impl.UDRDBAContextImpl;

import java.sql.Connection;
import java.sql.SQLException;

import standin.Handles;

public class IfxRowCreate {

	private final IfxDirectConnection conn;
	private final long rowDesc;
	private final Object[] values;

	public IfxRowCreate(Connection conn, int numCols, long rowDesc) {
		this.conn = (IfxDirectConnection) conn;
		this.rowDesc = rowDesc;
		this.values = new Object[numCols];
	}

	public void setString(int column, String value) throws SQLException {
		values[column - 1] = value;
	}

	public void setObject(int column, Object value) throws SQLException {
		values[column - 1] = value;
	}

	/**
	 * The server converts the value to its column's type.
	 */
	public void setObject(int column, Object value, int type, int scale) throws SQLException {
		values[column - 1] = value;
	}

	/**
	 * Makes the row of the values set (MI_ROW_CREATE); it is the row descriptor's current row.
	 */
	public void execute() throws SQLException {
		sapi(conn, SAPIRequestImpl.MI_ROW_CREATE, rowDesc, Handles.put(values.clone()));
	}

	/**
	 * Hands the current row to the scan as its next row, with id row (MI_SETNEXTROW).
	 */
	public void setNextRow(int row) throws SQLException {
		sapi(conn, SAPIRequestImpl.MI_SETNEXTROW, rowDesc, row);
	}

	/**
	 * Runs a SAPI request on the current worker: the pointer the server returned.
	 */
	static long sapi(IfxDirectConnection conn, int funcid, long... args) throws SQLException {
		SAPIRequestFreeList free = UDRDBAContextImpl.getSapiFreeList();
		SAPIRequestImpl req = free.getFromFreeList();
		try {
			req.clearArgs();
			req.setFuncid(funcid);
			for (int i = 0; i < args.length; i++) {
				req.setArgData(i, args[i]);
			}
			DBAMonitor monitor = DBA.getParent().getDBAMonitor();
			monitor.notifySAPICall(req);
			monitor.waitSAPICallDone(req);
			req.checkQueryStatus(0, (IfxDirectProtocol) conn.getProto(), conn.getdbLocale());
			return req.getRetPtr();
		} finally {
			free.returnToFreeList(req);
		}
	}
}
