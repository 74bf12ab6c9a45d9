/*
 * Part of the database server stand-in: the server side of the natives of UDRLMInfo, UDREnvImpl,
 * TimeEventTrace, MTAlarmThreadImpl and JarHandler. stubs/native/jvpnatives.c forwards each native
 * to the static method of the same name here; "pointers" are Handles.
 */
package standin;

import com.informix.lang.IfxToJavaType;
import com.informix.lang.JavaToIfxType;

import informix.jvp.dbapplet.impl.DBAMonitorImpl;
import informix.jvp.dbapplet.impl.DBAThreadImpl;
import informix.jvp.dbapplet.impl.PerJavaUDRContext;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most natives look up the Call behind the handle they receive and read or set its fields, and the
 * returned strings are handed back as C-string handles; results go to call.result for position -1
 * and otherwise back into call.values. Setting a jar's remove or new-path flag copies the VPs
 * currently referencing that jar into a pending set, and each get removes the asking VP, so a VP
 * sees the flag at most once. The UDT cache flag is cleared by the get that reads it.
 */
public final class Natives {

	private static final Logger logger = LoggerFactory.getLogger(Natives.class);

	/** The global JVP jar list: per jar, the VPs that still have to see its remove or new path flag. */
	private static final Map<String, Set<Integer>> jarRefs = new HashMap<String, Set<Integer>>();
	private static final Map<String, Set<Integer>> jarRemoved = new HashMap<String, Set<Integer>>();
	private static final Map<String, Set<Integer>> jarNewPath = new HashMap<String, Set<Integer>>();
	private static boolean udtCacheClean = false;
	static boolean mtTracing = false;
	static int alarmTime = 3;
	static int alarms = 0;

	private Natives() {
	}

	// The call and its types

	public static long getTCB(long lminfo) {
		return lminfo;
	}

	public static String getModuleName(long lminfo) {
		return Call.of(lminfo).module;
	}

	public static String getSignature(long lminfo) {
		return Call.of(lminfo).signature;
	}

	public static String getProcOwner(long lminfo) {
		return Call.of(lminfo).owner;
	}

	public static long getSQLName(long lminfo) {
		return Call.of(lminfo).cstr(Call.of(lminfo).name);
	}

	public static int getTotalParams(long lminfo) {
		return Call.of(lminfo).params.length;
	}

	public static int getNumOutput(long lminfo) {
		int n = 0;
		for (boolean o : Call.of(lminfo).out) {
			n += o ? 1 : 0;
		}
		return n;
	}

	public static boolean isOutputParameter(long lminfo, int pos) {
		return Call.of(lminfo).out[pos];
	}

	public static int getNumReturn(long lminfo) {
		return Call.of(lminfo).ret == null ? 0 : 1;
	}

	public static void getSQLParamTypes(long lminfo, int[] types, int n) {
		for (int i = 0; i < n; i++) {
			types[i] = Call.of(lminfo).params[i].code;
		}
	}

	public static int getSQLRetType(long lminfo, int i) {
		return Call.of(lminfo).ret.code;
	}

	public static long getParamTypeName(long lminfo, int pos) {
		return Call.of(lminfo).cstr(Call.of(lminfo).params[pos].name);
	}

	public static long getReturnTypeName(long lminfo) {
		Call call = Call.of(lminfo);
		return call.cstr(call.ret == null ? "" : call.ret.name);
	}

	public static int getIntervalQual(long lminfo, int pos) {
		return Call.of(lminfo).type(pos).qualifier;
	}

	public static boolean isTypeDistinct(long lminfo, int pos) {
		return Call.of(lminfo).type(pos).distinct;
	}

	public static int getMaxSmallIntValue() {
		return Short.MAX_VALUE;
	}

	// The session

	public static long getCurrentDatabase(long lminfo) {
		return Call.of(lminfo).cstr(Call.of(lminfo).session.dbName);
	}

	public static long getCurrentUser(long lminfo) {
		return Call.of(lminfo).cstr(Call.of(lminfo).session.user);
	}

