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
		case SAPIRequestImpl.MI_QUAL_EVAL:
		case SAPIRequestImpl.MI_QUAL_INIT:
		case SAPIRequestImpl.MI_QUAL_FINDQUAL:
		case SAPIRequestImpl.MI_ROW_CREATE:
		case SAPIRequestImpl.MI_SETNEXTROW:
		case SAPIRequestImpl.MI_RESULT_SET_CREATE:
		case SAPIRequestImpl.MI_CONVERT_NEXT_ROW:
			Vti.serve(req);
			break;
		default:
			req.setStatus(SAPIRequestImpl.JVP_MI_ERROR);
		}
	}
}
