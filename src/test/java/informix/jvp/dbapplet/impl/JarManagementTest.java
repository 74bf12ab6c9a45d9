/*
 * Runs the sqlj jar procedures as SQL through one StandIn session shared by every test, matching
 * each output line against an expected line or regular expression with assertLinesMatch. start
 * builds all jars in the session's directory once. Each test installs under its own jt_ name and
 * removes what it installed, and the rename tests rename the database back to testdb, because the
 * other tests and clean rely on testdb.tester three-part names.
 */
package informix.jvp.dbapplet.impl;

import static org.junit.jupiter.api.Assertions.assertLinesMatch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Jars;
import standin.StandIn;

/**
 * Jar management through the stand-in: install, replace, remove, deploy and undeploy,
 * rename database, and the errors of each.
 */
class JarManagementTest {

	/**
	 * Each Name entry marks a descriptor for deploy; missing.txt has no entry in the jar, so
	 * deploy must skip it. judr-registration names the properties file that gives the class and
	 * the routine name prefix.
	 */
	private static final String MANIFEST = "Manifest-Version: 1.0\nName: deploy.txt\nName: missing.txt\n"
			+ "judr-registration: reg.properties\n";
	/**
	 * The INSTALL part creates twice with a thisjar: external name and grants it; the REMOVE part
	 * drops it. The \n escapes put each statement on its own line.
	 */
	private static final String DESCRIPTOR = "SQLActions[] = { \"BEGIN INSTALL\ncreate function twice(integer) returns integer "
			+ "external name 'thisjar:jt.Hello.twice(int)' language java;\ngrant execute on function twice(integer) to public;\n"
			+ "END INSTALL\", \"BEGIN REMOVE\ndrop function twice(integer);\nEND REMOVE\" }";

