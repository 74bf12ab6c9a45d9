/*
 * Tests how Java routines run through a StandIn session receive and return opaque, distinct,
 * collection, row and large-object values, by comparing the printed text of SQL scripts. start
 * builds one shared session, declares the opaque types point and label, and maps them to SQLData
 * classes of udr.UdtRoutines. Each test then creates its routines and executes them in that same
 * session.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * User-defined, complex and large-object values in routines.
 */
class UdtValuesTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn().session(false, false);
		// internallength = 8 and maxlen = 64 are the numbers that udtLengthsAreFoundByTheTypesName
		// expects back. The ifxjava*_point and ifxjava*_label functions called in
		// supportFunctionsTakeEachFormat are not created anywhere else in this class, so they come
		// from the registerJUDTfuncs calls.
		standIn.run("create opaque type point (internallength = 8);\n"
				+ "create opaque type label (internallength = variable, maxlen = 64);\n"
				+ "execute procedure sqlj.setUDTExternalName('point', 'udr.UdtRoutines$Point');\n"
				+ "execute procedure sqlj.setUDTExternalName('label', 'udr.UdtRoutines$Label');\n"
				+ "execute procedure informix.registerJUDTfuncs('point');\n"
				+ "execute procedure informix.registerJUDTfuncs('label');");
	}

	/**
	 * The output of each statement but the first: create.
	 */
	private static String run(String create, String script) {
		// The create statement and the script are joined with ";\n" so that they run as one
		// script. Dropping everything up to the first newline then removes the create's one-line
		// message, e.g. "Routine created.\n(expression)\n8\n" gives "(expression)\n8\n". If there
		// is no newline, indexOf gives -1 and the whole output is kept.
		String out = standIn.run(create + ";\n" + script);
		return out.substring(out.indexOf('\n') + 1);
	}

	@Test
	void opaqueValuesPassThroughTheirSqlDataClass() {
		// move adds 1 to x and 10 to y, so '1 2' becomes 2 12. shout upper-cases the text and
		// appends "!", so 'hi' becomes HI!. The replace removes the message of the second create,
		// which run does not strip.
		assertEquals("(expression)\n2 12\n(expression)\nHI!\n",
				run("create function move(point) returns point external name "
						+ "'udr.UdtRoutines.move(udr.UdtRoutines$Point)' language java",
						"create function shout(label) returns label external name "
								+ "'udr.UdtRoutines.shout(udr.UdtRoutines$Label)' language java;\n"
								+ "execute function move('1 2');\nexecute function shout('hi');")
						.replace("Routine created.\n", ""));
	}

	@Test
	void udtLengthsAreFoundByTheTypesName() {
		// The names are passed in mixed case, yet they still find the lower-case types declared in
		// start: 8 from internallength and 64 from maxlen.
		assertEquals("(expression)\n8\n(expression)\n64\n", run("create function udtlength(lvarchar) returns integer "
				+ "external name 'udr.UdtRoutines.udtLength(java.lang.String)' language java",
				"execute function udtlength('Point');\nexecute function udtlength('Label');"));
	}

	@Test
	void distinctValuesPassThroughTheMap() {
		// twice(21) runs before meters is mapped and gives 42. Only after setUDTExternalName does
		// mkind(5) receive an UdtRoutines$Meters object, and kind reports the loader of its class.
		assertEquals("(expression)\n42\nRoutine executed.\n(expression)\nudr.UdtRoutines$Meters from AppClassLoader\n",
				run("create distinct type meters as integer", "create function twice(meters) returns meters external name "
						+ "'udr.UdtRoutines.twice(udr.UdtRoutines$Meters)' language java;\n"
						+ "create function mkind(meters) returns lvarchar external name "
						+ "'udr.UdtRoutines.kind(java.sql.SQLData)' language java;\n"
						+ "execute function twice(21);\n"
						+ "execute procedure sqlj.setUDTExternalName('meters', 'udr.UdtRoutines$Meters');\n"
						+ "execute function mkind(5);").replace("Routine created.\n", ""));
	}

	@Test
	void collectionsComeAsJavaCollectionsOrThroughTheTypeMapAsArrays() {
		// describe gets the unmapped list as an ArrayList. rev runs only after list(integer) is
		// mapped to java.sql.Array, so it receives an Integer[]. incs turns set{1, 2} into {2, 3}.
		String out = standIn.run(
				"create function incs(set(integer not null)) returns set(integer not null) external name "
						+ "'udr.UdtRoutines.inc(java.util.Collection)' language java;\n"
						+ "create function describe(list(lvarchar not null)) returns lvarchar external name "
						+ "'udr.UdtRoutines.describe(java.lang.Object)' language java;\n"
						+ "create function rev(list(integer not null)) returns list(integer not null) external name "
						+ "'udr.UdtRoutines.reverse(java.lang.Integer[])' language java;\n"
						+ "execute function incs(set{1, 2});\n"
						+ "execute function describe(list{'b', 'a'});\n"
						+ "execute procedure sqlj.setUDTExternalName('list(integer)', 'java.sql.Array');\n"
						+ "execute function rev(list{1, 2, 3});").replace("Routine created.\n", "");
		assertEquals("(expression)\nSET{2,3}\n(expression)\nArrayList [b, a]\n"
				+ "Routine executed.\n(expression)\nLIST{3,2,1}\n", out);
	}

	@Test
	void rowsComeAsStructsOrThroughTheTypeMapAsTheirClass() {
		// flip is created before pair_t is mapped but executed after it, and it still gets a
		// Point. (1,2) becomes (2,12), and each multiset element moves the same way: (3,4) becomes
		// (4,14). The unmapped anonymous row reaches describe as a Struct.
		assertEquals("(expression)\nStruct row(a integer, b lvarchar) [1, a]\nRoutine executed.\n(expression)\nROW(2,12)\n"
				+ "(expression)\nMULTISET{ROW(2,12),ROW(4,14)}\n",
				run("create row type pair_t (x integer, y integer)",
						"create function describerow(row(a integer, b lvarchar)) returns lvarchar external name "
								+ "'udr.UdtRoutines.describe(java.lang.Object)' language java;\n"
								+ "create function flip(pair_t) returns pair_t external name "
								+ "'udr.UdtRoutines.move(udr.UdtRoutines$Point)' language java;\n"
								+ "execute function describerow(row(1, 'a'));\n"
								+ "execute procedure sqlj.setUDTExternalName('pair_t', 'udr.UdtRoutines$Point');\n"
								+ "create function moveall(multiset(pair_t not null)) returns multiset(pair_t not null) external name "
								+ "'udr.UdtRoutines.moveAll(java.util.List)' language java;\n"
								+ "execute function flip(row(1, 2));\nexecute function moveall(multiset{row(1, 2), row(3, 4)});").replace("Routine created.\n", ""));
	}

	@Test
	void largeObjectsPassThroughLocators() {
		// The three bytes of X'010203' give 3. hello stores the bytes of 'hi', which print as hex
		// 6869.
		assertEquals("(expression)\n3\n(expression)\nABC\n(expression)\n6869\n",
				run("create function blen(blob) returns integer external name "
						+ "'udr.UdtRoutines.length(java.sql.Blob)' language java",
						"create function cupper(clob) returns lvarchar external name "
								+ "'udr.UdtRoutines.upper(java.sql.Clob)' language java;\n"
								+ "create function hello(lvarchar) returns blob external name "
								+ "'udr.UdtRoutines.blob(java.lang.String)' language java;\n"
								+ "execute function blen(X'010203');\nexecute function cupper('abc');\n"
								+ "execute function hello('hi');").replace("Routine created.\n", ""));
		String out = run("create function bkind(blob) returns lvarchar external name "
				+ "'udr.UdtRoutines.describe(java.lang.Object)' language java",
				"create function ckind(clob) returns lvarchar external name "
						+ "'udr.UdtRoutines.describe(java.lang.Object)' language java;\n"
						+ "execute function bkind(X'01');\nexecute function ckind('a');");
		// This output is not passed through replace, so the second create's message stays. A regex
		// is used because each describe line ends with the object's toString, whose text is not
		// fixed.
		assertTrue(out.matches("Routine created.\n\\(expression\\)\nIfxBblob .*\n\\(expression\\)\nIfxCblob .*\n"), out);
	}

	@Test
	void supportFunctionsTakeEachFormat() {
		String out = standIn.run("execute function ifxjavasendrecvout_point('5 6');");
		// lastIndexOf searches from length - 2 to skip the trailing newline and so finds the start
		// of the last line, the binary form. trim drops that newline; e.g.
		// "...(expression)\nABCD\n" gives "ABCD", which is fed back as a hex literal.
		String data = out.substring(out.lastIndexOf("\n", out.length() - 2) + 1).trim();
		// Both binary readers must rebuild 5 6 from the bytes written by sendrecvout. The text
		// import and export forms are checked with 7 8 and abc.
		assertEquals("(expression)\n5 6\n(expression)\n5 6\n(expression)\n7 8\n(expression)\nabc\n",
				standIn.run("execute function ifxjavasendrecvin_point(X'" + data + "');\n"
						+ "execute function ifxjavaimpexpbinin_point(X'" + data + "');\n"
						+ "execute function ifxjavaimpexpin_point('7 8');\n"
						+ "execute function ifxjavaimpexpout_label('abc');"));
	}
}
