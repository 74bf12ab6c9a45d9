/*
 * Manages user jars kept in the database: a jar is downloaded from a URL into a temporary
 * directory, stored as a smart blob in 'sqlj'.retained_jars, and later removed, replaced, renamed
 * or given an extra search path. Most public entries open their own direct connection, resolve a
 * db.user.jar name from that connection's database and user, check that the stored state allows
 * the change, then update the tables and tell the running side through jarMap on Windows or
 * UDRLMInfo elsewhere. The deploy and undeploy variants also read the jar's manifest to find
 * deployment descriptors and judr properties files, turn them into SQL and run it on the same
 * connection. Separate entries record UDT external class names and create or drop IfxData cast
 * functions for a type. The temporary directory, the path separator and IsWindows are shared
 * static state.
 */
package informix.jvp.dbapplet.impl;

import com.informix.jdbc.IfxBblob;
import com.informix.jdbc.IfxConnection;
import com.informix.jdbc.IfxDirectConnection;
import com.informix.jdbc.IfxLobDescriptor;
import com.informix.jdbc.IfxLocator;
import com.informix.jdbc.IfxSmartBlob;
import com.informix.judr.JUDRUtils;
import com.informix.util.AdvancedUppercaseProperties;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JarHandler {

	/**
	 * URL for every direct connection opened here; it names no database or user, so getConnDbUser
	 * reads both back from the open connection.
	 */
	static final String ConnURL = "jdbc:informix-direct:";

	/**
	 * Keys read from a judr registration properties file: the comma-separated classes to register,
	 * a prefix for the generated routine names and the grantees for the grant statements.
	 */
	private static final String MANIFEST_REGISTER_NAME = "register-class-name";
	private static final String MANIFEST_REGISTER_PREFIX = "register-class-prefix";
	private static final String MANIFEST_REGISTER_PROPERTIES = "register-class-properties";
	private static final String MANIFEST_REGISTER_GRANTEES = "register-class-grantees";
	/**
	 * Manifest attribute that lists judr properties files inside the jar; processManifestFile
	 * matches it ignoring case.
	 */
	private static final String MANIFEST_JUDR_REGISTRATION = "judr-registration";
	/**
	 * Still collected by processManifestFile, but only so installJarDeploy can log that it is
	 * ignored.
	 */
	private static final String MANIFEST_JUDR_OLD_DESCRIPTOR = "SQLJDeploymentDescriptor";

	/**
	 * Caller codes passed through removeOrReplaceJarInternal to checkJarReferencesBeforeRemoval
	 * and removeJarFromDatabase, and from there to UDRLMInfo.setJarRemoveFlag.
	 */
	private static final int REMOVE = 1;
	private static final int REPLACE = 2;
	/**
	 * Values for the check argument of setThreePartJarName: VERIFY rejects names qualified with
	 * another database or user, NO_VERIFY leaves such names as given.
	 */
	private static final boolean VERIFY = true;
	static final boolean NO_VERIFY = false;

	/**
	 * Environment variable that, when set, chooses the directory for downloaded and extracted jar
	 * files.
	 */
	private static final String jarTmpPath = "JAR_TEMP_PATH";

	private JarHandler() {
	}

	/**
	 * Temporary directory with a trailing separator, computed by the first getJarTmpPath call and
	 * reused afterwards.
	 */
	private static String jarTmpPathVal = null;

	static final String WINOS = "Windows";
	/**
	 * Becomes true in installJarInternal when thisOS starts with WINOS; removeJarFromDatabase,
	 * addOrAlterPath and renameInstalledJars use it to pick jarMap over UDRLMInfo, and
	 * getSlashType fixes its separator from whatever this holds at its first call.
	 */
	static boolean IsWindows = false;
	/**
	 * installJarInternal calls startsWith on this, so it must already hold the operating system
	 * name when any install runs.
	 */
	static String thisOS = null;
	/**
	 * Separator cached by getSlashType on first use.
	 */
	private static String slashType = null;
	private static final String BACKSLASH = "\\";
	private static final String FORWSLASH = "/";

	private final static Logger logger = LoggerFactory.getLogger(JarHandler.class);

	static UDRDBAManagerImpl mgr;

	/**
	 * A deploy value of 0 gives a plain install; any other value also runs the deployment
	 * descriptors and judr registrations in the jar.
	 */
	public static synchronized void installJar(String url, String jarName, int deploy) throws SQLException {

		if (deploy == 0)
			installJar(url, jarName);
		else
			installJarDeploy(url, jarName);
	}

	/**
	 * An undeploy value of 0 gives a plain removal; any other value first runs the REMOVE sections
	 * and judr de-registrations from the stored jar.
	 */
	public static synchronized void removeJar(String jarName, int undeploy) throws SQLException {

		if (undeploy == 0)
			removeJar(jarName);
		else
			removeJarUndeploy(jarName);
	}

	public static synchronized void installJar(String url, String jarName) 
			throws SQLException {
		// One-element arrays serve as out parameters that getConnDbUser fills with the
		// connection's database and user name.
		String[] dbName = new String[1];
		String[] userName = new String[1];

		Connection myConn = getConnDbUser(dbName, userName);
		// When getDatabaseType returns 1, forced send-commit is turned off on this connection
		// before any work; each entry that changes jars repeats this step.
		if (((IfxDirectConnection) myConn).getDatabaseType() == 1)
			((IfxDirectConnection) myConn).setForcedSendCommit(false);

		// Example in database db1 as user joe: 'myjar' becomes db1.joe.myjar, while 'bob.myjar' is
		// rejected because its user part differs.
		String fullJarName = setThreePartJarName(dbName[0], userName[0], jarName, VERIFY);

		installJarInternal(url, fullJarName, myConn);

		myConn.close();
	}

	/**
	 * Order matters: the name is first checked as unused, creating retained_jars on first use,
	 * then the jar is downloaded and validated, then stored, and only then is the running side
	 * told about it. The downloaded file is returned so installJarDeploy can reopen it as a zip.
	 */
	private static File installJarInternal(String url, String fullJarName, Connection myConn)
			throws SQLException {
		logger.info("Installing jar {}...", fullJarName);

		checkRetainedJars(fullJarName, myConn);

		File fileObj = downloadJarFromURL(url, fullJarName);

		installJarData(myConn, fileObj, fullJarName);

		// On Windows a loader cached under this name is dropped from jarMap; elsewhere the jar is
		// added to the global JVP list, and a result of -1 aborts with an error.
		if (thisOS.startsWith(WINOS)) {
			IsWindows = true;
			UDRDBAManagerImpl.jarMap.remove(fullJarName);
		}
		// only do the following if not Windows
		else if (UDRLMInfo.addJarToList(fullJarName, UDRDBAContextImpl.javaLangHandle) == -1)
			throw GenErr.sqle(-9481, " Error adding jar in global JVP list.");
		return fileObj;
	}

	public static synchronized void removeJar(String jarName) throws SQLException {
		logger.info("Removing jar "+jarName+"...");

		removeOrReplaceJarInternal(null, jarName, REMOVE);
	}

	/**
	 * The new jar is downloaded to the same temporary path as the stored one, checked against
	 * every UDR that uses the old jar, and stored under the unchanged name after the old row is
	 * deleted.
	 */
	public static synchronized void replaceJar(String url, String jarName) 
			throws SQLException {
		logger.info("Replacing jar "+jarName+"...");

		removeOrReplaceJarInternal(url, jarName, REPLACE);
	}

	/**
	 * Shared body of remove and replace: resolve the full name, require its row in retained_jars,
	 * for REPLACE download and open the new jar, verify that the UDRs using the jar allow the
	 * change, delete the jar's rows, and for REPLACE store the new file as a fresh row.
	 */
	private static void removeOrReplaceJarInternal(String url, String jarName, int caller)
			throws SQLException {
		String[] dbName = new String[1];
		String[] userName = new String[1];

		Connection myConn = getConnDbUser(dbName, userName);
		if (((IfxDirectConnection) myConn).getDatabaseType() == 1)
			((IfxDirectConnection) myConn).setForcedSendCommit(false);

		String fullJarName = setThreePartJarName(dbName[0], userName[0], jarName, VERIFY);

		checkJarExistence(myConn, fullJarName);

		File fileObj = null;
		ZipFile jarFile = null;

		// Opening the download as a zip both proves it is readable and gives
		// checkJarReferencesBeforeRemoval the entries in which to look up each referencing UDR's
		// class.
		if (caller == REPLACE) {
			fileObj = downloadJarFromURL(url, fullJarName);

			// check that the new jar is valid
			try {
				jarFile = new ZipFile(fileObj);
			} catch (ZipException ze) {
				throw GenErr.sqle(-9481, ze.toString());
			} catch (IOException ioe) {
				throw GenErr.sqle(-9481, ioe.toString());
			}
		}

		try {
			// In REMOVE mode any UDR that uses the jar fails the check; in REPLACE mode each such
			// UDR's class file must exist in jarFile.
			checkJarReferencesBeforeRemoval(myConn, fullJarName, jarFile, caller);
		} catch (SQLException e) {
			// a rejected jar is closed and removed from the path that the installed jar is extracted to
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException ioe) {
				}
				fileObj.delete();
			}
			throw e;
		}

		removeJarFromDatabase(myConn, fullJarName, caller);

		// The zip is closed only after the reference check and the delete, and before
		// installJarData reads the same file again as a plain stream.
		if (caller == REPLACE) {
			try {
				jarFile.close();
			} catch (ZipException ze) {
				throw GenErr.sqle(-9481, ze.toString());
			} catch (IOException ioe) {
				throw GenErr.sqle(-9481, ioe.toString());
			}

			installJarData(myConn, fileObj, fullJarName);
		}

		myConn.close();
	}
	
	/**
	 * Attributes collected from the manifest; a line matches when it starts with one of these
	 * ignoring case, so a 'Name:' line is stored under the key 'name'.
	 */
	private static final String keywords[] = {
			"name",
			MANIFEST_JUDR_REGISTRATION,
			MANIFEST_JUDR_OLD_DESCRIPTOR,
		};
	
	/**
	 * Reads the manifest one line at a time and maps each matching keyword to the trimmed,
	 * comma-separated values after the first colon. Example: 'Name: deploy/a.txt, deploy/b.txt'
	 * gives name -> [deploy/a.txt, deploy/b.txt]; repeated lines append to the same list. Lines
	 * are matched on their own and never joined. Closing the reader also closes the stream passed
	 * in.
	 */
	private static Map<String, List<String>> processManifestFile(InputStream is) throws IOException {
		final Map<String, List<String>> map = new HashMap<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line = null;
			while ( (line = br.readLine()) != null ) {
				line = line.trim();
				// A line without a colon carries no value and is skipped.
				if( !line.contains(":")) continue;
				
				for(String keyword : keywords) {
					if( line.toLowerCase().startsWith(keyword.toLowerCase())) {
						if( !map.containsKey(keyword)) {
							map.put(keyword, new ArrayList<>());
						}
						logger.debug("Registration keyword found -> {}:{}",keyword, line);
						// Only text after the first colon counts; an empty value still adds one
						// empty string, since split of an empty string yields a single element.
						String parsedLine = line.substring(line.indexOf(':')+1).trim();
						String classes[] = parsedLine.split(",");
						for(String c : classes) {
							c = c.trim();
							map.get(keyword).add(c);
						}
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Installs a JAR according to the following steps:
	 * 
	 *  1. Install the jar the same way as a plain install
	 *  2. Process the deployment descriptors named in '/META-INF/MANIFEST.MF'
	 *  3. Process any judr registration properties files
	 * @param url
	 * @param jarName
	 * @throws SQLException
	 */
	public static synchronized void installJarDeploy(String url, String jarName) 
			throws SQLException {
		String[] dbName = new String[1];
		String[] userName = new String[1];


		Connection myConn = getConnDbUser(dbName, userName);
		if (((IfxDirectConnection) myConn).getDatabaseType() == 1)
			((IfxDirectConnection) myConn).setForcedSendCommit(false);

		String fullJarName = setThreePartJarName(dbName[0], userName[0], jarName, VERIFY);

		// installJarInternal returns the temporary copy it downloaded, which is reopened below as
		// a zip to read the manifest and descriptors.
		File jarFile = installJarInternal(url, fullJarName, myConn);

		// Both the zip and the manifest stream close through try-with-resources; an EOFException
		// ends the deploy silently, other zip and I/O errors become SQL errors, and the connection
		// is closed in every case by the finally block.
		try (ZipFile zipObj = new ZipFile(jarFile);) {
			// A jar without META-INF/MANIFEST.MF makes getManifestInputStream throw, at which
			// point the jar itself is already stored.
			try (InputStream inStream = getManifestInputStream(zipObj, jarName);) {
				final Map<String, List<String>> manifestMap = processManifestFile(inStream);
				if(manifestMap.containsKey(MANIFEST_JUDR_OLD_DESCRIPTOR)) {
					logger.warn(
							"{} has been deprecated and is now ignored. "
							+ "Use the 'Name' field or remove the field if you do not want a deployment descriptor processed", 
							MANIFEST_JUDR_OLD_DESCRIPTOR);
				}

				if (manifestMap.containsKey("name")) {
					for(String name : manifestMap.get("name")) {
						logger.info("Processing file: {}",name);
						// readInputFile returns null for a missing entry; that descriptor is
						// logged and skipped so the rest still run.
						String deploymentString = readInputFile(zipObj, name);
						if (deploymentString == null) {
							logger.error("DEPLOYMENT FAILURE: File [{}] not found in jar '{}'. Continuing to look for more deployment descriptors.", name, jarFile);
							continue;
						}
						// Only text between the first BEGIN INSTALL and the first END INSTALL is
						// used; the jar name goes into the error raised when either marker is
						// absent.
						List<String> sqlCommands = processSQL(deploymentString, 
								"BEGIN INSTALL", "END INSTALL", jarName);
						// The two-argument form rethrows the first failing statement, ending the
						// deploy.
						executeSQLCommands(myConn, sqlCommands, fullJarName, name);
					}
				}
				
				// Collect the files named by judr-registration, plus a top-level judr.properties
				final ArrayList<String> judrRegistrationFiles = new ArrayList<>();
				if (manifestMap.containsKey(MANIFEST_JUDR_REGISTRATION)) {
					judrRegistrationFiles.addAll(manifestMap.get(MANIFEST_JUDR_REGISTRATION));
				}
				
				// check for top level judr.properties
				if(zipObj.getEntry("judr.properties")!=null) {
					// Added even when the manifest does not name it; a manifest that also lists
					// judr.properties has it processed twice.
					judrRegistrationFiles.add("judr.properties");
				}
									
				// actual register processing
				for (String judrRegistrationFile : judrRegistrationFiles) {
					logger.info("Processing file: {}",judrRegistrationFile);
					final AdvancedUppercaseProperties prop = new AdvancedUppercaseProperties();
					ZipEntry entry = zipObj.getEntry(judrRegistrationFile);
					if( entry == null ) {
						logger.error("Could not locate properties file[{}] inside of the jar: {}", judrRegistrationFile, jarFile);
						continue;
					}
					// Properties are read straight from the zip entry; a missing entry is logged
					// above and skipped.
					prop.load(zipObj.getInputStream(entry));
					logger.debug("Loaded properties from {}.\n {}", judrRegistrationFile, prop);
					final String prefix = prop.getProperty(MANIFEST_REGISTER_PREFIX, "");
					// grant to public if no grantees are declared in the properties
					final String grantees = prop.getProperty(MANIFEST_REGISTER_GRANTEES, "PUBLIC");
					// A properties file without register-class-name contributes no statements.
					if (prop.getProperty(MANIFEST_REGISTER_NAME) == null)
						continue;
					for (String name: prop.getProperty(MANIFEST_REGISTER_NAME).split(",")) {
						name = name.trim();
						logger.info("Registering class: {}",name);
						// Each class is loaded from this jar to generate its install and grant
						// SQL; a class that cannot be loaded yields an empty list and is only
						// logged.
						List<String> sqlCommands = processSQLFromclass(fullJarName, prefix, name, grantees);
						executeSQLCommands(myConn, sqlCommands, fullJarName, name);
					}
				}
			}
		} catch (EOFException eof) {
			// ignored
		} catch (ZipException ze) {
			throw GenErr.sqle(-9481, ze.toString());
		} catch (IOException ioe) {
			throw GenErr.sqle(-9481, ioe.toString());
		} finally  {
			myConn.close();
		}
	}
	
	/**
	 * Loads the class as 'fullJarName:className' through the DBA manager, then collects JUDRUtils'
	 * install statements, written against the 'thisjar' placeholder that executeSQLCommands later
	 * replaces, followed by grant statements for the given grantees.
	 */
	private static List<String> processSQLFromclass(String fullJarName, final String prefix, String className,
			final String grantees) throws SQLException {
		final ArrayList<String> sqlCommands = new ArrayList<>();
		try {
			UDRDBAContextImpl.udrDBAManager.loadUDRClass(fullJarName + ":" +className);
			
			for (String sql : JUDRUtils.getInstallSqlStatementsFromClassFile(UDRDBAContextImpl.udrDBAManager.getLoadedClass(fullJarName + ":" +className), "thisjar", prefix)) {
				sqlCommands.add(sql);
			}
			
			for (String sql : JUDRUtils.getGrantPermissionCommands(UDRDBAContextImpl.udrDBAManager.getLoadedClass(fullJarName + ":" +className), prefix, grantees)) {
				sqlCommands.add(sql);
			}
			
		} catch (ClassNotFoundException e) {
			logger.error("Could not load UDR class during installJarDeploy: {}", className, e);
		}
		return sqlCommands;
	}

	/**
	 * Defaults to rethrowing the first failing statement, which the install side relies on.
	 */
	private static void executeSQLCommands(Connection myConn, List<String> sqlCommands, String fullJarName,
			String name) throws SQLException {
		executeSQLCommands(myConn, sqlCommands, fullJarName, name, true);
	}

	/**
	 * Runs the statements in list order on one Statement. The first statement not starting with
	 * create, grant, drop or revoke, in any case, aborts the whole list even when throwException
	 * is false. With throwException false, as undeploy uses, a failing statement is logged and the
	 * next one still runs.
	 */
	private static void executeSQLCommands(Connection myConn, List<String> sqlCommands, String fullJarName,
			String name, final boolean throwException) throws SQLException {
		try (Statement stmt = myConn.createStatement();) {
			for (String query : sqlCommands) {
				final String lowerQuery = query.toLowerCase();
				if (!lowerQuery.startsWith("create") && 
					!lowerQuery.startsWith("grant") && 
					!lowerQuery.startsWith("drop") &&
					!lowerQuery.startsWith("revoke")) {
					logger.error("Unsupported command from deployment descriptor: {}", query);
					throw GenErr.sqle(-9493, query);
				}
				
				// Only create statements carry an external name, so only they get 'thisjar:'
				// replaced by the full jar name.
				if(lowerQuery.startsWith("create")) {
					query = replaceThisjar(query, fullJarName);
				}
				
				try {
					logger.debug("Executing SQL: {}",query);
					stmt.execute(query);
				} catch (SQLException sqle) {
					logger.warn("SQL Failure: '{}' from descriptor file '{}' : {}", query, name, sqle.toString());
					if(throwException) {
						throw sqle;
					}
				}
			}
		}
	}

	/**
	 * Takes the first occurrence of each marker, so the section is the text between the first
	 * begin marker and the first end marker, split on every semicolon. Example: 'BEGIN INSTALL
	 * create function f ...; grant execute on f to public; END INSTALL' gives two statements.
	 * StringTokenizer drops empty pieces, so ';;' adds nothing, and a semicolon inside quoted text
	 * also splits.
	 */
	private static List<String> processSQL(String deploymentString, String beginToken, String endToken, String deploymentFile)
			throws SQLException {
		final ArrayList<String> commands = new ArrayList<>();

		int beginPos = deploymentString.indexOf(beginToken);
		int endPos = deploymentString.indexOf(endToken);
		if (beginPos == -1 || endPos == -1) // begin or end token not found
			throw GenErr.sqle(-9482, deploymentFile);

		deploymentString = deploymentString.substring(beginPos + beginToken.length(), endPos).trim();
		StringTokenizer token = new StringTokenizer(deploymentString, ";");
		while (token.hasMoreTokens()) {
			commands.add(token.nextToken().trim());
		}
		return commands;
	}

	/**
	 * Reads the whole entry into a byte array sized from the entry's recorded size and decodes it
	 * with the platform default charset. A missing entry returns null; a read shorter than the
	 * recorded size raises an error.
	 */
	private static String readInputFile(ZipFile zipObj, String name) throws IOException, SQLException {
		ZipEntry depEntry = zipObj.getEntry(name);
		if( depEntry==null ) {
			return null;
		}

		try (InputStream depIn = zipObj.getInputStream(depEntry);) {
			byte[] ba = new byte[(int) depEntry.getSize()];
			int bytesRead = depIn.readNBytes(ba, 0, ba.length);
			if (bytesRead != depEntry.getSize())
			{
				throw GenErr.sqle(-9487, "Incorrect size read from manifest file");
			}
			return new String(ba);
		}
	}
	
	/**
	 * Uninstalls a JAR in a 'deployed' fashion according to the following
	 * steps:
	 *  1. Check that the jar exists.
	 *  2. Process the remove section of the deployment descriptors named in 'META-INF/MANIFEST.MF'.
	 *  3. Process any judr registration properties files the same way.
	 *  4. Remove the jar the same way as a plain remove.
	 * 
	 * @param jarName A user application JAR name.
	 * @throws SQLException
	 */
	public static synchronized void removeJarUndeploy(String jarName) throws SQLException {
		String[] dbName = new String[1];
		String[] userName = new String[1];

		Connection myConn = getConnDbUser(dbName, userName);
		if (((IfxDirectConnection) myConn).getDatabaseType() == 1)
			((IfxDirectConnection) myConn).setForcedSendCommit(false);

		String fullJarName = setThreePartJarName(dbName[0], userName[0], jarName, VERIFY);

		checkJarExistence(myConn, fullJarName);

		/*
		 * Need to extract the jar from retained_jars to a temp file in order
		 * to un-deploy it.
		 */
		String fileName = getJarTmpPath() + fullJarName;
		// The temporary copy is named like the one downloadJarFromURL writes: db1.joe.myjar
		// becomes <tmp path>db1.joe.myjar.jar. An existing copy is reused; otherwise the bytes are
		// read back from retained_jars.
		if (  !fileName.endsWith(".jar") )
			fileName += ".jar";

		File jarFile = new File(fileName);
		if (!jarFile.exists()) {
			try (PreparedStatement prep = myConn.prepareStatement(
					"select jardata from 'sqlj'.retained_jars where jarname = ?");) {
				prep.setString(1, fullJarName);
				try (ResultSet rs = prep.executeQuery();) {
					// checkJarExistence has just confirmed the row, so the first row is read
					// without testing the result of next().
					rs.next();
					Blob blob = rs.getBlob("jardata");
					// The whole blob is loaded into memory in one call; Blob positions start at 1.
					byte[] blobdata = blob.getBytes(1, (int) blob.length());
					try (FileOutputStream out = new FileOutputStream(fileName);) {
						out.write(blobdata);
					} catch (IOException ioe) {
						logger.info("Error writing jar blob data to file: {}", ioe);
						throw GenErr.sqle(-9481, ioe.toString());
					}
				}
			}
		}
		try (ZipFile zipObj = new ZipFile(jarFile);) {
			try (InputStream inStream = getManifestInputStream(zipObj, jarName);) {
				final Map<String, List<String>> manifestMap = processManifestFile(inStream);
				if (manifestMap.containsKey("name")) {
					for(String name : manifestMap.get("name")) {
						logger.info("Reading deployment file: {}",name);
						String deploymentString = readInputFile(zipObj, name);
						if( deploymentString == null) {
							logger.info("DEPLOYMENT FAILURE: File [{}] not found in jar '{}'. Continuing to look for more deployment descriptors.", name, zipObj.getName());
							continue;
						}
						// Only the REMOVE section is used, and with throwException false a failing
						// drop or revoke is logged while the remaining statements still run.
						List<String> sqlCommands = processSQL(deploymentString, "BEGIN REMOVE",
								"END REMOVE", jarName);
						
						executeSQLCommands(myConn, sqlCommands, fullJarName, name, false);
					}
				}
				
				// Collect the files named by judr-registration, plus a top-level judr.properties
				final ArrayList<String> judrRegistrationFiles = new ArrayList<>();
				if (manifestMap.containsKey(MANIFEST_JUDR_REGISTRATION)) {
					judrRegistrationFiles.addAll(manifestMap.get(MANIFEST_JUDR_REGISTRATION));
				}
				
				// check for top level judr.properties
				if(zipObj.getEntry("judr.properties")!=null) {
					judrRegistrationFiles.add("judr.properties");
				}
									
				// actual de-register processing
				for (String judrRegistrationFile : judrRegistrationFiles) {
					logger.info("Processing file: {}",judrRegistrationFile);
					final AdvancedUppercaseProperties prop = new AdvancedUppercaseProperties();
					ZipEntry entry = zipObj.getEntry(judrRegistrationFile);
					if( entry == null ) {
						logger.error("Could not locate properties file[{}] inside of the jar: {}", judrRegistrationFile, jarFile);
						continue;
					}
					prop.load(zipObj.getInputStream(entry));
					logger.debug("Loaded properties from {}.\n {}", judrRegistrationFile, prop);
					final String prefix = prop.getProperty(MANIFEST_REGISTER_PREFIX, "");
					if (prop.getProperty(MANIFEST_REGISTER_NAME) == null)
						continue;
					for (String name: prop.getProperty(MANIFEST_REGISTER_NAME).split(",")) {
						name = name.trim();
						logger.info("De-registering class: {}",name);
						
						// Stays empty when the class cannot be loaded, so nothing is dropped for
						// that class.
						List<String> sqlCommands = new ArrayList<>();
						
						try {
							UDRDBAContextImpl.udrDBAManager.loadUDRClass(fullJarName + ":" +name);
							
							for (String sql : JUDRUtils.getUninstallSqlStatementsFromClassFile(UDRDBAContextImpl.udrDBAManager.getLoadedClass(fullJarName + ":" +name), prefix)) {
								sqlCommands.add(sql);
							}
							
						} catch (ClassNotFoundException e) {
							logger.error("Could not load UDR class during uninstallJarDeploy: {}", name, e);
						}
						
						executeSQLCommands(myConn, sqlCommands, fullJarName, name, false);
					}
				}
			}
		} catch (EOFException eof) {
			// ignored
		} catch (ZipException ze) {
			throw GenErr.sqle(-9481, ze.toString());
		} catch (IOException ioe) {
			throw GenErr.sqle(-9481, ioe.toString());
		}
		
		// References are checked only after the undeploy SQL has run, so UDRs the descriptors
		// dropped no longer block removal; any UDR still using the jar aborts here.
		checkJarReferencesBeforeRemoval(myConn, fullJarName, null, REMOVE);

		removeJarFromDatabase(myConn, fullJarName, REMOVE);

		myConn.close();
	}

	/**
	 * Add a directory to the file path to find a jar file.
	 * 
	 * @param jarName
	 * @param path
	 * @throws SQLException
	 */
	public static synchronized void alterJavaPath(String jarName, String path) throws SQLException {
		logger.info("Alter java path to '{}' for jar '{}'...", path, jarName);

		String[] dbName = null;
		String[] userName = null;

		Connection myConn = null;

		// The literal jar name 'NULL' skips qualification and the existence check: the path is
		// stored under 'NULL' as given, and getConnDbUser gets null arrays so it reads no database
		// or user.
		if (!jarName.equals("NULL")) {
			dbName = new String[1];
			userName = new String[1];
		}
		myConn = getConnDbUser(dbName, userName);
		if (((IfxDirectConnection) myConn).getDatabaseType() == 1)
			((IfxDirectConnection) myConn).setForcedSendCommit(false);

		String fullJarName = jarName;
		if (!jarName.equals("NULL")) {
			fullJarName = setThreePartJarName(dbName[0], userName[0], jarName, VERIFY);
			checkJarExistence(myConn, fullJarName);
		}

		addOrAlterPath(myConn, fullJarName, path);

		myConn.close();
	}

	/**
	 * Any user-defined type to which a Java class will be associated must
	 * register its Java class name with a call to sqlj.setUDTExternalName.
	 * 
	 * @param sqlName
	 *            names an existing user-defined type.
	 * @param externalName
	 *            names a class which implements the SQLData interface.
	 * @throws SQLException
	 */
	public static synchronized void setUDTExternalName(String sqlName, String externalName) throws SQLException {
		logger.info("Setting UDT external name as " + externalName + " for type " + sqlName + "...");

		//
		// First check if the type is a collection type
		//
		StringTokenizer token = new StringTokenizer(sqlName, "(", false);
		// A collection type such as 'set(integer not null)' splits on '(' into more than one
		// token; when its first token is exactly set, list or multiset in lowercase, that word
		// replaces sqlName and the type lookup is skipped.
		int numTokens = token.countTokens();
		boolean complextype = false;
		if (numTokens > 1 && token.hasMoreTokens()) {
			String type = token.nextToken().trim();
			if (type.equals("set") || type.equals("list") || type.equals("multiset")) {
				complextype = true;
				sqlName = type;
			}
		}

		try (IfxDirectConnection myConn = new IfxDirectConnection(ConnURL);) {
			try (Statement stmt = myConn.createStatement();) {
				// A result of 0 from gettypebyname is reported as an unrecognized type.
				if (!complextype && myConn.gettypebyname(null, sqlName.toLowerCase()) == 0) {
					logger.error("ERROR: {} is not a recognized type.",sqlName);
					throw GenErr.sqle(-9483, sqlName);
				}

				// prepend jarname (if there is one) with database name & owner
				externalName = qualifyExternalName(externalName, myConn);

				// The mapping table is created on first use, and select on it is granted to public
				// on every call.
				stmt.execute("create table if not exists 'sqlj'.udtextnames(sqlname varchar(255) unique, "
						+ "externalname varchar(255))");
				stmt.execute("grant select on 'sqlj'.udtextnames to public as 'sqlj'");

				// sqlname is unique, so a second mapping for the same type fails at this insert.
				try (PreparedStatement prep = myConn.prepareStatement("insert into 'sqlj'.udtextnames values(?, ?)");) {
					prep.setString(1, sqlName.toLowerCase());
					prep.setString(2, externalName);
					prep.executeUpdate();
				}
			}
		} catch (SQLException e) {
			// Only an error with code -206 and SQLSTATE 42000 is swallowed; every other failure
			// propagates.
			boolean OK = e.getErrorCode() == -206 && e.getSQLState().equals("42000");
			if (!OK) {
				throw e;
			}
		}
	}

	/**
	 * unsets (removes) the external Java class name currently set for the
	 * specified sqlName.
	 * 
	 * @param sqlName
	 *            names an existing user-defined type with an external java
	 *            class name set through a previous call to setUDTExternalName.
	 * @throws SQLException
	 */
	public static synchronized void unsetUDTExternalName(String sqlName) throws SQLException {
		logger.info("UnSetting UDT external name for type " + sqlName + "...");
		try (Connection myConn = DriverManager.getConnection(ConnURL);) {
			try (PreparedStatement prep = myConn.prepareStatement(
					"delete from 'sqlj'.udtextnames where sqlname = ?");) {
				prep.setString(1, sqlName.toLowerCase());
				prep.executeUpdate();
			}
		}

		// After the row is deleted the UDT cache clean flag is raised through UDRLMInfo, and -1
		// from that call becomes an error naming the type; deleting a type that had no row is not
		// an error.
		if (UDRLMInfo.setUDTCacheCleanFlag(UDRDBAContextImpl.javaLangHandle) == -1)
			throw GenErr.sqle(-9300, sqlName);
	}

	/**
	 * Generates and registers IfxData version of the combination of the
	 * input/output functions for UDT support.
	 * 
	 * @param sqlName
	 *            names an existing typical user-defined/fixed length type.
	 * @throws SQLException
	 */
	public static synchronized void registerJUDTfuncs(String sqlName) throws SQLException {
		logger.info("Registering UDT support functions for type {}...",sqlName);

		try (IfxDirectConnection myConn = (IfxDirectConnection) DriverManager.getConnection(ConnURL);) {
			try (Statement stmt = myConn.createStatement();) {
				if (myConn.gettypebyname(null, sqlName.toLowerCase()) == 0) {
					logger.error("{} is not a recognized type.",sqlName);
					throw GenErr.sqle(-9483, sqlName);
				}

				//
				// Create all the casts & cast functions
				// register send/recv, lvarchar & impexp 
				//
				final String sqlNameLower = sqlName.toLowerCase();
				// Each of the four formats gets its own functions and casts in both directions;
				// the first failing statement stops the remaining formats.
				registerInOutFuncs(stmt, sqlNameLower, "LVARCHAR");
				registerInOutFuncs(stmt, sqlNameLower, "SENDRECV");
				registerInOutFuncs(stmt, sqlNameLower, "IMPEXP");
				registerInOutFuncs(stmt, sqlNameLower, "IMPEXPBIN");
			}
		}
	}

	/**
	 * Example for type point and format LVARCHAR: creates IfxJavaLVARCHARIn_point(LVARCHAR)
	 * returning point, an implicit cast from LVARCHAR to point, IfxJavaLVARCHAROut_point(point)
	 * returning LVARCHAR and an explicit cast back, granting execute on both functions to public.
	 * Each function is created before the cast that names it.
	 */
	private static void registerInOutFuncs(Statement stmt, String sqlName, String format) throws SQLException{
		// Create an implicit cast from the format to this type,
		// backed by IfxDataPointer.IfxDataInput(java.lang.Object), the function first
		stmt.executeUpdate("create function IfxJava"+format+"In_"  + sqlName.toLowerCase() + "(" + format + ") returns "
				 + sqlName.toLowerCase() + 
				" external name 'com.informix.jdbc.IfxDataPointer.IfxDataInput(java.lang.Object)'"
 				+ " language java");
		stmt.executeUpdate("create implicit cast (" + format + " as " + sqlName.toLowerCase() + 
				" with IfxJava"+format+"In_"  + sqlName.toLowerCase() + ")");
		stmt.executeUpdate("grant execute on function IfxJava"+format+"In_" + sqlName.toLowerCase() + " to public");
	

		// Create an explicit cast from this type to the format,
		// backed by IfxDataPointer.IfxDataOutput(java.sql.SQLData), the function first
		stmt.executeUpdate("create function IfxJava" + format + "Out_" + sqlName.toLowerCase() + "(" + sqlName.toLowerCase() + ")"
				+ " returns " + format 
				+ " external name 'com.informix.jdbc.IfxDataPointer.IfxDataOutput(java.sql.SQLData)'"
				+ " language java not variant");
		stmt.executeUpdate("create explicit cast ("   + sqlName.toLowerCase() + " as " + format + 
				" with IfxJava"+format+"Out_" + sqlName.toLowerCase() + ")");
		stmt.executeUpdate("grant execute on function IfxJava"+format+"Out_" + sqlName.toLowerCase() + " to public");
	}

	/**
	 * Removes IfxData casts & functions of the combination of the input/output
	 * functions for UDT support.
	 * 
	 * @param sqlName
	 *            names an existing typical user-defined/fixed length type.
	 * @throws SQLException
	 */
	public static synchronized void unregisterJUDTfuncs(String sqlName) throws SQLException {
		logger.info("Unregistering UDT support functions for type "+sqlName+"...");

		try (IfxDirectConnection myConn = (IfxDirectConnection) DriverManager.getConnection(ConnURL);) {
			try (Statement stmt = myConn.createStatement();) {
				if (myConn.gettypebyname(null, sqlName.toLowerCase()) == 0) {
					logger.info("ERROR: "+ sqlName + " is not a recognized type.");
					throw GenErr.sqle(-9483, sqlName);
				}

				//
				// Drop all the casts & cast functions
				// for send/recv, lvarchar & impexp 
				//
				final String sqlNameLower = sqlName.toLowerCase();
				unregisterInOutFuncs(stmt, sqlNameLower, "LVARCHAR");
				unregisterInOutFuncs(stmt, sqlNameLower, "SENDRECV");
				unregisterInOutFuncs(stmt, sqlNameLower, "IMPEXP");
				unregisterInOutFuncs(stmt, sqlNameLower, "IMPEXPBIN");
			}
		}
	}

	/**
	 * Each cast is dropped before the function it uses, reversing the order in which
	 * registerInOutFuncs created them.
	 */
	private static void unregisterInOutFuncs(Statement stmt, String sqlName, String format) throws SQLException {

		dropCast(stmt, format, sqlName);
		dropFunction(stmt, "IfxJava"+format+"In_" + sqlName);

		dropCast(stmt, sqlName, format);
		dropFunction(stmt, "IfxJava"+format+"Out_" + sqlName);
	}

	private static void dropCast(Statement stmt, String from, String to) throws SQLException {
		String stmtText = "drop cast (" + from + " as " + to + ")";
		try {
			stmt.executeUpdate(stmtText);
		} catch (SQLException e) {
			// An error with code -9634 is ignored and any other is rethrown, so unregistering
			// continues past that one failure.
			if (e.getErrorCode() != -9634) {
				throw e;
			}
		}
	}

	private static void dropFunction(Statement stmt, String signature) throws SQLException {
		String stmtText = "drop function " + signature;
		try {
			stmt.executeUpdate(stmtText);
		} catch (SQLException e) {
			// Only error code -674 is ignored here; other drop failures propagate to the caller.
			if (e.getErrorCode() != -674) {
				throw e;
			}
		}
	}

	/**
	 * Opens a new direct connection that the caller owns and must close. When both arrays are
	 * given, their first slots receive the connection's database name and user name; with either
	 * one null nothing is read.
	 */
	private static Connection getConnDbUser(String[] db, String[] user) throws SQLException {
		Connection myConn = null;

		myConn = new IfxDirectConnection(ConnURL);

		if (db != null && user != null) {
			db[0] = ((IfxConnection) myConn).getDbName();
			user[0] = myConn.getMetaData().getUserName();
		}

		return myConn;
	}

	// The check parameter rejects jar names whose explicit database or user
	// part differs from the current database and user.
	static String setThreePartJarName(String dbName, String userName, String jarName, boolean check) 
			throws SQLException {
		// Dots split the name into parts, with empty parts dropped. For db1 and joe: 'jar' gives
		// db1.joe.jar, 'joe.jar' gives db1.joe.jar, 'db1.joe.jar' is kept, and four or more parts
		// return null. A name like 'a.jar' counts as two parts, with 'a' taken as the user.
		// Comparisons ignore case, but the given spelling is kept.
		StringTokenizer tokens = new StringTokenizer(jarName, ".", false);
		int numTokens = tokens.countTokens();
		String fullJarName = null;

		switch (numTokens) {
		case 1:
			fullJarName = dbName + "." + userName + "." + jarName;
			break;

		case 2:
			if (check) {
				String user = tokens.nextToken();
				if (!user.toLowerCase().equals(userName.toLowerCase())) {
					logger.info("Invalid jar name. Must use current user name.");
					throw GenErr.sqle(-9484);
				}
			}

			fullJarName = dbName + "." + jarName;
			break;

		case 3:
			if (!check)
				return jarName;

			String db = tokens.nextToken();
			String user = tokens.nextToken();

			if (!db.toLowerCase().equals(dbName.toLowerCase()) || !user.toLowerCase().equals(userName.toLowerCase())) {
				logger.error("Invalid jar name. Must use current database and user names.");
				throw GenErr.sqle(-9484);
			}

			fullJarName = jarName;
			break;

		default:
			break;
		}

		return fullJarName;
	}

	/**
	 * Creates retained_jars with a unique jarname and a Blob column on first use; otherwise raises
	 * an error when the name is already stored, so an install never overwrites a jar.
	 */
	private static void checkRetainedJars(String fullJarName, Connection myConn) throws SQLException {
		try (Statement stmt = myConn.createStatement();) {

			boolean tableExists = false;

			try (ResultSet rs = stmt.executeQuery("select tabname from 'informix'.systables where tabname" + " = "
					+ "'retained_jars' and owner = 'sqlj'");) {
				tableExists = rs.next();
			}

			if (!tableExists) {
				stmt.execute("create table 'sqlj'.retained_jars(jarname varchar(255) "
						+ "not null unique, jardata Blob)");
			} else {
				try (PreparedStatement prep = myConn.prepareStatement(
						"select jarname from 'sqlj'.retained_jars where jarname = ?");) {
					prep.setString(1, fullJarName);
					try (ResultSet rs = prep.executeQuery();) {
						if (rs.next()) {
							throw GenErr.sqle(-9485, fullJarName);
						}
					}
				}
			}
		}
	}

	private static File downloadJarFromURL(String urlVal, String jarName) 
			throws SQLException {
		File fileObj = null;
		URL urlObj = null;
		String url = urlVal;
		int idx = 0;
		String envVar = null;

		// In a file URL, '$NAME/' has NAME replaced by that environment variable's value:
		// 'file:$HOME/lib/a.jar' with HOME set to /u/joe becomes 'file:/u/joe/lib/a.jar'. Without
		// a slash after the name no substitution happens.
		if (urlVal.startsWith("file") && (idx = urlVal.indexOf("$")) > -1) {
			int idx2 = urlVal.indexOf('/', idx);
			if (idx2 > -1) {
				envVar = urlVal.substring(idx + 1, idx2);
			}

			if (envVar != null) {
				String first = urlVal.substring(0, idx);
				String last = urlVal.substring(idx2, urlVal.length());
				String envVal = getEnv(envVar);
				url = first + envVal + last;
			}
		}

		if (url.startsWith("file")) {
			String name = url.substring(url.indexOf("/") + 1);
			File file = new File(name);
			// otherwise the original url is used
			if (file.exists() && file.canRead()) {
				try {
					urlObj = new URL("file", null, name);
				} catch (MalformedURLException mue) {
					logger.info(mue.toString());
					throw GenErr.sqle(-9486);
				}
			}
		}

		try {
			if (urlObj == null)
				urlObj = new URL(url);
		} catch (MalformedURLException mue) {
			logger.info(mue.toString());
			throw GenErr.sqle(-9486);
		}

		try (InputStream inStream = urlObj.openStream();) {
			// The stream is copied in 512-byte chunks into <tmp path><jarName>.jar, adding .jar
			// only when missing and overwriting any file of that name.
			String jarFileName = jarName;
			if (!jarName.endsWith(".jar"))
				jarFileName = jarName.concat(".jar");

			String fileName = getJarTmpPath() + jarFileName;
			fileObj = new File(fileName);

			try (FileOutputStream out = new FileOutputStream(fileObj);) {
				int count = 0;
				byte[] buf = new byte[512];

				while ((count = inStream.read(buf)) > 0) {
					out.write(buf, 0, count);
				}
			}
		} catch (FileNotFoundException fnfe) {
			throw GenErr.sqle(-9498, fnfe.toString());
		} catch (IOException ioe) {
			throw GenErr.sqle(-9481, ioe.toString());
		}

		// check that the jar is valid
		try (ZipFile zip = new ZipFile(fileObj);) {
			// just trying to open the jar
		} catch (IOException ze) {
			// Opening the copy as a zip is the only validity check; a file that fails it is
			// deleted before the error is raised.
			fileObj.delete();
			throw GenErr.sqle(-9486);
		}

		return fileObj;
	}

	/**
	 * Writes the whole file into a new smart large object in one IfxLoWrite call, whose length is
	 * an int, then inserts the name with a blob built from the returned locator. On any I/O or SQL
	 * failure the temporary file is deleted before the error is rethrown.
	 */
	private static void installJarData(Connection myConn, File fileObj, String fullJarName)
			throws SQLException {
		try (InputStream inStream = new FileInputStream(fileObj);
				PreparedStatement prep = myConn.prepareStatement(
					"insert into 'sqlj'.retained_jars " + "values(?, ?)")) {
			prep.setString(1, fullJarName);

			IfxLobDescriptor loDesc = new IfxLobDescriptor(myConn);
			loDesc.setCreateFlags(1);

			IfxLocator loPtr = new IfxLocator();

			IfxSmartBlob smb = new IfxSmartBlob(myConn);
			int loFd = smb.IfxLoCreate(loDesc, 8, loPtr);

			smb.IfxLoWrite(loFd, inStream, (int) fileObj.length());

			smb.IfxLoClose(loFd);

			Blob blb = new IfxBblob(loPtr);

			prep.setBlob(2, blb);

			prep.executeUpdate();

			prep.close();
			inStream.close();

		} catch (FileNotFoundException fnfe) {
			fileObj.delete();
			throw GenErr.sqle(-9481, fnfe.toString());
		} catch (IOException ioe) {
			fileObj.delete();
			throw GenErr.sqle(-9481, ioe.toString());
		} catch (SQLException sqle) {
			fileObj.delete();
			throw sqle;
		}
	}

	/**
	 * Raises the same error whether retained_jars itself is missing or the name has no row in it.
	 */
	static void checkJarExistence(Connection myConn, String fullJarName) 
			throws SQLException {
		try (Statement stmt = myConn.createStatement();) {
			try (ResultSet rs = stmt.executeQuery("select tabname from 'informix'.systables " + "where tabname = '"
					+ "retained_jars' and owner = 'sqlj'");) {
				boolean tabExists = rs.next();

				if (!tabExists) {
					throw GenErr.sqle(-9487, fullJarName);
				}
			}

			try (PreparedStatement prep = myConn.prepareStatement(
					"select jarname from 'sqlj'.retained_jars where jarname = ?");) {
				prep.setString(1, fullJarName);
				try (ResultSet rs = prep.executeQuery();) {
					boolean jarExists = rs.next();

					if (!jarExists) {
						throw GenErr.sqle(-9487, fullJarName);
					}
				}
			}
		}
	}

	/**
	 * Scans every routine with langid 3 and treats the text before the first colon of its external
	 * name as the jar it uses. A jar matches when it equals the full name or its last dot part:
	 * for db1.joe.myjar both 'db1.joe.myjar' and 'myjar' match. REMOVE fails on the first match;
	 * REPLACE fails when the new jar lacks a matching routine's class.
	 */
	private static void checkJarReferencesBeforeRemoval
		(Connection myConn, String fullJarName, ZipFile jarFile, int caller)
			throws SQLException {
		try (Statement stmt = myConn.createStatement();) {
			try (ResultSet rs = stmt.executeQuery("select procname, owner," + " (paramtypes::lvarchar) as paramtypes,"
					+ " externalname from 'informix'.sysprocedures where" + " langid = 3");) {
				String ext;
				String jar;
				while (rs.next()) {
					ext = rs.getString("externalname");
					int pos = ext.indexOf(':');
					if (pos != -1) { // might get "file://..."
						jar = ext.substring(0, pos);
						String jarID = fullJarName.substring(fullJarName.lastIndexOf('.') + 1, fullJarName.length());
						if ((jar.equals(jarID) || jar.equals(fullJarName))) {
							if (caller == REMOVE) {
								if(logger.isErrorEnabled()) {
									logger.error("Cannot uninstall jar '{}'. Existing dependent UDR: {}.{}({})", fullJarName, 
										rs.getString("owner").trim(),
										rs.getString("procname").trim(), 
										rs.getString("paramtypes").trim());
								}
								throw GenErr.sqle(-9488);
							} else if (caller == REPLACE) {
								int parenPos = ext.indexOf('(');
								if (parenPos == -1)
									parenPos = ext.length();
								// Example: 'db1.joe.myjar:com.x.Util.fn(int)' gives
								// 'com.x.Util.fn', then 'com.x.Util' after dropping the method,
								// then the entry name 'com/x/Util.class'.
								String className = ext.substring(pos + 1, parenPos);
								className = className.substring(0, className.lastIndexOf('.'));
								className = className.replace('.', '/') + ".class";

								//
								// The class of every UDR that references the old
								// jar must also exist in the new jar, otherwise
								// the replace is aborted.
								//
								ZipEntry entry = jarFile.getEntry(className);
								if (entry == null) {
									throw GenErr.sqle(-9489, className);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes the jar row and any alter_java_paths row, then on Windows drops the cached loader
	 * and elsewhere flags the jar in the JVP list with the caller code. Only REMOVE deletes the
	 * temporary copy, because REPLACE has just written the new jar to that same path and stores it
	 * next.
	 */
	private static void removeJarFromDatabase(Connection myConn, String fullJarName, int caller)
			throws SQLException {
		try (Statement stmt = myConn.createStatement();) {
			try (PreparedStatement prep = myConn.prepareStatement(
					"delete from 'sqlj'.retained_jars where jarname = ?");) {
				prep.setString(1, fullJarName);
				prep.executeUpdate();
			}

			boolean tableExists = false;
			try (ResultSet rs = stmt.executeQuery("select tabname from 'informix'.systables "
					+ "where tabname = 'alter_java_paths' and owner = 'sqlj'");) {
				tableExists = rs.next();
			}

			if (tableExists) {
				try (PreparedStatement prep = myConn.prepareStatement(
						"delete from 'sqlj'.alter_java_paths where jarname = ?");) {
					prep.setString(1, fullJarName);
					prep.executeUpdate();
				}
			}
		}

		if (IsWindows)
			UDRDBAManagerImpl.jarMap.remove(fullJarName);
		else if (UDRLMInfo.setJarRemoveFlag(fullJarName, UDRDBAContextImpl.javaLangHandle, caller) == -1)
			throw GenErr.sqle(-9301, fullJarName);

		if (caller == REMOVE) {
			File fileObj = new File(getJarTmpPath() + fullJarName + ".jar");
			fileObj.delete();
		}
	}

	/**
	 * Gets an InputStream that reads the jar's manifest.
	 * 
	 * @param zipObj
	 *             A {@link ZipFile} containing a <code>MANIFEST.MF</code>
	 * @param jarName
	 *             The jar name used in error reports
	 * @return The {@link InputStream}
	 * @throws SQLException if the jar has no manifest or it cannot be read
	 */
	private static InputStream getManifestInputStream( final ZipFile zipObj, String jarName) throws SQLException {
		// The entry is looked up by this exact name only.
		final ZipEntry entry = zipObj.getEntry("META-INF/MANIFEST.MF");
		if (entry == null) {
			logger.error("No deployment descriptors processed. Jar [{}] has no manifest file.",jarName);
			throw GenErr.sqle(-9490, jarName);
		}
		try {
			return zipObj.getInputStream(entry);
		} catch (IOException ioe) {
			throw GenErr.sqle(-9481, ioe.toString());
		}
	}

	/**
	 * Creates alter_java_paths on first use. A jar name without a row is inserted with no further
	 * notice; for an existing row the running side is told first, by setting the cached loader's
	 * jarPath on Windows or raising the new path flag in UDRLMInfo elsewhere, and the row is
	 * updated after that.
	 */
	private static void addOrAlterPath(Connection myConn, String fullJarName, String path)
			throws SQLException {
		try (Statement stmt = myConn.createStatement();) {
			// check if table exists
			boolean tableExists = false;

			try (ResultSet rs = stmt.executeQuery("select tabname from 'informix'.systables "
					+ "where tabname = 'alter_java_paths' and " + "owner = 'sqlj'");) {
				tableExists = rs.next();
			}

			// create a new table if not existing
			if (!tableExists) {
				stmt.execute("create table 'sqlj'.alter_java_paths(jarname varchar(255) "
						+ "not null unique, jarpath varchar(255) not null)");
			}

			boolean newEntry = true;

			try (PreparedStatement prep = myConn.prepareStatement(
					"select jarname from 'sqlj'.alter_java_paths where jarname = ?");) {
				prep.setString(1, fullJarName);
				try (ResultSet rs = prep.executeQuery();) {
					newEntry = !(rs.next());
				}
			}

			if (newEntry) {
				try (PreparedStatement prep = myConn.prepareStatement(
						"insert into 'sqlj'.alter_java_paths values(?, ?)");) {
					prep.setString(1, fullJarName);
					prep.setString(2, path);
					prep.execute();
				}
			} else {

				if (IsWindows) {
					JVPClassLoader loader = UDRDBAManagerImpl.jarMap.get(fullJarName);
					if (loader != null)
						loader.jarPath = path;
				} else if (UDRLMInfo.setNewPathFlag(fullJarName, UDRDBAContextImpl.javaLangHandle) == -1)
					throw GenErr.sqle(-9302, fullJarName);
				try (PreparedStatement prep = myConn.prepareStatement(
						"update 'sqlj'.alter_java_paths set jarpath = ? where jarname = ?");) {
					prep.setString(1, path);
					prep.setString(2, fullJarName);
					prep.execute();
				}
			}
		}
	}

	//
	// Find the operative string "external name" and then
	// find the following double-quote or single-quote.
	// If the quoted string starts with "thisjar:", then
	// replace it with the full jarname.
	//
	private static String replaceThisjar(String query, String fullJarName) {
		String qstring = query;
		String qFirstPart;
		String qSecondPart;
		// Only the all-lowercase and all-uppercase spellings are found; a query in mixed case is
		// returned unchanged.
		int extNameIndex = qstring.indexOf("external name");
		if (extNameIndex == -1) {
			extNameIndex = qstring.indexOf("EXTERNAL NAME");
		}

		if (extNameIndex == -1) {
			return query;
		}

		// A double quote after 'external name' is looked for first, and a single quote only when
		// there is none. Example with db1.joe.myjar: external name 'thisjar:com.x.Util.fn()'
		// becomes external name 'db1.joe.myjar:com.x.Util.fn()'.
		int quoteIndex = -1;
		if ((quoteIndex = qstring.indexOf('"', extNameIndex)) == -1
				&& (quoteIndex = qstring.indexOf('\'', extNameIndex)) == -1) {
			return query;
		}

		if (!qstring.startsWith("thisjar:", quoteIndex + 1)) {
			return query;
		}

		qFirstPart = qstring.substring(0, quoteIndex + 1);
		// The second part starts at the colon that follows the quote, so the colon and everything
		// after it are kept.
		qSecondPart = qstring.substring(qstring.indexOf(':', quoteIndex));

		return qFirstPart + fullJarName + qSecondPart;
	}

	/**
	 * Asks the native lookup for a pointer and length; a zero pointer gives null, otherwise len[0]
	 * bytes are copied out and decoded with the default charset.
	 */
	static String getEnv(String envVar) {
		int[] len = new int[1];
		long envValPtr = getEnv(envVar, len);
		byte[] buf = new byte[len[0]];
		String envVal = null;

		if (envValPtr != 0) {
			UDREnvImpl.copyCString(envValPtr, buf);
			envVal = new String(buf);
		}

		return envVal;
	}

	/**
	 * Computed on the first call and cached, so later environment changes or a later IsWindows
	 * value no longer affect it. Example: without JAR_TEMP_PATH and with INFORMIXDIR set to
	 * /opt/db, the result is /opt/db/tmp/.
	 */
	static String getJarTmpPath() {
		String informixdir = null;
		if (jarTmpPathVal != null)
			return jarTmpPathVal;
		// JAR_TEMP_PATH wins over INFORMIXDIR/tmp, which wins over /tmp
		jarTmpPathVal = getEnv(jarTmpPath);
		informixdir = getEnv("INFORMIXDIR");
		if (jarTmpPathVal != null)
			jarTmpPathVal = jarTmpPathVal + getSlashType();
		else if (informixdir != null)
			jarTmpPathVal = informixdir + getSlashType() + "tmp" + getSlashType();
		else
			jarTmpPathVal = getSlashType() + "tmp" + getSlashType();
		return jarTmpPathVal;
	}

	private static String getSlashType() {
		if (slashType != null)
			return slashType;
		if (IsWindows)
			slashType = BACKSLASH;
		else
			slashType = FORWSLASH;
		return slashType;
	}

	/**
	 * This function gets all the jars in the retained_jars table,
	 * renames each jar, and checks the sysprocedures table for
	 * UDR entries that belong to each jar and renames the externalname.
	 * 
	 * It is used when one renames the database.
	 */
	public static void renameInstalledJars() throws SQLException {
		String jarName = null;
		String userPlusId = null;
		String newJarName = null;
		JVPClassLoader loader = null;
		String tmpPath = null;
		String oldFileName = null;
		File oldFileObj = null;
		String extName = null;
		String latter = null;
		
		String[] dbName = new String[1];
		String[] userName = new String[1];
		// only the database part of each jar name changes
		Connection myConn = getConnDbUser(dbName, userName);

		Statement stmt = myConn.createStatement();
		ResultSet rs = stmt.executeQuery("select jarname from 'sqlj'.retained_jars");
		PreparedStatement updtstmt = myConn.prepareStatement("update 'sqlj'.retained_jars "
				+ "set jarname = ? where jarname = ?");
		PreparedStatement extstmt = myConn.prepareStatement("select externalname from 'informix'.sysprocedures "
				+ "where langid = 3 and externalname like ?");
		PreparedStatement extupdtstmt = myConn.prepareStatement("update 'informix'.sysprocedures "
				+ "set externalname = ? where externalname = ?");
		ResultSet extrs = null;
		while (rs.next()) {
			jarName = rs.getString(1);
			// Cutting from the first dot keeps '.joe.myjar', the part that does not change.
			userPlusId = jarName.substring(jarName.indexOf("."), jarName.length());
			newJarName = dbName[0] + userPlusId;
			
			// update this jar in the retained_jars table
			updtstmt.setString(1, newJarName);
			updtstmt.setString(2, jarName);
			updtstmt.executeUpdate();
	
			//
			// Move the classloader cached in the jarmap to the new jar name.
			//
			loader = UDRDBAManagerImpl.jarMap.get(jarName);
			if (loader != null) {
				loader.setJarName(newJarName);
				UDRDBAManagerImpl.jarMap.remove(jarName);
				UDRDBAManagerImpl.jarMap.put(newJarName, loader);
			}

			//
			// Rename the temporary copy of the jar, if any
			//
			tmpPath = getJarTmpPath();
			oldFileName = tmpPath + jarName + ".jar";
			oldFileObj = new File(oldFileName);
			if (oldFileObj != null && oldFileObj.exists()) {
				 oldFileObj.renameTo(new File(tmpPath + newJarName + ".jar"));
			}

			// Off Windows the global JVP list is renamed as well; -1 from that call aborts the
			// remaining jars.
			if (!IsWindows && UDRLMInfo.renameJarInList(jarName, newJarName, 
					UDRDBAContextImpl.javaLangHandle) == -1)
				throw GenErr.sqle(-9481, 
					" Error renaming jar in global JVP list.");

			// check external names in sysprocedures to see if they
			// reference this jar (its name, then a colon).  If so, update them.
			extstmt.setString(1, jarName.replaceAll("[\\\\%_]", "\\\\$0") + ":%");
			// The old name's backslashes, percent signs and underscores are escaped with a
			// backslash before ':%' is appended, so db1.joe.my_jar gives the pattern
			// 'db1.joe.my\_jar:%'.
			extrs = extstmt.executeQuery();
			while (extrs.next()) {
				extName = extrs.getString(1);
				// want the part after the colon, ie the classname + function call
				latter = extName.substring(extName.indexOf(":"), extName.length());
				// The colon stays at the start of latter, so the new value is newJarName followed
				// by ':' and the class and method text.
				extupdtstmt.setString(1, newJarName + latter);
				extupdtstmt.setString(2, extName);
				extupdtstmt.executeUpdate();

			}
			
		}
		
		// close all sql objects not closed yet
		if (extrs != null)
			extrs.close();
		extstmt.close();
		extupdtstmt.close();
		updtstmt.close();
		rs.close();
		stmt.close();
		myConn.close();
	}

	/**
	 * Native lookup behind getEnv(String); it writes the value's length into len[0] and returns
	 * zero when the variable is unset.
	 */
	private static native long getEnv(String name, int[] len);

	/**
	 * Removes a file, given its name
	 * 
	 * @param fileName
	 *             Name of a {@link File} to delete
	 */
	public static void removeTempFile(String fileName) {
		if( fileName==null ) {
			return;
		}
		File fileObj = new File(fileName);
		fileObj.delete();
	}

	private static String qualifyExternalName(String externalName, Connection myConn) throws SQLException {

		// prepend jarname (if there is one) with database name & owner
		int pos = externalName.indexOf(':');
		// Text before the first colon is expanded without verification: 'myjar:com.x.Point'
		// becomes 'db1.joe.myjar:com.x.Point', and a name that already has three parts is kept as
		// written.
		if (pos != -1) { // may get "file:..."
			String jarName = externalName.substring(0, pos);
			String className = externalName.substring(pos + 1);
			jarName = setThreePartJarName(((IfxConnection) myConn).getDbName(), 
					myConn.getMetaData().getUserName(), jarName, NO_VERIFY);
			externalName = jarName + ":" + className;
		}
		return externalName;
	}
}
