/*
 * Runs SQL scripts in one JVP session that map opaque types to Java class names and register and
 * drop their Java support functions. The external name is stored in sqlj.udtextnames, the casts in
 * informix.syscasts and the functions in informix.sysprocedures, and the tests read these catalog
 * tables back with select.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UDT names (sqlj.setUDTExternalName, sqlj.unsetUDTExternalName) and support functions
 * (registerJUDTfuncs, unregisterJUDTfuncs).
 */
class UdtNamesTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn().session(false, false);
	}

	@Test
	void typeNamesAClassOfAnInstalledJar() throws Exception {
		String entry = "udr/UdtRoutines$Label.class";
		Path jar = standIn.dir.resolve("labels.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry(entry));
			// The jar holds only this one class file, copied from the compiled test classes.
			out.write(Files.readAllBytes(Paths.get("target/test-classes", entry)));
		}
		String out = standIn.run("execute procedure sqlj.install_jar('file:" + jar + "', 'labels', 0);\n"
				+ "create opaque type label (internallength = variable, maxlen = 64);\n"
				+ "execute procedure sqlj.setUDTExternalName('label', 'labels:udr.UdtRoutines$Label');\n"
				+ "execute procedure informix.registerJUDTfuncs('label');\n"
				+ "create function kind(label) returns lvarchar external name "
				+ "'udr.UdtRoutines.kind(java.sql.SQLData)' language java;\n"
				+ "execute function kind('abc');\n"
				+ "select externalname from sqlj.udtextnames where sqlname = 'label';\n"
				+ "execute procedure sqlj.unsetUDTExternalName('label');\n"
				+ "select count(*) from sqlj.udtextnames where sqlname = 'label';");
		// kind reports the class as loaded by JVPClassLoader, and the stored name is qualified by
		// the session's database and user, testdb and tester.
		assertTrue(out.endsWith("(expression)\nudr.UdtRoutines$Label from JVPClassLoader\nexternalname\n"
				+ "testdb.tester.labels:udr.UdtRoutines$Label\nRoutine executed.\ncount(*)\n0\n"), out);
	}

	@Test
	void supportFunctionsComeAndGoInTheCatalog() {
		String count = "select count(*) from informix.syscasts where argument_type = 'point' or result_type = 'point';\n"
				+ "select count(*) from informix.sysprocedures where procname like 'ifxjava%point';\n";
		String out = standIn.run("create opaque type point (internallength = 8);\n"
				+ "execute procedure informix.registerJUDTfuncs('point');\n"
				+ "select argument_type, class from informix.syscasts where result_type = 'point' order by 1;\n" + count
				+ "execute procedure informix.unregisterJUDTfuncs('point');\n" + count
				// with nothing left to drop, the missing casts (-9634) and functions (-674) are skipped
				+ "execute procedure informix.unregisterJUDTfuncs('point');");
		// Registration adds four casts to point, from impexp, impexpbin, lvarchar and sendrecv,
		// each of class I; eight casts and eight ifxjava functions mention point until
		// unregistration removes them all.
		assertEquals("Type created.\nRoutine executed.\nargument_type\tclass\nimpexp\tI\nimpexpbin\tI\nlvarchar\tI\n"
				+ "sendrecv\tI\n"
				+ "count(*)\n8\ncount(*)\n8\nRoutine executed.\ncount(*)\n0\ncount(*)\n0\nRoutine executed.\n", out);
	}

	@Test
	void unknownTypesAreRefusedButCollectionsNeedNoType() {
		String out = standIn.run("execute procedure sqlj.setUDTExternalName('nosuch', 'udr.UdtRoutines$Label');\n"
				+ "execute procedure informix.registerJUDTfuncs('nosuch');\n"
				+ "execute procedure informix.unregisterJUDTfuncs('nosuch');\n"
				+ "execute procedure sqlj.setUDTExternalName('set(integer)', 'java.sql.Array');\n"
				+ "select externalname from sqlj.udtextnames where sqlname = 'set';");
		// Each of the three calls on the unknown type fails with error -9483, so splitting on it
		// gives four pieces.
		assertEquals(3, out.split("error -9483: ").length - 1, out);
		// The collection type is stored under its constructor name set, with the external name as
		// given.
		assertTrue(out.endsWith("Routine executed.\nexternalname\njava.sql.Array\n"), out);
	}
}
