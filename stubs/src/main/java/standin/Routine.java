/*
 * Part of the database server stand-in: runs a Java routine through the JVP as the server does:
 * openContext, execute (for an iterator: open, next until done, close), closeContext_phase1 and
 * phase2, serving the worker's SAPI requests while it waits.
 */
package standin;

import informix.jvp.dbapplet.SAPIRequest;
import informix.jvp.dbapplet.impl.DBAMonitorImpl;
import informix.jvp.dbapplet.impl.SAPIRequestImpl;
import informix.jvp.dbapplet.impl.TimeEventTrace;
import informix.jvp.dbapplet.impl.UDRDBAContextImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class Routine {

	private Routine() {
	}

	/**
	 * execute function|procedure name(args): the rows of the result, then the output parameters'
	 * values.
	 */
	static List<Object> execute(Session session, String name, String args) throws SQLException {
		List<String> exprs = Sql.split(args, ',');
		Call call = Catalog.resolve(session, name, exprs.size());
		arguments(call, exprs);
		List<Object> rows = run(call);
		for (int r = 0; r < rows.size(); r++) {
			rows.set(r, Udts.shown(session, call.ret, rows.get(r)));
		}
		for (int i = 0; i < call.params.length; i++) {
			if (call.out[i]) {
				rows.add(Udts.shown(session, call.params[i], call.values[i]));
			}
		}
		return rows;
	}

	/**
	 * The values of the argument expressions, each cast to its parameter's type by H2 (see Udts for
	 * user-defined and complex types).
	 */
	private static void arguments(Call call, List<String> exprs) throws SQLException {
		if (exprs.isEmpty()) {
			return;
		}
		StringBuilder select = new StringBuilder("select ");
		for (int i = 0, e = 0; i < call.params.length; i++) {
			if (!call.out[i]) {
				String expr = Sql.translate(exprs.get(e++));
				select.append(e > 1 ? ", " : "").append(Udts.h2(call.session, call.params[i], expr));
			}
		}
		try (PreparedStatement ps = call.session.connection().prepareStatement(select.toString());
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			for (int i = 0, e = 0; i < call.params.length; i++) {
				if (!call.out[i]) {
					call.values[i] = Udts.argument(call.session, call.params[i],
							Values.argument(call.params[i], rs.getObject(++e)));
				}
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
	}

	/**
	 * Runs the call through the JVP; the rows it returned.
	 */
	static List<Object> run(Call call) throws SQLException {
		Session session = call.session;
		List<Object> rows = new ArrayList<Object>();
		if (call.shares && session.sharedThread != null && session.sharedThread.isAlive()
				&& !session.sharedThread.isLeaving()) {
			call.thread = session.sharedThread;
			call.monitor = (DBAMonitorImpl) session.sharedThread.dbaMonitor;
		}
		check(UDRDBAContextImpl.openContext(call.handle, call.thread));
		event(true, 2, call);
		try {
			finish(call);
			event(false, 2, call);
			event(true, 1, call);
			if (!call.iterator) {
				rows.add(execute(call));
			} else {
				execute(call);
				call.iterState = 1;
				while (true) {
					Object row = execute(call);
					if (call.iterDone) {
						break;
					}
					rows.add(row);
				}
				call.iterState = 2;
				execute(call);
			}
			event(false, 1, call);
		} finally {
			check(UDRDBAContextImpl.closeContext_phase1(call.handle));
			finish(call);
			if (call.shares) {
				session.sharedThread = call.thread;
			}
			check(UDRDBAContextImpl.closeContext_phase2(call.handle));
		}
		return call.ret == null ? new ArrayList<Object>() : rows;
	}

	private static Object execute(Call call) throws SQLException {
		call.result = null;
		call.resultNull = false;
		call.iterDone = false;
		check(UDRDBAContextImpl.execute(call.handle));
		finish(call);
		return call.resultNull ? null : call.result;
	}

	private static void check(int rc) throws SQLException {
		if (rc != 199) {
			throw new SQLException("The JVP failed the request (" + rc + ").", "IX000", -9481);
		}
	}

	/**
	 * Waits until the worker has done the posted task, serving its SAPI requests.
	 */
	static void finish(Call call) throws SQLException {
		try {
			SAPIRequest req;
			while ((req = call.monitor.serverWait()) != null) {
				Sapi.serve(call, (SAPIRequestImpl) req);
				req.getSemaphore().V();
			}
		} catch (InterruptedException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * With the server's tracing on, times the call's context open/close (2) and its execution (1).
	 */
	private static void event(boolean start, int event, Call call) {
		if (Natives.mtTracing && call.thread != null) {
			if (start) {
				TimeEventTrace.StartEvent(event, call.thread.getThreadUID());
			} else {
				TimeEventTrace.StopEvent(event, call.thread.getThreadUID());
			}
		}
	}
}
