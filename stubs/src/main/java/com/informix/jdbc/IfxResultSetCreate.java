/*
 * Stand-in for the driver's com.informix.jdbc.IfxResultSetCreate (the maker's driver may not be used): turns the rows of a virtual table's row descriptor into a ResultSet.
 */
package com.informix.jdbc;


import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IfxResultSetCreate {

	public IfxResultSetCreate(Connection conn, int numCols, long rowDesc) {
	}

	public ResultSet executeQuery() throws SQLException {
		throw new SQLException("virtual tables: not yet");
	}

	public ResultSet convertNextRow() throws SQLException {
		throw new SQLException("virtual tables: not yet");
	}
}