	public static long getClientLocale(long lminfo) {
		return Call.of(lminfo).cstr(Call.of(lminfo).session.locale);
	}

	public static long getDBLocale(long lminfo) {
		return Call.of(lminfo).cstr(Call.of(lminfo).session.locale);
	}

	public static boolean isSolano(long lminfo) {
		return Call.of(lminfo).session.solano;
	}

	public static boolean noShareJThread(long lminfo) {
		return !Call.of(lminfo).shares;
	}

	// The context

	public static Object udrContextOpenSetLMINfo(long lminfo, DBAThreadImpl thread, DBAMonitorImpl monitor, int uid) {
		Call.of(lminfo).thread = thread;
		Call.of(lminfo).monitor = monitor;
		return thread;
	}

	public static DBAThreadImpl getDBAThread(long lminfo) {
		return Call.of(lminfo).thread;
	}

	public static Object setUDRContext(long lminfo, PerJavaUDRContext context) {
		Call.of(lminfo).context = context;
		return context;
	}

	public static PerJavaUDRContext getUDRContext(long lminfo) {
		return Call.of(lminfo).context;
	}

	public static void close(long lminfo) {
		Call.of(lminfo).close();
	}

	public static int getSetIterationState(long lminfo) {
		return Call.of(lminfo).iterState;
	}

	public static void setSetIterationIsDone(long lminfo, int done) {
		Call.of(lminfo).iterDone = done == 1;
	}

	// Argument values

	private static Object value(long lminfo, int pos) {
		return Call.of(lminfo).values[pos];
	}

	public static short getShortInputParamValue(long lminfo, int pos) {
		Object v = value(lminfo, pos);
		return v == null ? Short.MIN_VALUE : ((Number) v).shortValue();
	}

	public static int getIntInputParamValue(long lminfo, int pos) {
		Object v = value(lminfo, pos);
		return v == null ? Integer.MIN_VALUE : ((Number) v).intValue();
	}

	public static long getBigintInputParamValue(long lminfo, int pos) {
		Object v = value(lminfo, pos);
		return v == null ? Long.MIN_VALUE : ((Number) v).longValue();
	}

