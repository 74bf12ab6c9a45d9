/*
 * Part of the database server stand-in: virtual tables whose access method's purpose functions are
 * Java routines written with informix.jvti. It runs create primary access_method, create table ...
 * using, select ... from and insert into such a table, hands the purpose functions the descriptors
 * (opaque types tabledesc, scandesc, rowdesc, rowid: a handle each), keeps the descriptors' values
 * for VtiNatives and serves the SAPI requests of the qualifier, row and result set classes.
 */
package standin;

import informix.jvp.dbapplet.impl.SAPIRequestImpl;
import informix.jvti.QualDesc;
import informix.jvti.TableDesc;

import com.informix.lang.IfxTypes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Vti {

	private static final Logger logger = LoggerFactory.getLogger(Vti.class);

	private static final Pattern AM = Pattern.compile("(?is)create\\s+primary\\s+access_method\\s+(\\w+)\\s*\\((.*)\\)\\s*");
	private static final Pattern TABLE = Pattern.compile("(?is)create\\s+table\\s+([\\w.]+)\\s*\\(");
	private static final Pattern USING = Pattern.compile("(?is)\\s*using\\s+(\\w+)\\s*(?:\\((.*)\\))?\\s*");
	private static final Pattern SELECT = Pattern.compile(
			"(?is)select\\s+(.+?)\\s+from\\s+([\\w.]+)(?:\\s+where\\s+(.+?))?(\\s+for\\s+update)?\\s*");
	private static final Pattern INSERT = Pattern.compile("(?is)insert\\s+into\\s+([\\w.]+)\\s+values\\s*\\((.*)\\)\\s*");
	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|<=|>=|<>|!=|-?[\\w.]+|\\S");
	/** The qualifier functions the server evaluates, with their operators; a function's id is its index + 1. */
	static final List<String> FUNCS = Arrays.asList("equal", "notequal", "lessthan", "lessthanorequal", "greaterthan",
			"greaterthanorequal");
	private static final List<String> OPS = Arrays.asList("=", "<>", "<", "<=", ">", ">=");
	/** Table descriptor modes: the table is opened for a select or for an insert. */
	static final int READ = 1;
	static final int WRITE = 2;

	private Vti() {
	}

	/** The values of a descriptor that two of them share: id and user data. A row id is a plain one. */
	static class Desc {
		int id;
		Object userData;
	}

	/** A table descriptor, which is also its row descriptor: one open of a virtual table. */
	static final class Table extends Desc {
		final Session session;
		final String name;
		final String owner;
		final String props;
		final int mode;
		final Map<String, String> purposes = new HashMap<String, String>();
		final List<String> cols = new ArrayList<String>();
		final List<Type> types = new ArrayList<Type>();
		final List<Long> handles = new ArrayList<Long>();
		final long handle;
		final long rowDesc;
		int ioRows = 1;
		Object cache;
		/** The row made last, or the row to insert; its id in the last place. */
		Object[] row;
		/** The rows the scan returned. */
		final List<Object[]> out = new ArrayList<Object[]>();

		Table(Session session, String name, String owner, int mode, ResultSet rs) throws SQLException {
			this.session = session;
			this.name = name;
			this.owner = owner;
			this.mode = mode;
			id = rs.getInt(1);
			for (String col : Sql.split(rs.getString(2), ',')) {
				cols.add(col.replaceAll("\\s.*", "").toLowerCase());
				types.add(Type.of(col.replaceFirst("\\S+\\s+", ""), session.connection()));
			}
			props = rs.getString(3);
			for (String p : rs.getString(4).split(",")) {
				purposes.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
			}
			handle = keep(this);
			rowDesc = keep(this);
		}

		long keep(Object o) {
			long h = Handles.put(o);
			handles.add(h);
			return h;
		}

		int col(String name) throws SQLException {
			int i = cols.indexOf(name.toLowerCase());
			if (i == -1) {
				throw new SQLException("Column (" + name + ") not found in any table in the query.", "IX000", -217);
			}
			return i;
		}
	}

	/** A scan descriptor: one scan of a select. */
	static final class Scan extends Desc {
		final Table table;
		final short[] projection;
		final boolean forUpdate;
		final int isolation;
		long qual;
		final long handle;

		Scan(Table table, short[] projection, boolean forUpdate) throws SQLException {
			this.table = table;
			this.projection = projection;
			this.forUpdate = forUpdate;
			int iso = table.session.connection().getTransactionIsolation();
			isolation = iso == Connection.TRANSACTION_SERIALIZABLE ? 5 : iso;
			handle = table.keep(this);
		}
	}

	/** A qualifier: a function of a column and a constant, or AND/OR of two qualifiers. */
	static final class Qual {
		final int type;
		final Qual left;
		final Qual right;
		final Table table;
		boolean negate;
		int value;
		int col;
		String func;
		Object constant;
		long handle;

		Qual(Table table, int type, Qual left, Qual right) {
			this.table = table;
			this.type = type;
			this.left = left;
			this.right = right;
			handle = table.keep(this);
		}

		Type constType() {
			return table.types.get(col);
		}
	}

	/**
	 * Runs a virtual-table statement: its result, or null when the statement is none.
	 */
	static Object statement(Session session, String sql) throws SQLException {
		Matcher m;
		if ((m = AM.matcher(sql)).matches()) {
			try (PreparedStatement ps = session.connection().prepareStatement("insert into informix.sysams values (?, ?, ?)")) {
				ps.setString(1, m.group(1).toLowerCase());
				ps.setString(2, session.user);
				ps.setString(3, pairs(m.group(2)).toLowerCase());
				ps.executeUpdate();
			}
			return "Access method created.";
		}
		if ((m = TABLE.matcher(sql)).lookingAt()) {
			int close = Sql.closing(sql, m.end() - 1);
			Matcher using = USING.matcher(sql.substring(close + 1));
			if (!using.matches()) {
				return null;
			}
			String[] name = Catalog.qualified(session, m.group(1));
			try (PreparedStatement ps = session.connection().prepareStatement("insert into informix.sysamtables "
					+ "(tabname, owner, am_name, columns, props) values (?, ?, ?, ?, ?)")) {
				ps.setString(1, name[1]);
				ps.setString(2, name[0]);
				ps.setString(3, using.group(1).toLowerCase());
				ps.setString(4, sql.substring(m.end(), close));
				ps.setString(5, using.group(2) == null ? null : pairs(using.group(2)));
				ps.executeUpdate();
			}
			return "Table created.";
		}
		Table t;
		if ((m = SELECT.matcher(sql)).matches() && (t = open(session, m.group(2), READ)) != null) {
			try {
				return select(t, m.group(1), m.group(3), m.group(4) != null);
			} finally {
				release(t);
			}
		}
		if ((m = INSERT.matcher(sql)).matches() && (t = open(session, m.group(1), WRITE)) != null) {
			try {
				List<String> values = Sql.split(m.group(2), ',');
				if (values.size() != t.cols.size()) {
					throw new SQLException("Number of columns in INSERT does not match number of VALUES.", "21S01", -236);
				}
				t.row = Arrays.copyOf(cast(session.connection(), t.types, values, false), values.size() + 1);
				Desc rowId = new Desc();
				purpose(t, "am_open", null, rowId);
				purpose(t, "am_insert", null, rowId);
				purpose(t, "am_close", null, rowId);
				return "1 row(s) affected.";
			} finally {
				release(t);
			}
		}
		return null;
	}

	/**
	 * "k = 'v', k2 = v2" as "k=v,k2=v2".
	 */
	private static String pairs(String text) {
		List<String> res = new ArrayList<String>();
		for (String p : Sql.split(text, ',')) {
			res.add(p.replaceAll("\\s*=\\s*", "=").replaceAll("'", "").trim());
		}
		return String.join(",", res);
	}

	/**
	 * A new descriptor of the virtual table name, null when it is none.
	 */
	private static Table open(Session session, String name, int mode) throws SQLException {
		String[] n = Catalog.qualified(session, name);
		try (PreparedStatement ps = session.connection().prepareStatement("select t.tabid, t.columns, t.props, a.am_purposes "
				+ "from informix.sysamtables t join informix.sysams a on a.am_name = t.am_name where t.tabname = ? and t.owner = ?")) {
			ps.setString(1, n[1]);
			ps.setString(2, n[0]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new Table(session, n[1], n[0], mode, rs) : null;
			}
		}
	}

	private static void release(Table t) {
		for (long h : t.handles) {
			Handles.remove(h);
		}
	}

	/**
	 * Scans the table: the columns of list (names, rowid, or *) of the rows the access method
	 * returns.
	 */
	private static ResultSet select(Table t, String list, String where, boolean forUpdate) throws SQLException {
		List<String> names = list.trim().equals("*") ? t.cols : Sql.split(list, ',');
		int[] cols = new int[names.size()];
		short[] projection = new short[cols.length];
		int n = 0;
		for (int i = 0; i < cols.length; i++) {
			cols[i] = names.get(i).equalsIgnoreCase("rowid") ? t.cols.size() : t.col(names.get(i));
			if (cols[i] < t.cols.size()) {
				projection[n++] = (short) cols[i];
			}
		}
		Scan s = new Scan(t, Arrays.copyOf(projection, n), forUpdate);
		if (where != null) {
			LinkedList<String> tokens = new LinkedList<String>();
			for (Matcher m = TOKEN.matcher(where); m.find();) {
				tokens.add(m.group());
			}
			s.qual = or(t, tokens).handle;
			if (!tokens.isEmpty()) {
				throw Sql.syntax();
			}
		}
		purpose(t, "am_open", s, null);
		purpose(t, "am_beginscan", s, null);
		while (true) {
			Desc rowId = new Desc();
			int returned = t.out.size();
			if (!Integer.valueOf(TableDesc.MI_ROWS).equals(purpose(t, "am_getnext", s, rowId))) {
				break;
			}
			if (t.out.size() == returned) {
				t.out.add(withId(t, rowId.id));
			}
		}
		purpose(t, "am_endscan", s, null);
		purpose(t, "am_close", s, null);
		SimpleResultSet rs = new SimpleResultSet();
		for (int c : cols) {
			rs.addColumn(c == t.cols.size() ? "rowid" : t.cols.get(c), java.sql.Types.JAVA_OBJECT, 0, 0);
		}
		for (Object[] row : t.out) {
			Object[] values = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				values[i] = row[cols[i]];
			}
			rs.addRow(values);
		}
		return rs;
	}

	private static Object[] withId(Table t, int id) {
		Object[] row = t.row.clone();
		row[t.cols.size()] = id;
		return row;
	}

	/**
	 * Runs the purpose function of the table's access method, if it has one, with the descriptors
	 * its parameter types name: its result.
	 */
	private static Object purpose(Table t, String purpose, Scan s, Desc rowId) throws SQLException {
		String f = t.purposes.get(purpose);
		if (f == null) {
			return null;
		}
		Call call = Catalog.resolve(t.session, f, -1);
		for (int i = 0; i < call.params.length; i++) {
			String type = call.params[i].name;
			long h = type.equals("tabledesc") ? t.handle : type.equals("rowdesc") ? t.rowDesc
					: type.equals("scandesc") ? s.handle : t.keep(rowId);
			call.values[i] = UdtData.encode(List.<Object>of(h));
		}
		List<Object> res = Routine.run(call);
		return res.isEmpty() ? null : res.get(0);
	}

	/**
	 * The values (SQL expressions, or Java values when java) as the types.
	 */
	private static Object[] cast(Connection conn, List<Type> types, List<?> values, boolean java) throws SQLException {
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 0; i < values.size(); i++) {
			sql.append(i > 0 ? ", " : "").append("cast(").append(java ? "?" : values.get(i)).append(" as ")
					.append(types.get(i).h2).append(')');
		}
		try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
			for (int i = 0; java && i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				Object[] res = new Object[values.size()];
				for (int i = 0; i < res.length; i++) {
					res[i] = rs.getObject(i + 1);
				}
				return res;
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
	}

	// The where clause as a qualifier tree: OR of AND of [NOT] (tree), column op constant or
	// function(column, constant).

	private static boolean accept(LinkedList<String> tokens, String token) {
		if (token.equalsIgnoreCase(tokens.peek())) {
			tokens.poll();
			return true;
		}
		return false;
	}

	private static String next(LinkedList<String> tokens) throws SQLException {
		if (tokens.isEmpty()) {
			throw Sql.syntax();
		}
		return tokens.poll();
	}

	private static Qual or(Table t, LinkedList<String> tokens) throws SQLException {
		Qual q = and(t, tokens);
		while (accept(tokens, "or")) {
			q = new Qual(t, QualDesc.QUAL_TYPE_OR, q, and(t, tokens));
		}
		return q;
	}

	private static Qual and(Table t, LinkedList<String> tokens) throws SQLException {
		Qual q = factor(t, tokens);
		while (accept(tokens, "and")) {
			q = new Qual(t, QualDesc.QUAL_TYPE_AND, q, factor(t, tokens));
		}
		return q;
	}

	private static Qual factor(Table t, LinkedList<String> tokens) throws SQLException {
		if (accept(tokens, "not")) {
			Qual q = factor(t, tokens);
			q.negate = !q.negate;
			return q;
		}
		if (accept(tokens, "(")) {
			Qual q = or(t, tokens);
			next(tokens);
			return q;
		}
		Qual q = new Qual(t, QualDesc.QUAL_TYPE_FUNC, null, null);
		String word = next(tokens);
		boolean call = accept(tokens, "(");
		if (call) {
			q.func = word.toLowerCase();
			word = next(tokens);
			next(tokens);
		} else {
			String op = next(tokens);
			int i = OPS.indexOf(op.equals("!=") ? "<>" : op);
			if (i == -1) {
				throw Sql.syntax();
			}
			q.func = FUNCS.get(i);
		}
		q.col = t.col(word);
		q.constant = cast(t.session.connection(), List.of(q.constType()), List.of(next(tokens)), false)[0];
		if (call) {
			next(tokens);
		}
		return q;
	}

	// SAPI requests

	/**
	 * Runs a request of the qualifier, row and result set classes and sets its results.
	 */
	static void serve(SAPIRequestImpl req) {
		try {
			Object o = Handles.get(req.getArgData(0));
			long ret = 0;
			switch (req.getFuncid()) {
			case SAPIRequestImpl.MI_QUAL_EVAL:
				ret = eval((Qual) Handles.get(req.getArgData(1))) ? 1 : 0;
				break;
			case SAPIRequestImpl.MI_QUAL_INIT:
				init((Qual) o);
				break;
			case SAPIRequestImpl.MI_QUAL_FINDQUAL:
				List<Qual> found = new ArrayList<Qual>();
				find((Qual) o, (int) req.getArgData(1), Handles.text(req.getArgData(2)), found);
				int instance = (int) req.getArgData(3);
				ret = instance < found.size() ? found.get(instance).handle : 0;
				break;
			case SAPIRequestImpl.MI_ROW_CREATE:
				Table t = (Table) o;
				List<Object> values = Arrays.asList((Object[]) Handles.get(req.getArgData(1)));
				Handles.remove(req.getArgData(1));
				t.row = Arrays.copyOf(cast(t.session.connection(), t.types, values, true), values.size() + 1);
				break;
			case SAPIRequestImpl.MI_SETNEXTROW:
				((Table) o).out.add(withId((Table) o, (int) req.getArgData(1)));
				break;
			default:
				ret = Handles.put(resultSet((Table) o));
			}
			req.setRetData(ret, 0, 0);
		} catch (SQLException | RuntimeException e) {
			logger.warn("SAPI request {} failed", req.getFuncid(), e);
			req.setStatus(SAPIRequestImpl.JVP_MI_ERROR);
		}
	}

	/**
	 * The current row of the table, none when there is none, with its columns' names and types.
	 */
	private static ResultSet resultSet(Table t) {
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 0; i < t.cols.size(); i++) {
			rs.addColumn(t.cols.get(i), IfxTypes.FromIfxToJDBCType(t.types.get(i).code), 0, 0);
		}
		if (t.row != null) {
			rs.addRow(Arrays.copyOf(t.row, t.cols.size()));
		}
		return rs;
	}

	/**
	 * Evaluates the qualifier on the current row of its table and sets its value and those of the
	 * qualifiers it evaluated below it.
	 */
	private static boolean eval(Qual q) throws SQLException {
		boolean v;
		if (q.type == QualDesc.QUAL_TYPE_FUNC) {
			int op = FUNCS.indexOf(q.func);
			if (op == -1) {
				throw new SQLException("The server cannot evaluate " + q.func);
			}
			String h2 = q.constType().h2;
			try (PreparedStatement ps = q.table.session.connection().prepareStatement(
					"select cast(? as " + h2 + ") " + OPS.get(op) + " cast(? as " + h2 + ")")) {
				ps.setObject(1, q.table.row[q.col]);
				ps.setObject(2, q.constant);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					v = rs.getBoolean(1);
				}
			}
		} else {
			v = q.type == QualDesc.QUAL_TYPE_AND ? eval(q.left) && eval(q.right) : eval(q.left) || eval(q.right);
		}
		v ^= q.negate;
		q.value = v ? QualDesc.QUAL_VALUE_TRUE : QualDesc.QUAL_VALUE_FALSE;
		return v;
	}

	private static void init(Qual q) {
		if (q != null) {
			q.value = QualDesc.QUAL_VALUE_NOT_EVALUATED;
			init(q.left);
			init(q.right);
		}
	}

	private static void find(Qual q, int col, String func, List<Qual> found) {
		if (q != null) {
			if (q.type == QualDesc.QUAL_TYPE_FUNC && q.col == col && q.func.equalsIgnoreCase(func)) {
				found.add(q);
			}
			find(q.left, col, func, found);
			find(q.right, col, func, found);
		}
	}
}
