/*
 * Starts one JVP with a monitor port and a session, then drives the JVP monitor through the
 * jvpcontroludr SQL function and event timing through starttracing, printeventlist and
 * stoptracing. Each run returns the printed output of its statements, and the event lines are
 * checked in the JVP log afterwards.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JVP monitor through JVPControlUDR, and event timing.
 */
class MonitorAndTracingTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn("JVP.monitor.port=" + (StandIn.freePort() - 1)).session(false, false);
	}

	@Test
	void monitorListsThreadsAndMemory() {
		String threads = standIn.run("execute function jvpcontroludr('threads 1')");
		assertTrue(threads.contains("Thread[JVP control monitor thread,"), threads);
		assertTrue(threads.contains("\t*** NOT DAEMON ***"), threads);
		// The memory command prints one line with two byte counts, free and total.
		assertTrue(standIn.run("execute function jvpcontroludr('memory 1')").matches("\\(expression\\)\nMemory \\d+ bytes free, \\d+ bytes total\n"));
		// An unknown command word and an extra argument both fail with error -9492, each with its
		// own reason after the shared message.
		assertEquals("error -9492: java.sql.SQLException: Bad JVP control command: command syntax error\n",
				standIn.run("execute function jvpcontroludr('bogus 1')"));
		assertEquals("error -9492: java.sql.SQLException: Bad JVP control command: too many arguments\n",
				standIn.run("execute function jvpcontroludr('threads 1 2')"));
		assertTrue(standIn.run("execute function jvpcontroludr('threads 7')").startsWith("error -9481: "));
	}

	@Test
	void tracedRoutineRunsPrintTheirEvents() throws Exception {
		// The calls run in this order in one script, so pause(20) runs while tracing is on and its
		// events reach the log that the test reads below.
		assertEquals("(expression)\nTracing is ON\nRoutine created.\n(expression)\n20\n(expression)\nPrintEventList done\n"
				+ "(expression)\nTracing is OFF\n(expression)\nlogged\n", standIn.run("execute function starttracing();"
						+ "create function pause(integer) returns integer external name 'udr.Routines.pause(int)' "
						+ "language java; execute function pause(20); execute function printeventlist();"
						+ "execute function stoptracing(); execute function jvplogmsg('logged');"));
		String log = standIn.log();
		assertTrue(log.contains("Event: Total Java UDR execution time"), log);
		assertTrue(log.contains("Event: User's UDR code"), log);
		assertTrue(log.contains("TimeEventTrace - logged"), log);
	}
}
