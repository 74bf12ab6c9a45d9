package informix.jvp.dbapplet.impl;

import com.informix.udr.UDREnv;

import informix.jvp.Semaphore;
import informix.jvp.dbapplet.DBAMonitor;
import informix.jvp.dbapplet.DBAThread;
import informix.jvp.dbapplet.IfxSQLException;
import informix.jvp.impl.SemaphoreImpl;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker thread that runs the tasks the server posts on its monitor: 1 open, 2 invoke the UDR, 3
 * close the context and release the thread, 4 close the statement and keep the thread for the
 * session's next context. A pooled thread waits in its pool until setMonitor and signalDBMSWork,
 * and goes back to the pool after task 3.
 */
public class DBAThreadImpl extends Thread implements DBAThread {

	private static final Logger logger = LoggerFactory.getLogger(DBAThreadImpl.class);
	private static final AtomicInteger THREAD_UIDS = new AtomicInteger(0);

	/**
	 * The live workers by thread UID.
	 */
	public static final Map<Integer, DBAThreadImpl> threads = new ConcurrentHashMap<Integer, DBAThreadImpl>();

	public final int threadUID;
	public DBAMonitor dbaMonitor;
	private final DBAThreadPoolImpl pool;
	private final Semaphore work = new SemaphoreImpl("DBAThread work");
	private volatile boolean exit = false;
	private volatile boolean leaveAfterContext = false;
	/** Between two contexts of its session: the thread waits for the next open. */
	private volatile boolean idle = false;
	private long lminfo = 0;
	private PerJavaUDRContext currentUDRContext = null;
	private SAPIRequestImpl sapiReqCache = null;
	private IfxSQLException ifxSQLException = null;

	public DBAThreadImpl(ThreadGroup grp, String name, DBAMonitor monitor, DBAThreadPoolImpl pool) {
		super(grp, name);
		threadUID = THREAD_UIDS.incrementAndGet();
		dbaMonitor = monitor;
		this.pool = pool;
		setDaemon(true);
	}

	@Override
	public void run() {
		threads.put(threadUID, this);
		try {
			while (!exit) {
				if (pool != null) {
					work.P();
				}
				if (exit || !serveTasks()) {
					break;
				}
			}
		} finally {
			threads.remove(threadUID);
			logger.debug("jvp-worker T#{} ends", threadUID);
		}
	}

	/**
	 * Runs tasks until the context is closed with task 3, or until the thread is asked to end
	 * between contexts. True when the thread is back in its pool, which it is before the server
	 * learns that the context is closed.
	 */
	private boolean serveTasks() {
		DBAMonitorImpl monitor = (DBAMonitorImpl) dbaMonitor;
		while (true) {
			int task = monitor.waitTask();
			idle = false;
			if (task == 0) {
				return false;
			}
			ifxSQLException = null;
			IfxSQLException failure = null;
			try {
				if (task == 2) {
					currentUDRContext.invokeUDR();
				} else if (task != 1) {
					currentUDRContext.cleanup();
				}
			} catch (Throwable th) {
				failure = recordFailure(th);
			}
			boolean back = task == 3 && pool != null && !isLeaving();
			if (back) {
				dbaMonitor = null;
				currentUDRContext = null;
				pool.putThreadBackToPool(this);
			}
			monitor.taskDone(failure);
			if (task == 3) {
				return back;
			}
			if (task == 4) {
				idle = true;
				if (isLeaving()) {
					return false;
				}
			}
		}
	}

	/**
	 * The error recorded for th by GenErr, or th recorded now.
	 */
	private IfxSQLException recordFailure(Throwable th) {
		if (ifxSQLException == null || ifxSQLException.getCause() != th) {
			GenErr.setIfxSQLException(th instanceof SQLException ? (SQLException) th : new SQLException(th.toString(), th));
		}
		return ifxSQLException;
	}

	@Override
	public int getThreadUID() {
		return threadUID;
	}

	public DBAMonitor getDBAMonitor() {
		return dbaMonitor;
	}

	public void setMonitor(DBAMonitor monitor) {
		dbaMonitor = monitor;
	}

	/**
	 * Lets a pooled thread take up the work of its monitor.
	 */
	public void signalDBMSWork() {
		work.V();
	}

	/**
	 * Ends the thread once it is out of the pool or between contexts.
	 */
	public void exitYourSelf() {
		exit = true;
		if (dbaMonitor == null) {
			work.V();
		} else {
			interrupt();
		}
	}

	/**
	 * Ends the thread once its current context is closed, at once when it is between contexts.
	 */
	public void leaveAfterContext() {
		leaveAfterContext = true;
		if (idle) {
			interrupt();
		}
	}

	/**
	 * The thread ends after its current context, so it takes no new one.
	 */
	public boolean isLeaving() {
		return exit || leaveAfterContext;
	}

	public void setLminfo(long lminfo) {
		this.lminfo = lminfo;
	}

	public PerJavaUDRContext getCurrentUDRContext() {
		return currentUDRContext;
	}

	public void setCurrentUDRContext(PerJavaUDRContext context) {
		currentUDRContext = context;
	}

	public UDREnv getUDREnv() {
		return currentUDRContext.getUDREnv();
	}

	public SQLJParamImpl getParamMgr() {
		return currentUDRContext.getParamMgr();
	}

	public String getModuleName() {
		return currentUDRContext.getModuleName();
	}

	/**
	 * The database locale of the session, e.g. "en_US.utf8".
	 */
	public String getLocale() {
		return getUDREnv().getDBLocale();
	}

	public String getEncoding() {
		return encoding(getLocale());
	}

	/**
	 * The Java encoding of a locale's code set, e.g. UTF-8 for "en_US.utf8"; null for the platform
	 * default.
	 */
	public static String encoding(String locale) {
		String codeset = locale.substring(locale.indexOf('.') + 1).toLowerCase();
		if (codeset.equals("utf8")) {
			return "UTF-8";
		}
		return codeset.equals("819") || codeset.equals("8859-1") ? "ISO-8859-1" : null;
	}

	public SAPIRequestImpl getSAPIReqFromThreadCache() {
		return sapiReqCache;
	}

	public void setSAPIReqThreadCache(SAPIRequestImpl req) {
		sapiReqCache = req;
	}

	public void clearSAPIReqThreadCache() {
		sapiReqCache = null;
	}

	public void setIfxSQLException(IfxSQLException e) {
		ifxSQLException = e;
	}
}
