/*
 * Starts a JVP with the security manager property on, then runs a routine from the class path, one
 * from a jar that the test builds and installs, and one that tries to exit. The jar's class is
 * compiled into the StandIn directory, so that directory holds the source, the class file and the
 * jar.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import informix.jvp.dbapplet.impl.JVPSecurityManagerImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the security manager on, routines from the class path and from an installed jar
 * run, and a routine may not end the JVM.
 */
class SecurityManagerTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn("JVP.security-manager.enable=true").session(false, false);
	}

	@Test
	void routinesFromTheClassPathAndFromAJarRun() throws Exception {
		Path src = Files.writeString(standIn.dir.resolve("Twice.java"),
				"package jarred; public class Twice { public static int twice(int a) { return 2 * a; } }");
		// javac puts the class under jarred/ in the directory, where the jar entry below reads it
		// from.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", standIn.dir.toString(), src.toString());
		Path jar = standIn.dir.resolve("twice.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("jarred/Twice.class"));
			out.write(Files.readAllBytes(standIn.dir.resolve("jarred/Twice.class")));
		}
		assertTrue(System.getSecurityManager() instanceof JVPSecurityManagerImpl);
		// install_jar names the jar smjar, and the following external name reaches its class
		// through the prefix smjar:.
		assertEquals("Routine created.\n(expression)\n3\nRoutine executed.\nRoutine created.\n(expression)\n42\n", standIn.run(
				"create function add2(integer, integer) returns integer external name 'udr.Routines.add(int, int)' language java;"
				+ "execute function add2(1, 2);"
				+ "execute procedure sqlj.install_jar('file:" + jar + "', 'smjar', 0);"
				+ "create function twice(integer) returns integer external name 'smjar:jarred.Twice.twice(int)' language java;"
				+ "execute function twice(21);"));
	}

	@Test
	void aRoutineMayNotEndTheJvmButTheServerMay() {
		String out = standIn.run("create function quit(integer) returns integer external name 'udr.Routines.exit(int)' language java;"
				+ "execute function quit(1);");
		assertTrue(out.matches("(?s)Routine created.\nerror -\\d+: .*SecurityException.*\n"), out);
		// The same exit check, made from the test's own thread, is expected to pass without an
		// exception.
		System.getSecurityManager().checkExit(0);
	}
}
