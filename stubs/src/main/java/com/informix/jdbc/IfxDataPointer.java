/*
 * Stand-in for the driver's com.informix.jdbc.IfxDataPointer (the maker's driver may not be used): the argument of the types sendrecv, impexp and impexpbin.
 */
package com.informix.jdbc;


public class IfxDataPointer {

	public final long lminfo;
	public int written = 0;

	public IfxDataPointer(long lminfo, int i, String in) {
		this.lminfo = lminfo;
	}
}
