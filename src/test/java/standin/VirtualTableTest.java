/*
 * Checks a virtual-table access method whose purpose functions are udr.VtAm. start registers the
 * functions, creates vt_am and two tables: t with property source and t2 with iorows = '2'. It
 * fills each table with rows 1 to 3. Each test then reads what VtAm appended to its static seen
 * list; clear empties the list first, so indexes into seen count from the test's own first
 * statement.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import udr.VtAm;

/**
 * A virtual table whose access method (udr.VtAm) is written with informix.jvti.
 */
class VirtualTableTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn().session(false, false);
		StringBuilder sql = new StringBuilder();
		// Each entry holds three words: purpose, SQL parameter types and Java parameter types. For
		// example, "getnext scandesc,rowid ScanDesc,RowId" becomes vt_getnext(scandesc,rowid) with
		// external name 'udr.VtAm.getnext(informix.jvti.ScanDesc,informix.jvti.RowId)'. The regex
		// prefixes each Java type name with informix.jvti.
		String[] purposes = { "open tabledesc TableDesc", "beginscan scandesc ScanDesc", "getnext scandesc,rowid ScanDesc,RowId",
				"endscan scandesc ScanDesc", "close tabledesc TableDesc", "insert tabledesc,rowdesc,rowid TableDesc,RowDesc,RowId" };
		for (String p : purposes) {
			String[] w = p.split(" ");
			sql.append("create function vt_").append(w[0]).append('(').append(w[1]).append(") returns integer external name 'udr.VtAm.")
					.append(w[0]).append('(').append(w[2].replaceAll("(\\w+)", "informix.jvti.$1")).append(")' language java;\n");
		}
		sql.append("create primary access_method vt_am (am_open = vt_open, am_beginscan = vt_beginscan, am_getnext = vt_getnext, "
				+ "am_endscan = vt_endscan, am_close = vt_close, am_insert = vt_insert);\n");
		sql.append("create table t (i integer, s varchar(10)) using vt_am (source = 'demo');\n");
		// VtAm.open passes iorows to setNumIoRows, so scans of t2 take getnext's multi-row path
		// through setNextRow. Scans of t return one row per call.
		sql.append("create table t2 (i integer, s varchar(10)) using vt_am (iorows = '2');\n");
		for (String table : new String[] { "t", "t2" }) {
			sql.append("insert into " + table + " values (1, 'one');\ninsert into " + table + " values (2, 'two');\n"
					+ "insert into " + table + " values (3, 'three');\n");
		}
		// Each success message is deleted, so an empty remainder means every statement in the
		// setup succeeded.
		assertEquals("", standIn.run(sql.toString()).replaceAll("(Routine|Access method|Table) created.\n|1 row\\(s\\) affected.\n", ""));
	}

	@BeforeEach
	void clear() {
		// seen is static, so without this the entries of earlier tests would shift the indexes
		// used by the assertions.
		VtAm.seen.clear();
	}

	@Test
	void accessMethodInsertsAndScansTheTable() throws Exception {
		assertEquals("1 row(s) affected.\n", standIn.run("insert into t values (4, 'four');"));
		// The row gets id 4 because VtAm sets the row id to the size of the table's list after
		// adding it, and start inserted three rows. Insert opens the table with mode 2 and the
		// later select with mode 1.
		assertEquals("[open tester.t source=demo mode 2, insert [4, four] as 4]", VtAm.seen.subList(0, 2).toString());
		assertTrue(standIn.log().contains("JVP#1: vtam: insert [4, four] as 4"));
		VtAm.seen.clear();
		// Rows 1 and 3 fail the qualifier, which getnext evaluates. Row ids are 1-based positions
		// in the list.
		assertEquals("s\trowid\ntwo\t2\nfour\t4\n", standIn.run("select s, rowid from t where i > 1 and not s = 'three' for update;"));
		assertEquals("[open tester.t source=demo mode 1, scan [1] iso 2 lock 2 update true]", VtAm.seen.subList(0, 2).toString());
		// With two I/O rows per call, the rows come back through setNextRow and still carry their
		// positions 1 and 3 as row ids.
		assertEquals("rowid\ts\n1\tone\n3\tthree\n", standIn.run("select rowid, s from t2 where i = 1 or i = 3;"));
	}

	@Test
	void propertyIsFoundByItsWholeName() {
		// datasource comes before source, so a match on the end of a property name would give
		// 'other'. The logged demo shows that only the whole name matches.
		standIn.run("create table p (i integer) using vt_am (datasource = 'other', source = 'demo');");
		standIn.run("select i from p;");
		assertEquals("open tester.p source=demo mode 1", VtAm.seen.get(0));
	}

	@Test
	void qualifierConstantsOfEachTypeReachTheMethod() {
		standIn.run("create table k (c char(10), si smallint, i integer, f float, sf smallfloat, d decimal(10,2), dt date, "
				+ "ts datetime year to second, iv interval day to second, i8 int8, bi bigint, b boolean) using vt_am;");
		// k has no rows, so only the header returns. seen[2] is beginscan's where line, after open
		// and scan.
		assertEquals("c\tsi\ti\tf\tsf\td\tdt\tts\tiv\ti8\tbi\tb\n", standIn.run("select * from k where c = 'abc' and si = 1 "
				+ "and i = 2 and f = 1.5 and sf = 2.5 and d = 3.25 and dt = '2024-01-02' and ts = '2024-01-02 03:04:05' "
				+ "and iv = '1 02:03:04' and i8 = -8 and bi = 9 and b = 't';"));
		// Constants arrive as Java types: smallint becomes Short, float becomes Double, smallfloat
		// becomes Float, int8 and bigint become Long, interval becomes String, and 't' becomes
		// true.
		assertEquals("where (((((((((((equal(c, abc String) and equal(si, 1 Short)) and equal(i, 2 Integer)) and equal(f, 1.5 Double))"
				+ " and equal(sf, 2.5 Float)) and equal(d, 3.25 BigDecimal)) and equal(dt, 2024-01-02 Date)) and equal(ts, "
				+ "2024-01-02 03:04:05.0 Timestamp)) and equal(iv, 1 02:03:04 String)) and equal(i8, -8 Long)) and equal(bi, 9 Long)) "
				+ "and equal(b, true Boolean))", VtAm.seen.get(2));
	}

	@Test
	void serverEvaluatesTheTreeAndFindsQualifiers() {
		assertEquals("i\ts\n2\ttwo\n", standIn.run("select * from t2 where not (i = 1 or s = 'three') and (equal(i, 2) or i = 3);"));
		// Only row 2 passes. findQual returns the three equal nodes one after another and then
		// null, which ends beginscan's loop. The fifth entry comes from endscan.
		assertEquals(List.of("where (not (equal(i, 1 Integer) or equal(s, three String)) and (equal(i, 2 Integer) or equal(i, 3 Integer)))",
				"found equal(i, 1 Integer)", "found equal(i, 2 Integer)", "found equal(i, 3 Integer)",
				"value 2 -> 0, found again true, request back true"),
				VtAm.seen.subList(2, 7));
		assertEquals("error -937: java.sql.SQLException: Cannot evaluate qualification \n",
				standIn.run("select i from t where myfunc(i, 2);"));
	}

	@Test
	void cleanupReleasesTheScanOrTheTable() {
		standIn.run("select i from t;");
		// The last two entries show endscan running before close.
		assertEquals(List.of("endscan user data null", "close user data true cache true -> true false -> false"),
				VtAm.seen.subList(VtAm.seen.size() - 2, VtAm.seen.size()));
	}
}
