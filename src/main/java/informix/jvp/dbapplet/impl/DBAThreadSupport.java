package informix.jvp.dbapplet.impl;

/**
 * State of JVPControlUDR's set iteration: the lines, of which the first remaining are still to
 * return.
 */
public class DBAThreadSupport {

	public int remaining;
	public Object[] lines;
}
