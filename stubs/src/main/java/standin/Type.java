/*
 * Part of the database server stand-in: an SQL type as declared, with the server's type code, its
 * qualifier (datetime and interval) and the H2 type its values are held in.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Type {

	private static final String[] FIELDS = { "year", "", "month", "", "day", "", "hour", "", "minute", "", "second", "fraction" };
	private static final Pattern QUALIFIED = Pattern.compile("(datetime|interval)\\s+(\\w+)(?:\\(\\d+\\))?\\s+to\\s+(\\w+)(?:\\((\\d)\\))?");

	/** The declared name, in lower case. */
	public final String name;
	public final int code;
	public final short qualifier;
	/** A distinct type of a built-in type: code is its source type's. */
	public final boolean distinct;
	/** The H2 type its values are held in; null for user-defined and complex types. */
	public final String h2;

	private Type(String name, int code, short qualifier, boolean distinct, String h2) {
		this.name = name;
		this.code = code;
		this.qualifier = qualifier;
		this.distinct = distinct;
		this.h2 = h2;
	}

	/**
	 * The type of a declaration; names that are no built-in type are looked up in
	 * informix.sysxtdtypes.
	 */
	public static Type of(String declared, Connection catalog) throws SQLException {
		String name = declared.trim().toLowerCase().replaceAll("\\s+", " ");
		String base = name.replaceAll("[ (].*", "");
		String args = name.contains("(") && !base.equals("set") && !base.equals("multiset") && !base.equals("list")
				&& !base.equals("row") ? name.substring(name.indexOf('(')) : "";
		switch (base) {
		case "char":
		case "character":
			return new Type(name, 0, (short) 0, false, "CHAR" + args);
		case "nchar":
			return new Type(name, 15, (short) 0, false, "CHAR" + args);
		case "varchar":
			return new Type(name, 13, (short) 0, false, "VARCHAR" + args.replaceAll(",\\s*\\d+", ""));
		case "nvarchar":
			return new Type(name, 16, (short) 0, false, "VARCHAR" + args.replaceAll(",\\s*\\d+", ""));
		case "lvarchar":
			return new Type(name, 43, (short) 0, false, "VARCHAR" + args);
		case "smallint":
			return new Type(name, 1, (short) 0, false, "SMALLINT");
		case "integer":
		case "int":
		case "serial":
			return new Type(name, 2, (short) 0, false, "INTEGER");
		case "int8":
		case "serial8":
			return new Type(name, 17, (short) 0, false, "BIGINT");
		case "bigint":
		case "bigserial":
			return new Type(name, 52, (short) 0, false, "BIGINT");
		case "float":
		case "double":
			return new Type(name, 3, (short) 0, false, "DOUBLE PRECISION");
		case "smallfloat":
		case "real":
			return new Type(name, 4, (short) 0, false, "REAL");
		case "decimal":
		case "dec":
		case "numeric":
			return new Type(name, 5, (short) 0, false, "DECIMAL" + (args.isEmpty() ? "(32,16)" : args));
		case "money":
			return new Type(name, 8, (short) 0, false, "DECIMAL" + (args.isEmpty() ? "(16,2)" : args.contains(",") ? args : args.replace(")", ",2)")));
		case "date":
			return new Type(name, 7, (short) 0, false, "DATE");
		case "boolean":
			return new Type(name, 45, (short) 0, false, "BOOLEAN");
		case "blob":
			return new Type(name, 102, (short) 0, false, "BLOB");
		case "clob":
			return new Type(name, 101, (short) 0, false, "CLOB");
		case "datetime":
			return new Type(name, 10, qualifier(name, 0, 15), false, "TIMESTAMP(9)");
		case "interval":
			short q = qualifier(name, 0, 2);
			return new Type(name, 14, q, false, "INTERVAL " + intervalFields(q));
		case "set":
			return new Type(name, 19, (short) 0, false, null);
		case "multiset":
			return new Type(name, 20, (short) 0, false, null);
		case "list":
			return new Type(name, 21, (short) 0, false, null);
		case "row":
			return new Type(name, 22, (short) 0, false, null);
		case "sendrecv":
			return new Type(name, 44, (short) 0, false, null);
		case "impexp":
			return new Type(name, 46, (short) 0, false, "VARCHAR");
		case "impexpbin":
			return new Type(name, 47, (short) 0, false, null);
		default:
			return userType(name, catalog);
		}
	}

	/**
	 * A type of informix.sysxtdtypes: an opaque type (40 variable, 41 fixed length), a named row
	 * type (22), or a distinct type, which takes its source type's code.
	 */
	private static Type userType(String name, Connection catalog) throws SQLException {
		try (PreparedStatement ps = catalog.prepareStatement(
				"select mode, length, source from informix.sysxtdtypes where name = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Type (" + name + ") not found.", "IX000", -9628);
				}
				String mode = rs.getString(1);
				if (mode.equals("D")) {
					Type source = of(rs.getString(3), catalog);
					return new Type(name, source.code, source.qualifier, true, source.h2);
				}
				return new Type(name, mode.equals("R") ? 22 : rs.getInt(2) > 0 ? 41 : 40, (short) 0, false, null);
			}
		}
	}

	/**
	 * (length << 8) | (first field << 4) | last field, e.g. "interval day to second" gives 0x4a.
	 */
	private static short qualifier(String name, int first, int last) {
		Matcher m = QUALIFIED.matcher(name);
		if (m.find()) {
			first = field(m.group(2), 0);
			last = field(m.group(3), m.group(4) == null ? 3 : Integer.parseInt(m.group(4)));
		}
		return (short) ((last - first + 1) << 8 | first << 4 | last);
	}

	private static int field(String word, int digits) {
		for (int i = 0; i < FIELDS.length; i++) {
			if (FIELDS[i].equals(word)) {
				return word.equals("fraction") ? 10 + digits : i;
			}
		}
		throw new IllegalArgumentException("Bad qualifier field " + word);
	}

	private static String intervalFields(short q) {
		int first = (q >> 4) & 0xF;
		int last = q & 0xF;
		String from = FIELDS[first].toUpperCase();
		if (last == first) {
			return from;
		}
		return from + " TO " + (last > 10 ? "SECOND(" + (last - 10) + ")" : FIELDS[last].toUpperCase());
	}
}
