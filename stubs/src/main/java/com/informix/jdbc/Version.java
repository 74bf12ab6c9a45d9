/*
 * Stand-in for the driver's com.informix.jdbc.Version (the maker's driver may not be used).
 */
package com.informix.jdbc;

public class Version {

	public static void main(String[] args) {
		System.out.println("Direct JDBC driver of the server stand-in");
	}
}
