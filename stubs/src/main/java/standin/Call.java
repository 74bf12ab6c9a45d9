/*
 * Part of the database server stand-in: the record of one call of a Java routine, which the
 * server hands the JVP as its "lminfo" handle.
 */
package standin;

import informix.jvp.DBA;
import informix.jvp.dbapplet.impl.DBAMonitorImpl;
import informix.jvp.dbapplet.impl.DBAThreadImpl;
import informix.jvp.dbapplet.impl.PerJavaUDRContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Call {

	public final long handle;
	public final Session session;
	final String name;
	final String owner;
	/** "pkg.Cls" or "jar:pkg.Cls" */
	final String module;
	/** "m(int, java.lang.String)" */
	final String signature;
	final Type[] params;
	final boolean[] out;
	/** null for a procedure */
	final Type ret;
	final boolean iterator;
	/** The call keeps the session's shared worker: the session shares it and the call is not nested. */
	final boolean shares;
	/** Argument values, then the values of output parameters. */
	final Object[] values;
	Object result;
	boolean resultNull;
	int iterState = 0;
	boolean iterDone = false;
	DBAThreadImpl thread;
	DBAMonitorImpl monitor;
	PerJavaUDRContext context;
	/** The UDT data of arguments and results by position, -1 for the return value. */
	final Map<Integer, UdtData> udt = new HashMap<Integer, UdtData>();
	private final List<Long> kept = new ArrayList<Long>();

	Call(Session session, String name, String owner, String externalName, Type[] params, boolean[] out, Type ret,
			boolean iterator) {
		this.session = session;
		this.name = name;
		this.owner = owner;
		int paren = externalName.indexOf('(');
		String method = paren == -1 ? externalName : externalName.substring(0, paren);
		int dot = method.lastIndexOf('.');
		this.module = externalName.substring(0, dot).trim();
		this.signature = externalName.substring(dot + 1).trim();
		this.params = params;
		this.out = out;
		this.ret = ret;
		this.iterator = iterator;
		this.shares = session.shareThread && DBA.getParent() == null;
		this.values = new Object[params.length];
		this.handle = Handles.put(this);
	}

	static Call of(long handle) {
		return (Call) Handles.get(handle);
	}

	/**
	 * A handle of the object that lives as long as the call.
	 */
	long keep(Object o) {
		long h = Handles.put(o);
		kept.add(h);
		return h;
	}

	/**
	 * A C string that lives as long as the call.
	 */
	long cstr(String s) {
		return keep(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The type of parameter i, or of the return value for -1.
	 */
	Type type(int i) {
		return i == -1 ? ret : params[i];
	}

	void close() {
		for (long h : kept) {
			Handles.remove(h);
		}
		Handles.remove(handle);
	}
}
