/*
 * Stand-in for the driver's com.informix.jdbc.IfxLocator (the maker's driver may not be used): the
 * locator of a smart large object of the server stand-in.
 */
package com.informix.jdbc;

import java.sql.Connection;

import standin.Lobs;

public class IfxLocator {

	long id;

	public IfxLocator() {
	}

	public IfxLocator(byte[] bytes, Connection conn) {
		id = Lobs.id(bytes);
	}

	public IfxLocator(IfxLocator loc) {
		id = loc.id;
	}

	public byte[] toBytes() {
		return Lobs.locator(id);
	}
}