	static StandIn standIn;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn().session(false, false);
		// url holds the opening quote and file: prefix; each use appends the jar name and the
		// closing quote, as in url + "other.jar'".
		url = "'file:" + standIn.dir + "/";
		// hello.jar and hello2.jar both hold Hello.java, built from Jars.hello with 1 and 2, which
		// the routines' outputs show as v1 and v2.
		Jars.jar(standIn.dir.resolve("hello.jar"), MANIFEST, "Hello.java", Jars.hello(1), "deploy.txt", DESCRIPTOR,
				"reg.properties", "register-class-name=jt.Hello\nregister-class-prefix=j_\n");
		Jars.jar(standIn.dir.resolve("hello2.jar"), null, "Hello.java", Jars.hello(2));
		// other.jar lacks jt.Hello, nobegin.jar's descriptor has no BEGIN INSTALL, insert.jar's
		// install action is an insert, and text.jar is not a zip file; errors uses each to get one
		// error.
		Jars.jar(standIn.dir.resolve("other.jar"), null, "Other.java", "package jt; public class Other {}");
		Jars.jar(standIn.dir.resolve("nobegin.jar"), "Name: d.txt\n", "d.txt", "create function f() returns integer;");
		Jars.jar(standIn.dir.resolve("insert.jar"), "Name: d.txt\n", "d.txt", "BEGIN INSTALL insert into t values (1); END INSTALL");
		Files.writeString(standIn.dir.resolve("text.jar"), "not a jar");
	}

	@AfterAll
	static void clean() throws Exception {
		// jt_t is installed only from text.jar in errors, where the install fails, and no
		// remove_jar names it, so its file is deleted here if present.
		Files.deleteIfExists(Path.of(JarHandler.getJarTmpPath() + "testdb.tester.jt_t.jar"));
	}

	@Test
	void installReplaceAndRemoveAJar() {
		// The URL gives the directory as $HOME plus its path relative to HOME, so install_jar must
		// expand $HOME.
		String home = Path.of(System.getenv("HOME")).relativize(standIn.dir).toString();
		// In order: install, create, a call giving v1 x, replace, a call giving v2 x, a remove
		// failing with -9488 while jt_hello still uses the jar, drop, a remove that now succeeds,
		// and 0 retained jars.
		assertLinesMatch(List.of("Routine executed.", "Routine created.", "(expression)", "v1 x", "Routine executed.",
				"(expression)", "v2 x", "error -9488: .*", "Routine dropped.", "Routine executed.", "count(*)", "0"),
				standIn.run("execute procedure sqlj.install_jar('file:$HOME/" + home + "/hello.jar', 'jt_hello', 0);\n"
						+ "create function jt_hello(lvarchar) returns lvarchar external name "
						+ "'jt_hello:jt.Hello.hello(java.lang.String)' language java;\nexecute function jt_hello('x');\n"
						+ "execute procedure sqlj.replace_jar(" + url + "hello2.jar', 'jt_hello');\nexecute function jt_hello('x');\n"
						+ "execute procedure sqlj.remove_jar('jt_hello', 0);\ndrop function jt_hello;\n"
						+ "execute procedure sqlj.remove_jar('jt_hello', 0);\n"
						+ "select count(*) from sqlj.retained_jars where jarname like '%jt_hello';").lines().toList());
	}

	/**
	 * Each Name of the manifest is a descriptor (a missing one is skipped), its create statements
	 * get the jar's name for thisjar; the judr registration adds each public static method with the
	 * prefix.
	 */
	@Test
	void deployAndUndeployRunTheDescriptorsAndTheJudrRegistration() {
		// Three routines carry the name testdb.tester.jt_dep: j_hello and j_twice from the
		// registration, twice from deploy.txt with thisjar replaced. remove_jar with 1 undeploys
		// all three, so the final count is 0.
		assertLinesMatch(List.of("Routine executed.", "procname\texternalname",
				"j_hello\ttestdb.tester.jt_dep:jt.Hello.hello(java.lang.String)", "j_twice\ttestdb.tester.jt_dep:jt.Hello.twice(int)",
				"twice\ttestdb.tester.jt_dep:jt.Hello.twice(int)", "(expression)", "42", "(expression)", "v1 d",
				"Routine executed.", "count(*)", "0"),
				standIn.run("execute procedure sqlj.install_jar(" + url + "hello.jar', 'jt_dep', 1);\n"
						+ "select procname, externalname from informix.sysprocedures where externalname like '%jt.Hello%' "
						+ "order by procname;\nexecute function twice(21);\nexecute function j_hello('d');\n"
						+ "execute procedure sqlj.remove_jar('jt_dep', 1);\n"
						+ "select count(*) from informix.sysprocedures where externalname like '%jt.Hello%';").lines().toList());
	}

	@Test
	void renameDatabaseRenamesJarsAndExternalNames() {
		// After the rename, retained_jars and the external name both carry jtdb.tester.jt_ren and
		// the routine still runs; renaming back restores testdb.
		assertLinesMatch(List.of("Routine executed.", "Routine created.", "(expression)", "v1 a", "Database renamed.",
				"jarname", "jtdb.tester.jt_ren", "externalname", "jtdb.tester.jt_ren:jt.Hello.hello(java.lang.String)",
				"(expression)", "v1 b", "Routine dropped.", "Routine executed.", "Database renamed."),
				standIn.run("execute procedure sqlj.install_jar(" + url + "hello.jar', 'jt_ren', 0);\n"
						+ "create function jt_ren(lvarchar) returns lvarchar external name "
						+ "'testdb.tester.jt_ren:jt.Hello.hello(java.lang.String)' language java;\nexecute function jt_ren('a');\n"
						+ "rename database testdb to jtdb;\nselect jarname from sqlj.retained_jars where jarname like '%jt_ren';\n"
						+ "select externalname from informix.sysprocedures where procname = 'jt_ren';\n"
						+ "execute function jt_ren('b');\ndrop function jt_ren;\nexecute procedure sqlj.remove_jar('jt_ren', 0);\n"
						+ "rename database jtdb to testdb;").lines().toList());
	}

	/**
	 * Each routine keeps its own jar, also when one jar name begins with the other; a jar name may
	 * hold a quote.
	 */
	@Test
	void renameDatabaseKeepsEachRoutinesJar() {
		// jt_p is a prefix of jt_pq, yet after the rename jt_p still answers v1 from hello.jar and
		// jt_pq v2 from hello2.jar; jt_q'' in SQL is the name jt_q'.
		assertLinesMatch(List.of("Routine executed.", "Routine executed.", "Routine executed.", "Routine created.",
				"Routine created.", "Database renamed.", "jarname", "jtdb.tester.jt_p", "jtdb.tester.jt_pq", "jtdb.tester.jt_q'",
				"(expression)", "v1 a", "(expression)", "v2 b", "Routine dropped.", "Routine dropped.", "Routine executed.",
				"Routine executed.", "Routine executed.", "Database renamed."),
				standIn.run("execute procedure sqlj.install_jar(" + url + "hello.jar', 'jt_p', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "hello2.jar', 'jt_pq', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "hello.jar', 'jt_q''', 0);\n"
						+ "create function jt_p(lvarchar) returns lvarchar external name "
						+ "'testdb.tester.jt_p:jt.Hello.hello(java.lang.String)' language java;\n"
						+ "create function jt_pq(lvarchar) returns lvarchar external name "
						+ "'testdb.tester.jt_pq:jt.Hello.hello(java.lang.String)' language java;\n"
						+ "rename database testdb to jtdb;\nselect jarname from sqlj.retained_jars where jarname like '%jt_p%' "
						+ "or jarname like '%jt_q%' order by 1;\nexecute function jt_p('a');\nexecute function jt_pq('b');\n"
						+ "drop function jt_p;\ndrop function jt_pq;\nexecute procedure sqlj.remove_jar('jt_p', 0);\n"
						+ "execute procedure sqlj.remove_jar('jt_pq', 0);\nexecute procedure sqlj.remove_jar('jt_q''', 0);\n"
						+ "rename database jtdb to testdb;").lines().toList());
	}

	/**
	 * The last four removes succeed, so a failed deploy leaves its jar installed; remove_jar also
	 * accepts three-part and two-part names.
	 */
	@Test
	void errors() {
		// One expected line per statement: -9485 for installing jt_err twice, -9487 for an unknown
		// jar, -9498 for a missing file, -9486 for a non-jar file and an unknown URL scheme, -9484
		// for another user or database, -9489 and -9486 for the failed replaces, after which
		// jt_err(21) still gives 42, then -9490, -9482 and -9493 for deploying hello2.jar (built
		// with no manifest text), nobegin.jar and insert.jar.
		assertLinesMatch(List.of("Routine executed.", "error -9485: .*", "error -9487: .*", "error -9498: .*",
				"error -9486: .*", "error -9486: .*", "error -9484: .*", "error -9484: .*", "Routine created.",
				"error -9489: .*", "error -9486: .*", "(expression)", "42", "error -9490: .*", "error -9482: .*",
				"error -9493: .*", "Routine dropped.", "Routine executed.", "Routine executed.", "Routine executed.",
				"Routine executed."),
				standIn.run("execute procedure sqlj.install_jar(" + url + "hello2.jar', 'jt_err', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "hello.jar', 'jt_err', 0);\n"
						+ "execute procedure sqlj.remove_jar('jt_none', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "missing.jar', 'jt_m', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "text.jar', 'jt_t', 0);\n"
						+ "execute procedure sqlj.install_jar('nosuch:x', 'jt_u', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "hello.jar', 'other.jt_x', 0);\n"
						+ "execute procedure sqlj.install_jar(" + url + "hello.jar', 'otherdb.tester.jt_x', 0);\n"
						+ "create function jt_err(integer) returns integer external name 'jt_err:jt.Hello.twice(int)' language java;\n"
						+ "execute procedure sqlj.replace_jar(" + url + "other.jar', 'jt_err');\n"
						+ "execute procedure sqlj.replace_jar(" + url + "text.jar', 'jt_err');\nexecute function jt_err(21);\n"
						+ "execute procedure sqlj.install_jar(" + url + "hello2.jar', 'jt_nm', 1);\n"
						+ "execute procedure sqlj.install_jar(" + url + "nobegin.jar', 'jt_nb', 1);\n"
						+ "execute procedure sqlj.install_jar(" + url + "insert.jar', 'jt_ins', 1);\n"
						+ "drop function jt_err;\nexecute procedure sqlj.remove_jar('testdb.tester.jt_err', 0);\n"
						+ "execute procedure sqlj.remove_jar('tester.jt_nm', 0);\nexecute procedure sqlj.remove_jar('jt_nb', 0);\n"
						+ "execute procedure sqlj.remove_jar('jt_ins', 0);").lines().toList());
	}
}
