/*
 * Declares a flat table of static native entry points through which Java code reaches state held
 * in native memory: routine metadata, per-call parameters and results, jar bookkeeping, row and
 * column conversion, and typed reads and writes. Native structures move through here only as long
 * handles, which the Java side never dereferences or checks for zero. Values that cannot simply be
 * returned are written into caller-supplied arrays, because Java passes primitives by value. No
 * method has a Java body, so each must be bound to a loaded native library before its first call
 * or the call throws UnsatisfiedLinkError.
 */
package informix.jvp.dbapplet.impl;

public class UDRLMInfo
{
	/**
	 * The metadata getters from here on share the udr_lm_Ptr handle as their key; those declared
	 * as String hand back a Java string, while getJavaLangStruct hands back yet another raw long
	 * handle.
	 */
	public static native long getJavaLangStruct(long udr_lm_Ptr);
	public static native String getModuleName(long udr_lm_Ptr);
	public static native String getProcOwner(long udr_lm_Ptr);
	public static native String getSignature(long udr_lm_Ptr);
	public static native int getTotalParams(long udr_lm_Ptr);
	public static native int getNumOutput(long udr_lm_Ptr);
	public static native boolean isOutputParameter(long udr_lm_Ptr, int pos);
	/**
	 * Unlike the getters above, these two take a connection handle rather than udr_lm_Ptr.
	 */
	public static native boolean getClientSwapFlag(long connPtr);
	public static native boolean isSolano(long conptr);
	/**
	 * getParamValue returns nothing and delivers its results by filling the caller's byte[] and
	 * int[], so the caller must allocate both; putParamValue puts pos after the bytes, the reverse
	 * of getParamValue's order.
	 */
	public static native void getParamValue(long funcTCB, int pos,
			byte[] JavaString, int[] TypeInfoArr);
	public static native void putParamValue(long funcTCB, byte[] JavaString,
			int pos);
	/**
	 * Parameter positions throughout this class are plain int indexes, and nothing on the Java
	 * side checks their range.
	 */
	public static native boolean nullReturnPtr(long funcTCB, int pos);
	public static native int getMaxSmallIntValue();
	public static native void mtLogPrint(String msg);
	/**
	 * getSQLParamTypes writes into sqlParamTypes and is also given totalParams, so the array needs
	 * at least that many slots; getTotalParams reports a count for the same handle.
	 */
	public static native void getSQLParamTypes(long udr_lm_Ptr, int[] sqlParamTypes, int totalParams);
	public static native int getSQLRetType(long udr_lm_Ptr, int pos);
	public static native int getSQLArgType(long udr_lm_Ptr, int pos);
	// tcb related fields
	public static native long getTCB(long lmPTR);
	/**
	 * Hands live DBAThreadImpl and DBAMonitorImpl objects down with a tcb handle and returns a
	 * plain Object; getDBAThread later returns a DBAThreadImpl from a funcTCB handle.
	 */
	public static native Object udrContextOpenSetLMINfo(long tcb, DBAThreadImpl db_ThreadImpl,
			DBAMonitorImpl db_MonitorImpl, int error);
	/**
	 * Database, locale, user and connection come back only as long handles, not as Java values.
	 */
	public static native DBAThreadImpl getDBAThread(long funcTCB);
	public static native long getCurrentDatabase(long funcTCB);
	public static native long getClientLocale(long funcTCB);
	public static native long getDBLocale(long funcTCB);
	public static native long getCurrentUser(long funcTCB);
	public static native long getConnection(long funcTCB);
	public static native void close(long funcTCB);
	// End tcb related fields
	//mi_lvarchar * inputArgs
	public static native long getDBAppletArgsAsHandle(long udr_lm_Ptr);
	//mi_lvarchar * signature
	public static native long getSignatureAsHandle(long udr_lm_Ptr);
	/**
	 * Parameter type names, the return type name and the SQL name come back as long handles,
	 * unlike getModuleName and getSignature, which return String.
	 */
	public static native long getParamTypeName(long udr_lm_Ptr, int pos);
	public static native int getParamMaxLength(long udr_lm_Ptr, int pos);
	public static native int getNumReturn(long udr_lm_Ptr);
	public static native long getReturnTypeName(long udrLmPtr);
	public static native long getSQLName(long udrLmPtr);
	/**
	 * Iteration state is read and set through the same udr_lm_Ptr handle, with the done flag
	 * passed as an int rather than a boolean.
	 */
	public static native int getSetIterationState(long udr_lm_Ptr);
	public static native void setSetIterationIsDone(long udr_lm_Ptr, int done);

