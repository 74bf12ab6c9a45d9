/*
 * Stand-in for the driver's com.informix.jdbc.IfxRowCreate (the maker's driver may not be used): makes the rows of a virtual table's row descriptor.
 */
package com.informix.jdbc;


import java.sql.Connection;
import java.sql.SQLException;

public class IfxRowCreate {

	public IfxRowCreate(Connection conn, int numCols, long rowDesc) {
	}

	public void setString(int column, String value) throws SQLException {
		throw new SQLException("virtual tables: not yet");
	}

	public void setObject(int column, Object value) throws SQLException {
		throw new SQLException("virtual tables: not yet");
	}

	public void setObject(int column, Object value, int type, int scale) throws SQLException {
		throw new SQLException("virtual tables: not yet");
	}

	public void execute() throws SQLException {
		throw new SQLException("virtual tables: not yet");
	}

	public void setNextRow(int row) throws SQLException {
		throw new SQLException("virtual tables: not yet");
	}
}
