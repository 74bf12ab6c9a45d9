/*
 * The database server stand-in (the server is a host program and is not rebuilt): it starts the
 * JVP as the server does (JVPStartUpImpl.hello, UDRDBAContextImpl.init, terminate at the end),
 * keeps one session on an H2 database and runs the SQL statements of a file or of standard input,
 * printing each result.
 */
package standin;

import com.informix.util.AdvancedUppercaseProperties;

import informix.jvp.dbapplet.impl.UDRDBAContextImpl;
import informix.jvp.impl.JVPProperties;
import informix.jvp.impl.JVPStartUpImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public final class Server {

	private static final String USAGE = "usage: server [-d dbdir] [-n database] [-u user] [-l logfile] [-p propertyfile]"
			+ " [-vp id] [-native 0|1] [-alarm] [-solano] [-share] [script.sql]";

	private final PrintStream out;
	private final Session session;

	Server(PrintStream out, Session session) {
		this.out = out;
		this.session = session;
	}

	public static void main(String[] args) throws Exception {
		String dir = "db";
		String database = "testdb";
		String user = System.getProperty("user.name");
		String log = "jvp.log";
		String props = null;
		String script = null;
		int vp = 1;
		int nativeThreads = 1;
		int alarm = 0;
		boolean solano = false;
		boolean share = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-d":
				dir = args[++i];
				break;
			case "-n":
				database = args[++i];
				break;
			case "-u":
				user = args[++i];
				break;
			case "-l":
				log = args[++i];
				break;
			case "-p":
				props = new File(args[++i]).getAbsolutePath();
				break;
			case "-vp":
				vp = Integer.parseInt(args[++i]);
				break;
			case "-native":
				nativeThreads = Integer.parseInt(args[++i]);
				break;
			case "-alarm":
				alarm = 1;
				break;
			case "-solano":
				solano = true;
				break;
			case "-share":
				share = true;
				break;
			default:
				if (args[i].startsWith("-") || script != null) {
					System.err.println(USAGE);
					System.exit(2);
				}
				script = args[i];
			}
		}
		PrintStream out = System.out;
		registry(props);
		out.println("JVP hello: " + JVPStartUpImpl.hello("server stand-in"));
		int rc = UDRDBAContextImpl.init(home(), "lib/jvpnatives.so", log, props, nativeThreads, vp, alarm,
				Handles.put("java language"));
		out.println("JVP init: " + rc);
		if (rc != 199) {
			System.exit(1);
		}
		Session session = new Session(dir, database, user, "en_US.utf8", solano, share);
		InputStream in = script == null ? System.in : Files.newInputStream(Paths.get(script));
		new Server(out, session).run(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		session.close();
		UDRDBAContextImpl.terminate();
		System.exit(0);
	}

	/**
	 * The folder the native library lies in, lib/jvpnatives.so: the build's target folder.
	 */
	static String home() throws Exception {
		return new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent() + "/";
	}

	/**
	 * With JVP.service-monitor.enable in the property file, runs the RMI registry on loopback, as
	 * the server's host does, for the JVP's ServiceDirectory.
	 */
	static void registry(String props) throws IOException {
		AdvancedUppercaseProperties p = new AdvancedUppercaseProperties();
		if (props != null && new File(props).isFile()) {
			try (InputStream in = Files.newInputStream(Paths.get(props))) {
				p.load(in);
			}
		}
		if (p.asBool(JVPProperties.JVP_SERVICE_MONITOR)) {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			System.setProperty("java.rmi.server.hostname", loopback.getHostAddress());
			LocateRegistry.createRegistry(Registry.REGISTRY_PORT, null, port -> new ServerSocket(port, 0, loopback));
		}
	}

	/**
	 * Runs each statement of the script and prints its result, or its error code and message.
	 */
	void run(String script) {
		for (String sql : Sql.statements(script)) {
			try {
				print(execute(sql));
			} catch (SQLException e) {
				out.println("error " + e.getErrorCode() + ": " + e.getMessage());
			}
		}
	}

	private Object execute(String sql) throws SQLException {
		Object res = session.serverStatement(sql);
		if (res != null) {
			return res;
		}
		try (Statement st = session.connection().createStatement()) {
			if (st.execute(Sql.translate(sql))) {
				try (ResultSet rs = st.getResultSet()) {
					print(rs);
				}
				return null;
			}
			return st.getUpdateCount() + " row(s) affected.";
		} catch (SQLException e) {
			throw Sql.error(e);
		}
	}

	private void print(Object res) throws SQLException {
		if (res instanceof ResultSet) {
			ResultSet rs = (ResultSet) res;
			ResultSetMetaData md = rs.getMetaData();
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				sb.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i).toLowerCase());
			}
			out.println(sb);
			while (rs.next()) {
				sb.setLength(0);
				for (int i = 1; i <= md.getColumnCount(); i++) {
					sb.append(i > 1 ? "\t" : "").append(Values.print(rs.getObject(i)));
				}
				out.println(sb);
			}
		} else if (res != null) {
			out.println(res);
		}
	}
}
