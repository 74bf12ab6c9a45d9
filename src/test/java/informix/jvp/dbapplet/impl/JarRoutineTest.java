/*
 * Runs SQL through a shared StandIn session to check routines loaded from installed jars, the jar
 * path that supplies classes a jar lacks, a class larger than one read of the jar, and JDBC use
 * inside a routine. It also calls JarHandler and JVPClassLoader directly, checking three-part jar
 * naming and a failed Solano connection.
 */
package informix.jvp.dbapplet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.informix.udr.UDRManager;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Jars;
import standin.StandIn;

/**
 * Routines from installed jars, with their jar paths; JDBC inside a routine.
 */
public class JarRoutineTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn().session(false, false);
		// uses.jar calls jt.dep.Helper and jt.dep.Other but contains neither, so its routines work
		// only through a jar path that leads to helper.jar.
		Jars.jar(standIn.dir.resolve("helper.jar"), null, "Helper.java",
				"package jt.dep; public class Helper { public static String shout(String s) { return s.toUpperCase() + \"!\"; } }",
				"Other.java", "package jt.dep; public class Other { public static String one() { return \"one\"; } }");
		Jars.jar(standIn.dir.resolve("uses.jar"), null, "Uses.java", "package jt; public class Uses { public static String "
				+ "helped(String s) { return jt.dep.Helper.shout(s); } public static String other() { return jt.dep.Other.one(); } }");
	}

	/**
	 * The jar is extracted to the jar temp path under its three-part name; a class it lacks comes
	 * from the jar its path names: the first (classes, jar) pair that matches, by name, prefix or
	 * "*"; a new path is read again.
	 */
	@Test
	void routineRunsFromItsJarWithClassesFromItsJarPath() {
		String url = "'file:" + standIn.dir + "/";
		// Under the first path, jt.dep.Helper skips the (jt.dep.O*, jt_none) pair and resolves to
		// jt_helper, so jt_helped('x') gives X!. jt_other runs only after the path becomes (*,
		// jt_helper); under the first path jt.dep.Other would match O* and be looked for in
		// jt_none, which no test installs. jt_helped uses the two-part name tester.jt_uses,
		// jt_other the one-part name.
		assertLinesMatch(List.of("Routine executed.", "Routine executed.", "Routine executed.", "Routine created.",
				"Routine created.", "(expression)", "X!", "Routine executed.", "(expression)", "one"),
				standIn.run("execute procedure sqlj.install_jar(" + url + "uses.jar', 'jt_uses', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "helper.jar', 'jt_helper', 0);\n"
						+ "execute procedure sqlj.alter_java_path('jt_uses', '(jt.dep.O*, jt_none)(jt.dep.Helper, jt_helper)');\n"
						+ "create function jt_helped(lvarchar) returns lvarchar external name "
						+ "'tester.jt_uses:jt.Uses.helped(java.lang.String)' language java;\n"
						+ "create function jt_other() returns lvarchar external name 'jt_uses:jt.Uses.other()' language java;\n"
						+ "execute function jt_helped('x');\n"
						+ "execute procedure sqlj.alter_java_path('jt_uses', '(*, jt_helper)');\nexecute function jt_other();")
						.lines().toList());
		// The extracted copy is named database.user.jar, here testdb.tester.jt_uses.jar.
		assertTrue(new File(JarHandler.getJarTmpPath() + "testdb.tester.jt_uses.jar").exists());
		// The expected directory is JAR_TEMP_PATH, else INFORMIXDIR/tmp, else /tmp, each ending in
		// a slash.
		String jarTmpPath = System.getenv("JAR_TEMP_PATH") != null ? System.getenv("JAR_TEMP_PATH") + "/"
				: System.getenv("INFORMIXDIR") != null ? System.getenv("INFORMIXDIR") + "/tmp/" : "/tmp/";
		assertEquals(jarTmpPath, JarHandler.getJarTmpPath());
		standIn.run("drop function jt_helped;\ndrop function jt_other;\nexecute procedure sqlj.remove_jar('jt_uses', 0);\n"
				+ "execute procedure sqlj.remove_jar('jt_helper', 0);");
		// remove_jar deletes the extracted copy.
		assertFalse(new File(JarHandler.getJarTmpPath() + "testdb.tester.jt_uses.jar").exists());
	}

	/**
	 * A class whose compressed entry is larger than what one read of the jar gives.
	 */
	@Test
	void aLargeClassLoadsWhole() throws Exception {
		// The fixed seed gives the same source on every run; random letters from 'a' to 'z' (the
		// bound 'z' + 1 is exclusive) keep the class entry from compressing to a small size.
		Random random = new Random(1);
		StringBuilder src = new StringBuilder("package jt; public class Big { public static int len() { return 0");
		// A class file string constant holds at most 65535 bytes, so the text is split into three
		// literals of 60000 characters; len sums their lengths: 3 × 60000 = 180000.
		for (int i = 0; i < 3; i++) {
			src.append(" + \"").append(random.ints(60000, 'a', 'z' + 1).collect(StringBuilder::new,
					StringBuilder::appendCodePoint, StringBuilder::append)).append("\".length()");
		}
		Jars.jar(standIn.dir.resolve("big.jar"), null, "Big.java", src + "; } }");
		assertLinesMatch(List.of("Routine executed.", "Routine created.", "(expression)", "180000", "Routine dropped.",
				"Routine executed."), standIn.run("execute procedure sqlj.install_jar('file:" + standIn.dir + "/big.jar', 'jt_big', 0);\n"
						+ "create function jt_big() returns integer external name 'jt_big:jt.Big.len()' language java;\n"
						+ "execute function jt_big();\ndrop function jt_big;\nexecute procedure sqlj.remove_jar('jt_big', 0);")
						.lines().toList());
	}

	/**
	 * A connection that cannot be made leaves the password check on.
	 */
	@Test
	void aFailedSolanoConnectionKeepsThePasswordCheck() throws SQLException {
		Driver driver = DriverManager.getDriver("jdbc:informix-direct:");
		// With the informix-direct driver deregistered, openSolanoConn is expected to throw
		// SQLException; finally registers the driver again so that later tests can still connect.
		DriverManager.deregisterDriver(driver);
		try {
			assertThrows(SQLException.class, JVPClassLoader::openSolanoConn);
		} finally {
			DriverManager.registerDriver(driver);
		}
		// The failure must leave passwordCheck of the shared UDRDBAManagerImpl true.
		assertTrue(((UDRDBAManagerImpl) UDRDBAContextImpl.udrDBAManager).passwordCheck);
	}

	/**
	 * A name of another database or user is -9484 (JarManagementTest.errors); unchecked names keep
	 * theirs.
	 */
	@Test
	void jarNamesGetTheCurrentDatabaseAndUser() throws SQLException {
		// A one-part name gets the given database and user. With checking on, a given user (U) or
		// database and user (DB.U) are kept. With checking off, v.j gets only the database and
		// x.v.j stays as it is. Four parts give null.
		assertEquals("db.u.j", JarHandler.setThreePartJarName("db", "u", "j", true));
		assertEquals("db.U.j", JarHandler.setThreePartJarName("db", "u", "U.j", true));
		assertEquals("DB.U.j", JarHandler.setThreePartJarName("db", "u", "DB.U.j", true));
		assertEquals("db.v.j", JarHandler.setThreePartJarName("db", "u", "v.j", false));
		assertEquals("x.v.j", JarHandler.setThreePartJarName("db", "u", "x.v.j", false));
		assertNull(JarHandler.setThreePartJarName("db", "u", "a.b.c.d", true));
	}

	@Test
	void routineQueriesAndUpdatesTablesThroughItsJdbcConnection() {
		// jt_add's external name has no jar part and names addName below; the two calls return the
		// counts 1 and 2, and the select lists both inserted names.
		assertLinesMatch(List.of("0 row(s) affected.", "Routine created.", "(expression)", "1", "(expression)", "2", "name", "ann",
				"bob"), standIn.run("create table jt_names (name varchar(20));\ncreate function jt_add(lvarchar) returns integer "
						+ "external name 'informix.jvp.dbapplet.impl.JarRoutineTest.addName(java.lang.String)' language java;\n"
						+ "execute function jt_add('ann');\nexecute function jt_add('bob');\nselect name from jt_names order by name;")
						.lines().toList());
	}

	/**
	 * The routine of the JDBC test: inserts the name and counts the names.
	 */
	public static int addName(String name) throws SQLException {
		// The connection comes from the current UDR environment and is not opened here, so only
		// the statements and the result set are closed, by try-with-resources.
		Connection conn = ((UDREnvImpl) UDRManager.getUDREnv()).getJdbcConn();
		try (PreparedStatement ps = conn.prepareStatement("insert into jt_names values (?)")) {
			ps.setString(1, name);
			ps.executeUpdate();
		}
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select count(*) from jt_names")) {
			// count(*) yields exactly one row, so a single next positions it for reading.
			rs.next();
			return rs.getInt(1);
		}
	}
}
