/*
 * Stand-in for the driver's com.informix.jdbc.IfxConnection (the maker's driver may not be used): a
 * connection to the server.
 */
package com.informix.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface IfxConnection extends Connection {

	/**
	 * The name of the session's database.
	 */
	String getDbName() throws SQLException;
}
