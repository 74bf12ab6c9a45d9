/*
 * Stand-in for the driver's com.informix.jdbc.IfxDriver (the maker's driver may not be used): the
 * driver of jdbc:informix-direct: URLs, which connect a routine to the session it runs in.
 */
package com.informix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class IfxDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new IfxDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? new IfxDirectConnection(url) : null;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:informix-direct:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
