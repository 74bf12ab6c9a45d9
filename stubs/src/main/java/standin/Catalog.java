/*
 * Part of the database server stand-in: the server's catalog as H2 tables (informix.systables,
 * sysprocedures, sysxtdtypes, syscasts), with the program's built-in Java routines registered at
 * creation, and the DDL the server runs itself.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Catalog {

	private static final String JAR_HANDLER = "informix.jvp.dbapplet.impl.JarHandler.";
	private static final String[] BUILTINS = {
			"sqlj.install_jar(lvarchar,lvarchar,integer) " + JAR_HANDLER + "installJar(java.lang.String,java.lang.String,int)",
			"sqlj.replace_jar(lvarchar,lvarchar) " + JAR_HANDLER + "replaceJar(java.lang.String,java.lang.String)",
			"sqlj.remove_jar(lvarchar,integer) " + JAR_HANDLER + "removeJar(java.lang.String,int)",
			"sqlj.alter_java_path(lvarchar,lvarchar) " + JAR_HANDLER + "alterJavaPath(java.lang.String,java.lang.String)",
			"sqlj.setudtexternalname(lvarchar,lvarchar) " + JAR_HANDLER + "setUDTExternalName(java.lang.String,java.lang.String)",
			"sqlj.unsetudtexternalname(lvarchar) " + JAR_HANDLER + "unsetUDTExternalName(java.lang.String)",
			"informix.registerjudtfuncs(lvarchar) " + JAR_HANDLER + "registerJUDTfuncs(java.lang.String)",
			"informix.unregisterjudtfuncs(lvarchar) " + JAR_HANDLER + "unregisterJUDTfuncs(java.lang.String)",
			"informix.renameinstalledjars() " + JAR_HANDLER + "renameInstalledJars()",
			"informix.jvpcontroludr(lvarchar) lvarchar iterator informix.jvp.dbapplet.impl.JVPControl.JVPControlUDR(java.lang.String)",
			"informix.starttracing() lvarchar informix.jvp.dbapplet.impl.TimeEventTrace.StartTracing()",
			"informix.stoptracing() lvarchar informix.jvp.dbapplet.impl.TimeEventTrace.StopTracing()",
			"informix.printeventlist() lvarchar informix.jvp.dbapplet.impl.TimeEventTrace.PrintEventList()",
			"informix.jvplogmsg(lvarchar) lvarchar informix.jvp.dbapplet.impl.TimeEventTrace.jvpLogMsg(java.lang.String)" };

	private static final Pattern ROUTINE_TAIL = Pattern.compile(
			"(?is)\\s*(?:return(?:s|ing)\\s+(.+?))?\\s*(?:with\\s*\\((.*?)\\))?\\s*external\\s+name\\s+(['\"])(.+?)\\3\\s*language\\s+java.*");
	private static final Pattern CAST = Pattern.compile(
			"(?is)(create|drop)\\s+(implicit\\s+|explicit\\s+)?cast\\s*\\(\\s*(.+?)\\s+as\\s+(.+?)(?:\\s+with\\s+(\\S+?))?\\s*\\)\\s*");
	private static final Pattern TYPE = Pattern.compile(
			"(?is)create\\s+(opaque|distinct|row)\\s+type\\s+([\\w.]+)\\s*(.*)");

	private Catalog() {
	}

	static void create(Connection conn) throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.execute("create schema if not exists informix");
			st.execute("create schema if not exists sqlj");
			st.execute("create domain if not exists lvarchar as varchar");
			// The Informix catalog tables have many more columns and keep parameter, return and
			// cast types as type codes, not as the lower-case type text kept here.
			st.execute("create table informix.sysprocedures (procid identity, procname varchar, owner varchar, "
					+ "paramtypes varchar, rettype varchar, externalname varchar, langid integer, isproc boolean, iterator boolean)");
			// In Informix, systables is a real table with tabid and many more columns; this view
			// gives only the names and schemas of the H2 tables, in lower case.
			st.execute("create view informix.systables as select lower(table_name) as tabname, "
					+ "lower(table_schema) as owner from information_schema.tables");
			st.execute("create table informix.sysxtdtypes (extended_id identity, name varchar, owner varchar, "
					+ "mode char(1), length integer, maxlen integer, source varchar)");
			st.execute("create table informix.syscasts (argument_type varchar, result_type varchar, "
					+ "routine_name varchar, class char(1))");
			st.execute("create table informix.sysams (am_name varchar, am_owner varchar, am_purposes varchar)");
			st.execute("create table informix.sysamtables (tabid identity, tabname varchar, owner varchar, "
					+ "am_name varchar, columns varchar, props varchar)");
			st.execute("insert into informix.sysxtdtypes (name, owner, mode, length, maxlen) select x, 'informix', 'B', 8, 8 "
					+ "from (values ('tabledesc'), ('scandesc'), ('rowdesc'), ('qualdesc'), ('rowid')) v(x)");
		}
		for (String builtin : BUILTINS) {
			String[] w = builtin.split(" ");
			String name = w[0].substring(0, w[0].indexOf('('));
			String params = w[0].substring(w[0].indexOf('(') + 1, w[0].length() - 1);
			String ret = w.length > 2 ? w[1] : null;
			insertRoutine(conn, name.substring(name.indexOf('.') + 1), name.substring(0, name.indexOf('.')), params, ret,
					w[w.length - 1], w.length == 4);
		}
	}

	private static void insertRoutine(Connection conn, String name, String owner, String params, String ret,
			String externalName, boolean iterator) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("insert into informix.sysprocedures (procname, owner, "
				+ "paramtypes, rettype, externalname, langid, isproc, iterator) values (?, ?, ?, ?, ?, 3, ?, ?)")) {
			ps.setString(1, name);
			ps.setString(2, owner);
			ps.setString(3, params);
			ps.setString(4, ret);
			ps.setString(5, externalName);
			ps.setBoolean(6, ret == null);
			ps.setBoolean(7, iterator);
			ps.executeUpdate();
		}
	}

	/**
	 * create function|procedure name(params) [returns type] [with (iterator)] external name '...'
	 * language java
	 */
	static String createRoutine(Session session, String sql) throws SQLException {
		// The dba keyword is accepted and dropped, whereas Informix marks such a routine as a DBA
		// routine; of the modifiers in the with clause, only iterator is recorded.
		Matcher head = Pattern.compile("(?is)create\\s+(?:dba\\s+)?(function|procedure)\\s+([\\w.]+)\\s*\\(").matcher(sql);
		if (!head.lookingAt()) {
			throw Sql.syntax();
		}
		int close = Sql.closing(sql, head.end() - 1);
		Matcher tail = ROUTINE_TAIL.matcher(sql.substring(close + 1));
		if (!tail.matches()) {
			throw Sql.syntax();
		}
		List<String> params = new ArrayList<String>();
		for (String p : Sql.split(sql.substring(head.end(), close), ',')) {
			String t = p.toLowerCase().replaceAll("\\s+", " ");
			boolean out = t.startsWith("out ") || t.startsWith("inout ");
			t = out ? t.substring(t.indexOf(' ') + 1) : t;
			try {
				Type.of(t, session.connection());
			} catch (SQLException | RuntimeException e) {
				t = t.substring(t.indexOf(' ') + 1);
				Type.of(t, session.connection());
			}
			params.add(out ? "out " + t : t);
		}
		String ret = tail.group(1) == null ? null : tail.group(1).toLowerCase().replaceAll("\\s+as\\s+\\w+$", "");
		if (ret != null) {
			Type.of(ret, session.connection());
		}
		boolean iterator = tail.group(2) != null && tail.group(2).toLowerCase().contains("iterator");
		String[] name = qualified(session, head.group(2));
		insertRoutine(session.connection(), name[1], name[0], String.join(",", params), ret, tail.group(4).trim(),
				iterator);
		return "Routine created.";
	}

	/**
	 * {owner, name}: the owner is the session's user unless the name gives it.
	 */
	static String[] qualified(Session session, String name) {
		String n = name.toLowerCase();
		int dot = n.indexOf('.');
		return dot == -1 ? new String[] { session.user, n } : new String[] { n.substring(0, dot), n.substring(dot + 1) };
	}

	/**
	 * drop function|procedure name[(types)]; -674 when no such routine exists.
	 */
	static String dropRoutine(Session session, String sql) throws SQLException {
		Matcher m = Pattern.compile("(?is)drop\\s+(?:function|procedure)\\s+([\\w.]+)\\s*(\\((.*)\\))?\\s*").matcher(sql);
		if (!m.matches()) {
			throw Sql.syntax();
		}
		String name = m.group(1).toLowerCase();
		// Without a parameter list, every routine of that name is deleted, whereas Informix asks
		// for the parameter types when the name is overloaded; a given list must equal the stored
		// paramtypes text exactly, out prefixes included.
		String where = " where procname = ?" + (name.contains(".") ? " and owner = ?" : "")
				+ (m.group(3) != null ? " and paramtypes = ?" : "");
		try (PreparedStatement ps = session.connection().prepareStatement("delete from informix.sysprocedures" + where)) {
			int i = 1;
			ps.setString(i++, name.substring(name.indexOf('.') + 1));
			if (name.contains(".")) {
				ps.setString(i++, name.substring(0, name.indexOf('.')));
			}
			if (m.group(3) != null) {
				ps.setString(i, String.join(",", Sql.split(m.group(3).toLowerCase().replaceAll("\\s+", " "), ',')));
			}
			if (ps.executeUpdate() == 0) {
				throw new SQLException("Routine (" + name + ") can not be resolved.", "IX000", -674);
			}
		}
		return "Routine dropped.";
	}

	/**
	 * create [implicit|explicit] cast (from as to [with function]), -674 when the function does not
	 * exist; drop cast (from as to), -9634 when no such cast exists.
	 */
	static String cast(Session session, String sql) throws SQLException {
		Matcher m = CAST.matcher(sql);
		if (!m.matches()) {
			throw Sql.syntax();
		}
		String from = m.group(3).toLowerCase();
		String to = m.group(4).toLowerCase();
		if (m.group(1).equalsIgnoreCase("drop")) {
			try (PreparedStatement ps = session.connection().prepareStatement(
					"delete from informix.syscasts where argument_type = ? and result_type = ?")) {
				ps.setString(1, from);
				ps.setString(2, to);
				if (ps.executeUpdate() == 0) {
					throw new SQLException("No such cast (" + from + " as " + to + ").", "IX000", -9634);
				}
			}
			return "Cast dropped.";
		}
		if (m.group(5) != null) {
			// Any routine of that name counts, whatever its parameters, whereas Informix requires
			// a cast function that takes the source type and returns the target type.
			resolve(session, m.group(5), -1).close();
		}
		try (PreparedStatement ps = session.connection().prepareStatement("insert into informix.syscasts values (?, ?, ?, ?)")) {
			ps.setString(1, from);
			ps.setString(2, to);
			ps.setString(3, m.group(5) == null ? null : m.group(5).toLowerCase());
			ps.setString(4, m.group(2) != null && m.group(2).trim().equalsIgnoreCase("implicit") ? "I" : "E");
			ps.executeUpdate();
		}
		return "Cast created.";
	}

	/**
	 * create opaque type t (internallength = n|variable, maxlen = m); create distinct type t as
	 * source; create row type t (fields): recorded in informix.sysxtdtypes, a row type's fields as
	 * its source.
	 */
	static String createType(Session session, String sql) throws SQLException {
		Matcher m = TYPE.matcher(sql);
		if (!m.matches()) {
			throw Sql.syntax();
		}
		String kind = m.group(1).toLowerCase();
		String rest = m.group(3).trim();
		String[] name = qualified(session, m.group(2));
		int length = 0;
		int maxlen = 2048;
		String source = null;
		if (kind.equals("opaque")) {
			Matcher len = Pattern.compile("(?i)internallength\\s*=\\s*(\\d+)").matcher(rest);
			if (len.find()) {
				length = Integer.parseInt(len.group(1));
				maxlen = length;
			}
			Matcher max = Pattern.compile("(?i)maxlen\\s*=\\s*(\\d+)").matcher(rest);
			if (max.find()) {
				maxlen = Integer.parseInt(max.group(1));
			}
		} else if (kind.equals("distinct")) {
			source = rest.replaceFirst("(?i)^as\\s+", "").toLowerCase();
			Type.of(source, session.connection());
		} else {
			// A row type's fields are kept as text in source, whereas Informix keeps them in
			// sysattrtypes.
			source = rest.substring(1, Sql.closing(rest, 0)).trim();
		}
		try (PreparedStatement ps = session.connection().prepareStatement("insert into informix.sysxtdtypes "
				+ "(name, owner, mode, length, maxlen, source) values (?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, name[1]);
			ps.setString(2, name[0]);
			ps.setString(3, kind.equals("opaque") ? "B" : kind.equals("distinct") ? "D" : "R");
			ps.setInt(4, length);
			ps.setInt(5, maxlen);
			ps.setString(6, source);
			ps.executeUpdate();
		}
		return "Type created.";
	}

	/**
	 * The routine name(args) resolves to: the one of that name (and owner, if given) with as many
	 * input parameters as args (any number for -1); -674 when there is none.
	 */
	static Call resolve(Session session, String name, int args) throws SQLException {
		String n = name.toLowerCase();
		int dot = n.indexOf('.');
		String sql = "select procname, owner, paramtypes, rettype, externalname, iterator from informix.sysprocedures "
				+ "where langid = 3 and procname = ?" + (dot == -1 ? "" : " and owner = ?");
		try (PreparedStatement ps = session.connection().prepareStatement(sql)) {
			ps.setString(1, n.substring(dot + 1));
			if (dot != -1) {
				ps.setString(2, n.substring(0, dot));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					List<String> declared = Sql.split(rs.getString(3), ',');
					Type[] params = new Type[declared.size()];
					boolean[] out = new boolean[declared.size()];
					int inputs = 0;
					for (int i = 0; i < params.length; i++) {
						out[i] = declared.get(i).startsWith("out ");
						params[i] = Type.of(out[i] ? declared.get(i).substring(4) : declared.get(i), session.connection());
						inputs += out[i] ? 0 : 1;
					}
					// Only the number of input parameters is compared and the first matching row
					// wins, whereas Informix chooses among overloads by the argument types.
					if (inputs == args || args == -1) {
						Type ret = rs.getString(4) == null ? null : Type.of(rs.getString(4), session.connection());
						return new Call(session, rs.getString(1), rs.getString(2), rs.getString(5), params, out, ret,
								rs.getBoolean(6));
					}
				}
			}
		}
		throw new SQLException("Routine (" + name + ") can not be resolved.", "IX000", -674);
	}
}
