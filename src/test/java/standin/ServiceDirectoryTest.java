/*
 * Starts a JVP with the service monitor on and the name test, creates add2, and looks up the
 * remote ServiceDirectory in the RMI registry on the loopback address. The tests then add a client
 * service and its queues, set trace levels, and list, stop and kill Solano workers through that
 * directory. Arguments of remote calls go by value, so Service and Queue are Serializable, and the
 * test reads the directory's own service back with findServiceByName.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import informix.jvp.JVPService;
import informix.jvp.JVPServiceQueue;
import informix.jvp.ServiceDirectory;
import informix.jvp.SolanoStatus;
import informix.jvp.dbapplet.impl.DBAThreadImpl;
import informix.jvp.dbapplet.impl.UDREnvImpl;

import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A client on this machine uses the JVP's remote service directory and acts on the
 * workers of a Solano session.
 */
class ServiceDirectoryTest {

	static final String ADD = "execute function add2(1, 2);";
	static StandIn standIn;
	static ServiceDirectory dir;

	/** A client's service, handed to the directory by value. */
	static class Service implements JVPService, Serializable {
		/**
		 * The directory's copy of the service keeps its queues here, which findServiceByName lets
		 * the test see.
		 */
		final List<Queue> queues = new ArrayList<Queue>();

		public String getServiceName() {
			return "clientService";
		}

		public JVPServiceQueue register() {
			// Queues are numbered from 1 by the count at registration, so the first register gives
			// Queue(1).
			queues.add(new Queue(queues.size() + 1));
			return queues.get(queues.size() - 1);
		}

		public void unregister(JVPServiceQueue queue) {
			queues.remove(queue);
		}

		public void addToQueue(String message) {
		}
	}

	/**
	 * A record, so a queue copied over a remote call still equals a new Queue with the same
	 * number, which remove in unregister relies on.
	 */
	record Queue(int n) implements JVPServiceQueue, Serializable {
	}

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn("JVP.service-monitor.enable=true", "JVP.name=test").session(false, false);
		standIn.run("create function add2(integer, integer) returns integer external name 'udr.Routines.add(int, int)' language java;");
		// The bound name carries the JVP.name value test set in the properties above.
		dir = (ServiceDirectory) LocateRegistry.getRegistry(InetAddress.getLoopbackAddress().getHostAddress())
				.lookup("/test:1/ServiceDirectory");
	}

	@Test
	void clientAddsAServiceWithQueuesAndSetsTraceLevels() throws Exception {
		assertArrayEquals(new String[0], dir.getJVPServiceList());
		dir.addService(new Service());
		assertArrayEquals(new String[] { "clientService" }, dir.getJVPServiceList());
		// The service was added as clientService, and this upper-case name still finds it.
		JVPServiceQueue queue = dir.register("CLIENTSERVICE");
		assertEquals(new Queue(1), queue);
		assertEquals(List.of(queue), ((Service) dir.findServiceByName("clientService")).queues);
		dir.unregister("clientService", queue);
		assertEquals(List.of(), ((Service) dir.findServiceByName("clientService")).queues);

		dir.traceSet("JVP.remote", 3);
		// Zone number 7 is checked through the level of JVP.JavaAPI, while JVP.remote.sub takes 3
		// from its enclosing JVP.remote.
		dir.traceSet(7, 2);
		assertEquals(3, dir.traceLevel("JVP.remote.sub"));
		assertEquals(2, dir.traceLevel("JVP.JavaAPI"));
		assertTrue(dir.traceGetZoneTable().contains("JVP.remote=3"), dir.traceGetZoneTable());
	}

	@Test
	void unknownServiceNameGivesNoQueue() throws Exception {
		assertNull(dir.register("noService"));
		dir.unregister("noService", new Queue(1));
	}

	@Test
	void solanoWorkerIsListedAskedToDieAndKilled() throws Exception {
		// A new session that is Solano and shares its worker, so the call below runs on a worker
		// that the directory lists.
		standIn.session(true, true);
		assertEquals("(expression)\n3\n", standIn.run(ADD));
		int id = dir.getSolanoThreadIds().get(0);
		SolanoStatus status = dir.listSolanoThreads().get(0);
		assertEquals(id, status.threadId);
		assertEquals("udr.Routines", status.moduleName);
		DBAThreadImpl worker = DBAThreadImpl.threads.get(id);

		// between two calls the worker leaves at once; the next call takes another
		assertTrue(dir.askSolanoThreadToDie(id));
		worker.join(10000);
		assertFalse(worker.isAlive());

		standIn.run(ADD);
		int next = dir.getSolanoThreadIds().get(0);
		worker = DBAThreadImpl.threads.get(next);
		assertTrue(dir.killSolanoConnection(next));
		worker.join(10000);
		assertFalse(worker.isAlive());
		assertTrue(((UDREnvImpl) worker.getUDREnv()).getJdbcConn().isClosed());
	}

	@Test
	void otherWorkersAndUnknownNumbersGiveFalse() throws Exception {
		// A non-Solano session: its worker is in DBAThreadImpl.threads but not listed, and both
		// calls refuse every known id.
		standIn.session(false, true);
		standIn.run(ADD);
		assertEquals(List.of(), dir.getSolanoThreadIds());
		for (int id : DBAThreadImpl.threads.keySet()) {
			assertFalse(dir.askSolanoThreadToDie(id));
			assertFalse(dir.killSolanoConnection(id));
		}
	}
}
