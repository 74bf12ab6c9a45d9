package informix.jvp.dbapplet.impl;

import com.informix.udr.UDREnv;

import informix.jvp.JVP;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the per-UDR invocation information for a single UDR. However, when
 * invoking UDR, it creates SQLJParamImpl objects. For details, see
 * SQLJParamImpl.java
 */
public class PerJavaUDRContext {

	private final static Logger logger = LoggerFactory
			.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Static cache shared by all contexts, keyed "moduleName:signature". It is used only when
	 * JVP.sql-param.cache is true, which defaults to false.
	 */
	private static final Map<String, SQLJParamImpl> sqljParamMap = new ConcurrentHashMap<>();
	private final String IDName;
	private String moduleName = null;
	private final long lminfo;
	private final DBAMonitorImpl dbaMonitor;
	public boolean noJdbcConn = false;

	private final String database;
	private final String user;
	private final String owner;

	/**
	 * the execution interface to the user code
	 */
	private SQLJParamImpl paramMgr;

	/*
	 * The user-exposed interface to the UDR environment.
	 */
	private final UDREnvImpl udrEnv;
	/**
	 * flag to turn on or off the SQLJParamImpl cache
	 */
	private final boolean sqlParamCache;

	/**
	 * Create a PerJavaUDRContext.
	 * 
	 * @param modName
	 *            Java UDR signature containing entry point (class) name
	 * @param dbaMonitor
	 *            Monitor created via lmSetup()
	 * @param lminfo
	 *            UDRLMInfo structure
	 * @throws SQLException
	 */
	public PerJavaUDRContext(String modName, DBAMonitorImpl dbaMonitor,
			long lminfo) throws SQLException {
		JVP.log.info("PerJavaUDRContext::constructor");
		sqlParamCache = JVP.properties
				.asBool("JVP.sql-param.cache", "false");

		try {
			IDName = modName;
			this.lminfo = lminfo;
			this.dbaMonitor = dbaMonitor;
			paramMgr = null;
			udrEnv = new UDREnvImpl(lminfo);
			moduleName = modName;
			// Database and user names are copied through one 256-byte buffer; copyCString returns
			// the length used.
			byte buf[] = new byte[256];
			int len = UDREnvImpl
					.copyCString(UDRLMInfo.getCurrentDatabase(lminfo), buf);
			database = new String(buf, 0, len);
			len = UDREnvImpl.copyCString(UDRLMInfo.getCurrentUser(lminfo), buf);
			user = new String(buf, 0, len);
			owner = UDRLMInfo.getProcOwner(lminfo);
			noJdbcConn = UDRLMInfo.isSolano(lminfo);

		} catch (Exception e) {
			logger.error("Cannot create PerJavaUDRContext object", e);
			throw GenErr.sqle(-9441, e.toString());
		}
	}

	/**
	 * A module name containing ':' has a jar part that is fully qualified as database.owner.jar
	 * and loaded through udrDBAManager. Without a colon, the class is loaded with Class.forName.
	 */
	private void initDBApplet() throws SQLException {
		logger.info("Initialising JAVA UDR Context");
		try {
			int pos;
			if ((pos = moduleName.indexOf(':')) != -1) {
				String jarName = moduleName.substring(0, pos);
				StringTokenizer tokens = new StringTokenizer(jarName, ".",
						false);
				int numTokens = tokens.countTokens();

				switch (numTokens) {
				// Example: "j:pkg.C" in database d with owner o becomes "d.o.j:pkg.C", and
				// "o.j:pkg.C" becomes "d.o.j:pkg.C". Three or more tokens are left unchanged, so a
				// retry after a failed load does not prefix twice.
				case 1:
					// unqualified jar name: prefix database and owner (or user)
					if (owner != null) {
						moduleName = database + "." + owner + "." + moduleName;
					} else {
						moduleName = database + "." + user + "." + moduleName;
					}
					break;
				case 2:
					// owner-qualified jar name: prefix database
					moduleName = database + "." + moduleName;
					break;
				default:
					break;
				}
				UDRDBAContextImpl.udrDBAManager.loadUDRClass(moduleName);

			} else {
				Class.forName(moduleName);
			}
		} catch (ClassNotFoundException cnfe) {
			logger.error("Error loading UDR class: ", cnfe);
			throw GenErr.sqle(-9442, "<" + moduleName + "> : "
					+ cnfe.getMessage());
		}

		// moduleName is already qualified here, so cache keys use the qualified name.
		if (sqlParamCache) {
			paramMgr = getSQLJParam(dbaMonitor, lminfo);
		} else {
			paramMgr = new SQLJParamImpl(dbaMonitor, lminfo);
		}
	}

	/**
	 * Gets SQLJParamImpl from, or puts it into, the static SQLJParamImpl
	 * cache, keyed by module name and UDR signature.
	 * 
	 * @param dbaMonitor
	 * @param lminfo
	 * @return the cached or newly created SQLJParamImpl
	 * @throws SQLException
	 */
	private SQLJParamImpl getSQLJParam(DBAMonitorImpl dbaMonitor, long lminfo)
			throws SQLException {
		String key = moduleName + ":" + UDRLMInfo.getSignature(lminfo);
		if (!sqljParamMap.containsKey(key)) {
			SQLJParamImpl param = new SQLJParamImpl(dbaMonitor, lminfo);
			sqljParamMap.put(key, param);
			return param;
		}
		return sqljParamMap.get(key);
	}

	/**
	 * Invokes the UDR methods. How the UDR functions are executed are in
	 * SQLJParamImpl.
	 * 
	 * @throws Throwable
	 */
	public void invokeUDR() throws Throwable {
		// Lazy initialisation on the first invocation; later calls reuse paramMgr.
		if (paramMgr == null) {
			initDBApplet();
		}
		if (paramMgr == null)
			throw new NullPointerException("how can this parammgr be null");
		logger.debug("Begining method invocation");
		paramMgr.invoke(lminfo);
		logger.debug("finish method invocation");
	}

	@Override
	public String toString() {
		return "PerJAVAUDRContext: " + IDName;
	}

	public long getLminfo() {
		return lminfo;
	}

	public UDREnv getUDREnv() {
		return udrEnv;
	}

	public SQLJParamImpl getParamMgr() {
		return paramMgr;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void cleanup() {
	}

}
