/*
 * Starts one JVP whose property file sets trace zone JVP.test to 2, JVP to 0 and a monitor port,
 * opens a session, and checks what a Java routine and the log and trace classes write. The routine
 * test reads back the log file that StandIn names, while the zone and port tests read the global
 * JVP.traceable and JVP.properties that the start filled in.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import informix.jvp.JVP;
import informix.jvp.dbapplet.impl.DBALogImpl;
import informix.jvp.impl.TraceStreamImpl;
import informix.jvp.impl.TraceableImpl;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JVP log's format, trace zones and trace output.
 */
class LogAndTraceTest {

	static StandIn standIn;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// The monitor setting is one below this free port, and monitorPortIsPerVp expects JVP 1 to
		// report the port itself.
		port = StandIn.freePort();
		standIn = new StandIn("JVP.trace.settings=JVP.test=2,JVP=0", "JVP.monitor.port=" + (port - 1)).session(false, false);
	}

	@Test
	void routineLogsAndTracesIntoTheJvpLog() throws Exception {
		assertTrue(standIn.run("create function logit(lvarchar) returns lvarchar external name "
				+ "'udr.Routines.logIt(java.lang.String)' language java;\nexecute function logit('ab');").endsWith("ab\n"));
		String log = standIn.log();
		// The routine's own log line: a thread tag, a date to the millisecond, the JVP number and
		// the text.
		assertTrue(log.matches("(?s).*\nT#\\d+ \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} JVP#1: udr says ab\n.*"), log);
		assertTrue(log.contains("JVP.test - traced ab"), log);
		assertTrue(log.contains("0x0000:  61 62"), log);
		new DBALogImpl(standIn.log.toString(), 0).log("udr log line");
		log = standIn.log();
		assertTrue(log.contains("JAVA UDR Message: " + Thread.currentThread().getName() + ": udr log line"), log);
	}

	@Test
	void zonesFallBackToTheirEnclosingZone() {
		TraceableImpl.zoneTabInit("A=1,A.B=3,A.C=x,D");
		assertEquals(3, JVP.traceable.traceLevel("A.B.C"));
		// A.C's level x is no number, so the zone takes the level 1 of its enclosing zone A.
		assertEquals(1, JVP.traceable.traceLevel("A.C"));
		assertEquals(-1, JVP.traceable.traceLevel("D"));
		assertEquals(0, JVP.traceable.traceLevel("JVP.other"));
	}

	@Test
	void traceStreamWritesACharacterAsItself() {
		StringWriter out = new StringWriter();
		new TraceStreamImpl(new PrintWriter(out)).write('A');
		assertTrue(out.toString().endsWith(": A"), out.toString());
	}

	@Test
	void monitorPortIsPerVp() {
		assertEquals(port, JVP.properties.getJVPControlPort());
	}
}
