package informix.jvp.dbapplet.impl;

/**
 * State of JVPControlUDR's set iteration: the lines l, of which the first n are still to return.
 */
public class DBAThreadSupport {

	public int n;
	public Object[] l;
}
