/*
 * Stand-in for the driver's com.informix.jdbc.IfxLobDescriptor (the maker's driver may not be
 * used): how a smart large object is created; the stand-in keeps every one in memory the same way.
 */
package com.informix.jdbc;

import java.sql.Connection;

public class IfxLobDescriptor {

	int createFlags;

	public IfxLobDescriptor(Connection conn) {
	}

	public void setCreateFlags(int flags) {
		createFlags = flags;
	}
}
