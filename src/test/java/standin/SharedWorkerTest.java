package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Without a pool each context has a worker of its own, unless the session shares its
 * worker, which it releases at its end.
 */
class SharedWorkerTest {

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void sessionSharesItsWorkerOrTakesNewOnes() throws Exception {
		StandIn standIn = new StandIn("JVP.dbathreadpool.poolsize=0").session(false, true);
		String[] shared = standIn.run("create function worker() returns lvarchar external name 'udr.Routines.worker()' "
				+ "language java; create function nest(integer) returns lvarchar external name 'udr.Routines.nest(int)' "
				+ "language java; execute function worker(); execute function nest(2); execute function worker();").split("\n");
		// the nested calls take workers of their own; the session keeps its worker
		assertEquals("jvp-worker", shared[5]);
		assertEquals(shared[3], shared[7]);
		Thread worker = thread(shared[3]);
		standIn.close();
		worker.join(5000);
		standIn.session(false, false);
		String[] own = standIn.run("execute function worker(); execute function worker();").split("\n");
		assertNotEquals(own[1], own[3]);
		assertEquals(false, worker.isAlive());
	}

	private static Thread thread(String name) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> name.endsWith("#" + t.getId())).findFirst().get();
	}
}
