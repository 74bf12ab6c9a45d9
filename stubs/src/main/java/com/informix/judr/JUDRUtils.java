/*
 * Stand-in for the maker's com.informix.judr.JUDRUtils (which may not be used): the SQL statements
 * that register the public static methods of a class as routines.
 */
package com.informix.judr;

import java.util.List;

public class JUDRUtils {

	private JUDRUtils() {
	}

	public static List<String> getInstallSqlStatementsFromClassFile(Class<?> cls, String jarName, String prefix) {
		throw new UnsupportedOperationException("not yet");
	}

	public static List<String> getGrantPermissionCommands(Class<?> cls, String prefix, String grantees) {
		throw new UnsupportedOperationException("not yet");
	}

	public static List<String> getUninstallSqlStatementsFromClassFile(Class<?> cls, String prefix) {
		throw new UnsupportedOperationException("not yet");
	}
}
