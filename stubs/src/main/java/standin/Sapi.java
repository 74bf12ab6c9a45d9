/*
 * Part of the database server stand-in: runs the SAPI requests that workers post while the server
 * waits for a task.
 */
package standin;

import informix.jvp.dbapplet.impl.SAPIRequestImpl;

public final class Sapi {

	private Sapi() {
	}

	/**
	 * Runs the request and sets its results and status.
	 */
	static void serve(Call call, SAPIRequestImpl req) {
		switch (req.getFuncid()) {
		default:
			req.setStatus(SAPIRequestImpl.JVP_MI_ERROR);
		}
	}
}
