/*
 * Stand-in for the maker's UDR API com.informix.udr.UDRManager (which may not be used): gives the
 * running UDR its environment.
 */
package com.informix.udr;

import informix.jvp.DBA;

public class UDRManager {

	private UDRManager() {
	}

	/**
	 * The environment of the UDR running on the current worker thread; null on any other thread.
	 */
	public static UDREnv getUDREnv() {
		return DBA.getParent() == null ? null : DBA.getParent().getUDREnv();
	}
}
