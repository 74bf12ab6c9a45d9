package standin;

import informix.jvp.dbapplet.impl.UDRDBAContextImpl;
import informix.jvp.impl.JVPStartUpImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

/**
 * Starts the JVP in the test's JVM as the server stand-in does, on a new database, and runs SQL
 * through the stand-in's session.
 */
public final class StandIn {

	public final Path dir;
	public final Path log;
	public final int rc;
	private Session session;

	/**
	 * @param properties the lines of the JVP property file, none for no file
	 */
	public StandIn(String... properties) throws Exception {
		dir = Files.createTempDirectory("standin");
		log = dir.resolve("jvp.log");
		Path props = null;
		if (properties.length > 0) {
			props = Files.write(dir.resolve("jvp.properties"), String.join("\n", properties).getBytes());
		}
		Server.registry(props == null ? null : props.toString());
		JVPStartUpImpl.hello("test");
		rc = UDRDBAContextImpl.init(Server.home(), "lib/jvpnatives.so", log.toString(),
				props == null ? null : props.toString(), 1, 1, 0, Handles.put("java"));
	}

	/**
	 * A port that is free now, for a monitor that the test starts.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	public StandIn session(boolean solano, boolean share) throws SQLException {
		session = new Session(dir.toString(), "testdb", "tester", "en_US.utf8", solano, share);
		return this;
	}

	/**
	 * The output of the statements, as the server prints it.
	 */
	public String run(String script) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Server(new PrintStream(out, true), session).run(script);
		return out.toString(StandardCharsets.UTF_8);
	}

	public void close() throws SQLException {
		session.close();
	}

	public String log() throws IOException {
		return Files.readString(log);
	}
}
