/*
 * Stand-in for the driver's com.informix.util.IfxErrMsg (the maker's driver may not be used): the
 * text of each error code the JVP raises, worded from what its callers mean by it.
 */
package com.informix.util;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IfxErrMsg {

	private static final Map<Integer, String> messages = new HashMap<Integer, String>();

	static {
		messages.put(-999, "Not implemented yet");
		messages.put(-9300, "Cannot flag the UDT cache of the JVP for cleaning");
		messages.put(-9301, "Cannot flag the jar as removed in the global JVP list");
		messages.put(-9302, "Cannot flag the new jar path in the global JVP list");
		messages.put(-9441, "Cannot create the context of the Java UDR");
		messages.put(-9442, "Cannot load the class of the Java UDR");
		messages.put(-9443, "Cannot find the Java class of a UDR parameter");
		messages.put(-9446, "SAPI request failed");
		messages.put(-9447, "Java type does not match the SQL type");
		messages.put(-9448, "Wrong number of parameters in the UDR signature");
		messages.put(-9449, "Cannot find a public static method for the UDR");
		messages.put(-9450, "Cannot access the method of the UDR");
		messages.put(-9451, "Cannot create an object of the UDT's Java class");
		messages.put(-9452, "SQL NULL cannot be passed to a Java primitive type");
		messages.put(-9454, "Unknown length of the UDT");
		messages.put(-9474, "SQL connection error");
		messages.put(-9481, "JVP internal error");
		messages.put(-9482, "Deployment descriptor lacks its BEGIN or END section");
		messages.put(-9483, "Not a recognized type");
		messages.put(-9484, "Invalid jar name: use the current database and user names");
		messages.put(-9485, "Jar is already installed");
		messages.put(-9486, "Invalid URL or not a jar file");
		messages.put(-9487, "Jar is not installed");
		messages.put(-9488, "Jar has dependent routines");
		messages.put(-9489, "Replacing jar lacks the class of a dependent routine");
		messages.put(-9490, "Jar has no manifest file");
		messages.put(-9491, "Must be called on a JVP worker thread");
		messages.put(-9492, "Bad JVP control command");
		messages.put(-9493, "Unsupported statement in the deployment descriptor");
		messages.put(-9498, "Jar file not found");
	}

	private IfxErrMsg() {
	}

	/**
	 * The error with its text, followed by the param when there is one; SQLSTATE IX000.
	 */
	public static SQLException getSQLException(int code, Locale locale, String param) {
		// The locale is ignored, and a code not in the table gets only "Error" and the number,
		// whereas the driver looks its messages up by locale in its message files.
		String msg = messages.getOrDefault(code, "Error " + code);
		return new SQLException(param == null ? msg : msg + ": " + param, "IX000", code);
	}
}
