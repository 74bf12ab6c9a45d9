/*
 * Routines bound by name in the UdtValuesTest scripts, together with SQLData classes for point,
 * label, pair_t and meters. Each readSQL reads its attributes in the same order that writeSQL
 * writes them, because the streams are positional. move, shout and twice change their argument and
 * return that same object. The remaining routines describe or measure their argument, and blob
 * creates a new BLOB.
 */
package udr;

import informix.jvp.dbapplet.impl.JVPClassLoader;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.DriverManager;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Java routines on user-defined and complex types, and SQLData classes of the types.
 */
public class UdtRoutines {

	/**
	 * Used both for the opaque point and, once it is mapped, for the row type pair_t, whose
	 * attributes are read as x then y.
	 */
	public static class Point implements SQLData {
		int x;
		int y;

		@Override
		public String getSQLTypeName() {
			return "point";
		}

		@Override
		public void readSQL(SQLInput in, String type) throws SQLException {
			x = in.readInt();
			y = in.readInt();
		}

		@Override
		public void writeSQL(SQLOutput out) throws SQLException {
			out.writeInt(x);
			out.writeInt(y);
		}
	}

	public static class Label implements SQLData {
		String text;

		@Override
		public String getSQLTypeName() {
			return "label";
		}

		@Override
		public void readSQL(SQLInput in, String type) throws SQLException {
			text = in.readString();
		}

		@Override
		public void writeSQL(SQLOutput out) throws SQLException {
			out.writeString(text);
		}
	}

	public static class Meters implements SQLData {
		int m;

		@Override
		public String getSQLTypeName() {
			return "meters";
		}

		@Override
		public void readSQL(SQLInput in, String type) throws SQLException {
			m = in.readInt();
		}

		@Override
		public void writeSQL(SQLOutput out) throws SQLException {
			out.writeInt(m);
		}
	}

	/**
	 * Example: x = 1 and y = 2 give (2, 12).
	 */
	public static Point move(Point p) {
		p.x++;
		p.y += 10;
		return p;
	}

	/**
	 * Each point of the list moved.
	 */
	public static List<Point> moveAll(List<Point> points) {
		// Each element is changed in place, so the returned list is the argument itself.
		points.forEach(UdtRoutines::move);
		return points;
	}

	public static Label shout(Label l) {
		l.text = l.text.toUpperCase() + "!";
		return l;
	}

	public static Meters twice(Meters m) {
		m.m *= 2;
		return m;
	}

	/**
	 * The value's class and the loader that loaded it.
	 */
	public static String kind(SQLData value) {
		return value.getClass().getName() + " from " + value.getClass().getClassLoader().getClass().getSimpleName();
	}

	/**
	 * Each element plus one, in a collection of the argument's kind.
	 */
	public static Collection<Integer> inc(Collection<Integer> c) {
		// A Set argument gives a HashSet and anything else gives an ArrayList, so set{1, 2} comes
		// back as a set holding 2 and 3.
		Collection<Integer> res = c instanceof Set ? new HashSet<Integer>() : new ArrayList<Integer>();
		for (int i : c) {
			res.add(i + 1);
		}
		return res;
	}

	public static Integer[] reverse(Integer[] a) {
		// Arrays.asList is backed by the array, so reversing the list reverses a itself: [1, 2, 3]
		// becomes [3, 2, 1].
		Collections.reverse(Arrays.asList(a));
		return a;
	}

	public static String describe(Object o) throws SQLException {
		if (o instanceof Struct) {
			// A Struct shows its type name and attributes, e.g. "Struct row(a integer, b lvarchar)
			// [1, a]". Any other object shows its simple class name and toString.
			return "Struct " + ((Struct) o).getSQLTypeName() + " " + Arrays.toString(((Struct) o).getAttributes());
		}
		return o.getClass().getSimpleName() + " " + o;
	}

	public static int udtLength(String type) throws SQLException {
		return JVPClassLoader.getUDTLength(type);
	}

	public static int length(Blob b) throws SQLException {
		return (int) b.length();
	}

	public static String upper(Clob c) throws SQLException {
		// Clob positions are 1-based, so this reads the whole value.
		return c.getSubString(1, (int) c.length()).toUpperCase();
	}

	/**
	 * A new BLOB of the session holding the text's bytes.
	 */
	public static Blob blob(String text) throws SQLException {
		Blob b = DriverManager.getConnection("jdbc:informix-direct::").createBlob();
		// The String's bytes come from the default charset and are written from position 1; 'hi'
		// gives the two bytes shown as 6869.
		b.setBytes(1, text.getBytes());
		return b;
	}
}
