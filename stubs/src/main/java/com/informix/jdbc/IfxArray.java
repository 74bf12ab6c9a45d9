/*
 * Stand-in for the driver's com.informix.jdbc.IfxArray (the maker's driver may not be used): the
 * class that a type map gives a collection type mapped to java.sql.Array, whose values routines
 * then get as Java arrays (IfxCollection.toArray).
 */
package com.informix.jdbc;

public class IfxArray {
}
