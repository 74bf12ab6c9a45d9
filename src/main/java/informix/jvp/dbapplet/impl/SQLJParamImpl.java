/*
 * Binds one SQL routine call to a static Java method and converts argument and result values in
 * both directions. The constructor resolves the class from the module name and parses the
 * signature into Java parameter classes. It checks each class against its SQL type code, finds the
 * static method, and preallocates a one-element holder array for each output parameter. invoke
 * then reads each input from the native call context (lminfo) into params, calls the method by
 * reflection, writes the return value and output holders back, and closes Clob and Blob inputs.
 * The distinct-type flags set while types are checked decide which conversion path later runs.
 * Most entry points require the current thread to be a DBAThreadImpl and otherwise throw -9491.
 */
package informix.jvp.dbapplet.impl;

import com.informix.jdbc.IfmxSQLInStream;
import com.informix.jdbc.IfmxSQLOutStream;
import com.informix.jdbc.IfxBblob;
import com.informix.jdbc.IfxCblob;
import com.informix.jdbc.IfxCollection;
import com.informix.jdbc.IfxConnection;
import com.informix.jdbc.IfxDataPointer;
import com.informix.jdbc.IfxDirectConnection;
import com.informix.jdbc.IfxDirectProtocol;
import com.informix.jdbc.IfxLocator;
import com.informix.jdbc.IfxObject;
import com.informix.jdbc.IfxResultSetMetaData;
import com.informix.jdbc.IfxRow;
import com.informix.jdbc.IfxSmBlob;
import com.informix.jdbc.SQLDistinctInput;
import com.informix.jdbc.SQLDistinctOutput;
import com.informix.lang.IfxToJavaType;
import com.informix.lang.IfxTypes;
import com.informix.lang.Interval;
import com.informix.lang.IntervalDF;
import com.informix.lang.IntervalYM;
import com.informix.lang.JavaToIfxType;
import com.informix.udr.UDREnv;

