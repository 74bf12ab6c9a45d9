package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import informix.jvp.dbapplet.impl.DBAThreadImpl;

import org.junit.jupiter.api.Test;

/**
 * Contexts take pooled workers, an extra worker is made when the pool is empty and the
 * patrol trims it; SAPI requests come from the thread cache and the free list.
 */
class WorkerPoolTest {

	@Test
	void poolLendsMakesAndTrimsWorkers() throws Exception {
		StandIn standIn = new StandIn("JVP.dbathreadpool.poolsize=2", "JVP.dbathreadpool.patrolinterval=1").session(false, false);
		assertEquals(2, DBAThreadImpl.threads.size());
		assertEquals("Routine created.\n(expression)\njvp-worker-3\n", standIn.run("create function nest(integer) returns "
				+ "lvarchar external name 'udr.Routines.nest(int)' language java; execute function nest(2);"));
		assertTrue(standIn.log().contains("create a new DBAThread Thread[jvp-worker-3"));
		for (int i = 0; i < 100 && DBAThreadImpl.threads.size() > 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, DBAThreadImpl.threads.size());
		assertEquals("Routine created.\n(expression)\ncache list\n", standIn.run("create function sapi() returns lvarchar "
				+ "external name 'udr.Routines.sapiRequests()' language java; execute function sapi();"));
	}
}
