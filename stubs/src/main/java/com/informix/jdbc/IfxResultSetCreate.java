/*
 * Stand-in for the driver's com.informix.jdbc.IfxResultSetCreate (the maker's driver may not be
 * used): turns the rows of a virtual table's row descriptor into a ResultSet. The server makes the
 * ResultSet of the row descriptor's current row for the current worker's SAPI request.
 */
package com.informix.jdbc;

import informix.jvp.dbapplet.impl.SAPIRequestImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import standin.Handles;

public class IfxResultSetCreate {

	private final IfxDirectConnection conn;
	private final long rowDesc;

	public IfxResultSetCreate(Connection conn, int numCols, long rowDesc) {
		this.conn = (IfxDirectConnection) conn;
		this.rowDesc = rowDesc;
	}

	public ResultSet executeQuery() throws SQLException {
		return resultSet(SAPIRequestImpl.MI_RESULT_SET_CREATE);
	}

	public ResultSet convertNextRow() throws SQLException {
		return resultSet(SAPIRequestImpl.MI_CONVERT_NEXT_ROW);
	}

	private ResultSet resultSet(int funcid) throws SQLException {
		long h = IfxRowCreate.sapi(conn, funcid, rowDesc);
		ResultSet rs = (ResultSet) Handles.get(h);
		Handles.remove(h);
		return rs;
	}
}