import informix.jvp.JVP;
import informix.jvp.dbapplet.DBAMonitor;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLJParamImpl
{

    // Constants

    private static final HashMap<String, Class<?>> JavaToClassTable = new HashMap<String, Class<?>>(54);
    /**
     * Maps a SQL type code to a Java type name; used only when the signature names no parameter
     * types. Later puts for the same code replace earlier ones, so codes 45, 11, 1, 2, 52, 17, 4
     * and 3 resolve to the primitive name and code 10 to java.sql.Timestamp.
     */
    private static final HashMap<Integer, String> IfxToJavaTable = new HashMap<Integer, String>(54);
    /**
     * Null sentinels: a native short, int or bigint input equal to the matching value here is
     * turned into a Java null, or rejected with -9452 when the parameter is primitive.
     */
    public static final short SMINTNULL = (short) 0x8000;
    public static final int INTNULL = 0x80000000;
    public static final long BIGINTNULL = 0x8000000000000000L;
    
    private static final Logger logger = LoggerFactory.getLogger(SQLJParamImpl.class);

    /**
     * Converts Java String to Class
     *
     * @param name The Java string representation of a Class.
     * @return The Class.
     */
    public Class<?> JavaToClass(String name) throws SQLException {
        logger.debug("JavaToClass: {}", name);

        // A null name comes from IfxToJava finding no mapping, so the caller gets a null class and
        // no error.
        if (name == null) {
            return null;
        }
        // Built-in and primitive names come from the static table; any other name is loaded
        // through the module's class loader, and a missing class becomes error -9443.
        Class<?> res = JavaToClassTable.get(name);
        if (res == null) {
            logger.debug("no map for {}", name);
            try {
                res = JavaToClassLoad(name);
            } catch (ClassNotFoundException cnfe) {
                throw GenErr.sqle(-9443, name, dbLocale);
            }
        }

        return res;
      }
    /**
     * Converts class name to one loadable by UDRDBAManager
     * and loads it.
     */
    private Class<?> JavaToClassLoad(String name) throws ClassNotFoundException {
        logger.debug("JavaToClassLoad: {}", name);

        JVPClassLoader loader = null;

        // moduleName has the form "jar:class" when it names a jar; the part before the colon
        // selects the loader registered for that jar, so user classes resolve against the same jar
        // as the routine.
        int pos = moduleName.indexOf(':');
        if (pos != -1) {
            String jar = moduleName.substring(0,pos);
            loader = UDRDBAManagerImpl.jarMap.get(jar);
        } else {
            // With no jar prefix, each call builds a fresh JVPClassLoader.
            loader = new JVPClassLoader();
        }

        Class<?> res = loader.loadClass(name, true);

        logger.debug("JavaToClassLoad return: {}", res);

        return res;
    }

    /**
     * Converts Ifx types to Java Classes
     *
     * @param ifxType The Ifx type.
     * @return The Java string representation of a Class.
     */
    private static String IfxToJava(int ifxType) {
        String res = IfxToJavaTable.get(ifxType);
        if (res == null) {
            logger.debug("no map for {}", ifxType);
        } else {
            logger.debug("type: {}was converted to {}", ifxType, res);
        }
        return res;
    }

    /**
     * Creates an empty Java object for a UDT parameter (index i) or, when i is -1, for the return
     * type. The SQL type name is written into SQLname[0] for the caller, and the class comes from
     * the type's external name loaded through the current thread's parameter manager. The class
     * needs an accessible no-argument constructor; failures are reported as -9451 together with
     * the type name.
     */
    public static Object makeParamObject(UDREnv env,
                                         int i,
                                         String[] SQLname)
                                  throws SQLException {

        Class<?> javaParamType;
        Object obj;

        if (i == -1) {
            SQLname[0] = env.getReturnTypeName();
        } else {
            SQLname[0] = env.getParamTypeName()[i];
        }

        // Only a DBAThreadImpl carries the parameter manager and module context, so any other
        // thread gets -9491.
        if (Thread.currentThread() instanceof DBAThreadImpl) {
            DBAThreadImpl currThread = (DBAThreadImpl) Thread.currentThread();
            SQLJParamImpl paramMgr = currThread.getParamMgr();
            try {
                logger.debug(" getUDTExternalName on {}", SQLname[0]);
                javaParamType = paramMgr.JavaToClassLoad(JVPClassLoader.getUDTExternalName(SQLname[0], null, false));
                obj = javaParamType.newInstance();
            } catch (ClassNotFoundException cnfe) {
                throw GenErr.sqle(-9451, SQLname[0] + ":" + cnfe.toString());
            } catch (java.lang.InstantiationException ine) {
                throw GenErr.sqle(-9451, SQLname[0] + ":" + ine.toString());
            } catch (java.lang.IllegalAccessException ille) {
                throw GenErr.sqle(-9451, SQLname[0] + ":" + ille.toString());
            }
            logger.debug("makeParamObject() made {}", javaParamType.getName());
        } else {
            throw GenErr.sqle(-9491);
        }

        return obj;
    }

    /**
     * Per-routine state built once by the constructor and reused on every invoke; params holds the
     * argument array passed to Method.invoke.
     */
    private int[] sqlParamTypes = null;
    /**
     * -1 means the return SQL type has not been fetched yet; invoke fills it on the first non-null
     * result, so the return type check runs only once per instance.
     */
    private int sqlRetType = -1;
    private Class<?>[] javaParamTypes = null;
    private Class<?> javaRetType = null;
    private Class<?> udrClass = null;
    private Method udrMethod = null;
    /**
     * One slot per SQL parameter; an output slot holds a one-element array that the routine writes
     * its result into.
     */
    private final Object[] params;
    private Object result = null;
    private final int numInput;
    private final int numOutput;
    private final int totalParams;
    private final DBAMonitor dbaMonitor;
    private String[] paramTypeNames = null;
    private long udrConn;
    /**
     * Set by checkSQLJavaTypeMap when a distinct SQL type does not match its Java type directly;
     * such slots are converted through SQLData readSQL and writeSQL instead of the plain switch.
     */
    private final boolean[] distinctParamWithMap;
    private boolean distinctRetWithMap = false;
    /**
     * Lazily created, per-parameter native value buffers that stay allocated across invocations so
     * fixed-size values and strings can be read without reallocating.
     */
    private byte[][] inParamValues = null;
    /**
     * Out-parameter for the native string length in the slow path of convertStringInputParam.
     */
    int[] strParamLen = new int[1];
    /**
     * Stays null when there are no output parameters, so isOutParam may only be called after
     * checking numOutput.
     */
    boolean[] outputParams = null;

    public static final Class<?> objectClass = Object.class;
    public static final Class<?> stringClass = String.class;
    public static final Class<?> intClass = int.class;
    public static final Class<?> integerClass = Integer.class;
    public static final Class<?> booleanClass = boolean.class;
    private final IfxToJavaType ifxtojava = new IfxToJavaType();
    private final String dbEncoding;
    private final String dbLocale;

    private final String moduleName;
    private final String signature;

    static {
        // Class.forName can throw, so the whole table is filled inside one try; a failure is only
        // logged, leaving any later entries unmapped.
        try {
             //                 Java type       Framework: Class
             JavaToClassTable.put("java.lang.Object", Class.forName("java.lang.Object"));
             JavaToClassTable.put("char", char.class);
             JavaToClassTable.put("java.lang.Character", Class.forName("java.lang.Character"));
             JavaToClassTable.put("java.lang.String", Class.forName("java.lang.String"));
             JavaToClassTable.put("java.math.BigDecimal", Class.forName("java.math.BigDecimal"));
             JavaToClassTable.put("boolean", boolean.class);
             JavaToClassTable.put("java.lang.Boolean", Class.forName("java.lang.Boolean"));
             JavaToClassTable.put("short", short.class);
             JavaToClassTable.put("java.lang.Short", Class.forName("java.lang.Short"));
             JavaToClassTable.put("int", int.class);
             JavaToClassTable.put("java.lang.Integer", Class.forName("java.lang.Integer"));
             JavaToClassTable.put("long", long.class);
             JavaToClassTable.put("java.lang.Long", Class.forName("java.lang.Long"));
             JavaToClassTable.put("float", float.class);
             JavaToClassTable.put("java.lang.Float", Class.forName("java.lang.Float"));
             JavaToClassTable.put("double", double.class);
             JavaToClassTable.put("java.lang.Double", Class.forName("java.lang.Double"));
             JavaToClassTable.put("byte", byte.class);
             JavaToClassTable.put("byte[]", byte[].class);
             JavaToClassTable.put("java.sql.Date", Class.forName("java.sql.Date"));
             JavaToClassTable.put("java.util.Date", Date.class);
             JavaToClassTable.put("java.sql.Time", Class.forName("java.sql.Time"));
             JavaToClassTable.put("java.sql.Timestamp", Class.forName("java.sql.Timestamp"));
             JavaToClassTable.put("java.sql.Blob", Class.forName("java.sql.Blob"));
             JavaToClassTable.put("java.sql.Clob", Class.forName("java.sql.Clob"));
             JavaToClassTable.put("java.sql.SQLData", Class.forName("java.sql.SQLData"));
             JavaToClassTable.put("java.sql.Struct", Class.forName("java.sql.Struct"));
             JavaToClassTable.put("java.sql.Array", Class.forName("java.sql.Array"));
        } catch (Exception e) {
            logger.error("cannot set up JavaToClass table", e);
        }

        // Several codes map to java.lang.String; the mix of codes here matches the String cases in
        // checkSQLJavaTypeMap.
        IfxToJavaTable.put(0, "java.lang.String");
        IfxToJavaTable.put(13, "java.lang.String");
        IfxToJavaTable.put(15, "java.lang.String");
        IfxToJavaTable.put(16, "java.lang.String");
        IfxToJavaTable.put(43, "java.lang.String");

        IfxToJavaTable.put(5, "java.math.BigDecimal");
        IfxToJavaTable.put(8, "java.math.BigDecimal");

        // Each key is written twice; the second put wins, so only the primitive name ("boolean",
        // "byte", "short" and so on) is ever returned.
        IfxToJavaTable.put(45, "java.lang.Boolean");
        IfxToJavaTable.put(45, "boolean");
        IfxToJavaTable.put(11, "byte[]");
        IfxToJavaTable.put(11, "byte");
        IfxToJavaTable.put(1, "java.lang.Short");
        IfxToJavaTable.put(1, "short");
        IfxToJavaTable.put(2, "java.lang.Integer");
        IfxToJavaTable.put(2, "int");
        IfxToJavaTable.put(52, "java.lang.Long");
        IfxToJavaTable.put(52, "long");
        IfxToJavaTable.put(17, "java.lang.Long");
        IfxToJavaTable.put(17, "long");
        IfxToJavaTable.put(4, "java.lang.Float");
        IfxToJavaTable.put(4, "float");
        IfxToJavaTable.put(3, "java.lang.Double");
        IfxToJavaTable.put(3, "double");
        IfxToJavaTable.put(7, "java.sql.Date");
        IfxToJavaTable.put(10, "java.sql.Time");
        IfxToJavaTable.put(10, "java.sql.Timestamp");
        IfxToJavaTable.put(14, "java.lang.String");
        IfxToJavaTable.put(102, "java.sql.Blob");
        IfxToJavaTable.put(101, "java.sql.Clob");
        IfxToJavaTable.put(44, "com.informix.jdbc.IfxDataPointer");
        IfxToJavaTable.put(46, "com.informix.jdbc.IfxDataPointer");
        IfxToJavaTable.put(47, "com.informix.jdbc.IfxDataPointer");
    }

    /**
     * Prepares a routine for repeated calls: reads thread encoding, locale and module name, loads
     * the routine class, parses the signature, validates types against SQL codes and locates the
     * static method. Every failure becomes an SQLException whose code tells the step that failed
     * (-9442 class, -9443 type, -9447 mismatch, -9448 count, -9449 method).
     */
    public SQLJParamImpl(DBAMonitor mon, long lminfo)
                  throws SQLException {

        dbaMonitor = mon;

        if (Thread.currentThread() instanceof DBAThreadImpl) {
            DBAThreadImpl currTh = (DBAThreadImpl) Thread.currentThread();
            dbEncoding = currTh.getEncoding();
            dbLocale = currTh.getLocale();
            moduleName = currTh.getModuleName(); 
            // The signature string is both parsed below and returned by toString.
            signature = UDRLMInfo.getSignature(lminfo);
            logger.debug("dbLocale={}. dbEncoding={}", dbLocale, dbEncoding);
        }
        else
            throw GenErr.sqle(-9491);

        try {
            udrClass = UDRDBAContextImpl.udrDBAManager.getLoadedClass(moduleName);
       }
        catch (ClassNotFoundException cnfe) {
            throw GenErr.sqle(-9442, "<" + moduleName + "> : " + cnfe.getMessage(), dbLocale);
        }

        // Input count is derived as total minus outputs; output slots are located later through
        // isOutputParameter rather than by position.
        totalParams = UDRLMInfo.getTotalParams(lminfo);
        params = new Object[totalParams];
        numOutput = UDRLMInfo.getNumOutput(lminfo);
        numInput = totalParams - numOutput;
        logger.debug("{} : {} # input = {}", moduleName, signature, numInput);

        sqlParamTypes = new int[totalParams];
        javaParamTypes = new Class[totalParams];
        // The classes handed to getMethod; they keep the declared types while javaParamTypes may
        // be swapped for a concrete UDT class.
        Class<?>[] javaMethodTypes = new Class[totalParams];

        logger.debug("{} : {}", moduleName, signature);

        UDRLMInfo.getSQLParamTypes(lminfo, sqlParamTypes, totalParams);

        // Spaces, commas and parentheses are all delimiters, so "m(int, java.lang.String)" yields
        // "m", "int", "java.lang.String"; the first token is always the method name.
        StringTokenizer tokens = new StringTokenizer(signature, "(, )", false);
        String methodName = null;
        int nTypes = 0;
        distinctParamWithMap = new boolean[totalParams];

        while (tokens.hasMoreTokens()) {
            String t = tokens.nextToken();
            if (methodName == null) {
                methodName = t;
                logger.debug("METHOD NAME {}", t);
                continue;
            }
            int idx;
            // For "int[]" the brackets are stripped to "int", and a one-element int array is built
            // only to obtain int[].class; t keeps the element name, so the type check below sees
            // "int", not the array.
            if ((idx = t.indexOf('[')) == -1) {
                javaParamTypes[nTypes] = JavaToClass(t);
            } else {
                // array type: strip the brackets and use the array class of the element type
                t = t.substring(0, idx);
                Class<?> c = JavaToClass(t);
                javaParamTypes[nTypes] = Array.newInstance(c, 1).getClass();
            }
            javaMethodTypes[nTypes] = javaParamTypes[nTypes];
            // An interface parameter such as java.sql.SQLData cannot be instantiated, so its class
            // is replaced by the one registered as the SQL type's external name; the method lookup
            // still uses the interface.
            if (javaParamTypes[nTypes].isInterface()) {
                if (paramTypeNames == null) {
                    UDREnv env = getUDREnv();
                    paramTypeNames = env.getParamTypeName();
                }
                logger.debug("SQLJParamImpl() replacing arg{}: {} with SQLTYPE: {}",
                              nTypes, javaParamTypes[nTypes], paramTypeNames[nTypes]);
                String extname = JVPClassLoader.getUDTExternalName(paramTypeNames[nTypes], null, false);
                if (extname != null) {
                    try {
                        javaParamTypes[nTypes] = JavaToClassLoad(extname);
                    } catch (ClassNotFoundException cnfe) {
                        throw GenErr.sqle(-9443, paramTypeNames[nTypes], dbLocale);
                    }
                }
            }
            // May set distinctParamWithMap[nTypes] as a side effect, which later sends this slot
            // through the SQLData conversion path.
            if (!checkSQLJavaTypeMap(sqlParamTypes[nTypes], t, lminfo, nTypes)) {
                String sqlTypeName = IfxTypes.IfxTypeToName(sqlParamTypes[nTypes]);
                throw GenErr.sqle(-9447, t + " to " + sqlTypeName, dbLocale);
            }
            logger.debug("CLASS {} = {}", t, javaParamTypes[nTypes]);
            nTypes++;
        }

        // A signature with only a method name takes every Java type from the SQL type codes; an
        // unmapped code yields a null class for that slot.
        if (nTypes == 0) {
            for (nTypes = 0; nTypes < totalParams; nTypes++) {
                javaMethodTypes[nTypes] = javaParamTypes[nTypes] =
                        JavaToClass(IfxToJava(sqlParamTypes[nTypes]));
            }
        }
        else if (nTypes != totalParams)
            throw GenErr.sqle(-9448, signature, dbLocale);

        try {
            try {
                // getMethod needs public methods whose parameter classes match exactly, with no
                // widening or boxing.
                udrMethod = udrClass.getMethod(methodName, javaMethodTypes);
            } catch (NoSuchMethodException nsme) {
                // fall back to loading the class part of the module name directly

                int pos = moduleName.indexOf(':');
                // If the module's class lacks the method, the text after the colon is loaded with
                // the default class loader and tried again; with no colon the whole module name is
                // used. Any second failure rethrows the first NoSuchMethodException.
                String clsName = moduleName.substring(pos + 1);
                try {
                    udrClass = Class.forName(clsName);
                    udrMethod = udrClass.getMethod(methodName, javaMethodTypes); 
                }
                catch (Exception e) {
                    // give up, throw original
                    throw nsme;
                }
            }

            int mods = udrMethod.getModifiers();

            // The method is later invoked with a null target, so only static methods can work.
            if (!Modifier.isStatic(mods))
                throw new Exception("Method must be static to be executed");

            javaRetType = udrMethod.getReturnType();

            if (javaRetType != null)
                logger.debug("METHOD FOUND {} returns {}", udrMethod, javaRetType);
        } catch (Exception ex) {
            JVP.log.log(ex);
            throw GenErr.sqle(-9449, "<" + methodName + ">:" + ex.toString(), dbLocale);
        }

        // Get parameters that are to be output, i.e., java passes back results via this parameter
        if (numOutput > 0)
        {
            outputParams = new boolean[totalParams];
            logger.debug("numOutput = {}", numOutput);

            for (int count = 0; count < totalParams; count++)
            {
                if (UDRLMInfo.isOutputParameter(lminfo, count))
                {
                    // An output parameter must be declared as an array type; a one-element array
                    // of its component type is allocated here, and invoke reads element 0 after
                    // the call. Example: a declared int[] gets new int[1].
                    outputParams[count] = true;
                    logger.debug("Setting Out Param Index = {} Type is {}", count, javaParamTypes[count].getComponentType());
                    // params must be allocated before calling.
                    params[count] = Array.newInstance(javaParamTypes[count].getComponentType(), 1);
                }
                else
                {
                    outputParams[count] = false;
                }
            }
        }
    }

    /**
     * Runs one call: converts inputs, invokes the method, writes the return value and outputs
     * back, then closes large-object inputs. An exception thrown by the routine itself arrives
     * wrapped in InvocationTargetException and is rethrown unwrapped, so callers see the routine's
     * own Throwable.
     */
    public void invoke(long lminfo) throws Throwable {

        try {

            if (TimeEventTrace.tracing)
                TimeEventTrace.StartEvent(EventTraceList.EventJavaToSQLMapping,((DBAThreadImpl)Thread.currentThread()).threadUID);

            // convert input params (in reverse order)
            // Also check if this is a User-defined type and if so does it implement the SQLData interface
            // the framework needs to take value passed in from DB and set this into the object
            for (int i = (totalParams - 1); i >= 0; i--)
            {
                // Output slots keep their preallocated holder arrays and are never overwritten by
                // input conversion; numOutput is tested first because outputParams is null when
                // there are none.
                if ((numOutput > 0) && (isOutParam(i)))
                    continue;
                logger.debug("Setting Paramter type index {}", i);

                if (isDistinctTypeWithMap(i)) { // this is a distinct type
                    convertDistinctInputWithMap(lminfo, i);
                }
                else {
                    convertInputParam(lminfo, i);
                }
            }

            if (TimeEventTrace.tracing)
                TimeEventTrace.StopEvent(EventTraceList.EventJavaToSQLMapping,((DBAThreadImpl)Thread.currentThread()).threadUID);

            logger.debug("INVOKE METHOD {} num param = {}", udrMethod, params.length);

            // call the UDR method

            if (TimeEventTrace.tracing)
                TimeEventTrace.StartEvent(EventTraceList.EventUserUDRCode,((DBAThreadImpl)Thread.currentThread()).threadUID);

            try {

                if (logger.isDebugEnabled()) {
                    for (int j = 0; j < params.length; j++) {
                        if (params[j] != null)
                            logger.debug(" params[{}] is {}", j, params[j].getClass().getName());
                    }
                }
                // Null target works only because the constructor required a static method; params
                // is passed as the whole argument array.
                result = udrMethod.invoke(null, params);
            }
            catch (IllegalAccessException ile) {
                throw GenErr.sqle(-9450, ile.toString(), dbLocale);
            }
            catch(Exception e) {
                logger.error("Unknown exception occurred.", e);
                // Other exceptions, including InvocationTargetException, propagate unchanged to
                // the outer catch.
                throw e;
            }

            if (TimeEventTrace.tracing)
                TimeEventTrace.StopEvent(EventTraceList.EventUserUDRCode,((DBAThreadImpl)Thread.currentThread()).threadUID);

            if (TimeEventTrace.tracing)
                TimeEventTrace.StartEvent(EventTraceList.EventJavaToSQLMapping,((DBAThreadImpl)Thread.currentThread()).threadUID);

            // A null Java result, or a routine that returns nothing, marks the SQL return as NULL
            // and skips every return conversion.
            if ((result == null) || (UDRLMInfo.getNumReturn(lminfo) <= 0)) {
                UDRLMInfo.setReturnIsNull(lminfo);
            }
            else {
                // Check the return type
                // Get SQL type that dbms expects
                if (sqlRetType == -1) {
                    // The compatibility check uses the runtime class of the first non-null result,
                    // not the declared return type, and it also sets distinctRetWithMap.
                    sqlRetType = UDRLMInfo.getSQLRetType(lminfo, 0);
                    String javaRetTypeName = result.getClass().getName();
                    // check to ensure result from java is compatible/equivalent
                    if (!checkSQLJavaTypeMap(sqlRetType, javaRetTypeName, lminfo, -1)) {
                        String sqlTypeName = IfxTypes.IfxTypeToName(sqlRetType);
                        throw GenErr.sqle(-9447, javaRetTypeName + " to " + sqlTypeName, dbLocale);
                    }
                }

                // if this a user defined type and does it implement SQLData interface
                if (isDistinctTypeWithMap(-1)) // this is a distinct type return
                    convertDistinctOutputWithMap(result, lminfo, -1);
                else
                    setRetAndOutputParams(result, sqlRetType, lminfo, -1);
            }

            // Outputs are scanned from the last index down, and j counts the ones found so the
            // loop stops after numOutput of them; an output left null writes nothing back.
            if (numOutput > 0) {
                logger.debug("After Invoke numOutput = {}", numOutput);

                // iterate over parameter types and look for output types

                for (int i = params.length - 1, j = 0; (i >= 0 && j < numOutput); i--) {
                    if (isOutParam(i))
                    {
                        logger.debug("Getting OutParam index = {}", i);
                        // Element 0 of the holder is what the routine stored; its runtime class
                        // decides nothing here, only the SQL type code does.
                        Object out = Array.get(params[i], 0);
                        if (out != null)
                        {
                            String outParamName = out.getClass().getName();
                            logger.debug(" outparamname is {} Value is {}", outParamName, out);

                            if (isDistinctTypeWithMap(i)) // this is a distinct type parameter
                                convertDistinctOutputWithMap(out, lminfo, i);
                            else
                                setRetAndOutputParams(out, sqlParamTypes[i], lminfo, i);
                        }
                        j++;
                    }
                }
            }

            // ready for the next UDR-invocation
            // close LO input arguments here
            if (numInput > 0) {
                // Large-object inputs are closed after the results are written so a Clob or Blob
                // returned by the routine still has its locator available while it is copied out.
                for (int i = 0; i < totalParams; i++) {
                    if ((numOutput == 0) || (!isOutParam(i))) {
                        // The Clob and Blob objects here come from processLO, which creates them
                        // from IfxSmBlob, so the casts match the driver classes.
                        if (params[i] instanceof Clob) {
                            logger.debug("Closing CLOB param. Method: {}", udrMethod);
                            ((IfxCblob) params[i]).close();
                        }
                        else if (params[i] instanceof Blob) {
                            logger.debug("Closing BLOB param. Method: {}", udrMethod);
                            ((IfxBblob) params[i]).close();
                        }
                    }
                }
            }

            if (TimeEventTrace.tracing)
                TimeEventTrace.StopEvent(EventTraceList.EventJavaToSQLMapping,((DBAThreadImpl)Thread.currentThread()).threadUID);
        } catch (InvocationTargetException ex) {
            logger.error("UDR Invoation exception", ex);
            throw ex.getCause();
        }
    }

    // Check to see if the index parameter is an output parameter
    boolean isOutParam(int index)
    {
        // Valid only when numOutput > 0; otherwise outputParams is null.
        return outputParams[index];
    }

    /*
     *  check that the specified sqlType can be mapped via appropriate method
     */
    boolean checkSQLJavaTypeMap(int sqlType, String javaType, long lminfo, int i)
    {
        // Returns whether the Java type name is allowed for the SQL code. Object matches
        // everything, and codes without a case also match. A mismatch is still accepted when the
        // native context marks index i (-1 for the return) as a distinct type, and that acceptance
        // sets the matching distinct flag.
        boolean res = true;

        //If javaType is Object any sqlType is allowed on both sides of the call
        if (javaType.equals("java.lang.Object"))
            return res;
        switch (sqlType) {
            case 0:
                if (!(javaType.equals("char") || javaType.equals("java.lang.Character") ||
                        javaType.equals("java.lang.String")))
                    res = false;
                break;
            case 1:
                if (!(javaType.equals("short") || javaType.equals("java.lang.Short")))
                    res = false;
                break;
            // Code 2 also accepts long and Long; convertInputParam then boxes the value as Long,
            // and setRetAndOutputParams narrows a Long result with intValue.
            case 2:
                if (!(javaType.equals("int") || javaType.equals("java.lang.Integer") ||
                        javaType.equals("long") || javaType.equals("java.lang.Long")))
                    res = false;
                break;
            case 3:
                if (!(javaType.equals("double") || javaType.equals("java.lang.Double")))
                    res = false;
                break;
            case 4:
                if (!(javaType.equals("float") || javaType.equals("java.lang.Float")))
                    res = false;
                break;
            case 5:
            case 8:
                if (!javaType.equals("java.math.BigDecimal"))
                    res = false;
                break;
            case 7:
                if (!javaType.equals("java.sql.Date"))
                    res = false;
                break;
            case 10:
                if (!(javaType.equals("java.sql.Time") || javaType.equals("java.sql.Timestamp")))
                    res = false;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 43:
            case 46:
                if (!javaType.equals("java.lang.String"))
                    res = false;
                break;
            case 17:
            case 52:
                if (!(javaType.equals("long") || javaType.equals("java.lang.Long")))
                    res = false;
                break;
            case 44:
            case 47:
                if (!javaType.equals("com.informix.jdbc.IfxDataPointer"))
                    res = false;
                break;
            case 45:
                if (!(javaType.equals("boolean") || (javaType.equals("java.lang.Boolean"))))
                    res = false;
                break;
            case 101:
                if (!(javaType.equals("java.sql.Clob") || javaType.equals("com.informix.jdbc.IfxCblob")))
                    res = false;
                break;
            case 102:
                if (!(javaType.equals("java.sql.Blob") || javaType.equals("com.informix.jdbc.IfxBblob")))
                    res = false;
                break;
            default:
                break;
        }
        // Example: code 2 with "java.lang.String" first fails the switch; if index 3 is distinct,
        // res becomes true and distinctParamWithMap[3] is set.
        if (res == false) {
            if (UDRLMInfo.isTypeDistinct(lminfo, i)) {
                res = true;
                if (i == -1)
                    distinctRetWithMap = true;
                else
                    distinctParamWithMap[i] = true;
            }
        }
        return res;
    }

    /**
     * Index -1 selects the return flag; any other index must be a valid parameter slot.
     */
    private boolean isDistinctTypeWithMap(int i) {
        if (i == -1)
            return distinctRetWithMap;
        else
            return distinctParamWithMap[i];
    }

    /**
     * Builds the declared SQLData class with its no-argument constructor and lets it read the
     * value itself through SQLDistinctInput for slot i, tagged with the parameter's SQL type name.
     */
    void convertDistinctInputWithMap(long lminfo, int i)
                              throws SQLException {

        SQLData udtObj = null;

        try {
            udtObj = (SQLData) javaParamTypes[i].newInstance();
        } catch (java.lang.InstantiationException ine) {
            throw GenErr.sqle(-9451, javaParamTypes[i].getName() + ":" + ine.toString());
        } catch (java.lang.IllegalAccessException ille) {
            throw GenErr.sqle(-9451, javaParamTypes[i].getName() + ":" + ille.toString());
        }

        SQLInput sqlIn = new SQLDistinctInput(dbaMonitor, udrConn, lminfo, i, sqlParamTypes[i]);

        // Type names are fetched from the UDR environment once and cached for later calls.
        if (paramTypeNames == null)
            paramTypeNames = getParamTypeNames();

        String sqlName = paramTypeNames[i];
        udtObj.readSQL(sqlIn, sqlName);
        params[i] = udtObj;
    }

    void convertInputParam(long lminfo, int i)
                    throws SQLException {

        // The first switch only allocates buffers, sized by the parameter's maximum length, for
        // the codes read into a byte array below; buffers are kept for later calls.
        if (inParamValues == null)
            inParamValues = new byte[totalParams][];
        switch (sqlParamTypes[i]) {
            case 7:
            case 10:
            case 14:
            case 17:
            case 101:
            case 102:
                if (inParamValues[i] == null) {
                    int maxlen = UDRLMInfo.getParamMaxLength(lminfo, i);
                    inParamValues[i] = new byte[maxlen];
                }
                break;
        }

        switch (sqlParamTypes[i]) {
            // A NULL string cannot become a primitive char, so that case throws -9452. A String or
            // Object parameter gets the whole string, and any other type, such as Character, gets
            // its first character.
            case 0:
            {
                String s = convertStringInputParam(lminfo, i);
                if (s == null) {
                    if (javaParamTypes[i] == JavaToClass("char"))
                        throw GenErr.sqle(-9452, "char", dbLocale);
                    else
                        params[i] = null;
                    break;
                }
                if ((javaParamTypes[i] == stringClass) || (javaParamTypes[i] == objectClass))
                    params[i] = s;
                else
                    params[i] = new Character(s.charAt(0));
                break;
            }
            case 13:
            case 15:
            case 16:
            case 43:
                // These codes are always delivered as String, including NULL as null.
                params[i] = convertStringInputParam(lminfo, i);
                break;
            case 46:
            {
                String in = convertStringInputParam(lminfo, i);
                // The pointer wraps the string read for this slot together with the call context
                // and index.
                params[i] = new IfxDataPointer(lminfo, i, in);
                break;
            }
            case 44:
            case 47:
                // The pointer wraps only the call context and index; no value is read first.
                params[i] = new IfxDataPointer(lminfo, i, null);
                break;
            case 1:
            {
                short s = UDRLMInfo.getShortInputParamValue(lminfo, i);
                // Example: a native value of 0x8000 (SMINTNULL) becomes null for Short but throws
                // -9452 for a primitive short.
                if (s == SMINTNULL) {
                    if (javaParamTypes[i] == JavaToClass("short"))
                        throw GenErr.sqle(-9452, "short", dbLocale);
                    else
                        params[i] = null;
                } else
                    params[i] = new Short(s);
                break;
            }
            case 2:
            {
                int iVal = UDRLMInfo.getIntInputParamValue(lminfo, i);
                // A NULL int is rejected when the parameter is primitive int or long, since
                // neither can hold null.
                if (iVal == INTNULL) {
                    if ((javaParamTypes[i] == intClass) || (javaParamTypes[i] == JavaToClass("long")))
                        throw GenErr.sqle(-9452, "int/long", dbLocale);
                    else
                        params[i] = null;
                } else {
                    // Integer for int and Integer parameters; any other accepted Java type here is
                    // long or Long, so a Long is built.
                    if ((javaParamTypes[i] == intClass) || (javaParamTypes[i] == integerClass))
                        params[i] = new Integer(iVal);
                    else
                        params[i] = new Long(iVal);
                }
                break;
            }
            case 52:
            {
                long iVal = UDRLMInfo.getBigintInputParamValue(lminfo, i);
                if (iVal == BIGINTNULL) {
                    if (javaParamTypes[i] == (JavaToClass("long")))
                        throw GenErr.sqle(-9452, "long", dbLocale);

                    else
                        params[i] = null;
                } else
                    params[i] = new Long(iVal);
                break;
            }
            case 45:
            {
                int ival = UDRLMInfo.getBooleanInputParamValue(lminfo, i);

                // Native boolean arrives as -1 for NULL, 0 for false and any other value for true.
                if (ival != -1) {
                    boolean flag;

                    if (ival == 0)
                        flag = false;
                    else
                        flag = true;
                    params[i] = new Boolean(flag);
                } else {
                    if (javaParamTypes[i] == booleanClass)
                        throw GenErr.sqle(-9452, "boolean", dbLocale);

                    else
                        params[i] = null;
                }
                break;
            }
            case 3: {
                // Double and float report NULL through a one-element flag array because every
                // double or float bit pattern is a possible value.
                boolean isNull[] = {false};
                double d = UDRLMInfo.getDoubleInputParamValue(lminfo, isNull, i);

                if (isNull[0]) {
                    if (javaParamTypes[i] == JavaToClass("double"))
                        throw GenErr.sqle(-9452, "double", dbLocale);

                    else
                        params[i] = null;
                } else
                    params[i] = new Double(d);
                break;
            }
            case 4: {
                boolean isNull[] = {false};
                float f = UDRLMInfo.getFloatInputParamValue(lminfo, isNull, i);

                if (isNull[0]) {
                    if (javaParamTypes[i] == JavaToClass("float"))
                        throw GenErr.sqle(-9452, "float", dbLocale);

                    else
                        params[i] = null;
                } else
                    params[i] = new Float(f);
                break;
            }
            case 5:
            case 8:
            {
                int[] scale = new int[1];
                // The decimal arrives as unscaled digits plus a scale; "12345" with scale 2
                // becomes BigDecimal 123.45, and a null string means NULL.
                String decstr = UDRLMInfo.getParamValueAsString(lminfo, i, scale);
                if (decstr == null) {
                    params[i] = null;
                } else {
                    params[i] = new BigDecimal(new BigInteger(decstr, 10), scale[0]);
                }
                break;
            }
            case 7:
                // The reused buffer is filled from the native value and decoded from offset 0.
                UDRLMInfo.getParamValue(lminfo, i, inParamValues[i], null);
                params[i] = IfxToJavaType.IfxToJavaDate(inParamValues[i], 0);
                break;
            case 10:
            {
                int[] encLen = new int[1];

                // The buffer is reused across calls and the decoder is given only the encoded
                // length, so it is cleared first to drop bytes from an earlier, longer value.
                int len = inParamValues[i].length;
                for (int j = 0; j < len; j++)
                    inParamValues[i][j] = 0;
                UDRLMInfo.getParamValue(lminfo, i, inParamValues[i], encLen);
                params[i] = IfxToJavaType.IfxToJavaDateTime(inParamValues[i], (short) encLen[0]);
                // The decoder returns a Timestamp; a java.sql.Time parameter gets a Time with the
                // same millisecond value.
                if ((javaParamTypes[i] == JavaToClass("java.sql.Time")) && (params[i] != null)) {
                    params[i] = new Time(((Timestamp) params[i]).getTime());
                }
                break;
            }
            case 14:
            {
                int[] encLen = new int[1];

                int len = inParamValues[i].length;
                for (int j = 0; j < len; j++)
                    inParamValues[i][j] = 0;
                UDRLMInfo.getParamValue(lminfo, i, inParamValues[i], encLen);
                Interval itrvl = IfxToJavaType.IfxToJavaInterval(inParamValues[i], (short) encLen[0]);
                // The interval is passed to the routine as its trimmed string form, or null.
                if (itrvl != null) {
                    params[i] = itrvl.toString();
                } else
                    params[i] = null;
                if (params[i] != null)
                    params[i] = ((String) params[i]).trim();
                break;
            }
            case 101:
            case 102:
                // The buffer holds locator bytes, which processLO turns into a Blob or Clob.
                UDRLMInfo.getParamValue(lminfo, i, inParamValues[i], null);
                processLO(lminfo, i, inParamValues[i]);
                break;
            case 17:
            {
                UDRLMInfo.getParamValue(lminfo, i, inParamValues[i], null);
                // the first two bytes hold the sign; zero means NULL
                byte[] bSign = new byte[2];
                // Example: if bytes 0 and 1 decode to 0, the value is NULL; any non-zero sign
                // decodes the rest as a long from offset 0.
                System.arraycopy(inParamValues[i], 0, bSign, 0, 2);
                short sign = IfxToJavaType.IfxToJavaSmallInt(bSign, 0);
                if (sign != 0) {
                    params[i] = new Long(IfxToJavaType.IfxToJavaLongInt(inParamValues[i], 0));
                } else {
                    if (javaParamTypes[i] == JavaToClass("long"))
                        throw GenErr.sqle(-9452, "long", dbLocale);

                    else
                        params[i] = null;
                }
                break;
            }
            case 40:
            case 41:
            {
                // A zero data handle means a NULL UDT argument.
                long udtPtr = UDRLMInfo.getUDTArgDataHandle(lminfo, i);
                if (udtPtr == 0) {
                    params[i] = null;
                    break;
                }
                // The stream reads exactly this many bytes from the handle, and readSQL on the
                // declared class fills a fresh instance.
                int length = UDRLMInfo.getUDTLength(lminfo, i);
                SQLData udtObj = null;
                try {
                    udtObj = (SQLData) javaParamTypes[i].newInstance();
                } catch (java.lang.InstantiationException ine) {
                    throw GenErr.sqle(-9451, javaParamTypes[i].getName() + ":" + ine.toString(), dbLocale);
                } catch (java.lang.IllegalAccessException ille) {
                    throw GenErr.sqle(-9451, javaParamTypes[i].getName() + ":" + ille.toString(), dbLocale);
                }

                SQLInput sqlIn = new IfmxSQLInStream(dbaMonitor, udrConn, udtPtr, length);

                if (paramTypeNames == null)
                    paramTypeNames = getParamTypeNames();

                String sqlName = paramTypeNames[i];
                udtObj.readSQL(sqlIn, sqlName);
                params[i] = udtObj;
                break;
            }
            case 19:
            case 20:
            case 21:
            case 22:
                {

                // Collection and row values are decoded through the JDBC connection of the UDR
                // environment, using result-set metadata that describes the call's columns.
                Connection jdbcConn = null;
                UDREnv env = getUDREnv();

                // just get the type name
                paramTypeNames = env.getParamTypeName();
                String sqlName = paramTypeNames[i];

                logger.debug("  >> convertInputParam compt: {}", sqlName);

                jdbcConn = ((UDREnvImpl) env).getJdbcConn();

                int length = UDRLMInfo.getUDTLength(lminfo, i);

                IfxResultSetMetaData desc = null;
                SAPIRequestFreeList sapiFreeList = null;
                SAPIRequestImpl req = null;
                long jdr = UDRLMInfo.getJdr(lminfo);
                // Column i of the jdr gives the byte length of this argument's encoded value.
                int jdr_len = UDRLMInfo.getColLen(jdr, i);

                logger.debug("len {} jdr_len is {}", length, jdr_len);

                // Metadata built on an earlier call is stored on the connection and reused here.
                IfxDirectProtocol proto = (IfxDirectProtocol) ((IfxDirectConnection) jdbcConn).getProto();
                desc = (IfxResultSetMetaData) proto.getMetaData();

                if (desc == null) {
                    // no metadata yet: build it from the jdr with a pooled SAPI request
                    // and register it on the connection
                    sapiFreeList = UDRDBAContextImpl.getSapiFreeList();
                    try {
                        // A pooled SAPI request is taken only when metadata must be built, and it
                        // is returned on every exit below; req stays null otherwise.
                        req = sapiFreeList.getFromFreeList();
                    } catch (Exception e) {
                        throw (SQLException) e;
                    }
                    int numcols = req.getJdrNumCols(jdr);
                    logger.debug("numcols {}", numcols);

                    desc = new IfxResultSetMetaData(numcols, (IfxConnection) jdbcConn);
                    req.initOutputResultSetMetaData(desc, jdr);

                    ((IfxDirectConnection) jdbcConn).setResultSetMetaData(desc);

                }

                byte[] arr = new byte[jdr_len];

                logger.debug("arr  size is {}", arr.length);

                // A null array means the column is NULL; the parameter then becomes null after the
                // request is released.
                byte ba[] = UDRLMInfo.fillColArray(jdr, i, arr, jdr_len);
                logger.debug("ba is{} size is {}", ba, ba == null ? 0 : ba.length);

                IfxObject obj = null;
                try {
                    // Column numbers are 1-based, so argument i uses column i + 1.
                    obj = ((IfxDirectConnection) jdbcConn).makeInstance(i + 1);
                } catch (Exception e) {
                    logger.error("Could not create an IfxObject instance", e);
                    if (req != null)
                        sapiFreeList.returnToFreeList(req);
                    throw GenErr.sqle(-9451, sqlName + ":" + e.toString(), dbLocale);
                }

                if (ba == null) {
                    obj.nullify();
                    if (req != null)
                        sapiFreeList.returnToFreeList(req);
                    params[i] = null;
                    break;
                }
                try {
                    obj.fromIfx(ba);
                } catch (SQLException sqle) {
                    logger.error("Error converting from array", sqle);
                    throw sqle;
                } finally {
                    // Returned in finally so the request goes back to the pool whether fromIfx
                    // succeeds or throws.
                    if (req != null) {
                        sapiFreeList.returnToFreeList(req);
                    }
                    req = null;
                }

                // An object that decoded as NULL leaves this slot as it is.
                if (obj.isNull())
                    break;

                logger.debug(" got obj {}", obj);

                //Now to get ready for an toObject

                String xtdtypeName = null;

                // Codes 19, 21 and 20 are looked up in the type map under the fixed names "set",
                // "list" and "multiset"; other codes use the column's extended type name.
                if (sqlParamTypes[i] == 19)
                    xtdtypeName = "set";
                else if (sqlParamTypes[i] == 21)
                    xtdtypeName = "list";
                else if (sqlParamTypes[i] == 20)
                    xtdtypeName = "multiset";
                else
                    xtdtypeName = desc.getExtendedName(i + 1);

                logger.debug("  xtdtypename is {}", xtdtypeName);

                boolean toArray[] = new boolean[2];

                // toArray[0] is set when the map binds the name to IfxArray, in which case the
                // collection is handed over as a Java array rather than via toObject.
                Map<String, Class<?>> map = checkTypeMap(jdbcConn, xtdtypeName, toArray);
                if (map != null) {
                    logger.trace("Setting Map into obj {}, {}", obj, map);
                    obj.setTypeMap(map);
                } else {
                    logger.trace(" checkTypeMap MAP is NULL");
                }
                Object tmp;

                if (toArray[0]) {
                    tmp = ((IfxCollection) obj).toArray();
                } else 
                    tmp = obj.toObject();

                params[i] = tmp;
                if (params[i] != null) {
                    Class<?> cl = params[i].getClass();
                    logger.debug("  toObject params[{}] is {}", i, cl.getName());
                } else
                    logger.debug("  toObject params[{}] is NULL", i);

                break;
            }
        }
    }

    /**
     * Returns a type map containing xtdtypeName, or null. The connection's own map is used when
     * the type cache is enabled and already holds the name. Otherwise every UDT external name is
     * cached again and the fresh map is returned only if it now contains the name. toArray[0]
     * reports whether the mapped class is IfxArray.
     */
    private Map<String, Class<?>> checkTypeMap(Connection jdbcConn, String xtdtypeName, boolean[] toArray) {
        Map<String, Class<?>> map = null;
        Class<?> classFound = null;
        toArray[0] = false;

        logger.info(" checkTypeMap entered: look for {}", xtdtypeName);

        try {
            // A failure to read the connection map is only logged; the code then falls through and
            // builds the map from scratch.
            map = jdbcConn.getTypeMap();
        }
        catch (SQLException se) {
            logger.error(" no map in jdbcConn");
        }

        if (map != null && JVP.properties.getEnableTypeCache()) {
            classFound = map.get(xtdtypeName);
            if (classFound != null) {
                logger.debug("map already has {}", xtdtypeName);
                if (classFound.getName().equals("com.informix.jdbc.IfxArray"))
                    toArray[0] = true;
                return map;
            }
        }

        try {
            // Any failure while building the cache returns null, and the caller then converts
            // without a type map.
            map = JVPClassLoader.cacheAllUdtExtNames((IfxDirectConnection) jdbcConn);
            if (map == null) {
                logger.debug(" checkTypeMap map is null");
                return null;
            }
        }
        catch (Exception e) {
            logger.error(" checkTypeMap exception." , e);
            return null;
        }
        classFound = map.get(xtdtypeName);
        logger.trace(" classFound is {}", classFound);
        if (classFound != null) { // we do it this way since cache may have already been filled
            if (classFound.getName().equals("com.informix.jdbc.IfxArray"))
                toArray[0] = true;
            return map;
        }
        return null;

    }
    /**
     * Returns null and logs an error on any thread that is not a DBAThreadImpl.
     */
    private UDREnv getUDREnv() {
        if (Thread.currentThread() instanceof DBAThreadImpl) {
            DBAThreadImpl currTh = (DBAThreadImpl) Thread.currentThread();
            return currTh.getUDREnv();
        } else
            logger.error("ERROR : Must be a DBAThread");
        return null;
    }

    private String[] getParamTypeNames() {
        return getUDREnv().getParamTypeName();
    }

    /**
     * Reads string parameter i and decodes it with the database encoding, or with the platform
     * default charset when none is set. The fast path copies into the existing buffer and returns
     * the length; -1 selects the slow path through a native pointer, which also creates or grows
     * the buffer so later calls can use the fast path. Any other negative result or a zero pointer
     * returns null; a decoding failure throws -9481.
     */
    String convertStringInputParam(long lminfo, int i) throws SQLException {

        int len = -1;
        String s = null;
        // The fast path runs only once a buffer exists; with no buffer len stays -1 and the slow
        // path runs.
        if (inParamValues[i] != null)
            len = UDRLMInfo.getStringInputParamValue_fast(lminfo, i, inParamValues[i], inParamValues[i].length);

        if (len >= 0) {
            logger.debug("convertStringInputParam enc is dbEnc");
            if (dbEncoding == null) {
                s = new String(inParamValues[i], 0, len);
            } else {
                try {
                    // The decoder takes a whole array, so the first len bytes are copied into an
                    // exact-length array.
                    byte[] str_ba = new byte[len];
                    System.arraycopy(inParamValues[i], 0, str_ba, 0, len);
                    if (logger.isTraceEnabled())
                        printBytes(str_ba,"convertStringInputParam");
                    s = ifxtojava.IfxToJavaChar(str_ba, dbEncoding, false);
                } catch (IOException ioe) {
                    logger.error("IO exception encoding string", ioe);
                    throw GenErr.sqle(-9481, ioe.toString(), dbLocale);
                }
            }

        } else if (len == -1) {
            long ptr = UDRLMInfo.getStringInputParamValue(lminfo, i, strParamLen);
            if (ptr != 0) {
                len = strParamLen[0];

                // The buffer is replaced only when missing or shorter than the string, so later
                // calls can try the fast path with it.
                if ((inParamValues[i] == null) || (inParamValues[i].length < len))
                    inParamValues[i] = new byte[len];
                UDREnvImpl.copyCStringWithLen(ptr, inParamValues[i], len);

                if (dbEncoding == null) {
                    s = new String(inParamValues[i], 0, len);
                } else {
                    try {
                        if (JVP.traceable.traceLevel("JVP") > 5)
                         printBytes(inParamValues[i],"convertStringInputParam2");
                       s = ifxtojava.IfxToJavaChar(inParamValues[i], dbEncoding, false);
                    } catch (IOException ioe) {
                        throw GenErr.sqle(-9481, ioe.toString(), dbLocale);
                    }
                }
            }
        }
        return s;
    }

    /**
     * Wraps the locator bytes in a smart large object and hands the UDR a Blob or Clob according
     * to its declared type, compared by class identity, or else to its SQL type (for IfxBblob,
     * IfxCblob or Object).
     */
    private void processLO(long lminfo, int i, byte ba[])
            throws SQLException {
        logger.debug("BLOB ARG{}", javaParamTypes[i]);

        try {
            UDREnv env = getUDREnv();
            Connection jdbcConn = ((UDREnvImpl) env).getJdbcConn();
            IfxLocator loc = new IfxLocator(ba, jdbcConn);

            // Class identity with the interface is checked first; for an IfxBblob, IfxCblob or
            // Object parameter the SQL code (102 Blob, 101 Clob) decides.
            if (javaParamTypes[i] == Class.forName("java.sql.Blob") || sqlParamTypes[i] == 102) {
                IfxSmBlob smb = new IfxSmBlob((IfxConnection) jdbcConn, loc);
                params[i] = smb.toBlob();

            } else if (javaParamTypes[i] == Class.forName("java.sql.Clob") || sqlParamTypes[i] == 101) {
                IfxSmBlob smb = new IfxSmBlob((IfxConnection) jdbcConn, loc);
                params[i] = smb.toClob();
            }
        } catch (ClassNotFoundException cnfe) {
            // Raised only if Class.forName cannot find the java.sql interfaces.
            throw GenErr.sqle(-9443, javaParamTypes[i].getName(), dbLocale);
        } catch (SQLException se) {
            logger.error("SQLException in processLO().", se);
            throw se;
        }
    }

    /**
     * Lets the routine's SQLData object write itself through SQLDistinctOutput into the return
     * slot (i = -1) or output slot i, using that slot's SQL type code.
     */
    void convertDistinctOutputWithMap(Object result,  long lminfo, int i)
                               throws SQLException {
        int ifxtype;

        if (i == -1)
            ifxtype = sqlRetType;
        else
            ifxtype = sqlParamTypes[i];

        SQLDistinctOutput sqlOut = new SQLDistinctOutput(dbaMonitor, udrConn, lminfo, i, ifxtype);
        ((SQLData) result).writeSQL(sqlOut);

        // For code 40 the number of bytes written is stored as the UDT length of the slot.
        if (ifxtype == 40) { // record the written length
            int len = sqlOut.length();
            UDRLMInfo.setUDTLength(lminfo, i, len);
        }
    }

    /**
     * Writes one Java value into the native return slot (idx -1) or output slot idx, chosen by
     * sqlType. A slot whose native pointer is null is skipped entirely. Casts follow the Java
     * types accepted by checkSQLJavaTypeMap, so a mismatched runtime type raises
     * ClassCastException.
     */
    private void setRetAndOutputParams(Object result, int sqlType, long lminfo, int idx)
            throws SQLException {
        if (UDRLMInfo.nullReturnPtr(lminfo, idx)) // check if the return/param is null
            return;
        byte[] ba = null;
        int len = 0;
        int datalen;

        switch (sqlType) {
            case 0:
            case 13:
            case 15:
            case 16:
            case 43:
            case 46:
                // Without a database encoding the string is passed as is; otherwise it is encoded
                // here and sent as raw bytes with an explicit length.
                if (dbEncoding == null)
                    UDRLMInfo.putStringOutputParamValue(lminfo, result.toString(), idx);
                else {
                    len = 0;
                    byte[] ba_data = null;
                    try {
                        final int MAXSMINT = UDRLMInfo.getMaxSmallIntValue();
                        final String resultStr;
                        // A result longer than the maximum small-int value in characters is cut to
                        // that many characters before encoding.
                        if (result.toString().length() > MAXSMINT) {
                            resultStr = result.toString().substring(0,MAXSMINT);
                        } else
                            resultStr = result.toString();
                        JavaToIfxType javatoifx = new JavaToIfxType();
                        ba = javatoifx.JavaToIfxChar(resultStr, dbEncoding, false);
                        if (logger.isTraceEnabled())
                           printBytes(ba,"setRetAndOutputParams");
                        // the first two bytes hold the encoded length
                        byte[] ba_len = new byte[2];
                        // The encoder output starts with a two-byte length; it is read into len
                        // and only the bytes after it are sent. Example: a 5-byte result gives len
                        // from bytes 0 and 1 and 3 data bytes.
                        System.arraycopy(ba, 0, ba_len, 0, 2);
                        len = IfxToJavaType.IfxToJavaSmallInt(ba_len, 0);
                        datalen = ba.length - 2;
                        ba_data = new byte[datalen];
                        System.arraycopy(ba, 2, ba_data, 0, datalen);
                    } catch (IOException ioe) {
                        throw GenErr.sqle(-9481, ioe.toString(), dbLocale);
                    }
                    UDRLMInfo.putStringOutputParamValue_enc(lminfo, ba_data, len, idx);
                }
                break;
            case 5:
            case 8: {

                // Example: 123.45 is sent as the string "12345" with scale 2, mirroring how inputs
                // are read.
                String str = ((BigDecimal) result).unscaledValue().toString();
                int scale = ((BigDecimal) result).scale();

                UDRLMInfo.putDecString(lminfo, str, idx, scale);
                break;
            }

            case 45:
                UDRLMInfo.putBooleanOutputParamValue(lminfo, (Boolean) result, idx);
                break;
            case 1:
                UDRLMInfo.putShortOutputParamValue(lminfo, (Short) result, idx);
                break;
            case 2: {
                int intVal = 0;
                // A Long result is narrowed with intValue, so high bits are lost: 4294967297
                // becomes 1.
                if (result instanceof Integer) // this needs to get int
                    intVal = ((Integer) result).intValue();
                else                          // this is a long convert to int
                    intVal = ((Long) result).intValue();

                UDRLMInfo.putIntOutputParamValue(lminfo, intVal, idx);
                break;
            }
            case 52: {

                long bintVal = ((Long) result).longValue();
                UDRLMInfo.putBigintOutputParamValue(lminfo, bintVal, idx);
                break;
            }
            case 3:
                UDRLMInfo.putDoubleOutputParamValue(lminfo, (Double) result, idx);
                break;
            case 4:
                UDRLMInfo.putFloatOutputParamValue(lminfo, (Float) result, idx);
                break;
            case 7: {
                java.sql.Date date = (java.sql.Date) result;
                ba = JavaToIfxType.JavaToIfxDate(date);
                UDRLMInfo.putParamValue(lminfo, ba, idx);
                break;
            }
            case 10:
                if (result instanceof Time) {
                    Time t = (Time) result;
                    ba = JavaToIfxType.JavaToIfxDateTime(t);
                }
                else {
                    Timestamp ts = (Timestamp) result;
                    ba = JavaToIfxType.JavaToIfxDateTime(ts);
                }
                UDRLMInfo.putParamValue(lminfo, ba, idx);
                break;
            case 14: {
                int intrlQual = UDRLMInfo.getIntervalQual(lminfo, idx);
                // Bits 4 to 7 of the qualifier give the start field; start values up to 2 build an
                // IntervalYM, larger ones an IntervalDF. Example: qualifier 0x52 gives start 5, so
                // IntervalDF is used.
                int start = ((intrlQual >> 4) & 0xF);
                // a start qualifier up to month means a year-month interval
                if (start <= 2) {
                    IntervalYM iym = new IntervalYM((String) result, (short) intrlQual);
                    ba = JavaToIfxType.JavaToIfxInterval(iym);
                } else {
                    IntervalDF idf = new IntervalDF((String) result, (short) intrlQual);
                    ba = JavaToIfxType.JavaToIfxInterval(idf);
                }
                UDRLMInfo.putParamValue(lminfo, ba, idx);
                break;
            }
            case 17:
                ba = JavaToIfxType.JavaToIfxLongInt((Long) result);
                UDRLMInfo.putParamValue(lminfo, ba, idx);
                break;
            case 101:
            case 102: {
                IfxLocator loc;
                // Any result that is not an IfxBblob is cast to IfxCblob.
                if (result instanceof IfxBblob) {
                    loc = ((IfxBblob) result).getLocator();
                } else { // CLOB
                    loc = ((IfxCblob) result).getLocator();
                }
                // The locator is copied and its bytes are written, so the native slot gets its own
                // locator bytes.
                IfxLocator copy = new IfxLocator(loc);
                ba = copy.toBytes();
                UDRLMInfo.putByteArrayOutputParamValue(lminfo, ba, ba.length, idx);
                break;
            }
            case 44:
            case 47: {
                IfxDataPointer ret = (IfxDataPointer) result;
                // The byte count written through the pointer is recorded on the pointer's own
                // lminfo, always for the return slot (-1), whatever idx is.
                UDRLMInfo.setUDTLength(ret.lminfo, -1, ret.written);
                break;
            }
            case 40:
            case 41: {
                long udtPtr;

                // The return slot and argument slots use different native handles; writeSQL fills
                // the handle and its length is then recorded.
                if (idx == -1)
                    udtPtr = UDRLMInfo.getUDTRetDataHandle(lminfo);
                else 
                    udtPtr = UDRLMInfo.getUDTArgDataHandle(lminfo, idx);
                IfmxSQLOutStream sqlOut = new IfmxSQLOutStream(dbaMonitor, udrConn, udtPtr);

                ((SQLData) result).writeSQL(sqlOut);
                len = sqlOut.length();
                UDRLMInfo.setUDTLength(lminfo, idx, len);
                
                break;
            }
            case 19:
            case 20:
            case 21:
            case 22:
            {

                logger.debug("  >>  setRetAndOutputParams: {} result is {}", idx, result);
                UDREnv env = getUDREnv();
                String returnTypeName = null;
                // The return type name is needed only for idx -1; parameter names are cached in
                // paramTypeNames.
                if (idx == -1) {
                    returnTypeName = env.getReturnTypeName();
                }
                // just get the type name
                if (paramTypeNames == null)
                    paramTypeNames = env.getParamTypeName();

                if (idx >= 0)
                    logger.debug(" setRetAndOut OUT type {}", paramTypeNames[idx]);
                else
                    logger.debug(" setRetAndOut RET type {}", returnTypeName);

                Connection jdbcConn = ((UDREnvImpl) env).getJdbcConn();
                IfxDirectConnection idc = (IfxDirectConnection) jdbcConn;

                if (idx >= 0) {
                    // Logging only; params[idx] here is the holder array for the output.
                    Class<?> cl = params[idx].getClass();
                    logger.debug("  params[{}] is {}", idx, cl.getName());
                }

                IfxObject obj = null;
                String sqlTypeString = null;
                if (idx >= 0)
                    sqlTypeString = paramTypeNames[idx];
                else if (returnTypeName != null)
                    sqlTypeString = returnTypeName;

                logger.debug(" +++++ sqlTypeString {}", sqlTypeString);

                IfxConnection iconn = (IfxConnection) jdbcConn;

                // Arrays and Collections are encoded as a type-19 collection object and other
                // non-driver objects as a type-22 row object; an IfxObject result is used
                // directly. The SQL type name, when known, guides the conversion.
                if ((result instanceof java.sql.Array) || (result instanceof Collection)) {
                    logger.debug("Array/Collection param");
                    obj = idc.makeInstanceFromIfxType(jdbcConn, (short) 19);
                    IfxCollection coll = (IfxCollection) obj;
                    obj.setTypeMap(idc.getTypeMap());
                    if (sqlTypeString != null)
                        coll.fromObject(result, sqlTypeString);
                    else
                        obj.fromObject(result);
                } else if (result instanceof IfxObject) {
                    logger.debug(" IfxObject param");
                    obj = (IfxObject) result;
                } else { // must be a user type or struct
                    logger.debug(" ~~~~~~~~~~~ userType/Struct param");
                    obj = idc.makeInstanceFromIfxType(jdbcConn, (short) 22);
                    IfxRow row = (IfxRow) obj;
                    obj.setTypeMap(idc.getTypeMap());
                    if (sqlTypeString != null)
                        row.fromObject(result, sqlTypeString, iconn);
                    else
                        obj.fromObject(result);
                }
                // A conversion failure is only logged, leaving ba null so the block below treats
                // the value as NULL.
                try {
                    ba = obj.toIfx();
                    logger.debug(" ba is {} ba.len is {}", ba, ba.length);
                } catch (Exception e) {
                    logger.error("Could not convert IfxObject to byte array", e);
                }
                // If no bytes were produced or the put returned non-zero, the IfxObject is
                // nullified and a return value is marked NULL.
                int putFailed = 0;
                if (ba != null)
                    putFailed = UDRLMInfo.putByteArrayOutputParamValue(lminfo, ba, ba.length, idx);
                // Missing bytes or a non-zero result from the put nullifies the object; only a
                // return slot is also marked NULL, an output slot is left as it is.
                if (ba == null || putFailed != 0) {
                    if (obj == null)
                        obj = idc.makeInstanceFromIfxType(jdbcConn, (short) 19);
                    obj.nullify();
                    if (idx == -1)
                        UDRLMInfo.setReturnIsNull(lminfo);
                }

            }
        }
    }

    /**
     * The signature string from the constructor identifies the routine in logs.
     */
    public String toString() { return signature; }

    /**
     * Formats a byte as two lowercase hex digits, for debugging output.
     */
    public String byteToHex(byte b) {
        char[] hexDigit = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        // Masking with 0x0f discards sign extension: (byte)0xA7 is -89, -89 >> 4 is -6, and -6 &
        // 0x0f is 10, so the result is "a7".
        char[] array = {
            hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]
        };
        return new String(array);
    }

    /**
     * Logs one info line per byte, for example "name[0] = 0x41", whatever the logging level used
     * by the callers' checks.
     */
    public void printBytes(byte[] array, String name) {
        for (int k = 0; k < array.length; k++) {
            logger.info(name + "[" + k + "] = " + "0x" + byteToHex(array[k]));
        }
    }
}
