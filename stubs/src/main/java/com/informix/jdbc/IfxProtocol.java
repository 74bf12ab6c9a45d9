/*
 * Stand-in for the driver's com.informix.jdbc.IfxProtocol (the maker's driver may not be used): the
 * protocol state of a connection.
 */
package com.informix.jdbc;

public class IfxProtocol {
}