	public static double getDoubleInputParamValue(long lminfo, boolean[] isNull, int pos) {
		Object v = value(lminfo, pos);
		isNull[0] = v == null;
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	public static float getFloatInputParamValue(long lminfo, boolean[] isNull, int pos) {
		Object v = value(lminfo, pos);
		isNull[0] = v == null;
		return v == null ? 0 : ((Number) v).floatValue();
	}

	public static int getBooleanInputParamValue(long lminfo, int pos) {
		Object v = value(lminfo, pos);
		return v == null ? -1 : (Boolean) v ? 1 : 0;
	}

	/**
	 * Digits of the unscaled value, with the scale in scale[0]; null for NULL.
	 */
	public static String getParamValueAsString(long lminfo, int pos, int[] scale) {
		BigDecimal v = (BigDecimal) value(lminfo, pos);
		if (v == null) {
			return null;
		}
		scale[0] = v.scale();
		return v.unscaledValue().toString();
	}

	private static byte[] chars(long lminfo, int pos) {
		Object v = value(lminfo, pos);
		if (v == null) {
			return null;
		}
		String encoding = Call.of(lminfo).session.encoding();
		try {
			return encoding == null ? v.toString().getBytes() : v.toString().getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies the characters into b: their length, -1 when b is too short, -2 for NULL.
	 */
	public static int getStringInputParamValue_fast(long lminfo, int pos, byte[] b, int size) {
		byte[] v = chars(lminfo, pos);
		if (v == null) {
			return -2;
		}
		if (v.length > size) {
			return -1;
		}
		System.arraycopy(v, 0, b, 0, v.length);
		return v.length;
	}

	public static long getStringInputParamValue(long lminfo, int pos, int[] len) {
		byte[] v = chars(lminfo, pos);
		if (v == null) {
			return 0;
		}
		len[0] = v.length;
		return Call.of(lminfo).keep(v);
	}

	public static int getParamMaxLength(long lminfo, int pos) {
		switch (Call.of(lminfo).params[pos].code) {
		case 7:
			return 4;
		case 17:
			return 10;
		default:
			return 64;
		}
	}

	/**
	 * The value bytes of a date, datetime, interval or int8 argument, with the qualifier in
	 * qual[0].
	 */
	public static void getParamValue(long lminfo, int pos, byte[] buf, int[] qual) {
		Type type = Call.of(lminfo).params[pos];
		Object v = value(lminfo, pos);
		byte[] data;
		switch (type.code) {
		case 7:
			data = JavaToIfxType.JavaToIfxDate((Date) v);
			break;
		case 10:
			data = v == null ? new byte[1] : JavaToIfxType.JavaToIfxDateTime((Timestamp) v);
			break;
		case 14:
			data = (v == null ? "\0" : Values.intervalText(v) + "\0").getBytes(StandardCharsets.UTF_8);
			break;
		case 17:
			data = v == null ? new byte[10] : JavaToIfxType.JavaToIfxLongInt((Long) v);
			break;
		default:
			data = Lobs.argument(Call.of(lminfo), pos);
		}
		System.arraycopy(data, 0, buf, 0, Math.min(data.length, buf.length));
		if (qual != null) {
			qual[0] = type.qualifier;
		}
	}

	// Results: pos -1 is the return value, any other an output parameter

	public static void put(long lminfo, int pos, Object v) {
		Call call = Call.of(lminfo);
		if (pos == -1) {
			call.result = v;
		} else {
			call.values[pos] = v;
		}
	}

	public static boolean nullReturnPtr(long lminfo, int pos) {
		return false;
	}

	public static void setReturnIsNull(long lminfo) {
		Call.of(lminfo).resultNull = true;
	}

	public static void putStringOutputParamValue(long lminfo, String value, int pos) {
		put(lminfo, pos, value);
	}

	public static void putStringOutputParamValue_enc(long lminfo, byte[] value, int len, int pos) {
		try {
			put(lminfo, pos, new String(value, 0, len, Call.of(lminfo).session.encoding()));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void putShortOutputParamValue(long lminfo, short value, int pos) {
		put(lminfo, pos, value);
	}

	public static void putIntOutputParamValue(long lminfo, int value, int pos) {
		put(lminfo, pos, value);
	}

	public static void putBigintOutputParamValue(long lminfo, long value, int pos) {
		put(lminfo, pos, value);
	}

	public static void putDoubleOutputParamValue(long lminfo, double value, int pos) {
		put(lminfo, pos, value);
	}

	public static void putFloatOutputParamValue(long lminfo, float value, int pos) {
		put(lminfo, pos, value);
	}

	public static void putBooleanOutputParamValue(long lminfo, boolean value, int pos) {
		put(lminfo, pos, value);
	}

	public static void putDecString(long lminfo, String digits, int pos, int scale) {
		put(lminfo, pos, new BigDecimal(new BigInteger(digits), scale));
	}

	/**
	 * A date, datetime, interval or int8 value in its bytes.
	 */
	public static void putParamValue(long lminfo, byte[] data, int pos) {
		Type type = Call.of(lminfo).type(pos);
		switch (type.code) {
		case 7:
			put(lminfo, pos, IfxToJavaType.IfxToJavaDate(data, 0));
			break;
		case 10:
			put(lminfo, pos, IfxToJavaType.IfxToJavaDateTime(data, type.qualifier));
			break;
		case 14:
			put(lminfo, pos, IfxToJavaType.IfxToJavaInterval(data, type.qualifier).toString());
			break;
		default:
			put(lminfo, pos, IfxToJavaType.IfxToJavaLongInt(data, 0));
		}
	}

	public static int putByteArrayOutputParamValue(long lminfo, byte[] value, int len, int pos) {
		put(lminfo, pos, Lobs.result(Call.of(lminfo), pos, value));
		return 0;
	}

	// User-defined type values: UdtData, their values' bytes

	/**
	 * The data of a UDT argument or output parameter; 0 for a NULL argument.
	 */
	public static long getUDTArgDataHandle(long lminfo, int pos) {
		Call call = Call.of(lminfo);
		byte[] v = (byte[]) call.values[pos];
		if (v == null && !call.out[pos]) {
			return 0;
		}
		UdtData data = new UdtData(v == null ? new byte[0] : v);
		call.udt.put(pos, data);
		return call.keep(data);
	}

	public static int getUDTLength(long lminfo, int pos) {
		Object v = value(lminfo, pos);
		return v == null ? 0 : ((byte[]) v).length;
	}

	public static long getUDTRetDataHandle(long lminfo) {
		UdtData data = new UdtData(new byte[0]);
		Call.of(lminfo).udt.put(-1, data);
		return Call.of(lminfo).keep(data);
	}

	/**
	 * The routine has written the value of pos (-1: the return value) into its UDT data.
	 */
	public static void setUDTLength(long lminfo, int pos, int len) {
		put(lminfo, pos, Call.of(lminfo).udt.get(pos).bytes);
	}

	// Collection and row arguments: a call is its own "jdr", whose columns are the arguments' bytes

	public static long getJdr(long lminfo) {
		return lminfo;
	}

	public static int getColLen(long jdr, int pos) {
		return getUDTLength(jdr, pos);
	}

	/**
	 * The bytes of the column; null for NULL.
	 */
	public static byte[] fillColArray(long jdr, int pos, byte[] arr, int len) {
		return (byte[]) value(jdr, pos);
	}

	// C strings

	public static int copyCString(long addr, byte[] buf) {
		String s = Handles.text(addr);
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		int len = Math.min(b.length, buf.length);
		System.arraycopy(b, 0, buf, 0, len);
		return len;
	}

	public static void copyCStringWithLen(long addr, byte[] buf, int len) {
		System.arraycopy((byte[]) Handles.get(addr), 0, buf, 0, len);
	}

	// The global jar list

	private static synchronized Set<Integer> flags(Map<String, Set<Integer>> map, String jar) {
		return map.computeIfAbsent(jar, k -> new HashSet<Integer>());
	}

	public static synchronized int addJarToList(String jar, long langHandle) {
		flags(jarRefs, jar);
		return 0;
	}

	public static synchronized int addJarReferenceToList(String jar, long langHandle, int vpid) {
		flags(jarRefs, jar).add(vpid);
		return 0;
	}

	public static synchronized int renameJarInList(String jar, String newName, long langHandle) {
		jarRefs.put(newName, flags(jarRefs, jar));
		jarRefs.remove(jar);
		return 0;
	}

	public static synchronized int setJarRemoveFlag(String jar, long langHandle, int caller) {
		flags(jarRemoved, jar).addAll(flags(jarRefs, jar));
		return 0;
	}

	public static synchronized boolean getJarRemoveFlag(long langHandle, int vpid, String jar) {
		return flags(jarRemoved, jar).remove(vpid);
	}

	public static synchronized int setNewPathFlag(String jar, long langHandle) {
		flags(jarNewPath, jar).addAll(flags(jarRefs, jar));
		return 0;
	}

	public static synchronized boolean getNewPathFlag(String jar, long langHandle, int vpid) {
		return flags(jarNewPath, jar).remove(vpid);
	}

	public static synchronized int setUDTCacheCleanFlag(long langHandle) {
		udtCacheClean = true;
		return 0;
	}

	public static synchronized boolean getUDTCacheCleanFlag(long langHandle) {
		boolean clean = udtCacheClean;
		udtCacheClean = false;
		return clean;
	}

	// Environment, tracing and alarms of the server

	/**
	 * The value of the server's environment variable, with its length in len[0]; 0 when unset.
	 */
	public static long getEnv(String name, int[] len) {
		String value = System.getenv(name);
		if (value == null) {
			return 0;
		}
		len[0] = value.getBytes(StandardCharsets.UTF_8).length;
		return Handles.cstr(value);
	}

	public static void setMTTracing(int enable) {
		mtTracing = enable == 1;
	}

	public static int getSlaveAlarmTime() {
		return alarmTime;
	}

	public static void alarmHandling() {
		alarms++;
		logger.debug("MT alarm {}", alarms);
	}
}
