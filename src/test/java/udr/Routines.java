package udr;

import com.informix.udr.UDREnv;
import com.informix.udr.UDRManager;

import informix.jvp.dbapplet.impl.SAPIRequestFreeList;
import informix.jvp.dbapplet.impl.SAPIRequestImpl;
import informix.jvp.dbapplet.impl.UDRDBAContextImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Java routines the tests declare in the stand-in's catalog.
 */
public class Routines {

	public static String text(String s) {
		return "[" + s + "]";
	}

	public static String same(String s) {
		return s;
	}

	public static short twice(short s) {
		return (short) (s * 2);
	}

	public static int twice(int i) {
		return i * 2;
	}

	public static long twice(long l) {
		return l * 2;
	}

	public static double twice(double d) {
		return d * 2;
	}

	public static float twice(float f) {
		return f * 2;
	}

	public static BigDecimal twice(BigDecimal d) {
		return d.add(d);
	}

	public static boolean not(boolean b) {
		return !b;
	}

	public static Date nextDay(Date d) {
		return Date.valueOf(d.toLocalDate().plusDays(1));
	}

	public static Timestamp nextSecond(Timestamp t) {
		return new Timestamp(t.getTime() + 1000);
	}

	public static Integer orMinusOne(Integer i) {
		return i == null ? -1 : i;
	}

	public static int add(int a, int b) {
		return a + b;
	}

	public static int tenfold(int a, int[] out) {
		out[0] = a * 10;
		return a;
	}

	public int notStatic(int a) {
		return a;
	}

	public static int exit(int code) {
		System.exit(code);
		return code;
	}

	public static int fail(int a) {
		throw new IllegalStateException("failed with " + a);
	}

	/**
	 * Writes s to the JVP log and traces it in zone JVP.test.
	 */
	public static String logIt(String s) {
		UDREnv env = UDRManager.getUDREnv();
		env.getLog().log("udr says " + s);
		env.getTraceable().tracePrint("JVP.test", 1, "traced " + s);
		env.getTraceable().tracePrint("JVP.test", 1, s.getBytes());
		return s;
	}

	/**
	 * An iterator: rows "1:<name>(<param types>)<return type>@<locale>" to "n:...", n its argument,
	 * counted in the UDR state.
	 */
	public static String rows(int n) {
		UDREnv env = UDRManager.getUDREnv();
		switch (env.getSetIterationState()) {
		case 0:
			env.setUDRState(new int[1]);
			return null;
		case 1:
			int[] count = (int[]) env.getUDRState();
			env.setSetIterationIsDone(count[0] == n);
			return ++count[0] + ":" + env.getName() + "(" + String.join(",", env.getParamTypeName()) + ")"
					+ env.getReturnTypeName() + "@" + env.getDBLocale();
		default:
			return null;
		}
	}

	/**
	 * Calls itself through JDBC depth times; the name of the deepest worker.
	 */
	public static String nest(int depth) throws SQLException {
		if (depth == 0) {
			return Thread.currentThread().getName();
		}
		Connection c = DriverManager.getConnection("jdbc:informix-direct::");
		ResultSet rs = c.createStatement().executeQuery("execute function nest(" + (depth - 1) + ")");
		rs.next();
		return rs.getString(1);
	}

	public static String worker() {
		return Thread.currentThread().getName() + "#" + Thread.currentThread().getId();
	}

	public static int pause(int ms) throws InterruptedException {
		Thread.sleep(ms);
		return ms;
	}

	/**
	 * A request returned on a worker comes back from its thread cache, a second one from the free
	 * list: "cache list" when both hold.
	 */
	public static String sapiRequests() throws SQLException {
		SAPIRequestFreeList list = UDRDBAContextImpl.getSapiFreeList();
		SAPIRequestImpl a = list.getFromFreeList();
		SAPIRequestImpl b = list.getFromFreeList();
		list.returnToFreeList(a);
		list.returnToFreeList(b);
		return (list.getFromFreeList() == a ? "cache" : "") + " " + (list.getFromFreeList() == b ? "list" : "");
	}
}
