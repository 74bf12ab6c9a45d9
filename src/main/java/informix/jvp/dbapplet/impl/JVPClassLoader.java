/*
 * Loads classes for Java routines running inside the database server. Class bytes come from the
 * system class path, from this loader's own jar (stored in 'sqlj'.retained_jars and written once
 * to a temp file), or from another jar picked through the jar's 'sqlj'.alter_java_paths entry. A
 * name that fails all three is treated as a SQL UDT name and mapped to a Java class through
 * 'sqlj'.udtextnames. Static tables shared by every loader cache UDT external names and lengths,
 * and are cleared when the server sets its clean flag. Database work uses the caller's connection,
 * the routine's JDBC connection, or a direct connection opened by openSolanoConn and closed by
 * whichever method opened it.
 */
package informix.jvp.dbapplet.impl;

import com.informix.jdbc.IfxConnection;
import com.informix.jdbc.IfxDirectConnection;
import com.informix.jdbc.IfxDirectProtocol;
import com.informix.jdbc.IfxProtocol;
import com.informix.jdbc.IfxSqliConnect;
import com.informix.udr.UDREnv;

import informix.jvp.JVP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVPClassLoader extends ClassLoader {
    private static final Logger logger = LoggerFactory.getLogger(JVPClassLoader.class);

    /**
     * Shared by all loaders. Keys are lower-case "dbname.type" when filled by cacheUdtExtNames, or
     * the lower-case sqlname alone when filled by cacheAllUdtExtNames. Values are the external
     * Java class names.
     */
    private static final Hashtable<String, String> udtExtNames = new Hashtable<>();
    /**
     * Read by cacheAllUdtExtNames to decide whether the cached tables can be reused. It is reset
     * to false together with both tables when the clean flag is seen.
     */
    private static boolean haveAllTypes = false;
    /**
     * Same keys as udtExtNames. Values are the maxlen of the type from sysxtdtypes, or -1 when
     * sysxtdtypes has no row for it.
     */
    private static final Hashtable<String, Integer> udtLengths = new Hashtable<>();
    /**
     * Set through setSolanoConn. When it is non-null, the jar lookups query through its
     * getSecondConn() rather than through the connection itself.
     */
    private Connection callerConn = null;
    /**
     * The jar path string read from alter_java_paths. It is fetched once per loader and fetched
     * again only when the server's new-path flag is set, on non-Windows systems.
     */
    String jarPath = null;

    /**
     * Per-loader cache. Keys are the names requested from loadClass, plus the plain class name of
     * each class defined from this loader's jar.
     */
    private final ConcurrentHashMap<String, Class<?>> cache = new ConcurrentHashMap<>();
    /**
     * The jar this loader reads classes from. With null, loadClassWorkHorse gives up at once. With
     * "NULL", the retained-jar step is skipped but the jar path is still consulted.
     */
    private String jarName = null;

    /**
     * Tells loadClassWorkHorse how to report a miss. UDTCLASS throws ClassNotFoundException;
     * OTHERCLASS returns null so that loadClass can still try the name as a UDT.
     */
    private final static int UDTCLASS = 1;
    private final static int OTHERCLASS = 2;

    protected JVPClassLoader(String name) {
        jarName = name;
    }

    public JVPClassLoader() {
        callerConn = null;
    }

    /**
     * The argument is not read. The "NULL" jar name makes loadClassWorkHorse go straight to the
     * jar path.
     */
    public JVPClassLoader(boolean isSolano)
    {
        callerConn = null;
        jarName = "NULL";
    }

    /**
     * Tries the name exactly, then the part after the first colon. For example,
     * "db.usr.jar1:com.x.Foo" falls back to "com.x.Foo", the key under which getClassFromJar
     * caches classes it defines. Returns null on a miss.
     */
    public Class<?> getFromCache(String name)
    {
        if (cache.containsKey(name)) {
            return cache.get(name);
        } else {
            //Sometimes we get a jarname:thename
            //Take the name off the ends.
            //Who cares about the jar name since it has to
            //be the current jar
            int pos = name.indexOf(':');
            if (pos != -1) {
                name = name.substring(pos + 1);
                if (cache.containsKey(name)) {
                    return cache.get(name);
                }
            }
        }
        return null;
    }

    @Override
    public Class<?> loadClass(String nameString, boolean resolve)
            throws ClassNotFoundException {
        // first check the cache (cache of the loaded classes in the loader)
        Class<?> classObj = getFromCache(nameString);
        if (classObj != null) {
            return classObj;
        }

        // The manager is one shared object, so holding its lock serializes class loading across
        // all JVPClassLoader instances. It is also the object that loads classes from other jars.
        UDRDBAManagerImpl mgr = (UDRDBAManagerImpl) UDRDBAContextImpl.udrDBAManager;

        synchronized (mgr) {

            int pos;
            String className = null;
            /*
             * let us see if the name is in the form <jarName>:<classname>
             * which means this is a UDT
             */
            if ((pos = nameString.indexOf(':')) != -1) {
                // For "db.usr.jar1:pkg.Point", className becomes "pkg.Point" and jar becomes
                // "db.usr.jar1".
                className = nameString.substring(pos + 1);
                String jar = nameString.substring(0, pos);
                // the udtclass in a different jar from the class being in.
                if (!jar.equals(jarName)) {
                    // the udtclass is located in another jar.
                    // This is a UDT also; No lookup necessary.
                    mgr.loadClassWorkhorse(nameString);
                    // The manager's class is returned as is. It is neither resolved nor stored in
                    // this loader's cache, so a later request for the same name goes back to the
                    // manager.
                    return mgr.getLoadedClass(nameString);

                }
                else {
                    // For a name that names this loader's jar, only the retained jar is searched;
                    // the jar path is not consulted, and a miss is fatal.
                    classObj = getClassFromJar(className, callerConn);
                    if (classObj == null) {
                        throw new ClassNotFoundException("Class " + nameString + " not found in jar " + jarName + ". Please verify the three part name (dbname.username.jarid) of the installed jar with the jar file name in your JAR_TEMP_PATH or /tmp directory.");
                    }
                }
            } else {
                try {
                    // Plain names go to the system class path first, so a class found there is
                    // never defined again from a jar.
                    classObj = findSystemClass(nameString);
                } catch (ClassNotFoundException e) { // not found yet
                    // so let us
                    // load in a different mechanism
                }
                if (classObj != null) {
                    if (resolve)
                        resolveClass(classObj);
                    cache.put(nameString, classObj);
                    return (classObj);
                }

                // first check if nameString is not a UDT.
                classObj = loadClassWorkHorse(nameString, OTHERCLASS);
                if (classObj == null) {
                    // This may be a UDT

                    className = getUDTExternalName(nameString, callerConn, true);
                    if (className == null) {
                        throw new ClassNotFoundException("cannot load class "
                                + nameString);
                    }
                    try {
                        classObj = findSystemClass(className);
                    } catch (ClassNotFoundException e) { // not found yet
                        // so let us
                        // load in a different mechanism
                    }
                    // UDTCLASS makes a miss throw, so classObj is non-null past this point.
                    if (classObj == null)
                        classObj = loadClassWorkHorse(className, UDTCLASS);
                }
            }
            if (resolve)
                resolveClass(classObj);
            // Cached under the requested name, such as the SQL type name, so the next request
            // skips the udtextnames query.
            cache.put(nameString, classObj);
            return (classObj);
        }
    }

    // Can be a udtclass or otherclass
    private Class<?> loadClassWorkHorse(String className, int classType) throws ClassNotFoundException {
        // Tries this loader's retained jar first, then the jar path. A path hit is loaded by the
        // manager under "jar:class" and returned uncached here. SQL errors from the path lookup
        // surface as ClassNotFoundException whatever the classType.
        Class<?> classObj = null;
        if (jarName == null) {
            if (classType == UDTCLASS) {
                throw new ClassNotFoundException("cannot load class "
                        + className);
            } else {
                return null; // to limit the check for UDT only
            }
        }
        // let us see if the user connected via JDBC
        // will give a NULL jar name
        if (!jarName.equals("NULL")) {
            // On success, getClassFromJar has already cached the class under className.
            classObj = getClassFromJar(className, callerConn);
        }
        if (classObj == null) {
            String jar = getJarFromPath(className, callerConn);
            if (jar != null) {

                UDRDBAManagerImpl mgr = (UDRDBAManagerImpl) UDRDBAContextImpl.udrDBAManager;
                // The manager expects the jar-qualified form. For example, "com.x.Foo" found in
                // "db.usr.jar2" becomes "db.usr.jar2:com.x.Foo".
                className = jar + ":" + className;
                mgr.loadClassWorkhorse(className);
                return mgr.getLoadedClass(className);
            } else {
                if (classType == UDTCLASS) {
                    throw new ClassNotFoundException("cannot load class "
                            + className);
                } else {
                    return null; // to limit the check for UDT only
                }
            }
        }
        return classObj;
    }

    /**
     * Writes this loader's jar to the temp directory at most once, reusing the file on later
     * calls, then reads the named .class entry and defines it. Any failure returns null: a SQL
     * error, no retained_jars row, a failed write, a missing entry or a short read.
     */
    private Class<?> getClassFromJar(String userClassName, Connection myConn) {
        IfxProtocol proto = null;
        // get the jar name
        String jarTmpDir = JarHandler.getJarTmpPath(); // full path to the
        // directory
        String tmpName = jarTmpDir + jarName + ".jar";
        // get the class data.
        byte[] b = null;
        // Records that the connection was opened in this method, so the finally block closes only
        // that one. The routine's own connection is left open.
        boolean connClose = false;

        // See if we alredy have extracted the jar
        File jarFile = new File(tmpName);
        if (!jarFile.exists()) { // not existing, let us write it out again
            // get the Jar from the server, and put in the named file
            try {
                // With no connection passed in, a DBA thread whose routine has JDBC uses that
                // connection; any other thread opens a direct connection. A connection that is
                // passed in is used through its second connection.
                if (myConn == null) {
                    if (Thread.currentThread() instanceof DBAThreadImpl) {
                        DBAThreadImpl currThread = (DBAThreadImpl) Thread
                                .currentThread();
                        PerJavaUDRContext puc = currThread
                                .getCurrentUDRContext();
                        if (puc.noJdbcConn) {
                            myConn = openSolanoConn();
                            connClose = true;
                        } else {
                            UDREnv env = currThread.getUDREnv();
                            myConn = ((UDREnvImpl) env).getJdbcConn();
                        }
                    } else {
                        myConn = openSolanoConn();
                        connClose = true;
                    }
                } else
                    myConn = ((IfxDirectConnection) myConn).getSecondConn();
                ((IfxSqliConnect) myConn).isHDREnabled();

                // Internal-query mode is reset in the finally block below, so it is cleared even
                // when the select throws.
                proto = ((IfxDirectConnection) myConn).getProto();
                ((IfxDirectProtocol) proto).setInternalQuery();
                try (PreparedStatement ps = myConn
                        .prepareStatement("select jardata from 'sqlj'.retained_jars where jarname = ?")) {
                    ps.setString(1, jarName);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            byte[] jarBytes = rs.getBytes("jardata");
                            // On a write error the partial file is deleted, so the next call
                            // fetches the jar again instead of opening a truncated zip.
                            try (FileOutputStream fos = new FileOutputStream(tmpName)) {
                                fos.write(jarBytes);
                            } catch (IOException e) {
                                logger.error("Error writing jar blob data to file: {}", tmpName, e);
                                jarFile.delete();
                                return null;
                            }
                        }
                    }
                } finally {
                    ((IfxDirectProtocol) proto).resetInternalQuery();
                }

            } catch (SQLException e) {
                    logger.error("Error getting class from jar file", e);
                return null;
            } finally {
                // close the connection only if it was opened here
                try {
                    if (connClose)
                        myConn.close();
                } catch (SQLException ex) {
                        logger.error("Error getting class from jar file", ex);
                }
            }
        }
        // Reached with no file when retained_jars has no row for jarName.
        if (!jarFile.exists()) {
            return null; // failed to create jar file
        }
        try (ZipFile zFile = new ZipFile(jarFile)) { // open the jar file
            // "com.x.Foo" is looked up as the zip entry "com/x/Foo.class".
            String className = userClassName.replace('.', '/'); // get the class
            // name
            ZipEntry zEntry = zFile.getEntry(className + ".class"); // get the
            // class
            if (zEntry == null)
                return null; // can't find the class in the jar
            // file
            b = new byte[(int) zEntry.getSize()];
            try (InputStream is = zFile.getInputStream(zEntry)) { // get the class data
                // readNBytes reads until it has b.length bytes or reaches end of stream, so a
                // smaller count means the entry is shorter than its recorded size.
                if (is.readNBytes(b, 0, b.length) != b.length) {
                    throw new IOException(GenErr.sqle(-999));
                }
            }
        } catch (IOException e) {
                logger.error("Error getting class data", e);
            return null;
        }
        // The class is defined by this loader, so its own references are resolved through
        // loadClass above.
        Class<?> returnClass = defineClass(userClassName, b, 0, b.length);

        if (returnClass != null) {
            // Cached under the plain class name, so getFromCache finds it both as "jar:name" and
            // as the name alone.
            cache.put(userClassName, returnClass);
        }
        return returnClass;
    }

    /**
     * Returns the external (Java) name mapped to a UDT, or null. If no conn is given, a connection
     * is opened here only when internalFlag is true. Otherwise conn stays null, the problem is
     * logged and null is returned. Cache keys have the form "dbname.type".
     */
    public static String getUDTExternalName(String udtName, Connection conn,
                                            boolean internalFlag) {
        String externalName = null;
        // True when the connection was found here rather than passed in. A found connection is
        // queried directly; a passed-in one is queried through its second connection.
        boolean jdbcConn = false;
        boolean connClose = false;
        if (conn == null) {
            if (Thread.currentThread() instanceof DBAThreadImpl) {
                DBAThreadImpl currThread = (DBAThreadImpl) Thread
                        .currentThread();
                PerJavaUDRContext puc = currThread.getCurrentUDRContext();
                if (puc.noJdbcConn) {
                    if (internalFlag) {
                        try {
                            conn = openSolanoConn();
                        } catch (SQLException e) {
                        }
                        // If opening failed, conn stays null, and the null check below returns
                        // before any close is tried.
                        connClose = true;
                    } else
                            logger.error("Error : the method is invoked in a wrong context");
                } else {
                    UDREnv env = currThread.getUDREnv();
                    try {
                        conn = ((UDREnvImpl) env).getJdbcConn();
                    } catch (SQLException e) {
                            logger.error("Error getting connection", e);
                    }
                }
            } else {
                if (internalFlag) {
                    try {
                        conn = openSolanoConn();
                    } catch (SQLException e) {
                            logger.error("Error in opening SolanoConnection in getUDTExternalName()", e);
                    }
                    connClose = true;
                } else
                        logger.error("User threads are not allowed in this context, must be a DBAThread");
            }
            // Set even when no connection was obtained; the null check right after covers that
            // case.
            jdbcConn = true;
        }
        if (conn == null)
            return null;

        String dbname = null, cacheKey = null;
        try {
            dbname = ((IfxConnection) conn).getDbName();
        } catch (SQLException e) {
        }
        int sub;
        // A dotted name is already qualified. "stores.point" stays as the key and "point" is used
        // in the queries, while "point" with database "stores" gets the key "stores.point".
        if ((sub = udtName.indexOf('.')) != -1) {
            // this is a fully qualified name
            cacheKey = udtName;
            udtName = udtName.substring(sub + 1);
        } else if (dbname != null)
            cacheKey = dbname + "." + udtName;
        else
            cacheKey = udtName;

        // The server flag is checked on every lookup. When it is set, both tables and haveAllTypes
        // are cleared, so mappings are read again from the catalog.
        if (udtExtNames != null) {
            // Check cleanup flag ...
            boolean clear = UDRLMInfo
                    .getUDTCacheCleanFlag(UDRDBAContextImpl.javaLangHandle);
            // For perf: the flag will only be set when the UDTCACHECLEAN call
            // is issued.
            if (clear) {
                haveAllTypes = false;
                udtExtNames.clear();
                udtLengths.clear();
            }
            externalName = udtExtNames.get(cacheKey);
        }
        if (externalName == null) {
            try {
                if (!jdbcConn)
                    conn = ((IfxDirectConnection) conn).getSecondConn();
                // Any failure is logged and leaves externalName null; the method does not throw.
                externalName = cacheUdtExtNames(dbname, udtName, conn);
            } catch (Exception e) {
                logger.error("Error reading the UDT external name of {}", udtName, e);
            }
        }
        try {
            // Only a connection opened in this method is closed; the routine's connection is left
            // open.
            if (connClose)
                conn.close();
        } catch (SQLException se) {
                logger.error("Solano connection close failed ..", se);
        }
        return externalName;
    }

    /**
     * Static synchronized, so callers that fill the shared tables through this method or
     * cacheAllUdtExtNames run one at a time. Looks up one type's external name (column 2 of
     * udtextnames) and its maxlen (column 2 of the second select), then stores both under
     * lower-case "dbname.udtname". For example, "Stores" and "Point" give the key "stores.point".
     */
    public static synchronized String cacheUdtExtNames(String dbname,
                                                       String udtName, Connection conn) throws SQLException {
        String externalName = null;
        IfxProtocol proto = ((IfxDirectConnection) conn).getProto();

        logger.debug("Load information from udtextnames.");
        try {
            ((IfxDirectProtocol) proto).setInternalQuery();

            try (PreparedStatement ps = conn
                    .prepareStatement("select * from 'sqlj'.udtextnames where sqlname = ?")) {
                // udtextnames and sysxtdtypes are both searched by the lower-cased name.
                ps.setString(1, udtName.toLowerCase());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) { // get the external name
                        externalName = rs.getString(2);
                    }
                }
            } catch (SQLException se) {
                // -206: the udtextnames table does not exist
                if (se.getErrorCode() == -206) {
                    // A missing udtextnames table means no types are mapped. Null is returned and
                    // nothing is cached, while the finally block still resets internal-query mode.
                    return null;
                }
                throw se;
            }

            try (PreparedStatement ps = conn
                    .prepareStatement("select length, maxlen from 'informix'.sysxtdtypes where name = ?")) {
                ps.setString(1, udtName.toLowerCase());
                try (ResultSet rs = ps.executeQuery()) {
                    int udtlen;
                    if (rs.next()) {
                        udtlen = rs.getInt(2);
                    } else {
                        // -1 marks a type with no sysxtdtypes row; getUDTLength returns it as the
                        // length.
                        udtlen = -1;
                    }
                    udtName = dbname + "." + udtName;
                    udtName = udtName.toLowerCase();
                    udtExtNames.put(udtName, externalName);
                    udtLengths.put(udtName, udtlen);
                }
            }
            logger.debug("Done loading UDT name mapping");
        } finally {
            ((IfxDirectProtocol) proto).resetInternalQuery();
        }
        return externalName;
    }

    /**
     * Unless the cached tables may be reused, reads every udtextnames row, looks up each maxlen,
     * stores both under the lower-case sqlname with no database prefix, and builds a type map with
     * fillMap. Returns null on any failure.
     */
    public static synchronized Map<String, Class<?>> cacheAllUdtExtNames(IfxDirectConnection myConn) {
        String extName = null, sqlName = null;
        ResultSet rs = null;
        Statement stmt = null;
        IfxProtocol proto = null;

        Vector<String> sqlNames = new Vector<>(5, 1);
        Vector<String> extNames = new Vector<>(5, 1);
        logger.debug("!!! cacheAllUdtExtNames {}", myConn);

        // Reuse needs both haveAllTypes and the enableTypeCache property; otherwise the catalog is
        // read again.
        if (haveAllTypes && JVP.properties.getEnableTypeCache()) {
            logger.debug(" !!! using Cached entries");
            return fillMap(myConn);
        }
        try {
            // execute the query
            stmt = myConn.createStatement();
            proto = myConn.getProto();
            ((IfxDirectProtocol) proto).setInternalQuery();

            rs = stmt.executeQuery("select * from 'sqlj'.udtextnames");
            while (rs.next()) {
                sqlName = rs.getString(1);
                extName = rs.getString(2);
                logger.debug(" !!! Select: {}, {}", sqlName, extName);

                sqlNames.addElement(sqlName);
                extNames.addElement(extName);
            }
            logger.debug(" !!! # of sqlNames {}", sqlNames.size());
            // Every pair is collected into the vectors and this result set is closed before the
            // per-name length queries run on the same connection.
            rs.close();

            try (PreparedStatement lenStmt = myConn
                    .prepareStatement("select maxlen from 'informix'.sysxtdtypes where name = ?")) {
                for (int ii = 0; ii < sqlNames.size(); ii++) {

                    sqlName = sqlNames.get(ii);
                    extName = extNames.get(ii);

                    lenStmt.setString(1, sqlName);
                    rs = lenStmt.executeQuery();
                    int udtlen;
                    if (rs.next()) {
                        // Only maxlen is selected here, so it is column 1, unlike column 2 in
                        // cacheUdtExtNames.
                        udtlen = rs.getInt(1);
                    } else {
                        udtlen = -1;
                    }
                    udtExtNames.put(sqlName.toLowerCase(), extName);
                    udtLengths.put(sqlName.toLowerCase(), new Integer(udtlen));
                } // for
            }
            ((IfxDirectProtocol) proto).resetInternalQuery();
            rs.close();
            stmt.close();

            logger.debug("Done loading UDT name mapping");

        } catch (SQLException se) {
            // The normal path resets internal-query mode only after the loop, so a failure midway
            // resets it here.
            if (proto != null)
                ((IfxDirectProtocol) proto).resetInternalQuery();
            logger.error(" EXCEPTION ", se);

            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            return null;
        } catch (Exception e) {
                logger.error("Exception", e);
            return null;
        }

        return fillMap(myConn);
    }

    /**
     * Starts from the connection's type map and adds each cached sqlname whose external class
     * check4Interfaces resolves. Names it cannot resolve are skipped and logged at debug level.
     * Returns null if the type map cannot be read.
     */
    private static Map<String, Class<?>> fillMap(IfxDirectConnection myConn) {
        Map<String, Class<?>> map = null;
        try {
            map = myConn.getTypeMap();
        } catch (Exception e) {
            return null;
        }
        logger.debug("!!! fillMap Hashtable size is {}", udtExtNames.size());
        String extName = null, sqlName = null;
        Enumeration<String> typeNames = udtExtNames.keys();
        while (typeNames.hasMoreElements()) {
            sqlName = typeNames.nextElement();
            extName = udtExtNames.get(sqlName);
            try {
                // Lookup errors for one name are caught per entry, so one bad mapping does not
                // stop the rest.
                Class<?> extClass = check4Interfaces(extName);
                if (extClass == null) {
                    logger.debug("!!! classnotfound: {}", extName);
                } else {
                    logger.debug("!!! class found: {}", extName);
                    map.put(sqlName, extClass);
                }
            } catch (Exception e) {
                logger.debug("JVPClassLoader.fillMap can't find class: {}", extName);
            }
        }
        return map;
    }

    /**
     * Works only on a DBA thread and needs the thread's parameter manager. A name with a colon is
     * jar-qualified and goes to JavaToClass. Other names try Class.forName first and fall back to
     * JavaToClass. The java.sql.Array and java.sql.Struct interfaces are swapped for the driver's
     * IfxArray and IfxStruct classes; any other interface is returned unchanged.
     */
    private static Class<?> check4Interfaces(String extName) {
        SQLJParamImpl paramMgr = null;
        if (Thread.currentThread() instanceof DBAThreadImpl) {
            DBAThreadImpl currThread = (DBAThreadImpl) Thread.currentThread();
            paramMgr = currThread.getParamMgr();

            if (extName == null) {
                return null;
            }
            Class<?> udtCls = null;
            // Verify the listed classes are real ...
            try {
                int pos = extName.indexOf(":");
                if (pos != -1) {
                    // Can load in a user jar.
                    udtCls = paramMgr.JavaToClass(extName);
                } else {
                    try {
                        // Class.forName with one argument uses the class loader that defined
                        // JVPClassLoader, not a jar loader.
                        udtCls = Class.forName(extName);
                    } catch (ClassNotFoundException cnf) {
                        logger.debug("check4Interfaces: Cannot find class for {} Exception: {}", extName, cnf.toString());
                    }
                    if (udtCls == null) {
                        // Not sure about this ... Should check if its system type.
                        udtCls = paramMgr.JavaToClass(extName);
                    }
                }
            } catch (SQLException se) {
                logger.error(" <><><><> checkTypeMap JavaToClass failed.", se);
                return null;
            }
            logger.debug(" <><><><> checkTypeMap udtCls {}", udtCls);

            if (udtCls == null) {
                return null;
            }
            // End verification.

            // Now we check for interfaces
            if (udtCls.isInterface()) {
                String className = udtCls.getName();
                // That would cause trouble later
                try {
                    if (className.equals("java.sql.Array")) {
                        udtCls = Class.forName("com.informix.jdbc.IfxArray");
                    } else if (className.equals("java.sql.Struct")) {
                        udtCls = Class.forName("com.informix.jdbc.IfxStruct");
                    }
                } catch (ClassNotFoundException cnfe) {
                    logger.error("ClassNotFoundException: ", cnfe);
                    return null;
                }
                logger.debug(" ]]]] Converted interface to : {}", udtCls.getName());

            }
            return udtCls;
        } else {
            logger.error("ERROR: User threads are not allowed in this context");
            return null;
        }
    }

    /**
     * Looks the name up as given first. On a miss, getUDTExternalName fills the cache using only
     * the routine's existing connection, since internalFlag is false. The key is then rebuilt:
     * "point" with routine database "stores" becomes "stores.point". Error -9454 is thrown if no
     * length is found.
     */
    public static int getUDTLength(String udtName) throws SQLException {
        Integer len = null;
        if (udtLengths != null)
            len = udtLengths.get(udtName);
        if (len == null) {
            getUDTExternalName(udtName, null, false);
            // kept under "dbname.type" in lower case, dbname being that of the routine's connection
            String key = udtName;
            if (udtName.indexOf('.') == -1 && Thread.currentThread() instanceof DBAThreadImpl
                    && !((DBAThreadImpl) Thread.currentThread()).getCurrentUDRContext().noJdbcConn)
                key = ((IfxConnection) ((UDREnvImpl) ((DBAThreadImpl) Thread.currentThread()).getUDREnv())
                        .getJdbcConn()).getDbName() + "." + udtName;
            // The cache stores keys in lower case, so the key is lowered before the second lookup.
            len = udtLengths.get(key.toLowerCase());
        }
        if (len == null)
            throw GenErr.sqle(-9454, udtName);
        return len.intValue();
    }

    /**
     * Returns the three-part name of the jar that the path assigns to className, or null.
     * Connections are chosen as in getClassFromJar, and one opened here is closed before
     * returning. SQL errors become ClassNotFoundException.
     */
    private String getJarFromPath(String className, Connection conn) throws ClassNotFoundException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        IfxProtocol proto = null;
        boolean newPath = false;
        boolean connClose = false;
        try {

            if (conn == null) {
                if (Thread.currentThread() instanceof DBAThreadImpl) {
                    DBAThreadImpl currThread = (DBAThreadImpl) Thread
                                            .currentThread();
                    PerJavaUDRContext puc = currThread.getCurrentUDRContext();
                    if (puc.noJdbcConn) {
                        conn = openSolanoConn();
                        connClose = true;
                    } else {
                        UDREnv env = currThread.getUDREnv();
                        conn = ((UDREnvImpl) env).getJdbcConn();
                    }
                } else {
                    conn = openSolanoConn();
                    connClose = true;
                }
            } else
                conn = ((IfxDirectConnection) conn).getSecondConn();
            // Get the jar path 
            if (!JarHandler.thisOS.startsWith(JarHandler.WINOS)) {
                // The server's per-jar, per-VP flag forces a fresh read of the path after it
                // changes. On Windows the flag is not read, and the cached jarPath stays in use.
                newPath = UDRLMInfo.getNewPathFlag(jarName,
                                       UDRDBAContextImpl.javaLangHandle,
                                       UDRDBAContextImpl.vpid);
            }
            if (jarPath == null || newPath) {
                proto = ((IfxDirectConnection) conn).getProto();
                ((IfxDirectProtocol) proto).setInternalQuery();
                stmt = conn
                                .prepareStatement("select jarpath from 'sqlj'.alter_java_paths where jarname = ?");
                stmt.setString(1, jarName);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    jarPath = rs.getString("jarpath");
                }
                ((IfxDirectProtocol) proto).resetInternalQuery();
                rs.close();
                stmt.close();
            }
            // A missing or empty path means no other jar can supply the class.
            if (jarPath == null || jarPath.equals("")) {
                if (connClose)
                    conn.close();
                return null;
            }
        } catch (SQLException se) {
            if (proto != null)
                ((IfxDirectProtocol) proto).resetInternalQuery();
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (connClose)
                    conn.close();
            } catch (SQLException e) {
            }
            throw new ClassNotFoundException(se.toString());

        }
        // ok now check in the jar path to see if
        StringTokenizer tokens = new StringTokenizer(jarPath, "(,)");
        String jar = null, resolutionJar = null, classes = null;
        while (tokens.hasMoreTokens()) {
            classes = tokens.nextToken();
            classes = classes.trim();
            jar = tokens.nextToken();
            jar = jar.trim();
            if (classes.equals("*"))
                resolutionJar = jar;

            if (resolutionJar == null) {
                // we might have wild cards here
                int wildPos = classes.indexOf("*");
                if (wildPos != -1) {
                    classes = classes.substring(0, wildPos);
                    classes = classes.replace('/', '.');
                    if (className.startsWith(classes))
                        resolutionJar = jar;
                } else {
                    if (className.equals(classes))
                        resolutionJar = jar;
                }
            }
            if (resolutionJar != null) {

                try {
                    logger.debug("Getting full name for resolution jar in path..");
                    String db = conn.getCatalog();
                    String user = conn.getMetaData().getUserName();

                    // A short jar name in the path is expanded using this connection's catalog and
                    // user name. checkJarExistence then checks the result against the installed
                    // jars, and a SQLException from either step becomes a ClassNotFoundException.
                    resolutionJar = JarHandler.setThreePartJarName(db, user,
                                                    resolutionJar, JarHandler.NO_VERIFY);
                    logger.debug("Checking if resolution jar in path is installed..");
                    JarHandler.checkJarExistence(conn, resolutionJar);
                    if (connClose)
                        conn.close();
                    return resolutionJar;
                } catch (SQLException e) {
                    throw new ClassNotFoundException(e.toString());
                }
            }
        }
        try {
            if (connClose)
                conn.close();
        } catch (SQLException e) {
        }
        return null;
    }

    String getJarName() {
        return jarName;
    }

    /**
     * Changes which retained jar getClassFromJar reads and which path row getJarFromPath queries.
     */
    void setJarName(String newname) {
        jarName = newname;
    }

    /**
     * While set, the jar lookups for this loader query through this connection's second
     * connection. unsetSolanoConn returns to choosing a connection on each call.
     */
    public void setSolanoConn(Connection c) {
        synchronized (this) {
            callerConn = c;
        }
    }

    public void unsetSolanoConn() {
        synchronized (this) {
            callerConn = null;
        }
    }

    // This is used to open a Solano Connection if no other
    // Connection is available.
    // Typically when loading a class to open up a jar file,
    // or to load the class of a UDT.
    public static Connection openSolanoConn() throws SQLException {
        // The caller owns the returned connection and must close it; the methods here track that
        // with connClose.
        Connection conn = null;
        UDRDBAManagerImpl mgr = (UDRDBAManagerImpl) UDRDBAContextImpl.udrDBAManager;
        // passwordCheck is cleared for the direct getConnection call below and set again once that
        // call returns or fails.
        mgr.passwordCheck = false;
        // Connects through the direct driver. The credentials in the URL are literal, and
        // passwordCheck is off for the duration of the call.
        String connString = "jdbc:informix-direct:/jdbc:usr=nouser;password=nopassword;";
        try {
            conn = DriverManager.getConnection(connString);
        } finally {
            mgr.passwordCheck = true;
        }
        return conn;
    }

}
