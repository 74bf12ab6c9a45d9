/*
 * Stand-in for the driver's com.informix.jdbc.IfxDirectProtocol (the maker's driver may not be
 * used): the state of a direct connection inside the server: the last SQL error or warning, the
 * result set metadata of complex values, and whether the driver runs a query of its own.
 */
package com.informix.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;

public class IfxDirectProtocol extends IfxProtocol {

	public String message;
	public String SQLState;
	public int sqlcode;
	private SQLWarning warnings;
	private ResultSetMetaData metaData;
	private boolean internalQuery = false;

	public void chainWarnings(SQLWarning w) {
		if (warnings == null) {
			warnings = w;
		} else {
			warnings.setNextWarning(w);
		}
	}

	public void setInternalQuery() {
		internalQuery = true;
	}

	public void resetInternalQuery() {
		internalQuery = false;
	}

	public ResultSetMetaData getMetaData() {
		return metaData;
	}

	void setMetaData(ResultSetMetaData md) {
		metaData = md;
	}
}
