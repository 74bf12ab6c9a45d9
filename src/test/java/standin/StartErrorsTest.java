/*
 * Starts the JVP once with a property file path that does not exist and once, through StandIn,
 * with a pool size written as a word. The missing file is only logged and the start still returns
 * 199; the bad pool size makes it return -199.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import informix.jvp.dbapplet.impl.UDRDBAContextImpl;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * A start without its property file goes on; a pool size that is no number fails it.
 */
class StartErrorsTest {

	@Test
	void missingPropertyFileIsLoggedAndBadPoolSizeFails() throws Exception {
		Path dir = Files.createTempDirectory("start");
		Path log = dir.resolve("jvp.log");
		assertEquals(199, UDRDBAContextImpl.init(Server.home(), "lib/jvpnatives.so", log.toString(),
				dir.resolve("missing.properties").toString(), 1, 1, 0, 7));
		assertTrue(Files.readString(log).contains("cannot read JVP property file"));

		StandIn bad = new StandIn("JVP.dbathreadpool.poolsize=two");
		assertEquals(-199, bad.rc);
		assertTrue(bad.log().contains("NumberFormatException"), bad.log());
	}
}
