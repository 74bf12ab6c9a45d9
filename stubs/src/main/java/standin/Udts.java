/*
 * Part of the database server stand-in: values of user-defined and complex types in routine calls.
 * A collection literal (set{1,2}, multiset{..}, list{..}) or row literal (row(1,'a')) gives its
 * members cast to the element or field types; the bytes of a collection or row value are its
 * members as a serialized Object[] (UdtData). An opaque argument is text that the type's input
 * cast (lvarchar as type) turns into its value, and an opaque result prints through the type's
 * output cast (type as lvarchar). A distinct value is its source type's value.
 */
package standin;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Udts {

	private static final Pattern LITERAL = Pattern.compile("(?is)(?:set|multiset|list)\\s*\\{(.*)\\}|row\\s*\\((.*)\\)");
	private static final String[] KINDS = { "SET", "MULTISET", "LIST" };

	private Udts() {
	}

	private static boolean complex(Type type) {
		return type.code >= 19 && type.code <= 22;
	}

	private static boolean opaque(Type type) {
		return type.code == 40 || type.code == 41;
	}

	/**
	 * The H2 expression of an argument: a collection or row literal as an H2 row of its members
	 * cast to their types, an opaque value's text as a varchar.
	 */
	static String h2(Session session, Type type, String expr) throws SQLException {
		Matcher m = LITERAL.matcher(expr);
		if (!complex(type) || !m.matches()) {
			return cast(expr, opaque(type) ? "VARCHAR" : type.h2);
		}
		List<String> members = Sql.split(m.group(1) != null ? m.group(1) : m.group(2), ',');
		List<Type> types = memberTypes(session, type);
		StringJoiner row = new StringJoiner(", ", "ROW(", ")");
		for (int i = 0; i < members.size(); i++) {
			row.add(cast(members.get(i), types.get(type.code == 22 ? i : 0).h2));
		}
		return row.toString();
	}

	private static String cast(String expr, String h2) {
		return h2 == null ? expr : "cast(" + expr + " as " + h2 + ")";
	}

	/**
	 * The type of a collection's elements, or the types of a row's fields; a named row type's
	 * fields are its source in informix.sysxtdtypes.
	 */
	private static List<Type> memberTypes(Session session, Type type) throws SQLException {
		String inner;
		if (type.name.contains("(")) {
			inner = type.name.substring(type.name.indexOf('(') + 1, type.name.lastIndexOf(')'));
		} else {
			try (PreparedStatement ps = session.connection().prepareStatement(
					"select source from informix.sysxtdtypes where name = ?")) {
				ps.setString(1, type.name);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					inner = rs.getString(1);
				}
			}
		}
		List<Type> types = new ArrayList<Type>();
		for (String member : Sql.split(inner, ',')) {
			String t = member.replaceAll("(?i)\\s+not\\s+null$", "");
			types.add(Type.of(type.code == 22 ? t.substring(t.indexOf(' ') + 1) : t, session.connection()));
		}
		return types;
	}

	/**
	 * The value of an argument as H2 gave it: a collection's or row's members as its bytes, an
	 * opaque value made from its text by the type's input cast; -9634 when the type has none.
	 */
	static Object argument(Session session, Type type, Object v) throws SQLException {
		if (v instanceof ResultSet) {
			return UdtData.encode(members((ResultSet) v));
		}
		if (v == null || !opaque(type)) {
			return v;
		}
		String routine = castRoutine(session, "lvarchar", type.name);
		if (routine == null) {
			throw new SQLException("No such cast (lvarchar as " + type.name + ").", "IX000", -9634);
		}
		return call(session, routine, v);
	}

	/**
	 * The members of an H2 row value, a row among them as an Object[] of its members.
	 */
	private static List<Object> members(ResultSet rs) throws SQLException {
		rs.next();
		List<Object> members = new ArrayList<Object>();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			Object member = rs.getObject(i);
			members.add(member instanceof ResultSet ? members((ResultSet) member).toArray() : member);
		}
		return members;
	}

	/**
	 * A result as the server prints it: a collection as SET{1,2}, MULTISET{..} or LIST{..}, a row
	 * as ROW(1,'a'), an opaque value through its type's output cast if it has one.
	 */
	static Object shown(Session session, Type type, Object v) throws SQLException {
		if (v instanceof byte[] && complex(type)) {
			byte[] b = (byte[]) v;
			return type.code == 22 ? shown("ROW(", UdtData.decode(b, b.length), ")")
					: shown(KINDS[type.code - 19] + "{", UdtData.decode(b, b.length), "}");
		}
		String routine = v instanceof byte[] && opaque(type) ? castRoutine(session, type.name, "lvarchar") : null;
		return routine == null ? v : call(session, routine, v);
	}

	/**
	 * Members as the server prints them, a row among them as ROW(1,'a').
	 */
	private static String shown(String open, Object[] members, String close) {
		StringJoiner s = new StringJoiner(",", open, close);
		for (Object member : members) {
			s.add(member instanceof String ? "'" + member + "'"
					: member instanceof Object[] ? shown("ROW(", (Object[]) member, ")") : Values.print(member));
		}
		return s.toString();
	}

	private static String castRoutine(Session session, String from, String to) throws SQLException {
		try (PreparedStatement ps = session.connection().prepareStatement(
				"select routine_name from informix.syscasts where argument_type = ? and result_type = ?")) {
			ps.setString(1, from);
			ps.setString(2, to);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static Object call(Session session, String routine, Object v) throws SQLException {
		Call call = Catalog.resolve(session, routine, 1);
		call.values[0] = v;
		return Routine.run(call).get(0);
	}

	/**
	 * The value of a distinct type's argument: its source type's value, a smallint as a Short.
	 */
	public static Object distinct(long lminfo, int pos) {
		Call call = Call.of(lminfo);
		Object v = call.values[pos];
		return v != null && call.params[pos].code == 1 ? (Object) ((Number) v).shortValue() : v;
	}
}
