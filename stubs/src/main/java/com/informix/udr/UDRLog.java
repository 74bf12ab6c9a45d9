/*
 * Stand-in for the maker's UDR API com.informix.udr.UDRLog (which may not be used): the log a UDR
 * writes to.
 */
package com.informix.udr;

public interface UDRLog {

	void log(String msg);
}
