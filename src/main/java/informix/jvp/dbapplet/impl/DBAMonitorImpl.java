package informix.jvp.dbapplet.impl;

import informix.jvp.dbapplet.DBAMonitor;
import informix.jvp.dbapplet.IfxSQLException;
import informix.jvp.dbapplet.SAPIRequest;

import java.util.LinkedList;

/**
 * The meeting point of the server and one worker thread. The server posts a task and then waits
 * in serverWait, serving each SAPI request the worker posts, until the worker reports the task
 * done.
 */
public class DBAMonitorImpl implements DBAMonitor {

	private final String name;
	private int task = 0;
	private boolean done = false;
	private IfxSQLException failure = null;
	private final LinkedList<SAPIRequest> calls = new LinkedList<SAPIRequest>();

	public DBAMonitorImpl(String name, long tcb) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public synchronized void notifyDBATask(int task) {
		this.task = task;
		done = false;
		failure = null;
		notifyAll();
	}

	@Override
	public synchronized void notifySAPICall(SAPIRequest req) {
		req.setSappMon(this);
		calls.add(req);
		notifyAll();
	}

	@Override
	public void waitSAPICallDone(SAPIRequest req) {
		req.getSemaphore().P();
	}

	/**
	 * Worker side: waits for the next task; 0 when the wait is interrupted.
	 */
	synchronized int waitTask() {
		while (task == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				return 0;
			}
		}
		int t = task;
		task = 0;
		return t;
	}

	/**
	 * Worker side: the posted task is finished, with the error it recorded or null.
	 */
	synchronized void taskDone(IfxSQLException e) {
		failure = e;
		done = true;
		notifyAll();
	}

	/**
	 * Server side: waits until the worker posts a SAPI request, which it returns for the server
	 * to run (it then sets the results and calls V() on the request's semaphore), or finishes the
	 * task: then it returns null, or throws the error the task failed with.
	 */
	public synchronized SAPIRequest serverWait() throws IfxSQLException, InterruptedException {
		while (calls.isEmpty() && !done) {
			wait();
		}
		if (!calls.isEmpty()) {
			return calls.removeFirst();
		}
		done = false;
		if (failure != null) {
			throw failure;
		}
		return null;
	}
}
