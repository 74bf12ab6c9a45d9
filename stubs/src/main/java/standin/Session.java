/*
 * Part of the database server stand-in: the one session of the server, on an H2 database kept in
 * a folder between runs. It runs the statements the server handles itself and hands the others to
 * H2.
 */
package standin;

import informix.jvp.dbapplet.impl.DBAMonitorImpl;
import informix.jvp.dbapplet.impl.DBAThreadImpl;
import informix.jvp.dbapplet.impl.UDRDBAContextImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

public final class Session {

	private static final Pattern EXECUTE = Pattern.compile("(?is)execute\\s+(function|procedure)\\s+([\\w.]+)\\s*\\((.*)\\)\\s*");
	private static final Pattern RENAME = Pattern.compile("(?is)rename\\s+database\\s+(\\w+)\\s+to\\s+(\\w+)\\s*");

	private static Session current;

	final String dir;
	public String dbName;
	public final String user;
	public final String locale;
	/** The session runs on a Solano connection. */
	public final boolean solano;
	/** The session keeps its worker thread from one context to the next. */
	public final boolean shareThread;
	DBAThreadImpl sharedThread;
	private Connection conn;

	public Session(String dir, String dbName, String user, String locale, boolean solano, boolean shareThread)
			throws SQLException {
		this.dir = dir;
		this.dbName = dbName;
		this.user = user;
		this.locale = locale;
		this.solano = solano;
		this.shareThread = shareThread;
		open();
		current = this;
	}

	public static Session current() {
		return current;
	}

	public Connection connection() {
		return conn;
	}

	/**
	 * The Java encoding of the database locale; null for the platform default.
	 */
	public String encoding() {
		return DBAThreadImpl.encoding(locale);
	}

	private void open() throws SQLException {
		conn = DriverManager.getConnection("jdbc:h2:file:" + new File(dir, dbName).getAbsolutePath());
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from information_schema.schemata where schema_name = 'INFORMIX'")) {
			rs.next();
			if (rs.getInt(1) == 0) {
				Catalog.create(conn);
			}
		}
	}

	/**
	 * Runs a statement the server handles itself: its rows, its message, or null when the
	 * statement is one for H2.
	 */
	public Object serverStatement(String sql) throws SQLException {
		String s = Sql.translate(sql).trim();
		String lower = s.toLowerCase();
		Matcher m;
		if ((m = EXECUTE.matcher(s)).matches()) {
			List<Object> rows = Routine.execute(this, m.group(2), m.group(3));
			if (m.group(1).equalsIgnoreCase("procedure") && rows.isEmpty()) {
				return "Routine executed.";
			}
			SimpleResultSet rs = new SimpleResultSet();
			rs.addColumn("(expression)", java.sql.Types.JAVA_OBJECT, 0, 0);
			for (Object row : rows) {
				rs.addRow(row);
			}
			return rs;
		}
		if (lower.matches("(?s)create\\s+(dba\\s+)?(function|procedure)\\b.*")) {
			return Catalog.createRoutine(this, s);
		}
		if (lower.matches("(?s)drop\\s+(function|procedure)\\b.*")) {
			return Catalog.dropRoutine(this, s);
		}
		if (lower.matches("(?s)(create\\s+(implicit\\s+|explicit\\s+)?|drop\\s+)cast\\b.*")) {
			return Catalog.cast(this, s);
		}
		if (lower.matches("(?s)create\\s+(opaque|distinct|row)\\s+type\\b.*")) {
			return Catalog.createType(this, s);
		}
		if (lower.matches("(?s)(grant|revoke)\\b.*")) {
			return lower.startsWith("grant") ? "Permission granted." : "Permission revoked.";
		}
		if ((m = RENAME.matcher(s)).matches()) {
			return renameDatabase(m.group(1), m.group(2));
		}
		return Vti.statement(this, s);
	}

	/**
	 * rename database old to new: renames the H2 files and, when jars are installed, runs
	 * renameInstalledJars through the JVP.
	 */
	private String renameDatabase(String from, String to) throws SQLException {
		if (!from.equalsIgnoreCase(dbName)) {
			throw new SQLException("Database (" + from + ") not found.", "IX000", -329);
		}
		conn.close();
		File old = new File(dir, dbName + ".mv.db");
		if (!old.renameTo(new File(dir, to + ".mv.db"))) {
			open();
			throw new SQLException("Cannot rename database " + from + ".", "IX000", -9481);
		}
		dbName = to;
		open();
		try (ResultSet rs = conn.getMetaData().getTables(null, "SQLJ", "RETAINED_JARS", null)) {
			if (rs.next()) {
				serverStatement("execute procedure informix.renameinstalledjars()");
			}
		}
		return "Database renamed.";
	}

	/**
	 * Ends the session: its shared worker is released.
	 */
	public void close() throws SQLException {
		if (sharedThread != null && sharedThread.isAlive()) {
			DBAMonitorImpl monitor = (DBAMonitorImpl) sharedThread.dbaMonitor;
			UDRDBAContextImpl.stmtClose(sharedThread);
			try {
				while (monitor.serverWait() != null) {
					// the close posts no SAPI request
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		conn.close();
	}
}
