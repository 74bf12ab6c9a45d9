package informix.jvp;

import informix.jvp.dbapplet.impl.DBAThreadImpl;
import informix.jvp.dbapplet.impl.PerJavaUDRContext;
import informix.jvp.dbapplet.impl.SolanoConnKiller;
import informix.jvp.impl.ServiceDirImpl;

import java.rmi.RemoteException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the worker threads of the JVP: the current one, the remote service directory and the
 * Solano threads (workers whose context runs on a Solano connection).
 */
public class DBA {

	private static final Logger logger = LoggerFactory.getLogger(DBA.class);

	private static ServiceDirImpl serviceDirectory = null;

	private DBA() {
	}

	/**
	 * The current thread if it is a worker, else null.
	 */
	public static DBAThreadImpl getParent() {
		Thread th = Thread.currentThread();
		return (th instanceof DBAThreadImpl) ? (DBAThreadImpl) th : null;
	}

	public static boolean startServiceDirectory(int vpid) throws RemoteException {
		serviceDirectory = new ServiceDirImpl(vpid);
		return true;
	}

	private static Vector<DBAThreadImpl> solanoThreads() {
		Vector<DBAThreadImpl> res = new Vector<DBAThreadImpl>();
		for (DBAThreadImpl th : DBAThreadImpl.threads.values()) {
			PerJavaUDRContext context = th.getCurrentUDRContext();
			if (context != null && context.noJdbcConn) {
				res.add(th);
			}
		}
		return res;
	}

	private static DBAThreadImpl solanoThread(int threadnum, String user, String action) {
		logger.info("{} of Solano thread T#{} asked by {}", action, threadnum, user);
		for (DBAThreadImpl th : solanoThreads()) {
			if (th.getThreadUID() == threadnum) {
				return th;
			}
		}
		return null;
	}

	public static Vector<Integer> getSolanoThreadIds() {
		Vector<Integer> res = new Vector<Integer>();
		for (DBAThreadImpl th : solanoThreads()) {
			res.add(th.getThreadUID());
		}
		return res;
	}

	public static Vector<SolanoStatus> listSolanoThreads() {
		Vector<SolanoStatus> res = new Vector<SolanoStatus>();
		for (DBAThreadImpl th : solanoThreads()) {
			res.add(new SolanoStatus(th.getThreadUID(), th.getName(), th.getModuleName()));
		}
		return res;
	}

	/**
	 * Hands the thread to the SolanoConnKiller, which closes its connection and ends it.
	 */
	public static boolean killSolanoConnection(int threadnum, String user) {
		DBAThreadImpl th = solanoThread(threadnum, user, "Kill");
		if (th == null) {
			return false;
		}
		SolanoConnKiller.kill(th);
		return true;
	}

	/**
	 * The thread ends once its current context is closed.
	 */
	public static boolean askSolanoThreadToDie(int threadnum, String user) {
		DBAThreadImpl th = solanoThread(threadnum, user, "End");
		if (th == null) {
			return false;
		}
		th.leaveAfterContext();
		return true;
	}
}
