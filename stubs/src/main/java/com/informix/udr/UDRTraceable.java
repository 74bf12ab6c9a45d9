/*
 * Stand-in for the maker's UDR API com.informix.udr.UDRTraceable (which may not be used): trace
 * levels by zone and trace output of a UDR.
 */
package com.informix.udr;

public interface UDRTraceable {

	void tracePrint(int flag, int traceLevel, String traceMessage);

	void tracePrint(int flag, int traceLevel, byte[] ba);

	int traceLevel(int flag);

	boolean traceSet(int flag, int level);

	int traceLevel(String zone);

	void traceSet(String zone, int traceLev);

	void tracePrint(String zone, int traceLevel, String traceMessage);

	void tracePrint(String zone, int traceLevel, byte[] ba);
}
