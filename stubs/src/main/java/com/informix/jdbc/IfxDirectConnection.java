/*
 * Stand-in for the driver's com.informix.jdbc.IfxDirectConnection (the maker's driver may not be
 * used): the connection of a routine to the session it runs in (jdbc:informix-direct: URLs; their
 * options are accepted and not used).
 */
package com.informix.jdbc;

import informix.jvp.DBA;
import informix.jvp.dbapplet.DBAMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import standin.Handles;
import standin.Session;

public class IfxDirectConnection extends IfxSqliConnect {

	private final IfxDirectProtocol proto = new IfxDirectProtocol();

	public IfxDirectConnection(String url) throws SQLException {
		super(Session.current());
	}

	/**
	 * 1 for an ANSI database; the stand-in's databases are logged, not ANSI.
	 */
	public int getDatabaseType() {
		return 0;
	}

	/**
	 * An ANSI database's commit after each statement; the stand-in commits each statement.
	 */
	public void setForcedSendCommit(boolean force) {
	}

	public String getdbLocale() {
		return session.locale;
	}

	public IfxProtocol getProto() {
		return proto;
	}

	public void setResultSetMetaData(IfxResultSetMetaData desc) {
		proto.setMetaData(desc);
	}

	/**
	 * Another connection on the same session.
	 */
	public Connection getSecondConn() throws SQLException {
		return new IfxDirectConnection("jdbc:informix-direct:");
	}

	/**
	 * The extended type id of a user-defined type, 0 when there is none of that name.
	 */
	public long gettypebyname(String owner, String name) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("select extended_id from informix.sysxtdtypes where name = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : 0;
			}
		}
	}

	public long getConnHandle() {
		return Handles.put(this);
	}

	public DBAMonitor getDBAMonitor() {
		return DBA.getParent().getDBAMonitor();
	}

	/**
	 * An empty value of the type of the column of the result set metadata: a row for STRUCT, else
	 * a collection; it maps the rows among its members through the connection's type map.
	 */
	public IfxObject makeInstance(int column) throws SQLException {
		ResultSetMetaData md = proto.getMetaData();
		String type = md.getColumnTypeName(column);
		IfxObject obj = md.getColumnType(column) == Types.STRUCT ? new IfxRow(type) : new IfxCollection(type);
		obj.setTypeMap(getTypeMap());
		return obj;
	}

	/**
	 * An empty row (type 22) or collection.
	 */
	public IfxObject makeInstanceFromIfxType(Connection c, short type) {
		return type == 22 ? new IfxRow(null) : new IfxCollection(null);
	}
}
