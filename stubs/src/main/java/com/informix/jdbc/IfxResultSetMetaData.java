/*
 * Stand-in for the driver's com.informix.jdbc.IfxResultSetMetaData (the maker's driver may not be
 * used): the metadata of complex (collection and row) values.
 */
package com.informix.jdbc;

import java.sql.SQLException;

import javax.sql.rowset.RowSetMetaDataImpl;

public class IfxResultSetMetaData extends RowSetMetaDataImpl {

	private static final long serialVersionUID = 1L;

	public IfxResultSetMetaData(int numcols, IfxConnection conn) throws SQLException {
		setColumnCount(numcols);
	}

	public String getExtendedName(int column) throws SQLException {
		return getColumnTypeName(column);
	}
}
