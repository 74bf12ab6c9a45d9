/*
 * Serializable record of one Solano worker, built by DBA.listSolanoThreads from its UID, thread
 * name and module name, so it can be returned over RMI.
 */
package informix.jvp;

import java.io.Serializable;

/**
 * What listSolanoThreads reports of one Solano worker thread.
 */
public class SolanoStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public final int threadId;
	public final String threadName;
	public final String moduleName;

	public SolanoStatus(int threadId, String threadName, String moduleName) {
		this.threadId = threadId;
		this.threadName = threadName;
		this.moduleName = moduleName;
	}

	@Override
	public String toString() {
		// UID 7 prints as "T#7 " followed by the thread and module names.
		return "T#" + threadId + " " + threadName + " " + moduleName;
	}
}
