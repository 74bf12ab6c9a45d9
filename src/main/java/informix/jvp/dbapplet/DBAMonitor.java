package informix.jvp.dbapplet;

/**
 * Hands tasks from the server to a worker thread and SAPI requests from the worker to the server.
 */
public interface DBAMonitor {

	/**
	 * Posts a task to the worker: 1 open, 2 execute, 3 close and release, 4 close the statement.
	 */
	void notifyDBATask(int task);

	void notifySAPICall(SAPIRequest req);

	void waitSAPICallDone(SAPIRequest req);
}
