/*
 * Starts one JVP session, declares Java methods of udr.Routines as SQL functions and checks what
 * their calls print. Most checks go through run, which creates one function and executes it on
 * each argument in a single script; error checks compare the printed error line or, through code,
 * only its number.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import informix.jvp.dbapplet.impl.GenErr;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Java routines from the class path, their arguments and results of each SQL type, and the
 * errors of a call.
 */
class RoutineTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn().session(false, false);
	}

	/**
	 * Declares name(type) returns type for the method and runs it on each argument: its results.
	 */
	private static String run(String name, String type, String method, String... args) {
		StringBuilder sql = new StringBuilder("create function " + name + "(" + type + ") returns " + type
				+ " external name 'udr.Routines." + method + "' language java;");
		for (String arg : args) {
			sql.append("execute function ").append(name).append("(").append(arg).append(");");
		}
		// Dropping the creation and column-header lines leaves one line per call, either its value
		// or its error.
		return standIn.run(sql.toString()).replace("Routine created.\n", "").replace("(expression)\n", "");
	}

	@Test
	void eachScalarTypeGoesInAndComesBack() {
		// char(4) pads 'ab' to four characters, so the brackets show two trailing blanks.
		assertEquals("[ab  ]\n", run("c", "char(4)", "text(java.lang.String)", "'ab'"));
		assertEquals("[héllo]\n[]\n", run("vc", "varchar(10)", "text(java.lang.String)", "'héllo'", "''"));
		assertEquals("42\n", run("sm", "smallint", "twice(short)", "21"));
		assertEquals("-42\n", run("i", "integer", "twice(int)", "-21"));
		assertEquals("-246913578024\n", run("i8", "int8", "twice(long)", "-123456789012"));
		assertEquals("246913578024\n", run("bi", "bigint", "twice(long)", "123456789012"));
		assertEquals("2.5\n", run("fl", "float", "twice(double)", "1.25"));
		assertEquals("3.0\n", run("sf", "smallfloat", "twice(float)", "1.5"));
		// decimal(10,3) keeps its scale: 12.345 doubled comes back as 24.690, not 24.69.
		assertEquals("24.690\n", run("de", "decimal(10,3)", "twice(java.math.BigDecimal)", "12.345"));
		assertEquals("false\n", run("bo", "boolean", "not(boolean)", "'t'"));
		// Both dates cross a boundary: 2024 is a leap year, and 1899-12-31 moves into the next
		// year and century.
		assertEquals("2024-02-29\n1900-01-01\n", run("da", "date", "nextDay(java.sql.Date)", "'2024-02-28'", "'1899-12-31'"));
		assertEquals("2024-02-29 00:00:00.0\n", run("dt", "datetime year to second",
				"nextSecond(java.sql.Timestamp)", "'2024-02-28 23:59:59'"));
		assertEquals("1-02\n-3-11\n", run("ym", "interval year to month", "same(java.lang.String)", "'1-2'", "'-3-11'"));
	}

	@Test
	void outputParameterAndSignatureWithoutTypes() {
		// The out parameter maps to the int[] argument, and the one call prints two values, 7 and
		// then 70.
		assertEquals("Routine created.\n(expression)\n7\n70\n", standIn.run("create function ten(integer, out integer) "
				+ "returns integer external name 'udr.Routines.tenfold(int, int[])' language java; execute function ten(7);"));
		// The external name has no parameter list, so the method is found by its name alone.
		assertEquals("Routine created.\n(expression)\n5\n", standIn.run("create function plus(integer, integer) "
				+ "returns integer external name 'udr.Routines.add' language java; execute function plus(2, 3);"));
	}

	@Test
	void nullsAndFailedCallsGiveTheirErrors() {
		assertEquals("-1\n", run("boxed", "integer", "orMinusOne(java.lang.Integer)", "null"));
		// A SQL NULL works for the Integer parameter above but fails for the int one here.
		assertEquals("error -9452: java.sql.SQLException: SQL NULL cannot be passed to a Java primitive type: int/long\n",
				run("prim", "integer", "twice(int)", "null"));
		assertEquals("error -9447: java.sql.SQLException: Java type does not match the SQL type: java.lang.String to integer\n",
				run("mism", "integer", "text(java.lang.String)", "1"));
		// The function takes two integers but the named method only one int, so the call fails on
		// the count.
		assertEquals("error -9448: java.sql.SQLException: Wrong number of parameters in the UDR signature: add(int)\n",
				standIn.run("create function count(integer, integer) returns integer external name 'udr.Routines.add(int)' "
						+ "language java; execute function count(1, 2);").replace("Routine created.\n", ""));
		assertEquals("-9449", code(run("miss", "integer", "absent(int)", "1")));
		assertEquals("-9449", code(run("nonst", "integer", "notStatic(int)", "1")));
		assertEquals("-9442", code(standIn.run("create function nocls(integer) returns integer external name "
				+ "'udr.Absent.m(int)' language java; execute function nocls(1);").replace("Routine created.\n", "")));
		assertEquals("error -937: java.sql.SQLException: java.lang.IllegalStateException: failed with 3\n",
				run("fails", "integer", "fail(int)", "3"));
		assertEquals("Bad JVP control command: off a worker", GenErr.sqle(-9492, "off a worker").getMessage());
	}

	/**
	 * Keeps the text between "error " and the first colon, so "error -9449: ..." gives "-9449".
	 */
	private static String code(String out) {
		return out.substring("error ".length(), out.indexOf(':'));
	}
}
