/*
 * Stand-in for the driver's com.informix.jdbc.IfxSmBlob (the maker's driver may not be used): a
 * smart large object of the server stand-in, as a Blob or a Clob.
 */
package com.informix.jdbc;

public class IfxSmBlob {

	private final IfxLocator loc;

	public IfxSmBlob(IfxConnection conn, IfxLocator loc) {
		this.loc = loc;
	}

	public IfxBblob toBlob() {
		return new IfxBblob(loc);
	}

	public IfxCblob toClob() {
		return new IfxCblob(loc);
	}
}
