/*
 * Starts the JVP directly with a property file, then checks its log, its trace zones, its monitor
 * socket and its two background threads, and stops it with terminate. The start arguments make
 * this JVP number 2, which the log lines show as JVP#2. Text printed to System.out after the start
 * is expected in the log file.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import informix.jvp.JVP;
import informix.jvp.dbapplet.impl.UDRDBAContextImpl;
import informix.jvp.impl.JVPStartUpImpl;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The JVP starts with its property file, logs, and stops its threads.
 */
class StartStopTest {

	@Test
	void startsWithItsPropertiesAndStops() throws Exception {
		int port = StandIn.freePort();
		Path dir = Files.createTempDirectory("start");
		// The monitor setting is two below the free port, and the socket below connects to the
		// port itself.
		Path props = Files.write(dir.resolve("jvp.properties"), String.join("\n", "JVP.trace.settings=JVP.DBA=3",
				"JVP.dbathreadpool.poolsize=3", "JVP.monitor.port=" + (port - 2), "JVP.reqFreeList.size=4").getBytes());
		Path log = dir.resolve("jvp.log");
		assertEquals(1, JVPStartUpImpl.hello("test"));
		assertEquals(199, UDRDBAContextImpl.init(Server.home(), "lib/jvpnatives.so", log.toString(), props.toString(), 0, 2, 1, 7));
		System.out.println("to stdout");

		String text = Files.readString(log);
		assertTrue(text.matches("(?s).*\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} JVP#2: .*Initializing .*"), text);
		assertTrue(text.contains("DBAThread Pool is enabled with size = 3"), text);
		assertTrue(text.contains("JVP#2: to stdout"), text);
		assertEquals(3, JVP.traceable.traceLevel("JVP.DBA.JVPService"));
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			// The request is the single byte 2; the reply is a 1, then one length byte and that
			// many bytes of text.
			s.getOutputStream().write(2);
			InputStream in = s.getInputStream();
			assertEquals(1, in.read());
			assertTrue(new String(in.readNBytes(in.read())).startsWith("Memory "));
		}
		assertTrue(UDRDBAContextImpl.yieldThread.isAlive() && UDRDBAContextImpl.mtAlarmThread.isAlive());

		UDRDBAContextImpl.terminate();
		UDRDBAContextImpl.yieldThread.join(10000);
		UDRDBAContextImpl.mtAlarmThread.join(10000);
		assertFalse(UDRDBAContextImpl.yieldThread.isAlive() || UDRDBAContextImpl.mtAlarmThread.isAlive());
		// Natives.alarms counted at least one alarm while the alarm thread ran.
		assertTrue(Natives.alarms > 0);
	}
}