	/**
	 * The jar-list methods are keyed by a jar name plus javaLangHandle and report through an int
	 * status or a boolean; addJarReferenceToList, getNewPathFlag and getJarRemoveFlag also take a
	 * vpid, and getJarRemoveFlag puts the jar name last instead of first.
	 */
	public static native int addJarToList(String jarName, long javaLangHandle);
	public static native int renameJarInList(String jarName, String newJarName, long javaLangHandle);
	public static native int addJarReferenceToList(String jarName, long javaLangHandle, int vpid);
	public static native int setJarRemoveFlag(String jarName, long javaLangHandle, int caller);
	public static native int setNewPathFlag(String jarName, long javaLangHandle);
	public static native boolean getNewPathFlag(String jarName, long javaLangHandle, int vpid);
	public static native boolean getJarRemoveFlag(long javaLangHandle, int vpid, String jarName);
	/**
	 * UDT argument data is fetched per column index, while the return-side handle needs only the
	 * tcb.
	 */
	public static native long getUDTArgDataHandle(long tcb, int col_index);
	public static native long getUDTRetDataHandle(long tcb);
	/**
	 * getColTypeids returns the whole int array in one call; getSingleColTypeid gives a single
	 * entry by column index.
	 */
	public static native int[] getColTypeids(long tcb);
	/**
	 * The whole-row converters fill a two-level byte[][] buffer and return an int;
	 * convertSingleColData also takes byte[][], but convertSinglePrepData takes a flat byte[].
	 */
	public static native int convertColData(byte[][] rowBuf, long tcb);
	public static native int convertPrepData(byte[][] rowBuf, long tcb);
	public static native int getSingleColTypeid(long tcb, int col_index);
	public static native int convertSingleColData(byte[][] rowBuf, long tcb, int col_index);
	public static native int convertSinglePrepData(byte[] rowBuf, long tcb, int col_index);
	/**
	 * The typed input getters take funcTCB and pos; only the double and float forms also take a
	 * boolean[] for reporting null, and the boolean getter returns an int rather than a boolean.
	 */
	public static native long getStringInputParamValue(long funcTCB, int pos, int[] TypeInfoArr);
	/**
	 * The _fast form writes into a caller-supplied byte[], takes an extra int s, and returns an
	 * int.
	 */
	public static native int getStringInputParamValue_fast(long funcTCB, int pos, byte[] b, int s);
	private static native byte[] getStringInputParamValue0(long funcTCB, int pos);
	public static native int getIntInputParamValue(long funcTCB, int pos);
	public static native short getShortInputParamValue(long funcTCB, int pos);
	public static native long getBigintInputParamValue(long funcTCB, int pos);
	public static native double getDoubleInputParamValue(long funcTCB, boolean[] isNull, int pos);
	public static native float getFloatInputParamValue(long funcTCB, boolean[] isNull, int pos);
	public static native int getBooleanInputParamValue(long funcTCB, int pos);
	/**
	 * The output setters mirror the getters but put pos last; only putByteArrayOutputParamValue
	 * returns a status, and the string setter exists both as a String form and as a byte[] form
	 * with an explicit len.
	 */
	public static native void putStringOutputParamValue(long tcb, String value, int pos);
	public static native void putStringOutputParamValue_enc(long tcb, byte[] value, int len, int pos);
	public static native int putByteArrayOutputParamValue(long tcb, byte[] value, int len, int pos);
	public static native void putIntOutputParamValue(long tcb, int value, int pos);
	public static native void putShortOutputParamValue(long tcb, short value, int pos);
	public static native void putBigintOutputParamValue(long tcb, long value, int pos);
	public static native void putDoubleOutputParamValue(long tcb, double value, int pos);
	public static native void putFloatOutputParamValue(long tcb, float value, int pos);
	public static native void putBooleanOutputParamValue(long tcb, boolean value, int pos);
	/**
	 * Each read/write pair works against an extCtx handle with a len argument and returns an int;
	 * the readers deliver their value through an array, and many types come in a plain form and a
	 * Swap form with identical signatures. The ToByteArray writers take no extCtx and write into a
	 * byte[] instead.
	 */
	public static native int readIntSwap(long extCtx, int[] r, int len);
	public static native int writeIntSwap(long extCtx, int r, int len);
	public static native int readInt(long extCtx, int[] r, int len);
	public static native int writeInt(long extCtx, int r, int len);
	public static native int writeIntToByteArray(byte[] r, int i, int len);
	public static native int readShortSwap(long extCtx, short[] r, int len);
	public static native int writeShortSwap(long extCtx, short r, int len);
	public static native int readShort(long extCtx, short[] r, int len);
	public static native int writeShort(long extCtx, short r, int len);
	public static native int writeShortToByteArray(byte[] r, short i, int len);
	public static native int readFloatSwap(long extCtx, float[] r, int len);
	public static native int writeFloatSwap(long extCtx, float r, int len);
	public static native int readFloat(long extCtx, float[] r, int len);
	public static native int writeFloat(long extCtx, float r, int len);
	public static native int writeFloatToByteArray(byte[] r, float i, int len);
	public static native int readDoubleSwap(long extCtx, double[] r, int len);
	public static native int writeDoubleSwap(long extCtx, double r, int len);
	public static native int readDouble(long extCtx, double[] r, int len);
	public static native int writeDouble(long extCtx, double r, int len);
	public static native int writeDoubleToByteArray(byte[] r, double i, int len);
	/**
	 * String and raw-byte transfers carry both len and a separate strlen or bytelen.
	 */
	public static native int readString(long extCtx, byte[] r, int len, int strlen);
	public static native int writeString(long extCtx, String r, int len, int strlen);
	public static native int readBoolean(long extCtx, boolean[] r, int len);
	public static native int writeBoolean(long extCtx, boolean r, int len);
	public static native int readBigintSwap(long extCtx, long[] r, int len);
	public static native int writeBigintSwap(long extCtx, long r, int len);
	public static native int readBigint(long extCtx, long[] r, int len);
	public static native int writeBigint(long extCtx, long r, int len);
	public static native int	writeBigintToByteArray(byte[] r, long i, int len);
	/**
	 * Long, BigDecimal, Date and timestamp values travel here only as byte[], never as Java
	 * numeric or date objects.
	 */
	public static native int readLongSwap(long extCtx, byte[] r, int len);
	public static native int writeLongSwap(long extCtx, byte[] r, int len);
	public static native int readLong(long extCtx, byte[] r, int len);
	public static native int writeLong(long extCtx, byte[] r, int len);
	public static native int	writeLongToByteArray(byte[] r, byte[] i, int len);
	public static native int readBigDecimalSwap(long extCtx, byte[] r, int len);
	public static native int writeBigDecimalSwap(long extCtx, byte[] r, int len);
	public static native int readBigDecimal(long extCtx, byte[] r, int len);
	public static native int writeBigDecimal(long extCtx, byte[] r, int len);
	public static native int	writeBigDecimalToByteArray(byte[] r, byte[] i, int len);
	public static native int readDateSwap(long extCtx, byte[] r, int len);
	public static native int writeDateSwap(long extCtx, byte[] r, int len);
	public static native int readDate(long extCtx, byte[] r, int len);
	public static native int writeDate(long extCtx, byte[] r, int len);
	public static native int	writeDateToByteArray(byte[] r, byte[] i, int len);
	public static native int readBlob(long extCtx, byte[] r, int len);
	public static native int writeBlob(long extCtx, byte[] r, int len);
	public static native int readBytes(long extCtx, byte[] r, int len, int bytelen);
	public static native int writeBytes(long extCtx, byte[] r, int len, int bytelen);
	/**
	 * The timestamp writers take a fractionPrecision; writeTimestampToByteArray returns void,
	 * unlike the other ToByteArray writers, which return int.
	 */
	public static native void writeTimestampToByteArray(byte[] r, byte[] i, int fractionPrecision, int len);
	public static native int writeTimestamptoBytesSwap(long extCtx, byte[] r, int fractionPrecision, int len);
	public static native int writeTimestamptoBytes(long extCtx, byte[] r, int fractionPrecision, int len);
	public static native int readIntervalSwap(long extCtx, byte[] r, int len);
	public static native int readInterval(long extCtx, byte[] r, int len);
	/**
	 * The primitive-returning column converters below have no null channel of their own, so
	 * isColDataNull is the way to tell a null column from a real value.
	 */
	public static native boolean isColDataNull(long ctx, int col_index);
	public static native int convertSingleIntColData(long ctx, int col_index);
	public static native int convertSingleBooleanColData(long ctx, int col_index);
	public static native short convertSingleShortColData(long ctx, int col_index);
	/**
	 * convertSingleStringColData returns a long handle and reports the length through its int[]
	 * argument, whereas the VarChar, Date, Int8 and Decimal forms fill a caller's byte[].
	 */
	public static native long convertSingleStringColData(long ctx, int col_index, int[] length);
	public static native void convertSingleVarCharColData(long ctx, int col_index, byte[] value);
	public static native void convertSingleDateColData(long ctx, int col_index, byte[] value);
	public static native double convertSingleDoubleColData(long ctx, int col_index);
	public static native float convertSingleFloatColData(long ctx, int col_index);
	public static native void convertSingleInt8ColData (long ctx, int col_index, byte[] value) ;
	public static native long convertSingleBigintColData(long ctx, int col_index);
	public static native void convertSingleDecimalColData (long ctx, int col_index, byte[] value);
	public static native int convertSingleDatetimeColData(long ctx, int col_index, byte[] value);
	public static native long getUDTColDataHandle(long ctx, int col_index);
	public static native byte[] fillColArray(long rowDataHandle, int col_index, byte[] rowData, int len);
	static public native int getColLen(long mi_datum, int collen);
	public static native void setbaLen(long ddatum, int len, int xx);
	public static native int convertSingleFixedUDTColData(long dataHandle, int col_index, byte[] rowData);
	public static native int setJdrColVal(long datum, int fixed_len,  byte[] rowData,int l,String n);
	public static native void doubleToByteArray(long theHandle, int colOffset, byte[] rowBuf,double colVal, String argName);
	public static native void floatToByteArray(long theHandle, int colOffset, byte[] rowBuf,float colVal, String argName);
	/**
	 * getArrayRef yields a long id for a byte[], and releaseArrayRef takes the array and a long id
	 * back, so a caller has to keep the two together between the calls.
	 */
	static public native long getArrayRef (byte[] array) ;
	static public native void releaseArrayRef (byte[] array, long id);
	public static native void setReturnIsNull(long dPtr);
	/**
	 * The UDT cache clean flag is set and read through a connection handle; only the setter
	 * returns an int status.
	 */
	public static native int setUDTCacheCleanFlag(long conn);
	static public native boolean getUDTCacheCleanFlag(long conn);
	/**
	 * These helpers are keyed by a handle and a position; getUDTLength and setUDTLength read and
	 * write through the same ptr and pos pair.
	 */
	public static native int getIntervalQual(long ptr, int pos); 
public static native int getUDTLength(long ptr, int pos);
public static native void setUDTLength(long ptr, int pos, int len);
public static native boolean isTypeDistinct(long ptr, int pos);
public static native long getTypeByName(String typename);
public static native int getNumRows(long cpstartcolptr);
public static native long ggetEnv(long connptr, String dbObject, int[] x);
/**
 * setUDRContext passes a PerJavaUDRContext down together with a handle, and getUDRContext returns
 * a PerJavaUDRContext from a handle.
 */
public static native Object setUDRContext(long clPtr, PerJavaUDRContext vpClass);
public static native PerJavaUDRContext getUDRContext(long pudrCtx);
public static native boolean noShareJThread(long connptr);
public static native long getJdr(long ptr);
static public native boolean alreadyInTransaction(long cpstartcolptr);
	/**
	 * readPointer and writePointer move raw long values, and like the other readers, readPointer
	 * delivers its value through an array (long[]).
	 */
	public static native int	readPointer(long r, long[] i, int j);
	public static native int	writePointer(long r, long l, int j);
	/**
	 * Returns a Java String, unlike getStringInputParamValue, which returns a long handle for the
	 * same funcTCB and pos.
	 */
	public static native String getParamValueAsString(
			long    funcTCB,
			int     pos,
			int[]   TypeInfoArr);
	/**
	 * Writes a decimal given as a String, together with qual and precision, to the lvarcharPtr
	 * handle.
	 */
	public static native void putDecString(long lvarcharPtr, String decString, int qual, int precision);
}
