/*
 * The database server's native side of the JVP, as the server stand-in has it (the server is a
 * host program and is not rebuilt): each native method the JVP calls forwards to the static Java
 * method of the same name and arguments in the stand-in (N: standin.Natives, S:
 * standin.SapiNatives, V: standin.VtiNatives).
 */
#include <jni.h>

#define N "standin/Natives"
#define S "standin/SapiNatives"
#define V "standin/VtiNatives"
#define STRIP(...) __VA_ARGS__

/* Looks the stand-in's method up once; 0, with the exception pending, when it is missing. */
static jmethodID target(JNIEnv *e, jclass *cls, jmethodID *mid, const char *clsName, const char *name,
		const char *sig) {
	if (!*mid) {
		jclass local = (*e)->FindClass(e, clsName);
		if (!local)
			return 0;
		*cls = (*e)->NewGlobalRef(e, local);
		*mid = (*e)->GetStaticMethodID(e, *cls, name, sig);
	}
	return *mid;
}

#define FWD(R, KIND, JNAME, CLS, NAME, SIG, PARAMS, ARGS) \
JNIEXPORT R JNICALL Java_##JNAME(JNIEnv *e, jobject self STRIP PARAMS) { \
	static jclass k; \
	static jmethodID m; \
	if (!target(e, &k, &m, CLS, NAME, SIG)) \
		return 0; \
	return (*e)->CallStatic##KIND##Method(e, k, m STRIP ARGS); \
}

#define FWDV(JNAME, CLS, NAME, SIG, PARAMS, ARGS) \
JNIEXPORT void JNICALL Java_##JNAME(JNIEnv *e, jobject self STRIP PARAMS) { \
	static jclass k; \
	static jmethodID m; \
	if (target(e, &k, &m, CLS, NAME, SIG)) \
		(*e)->CallStaticVoidMethod(e, k, m STRIP ARGS); \
}

FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_getModuleName, N, "getModuleName", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_getProcOwner, N, "getProcOwner", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_getSignature, N, "getSignature", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getTotalParams, N, "getTotalParams", "(J)I", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getNumOutput, N, "getNumOutput", "(J)I", (, jlong a0), (, a0))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_isOutputParameter, N, "isOutputParameter", "(JI)Z", (, jlong a0, jint a1), (, a0, a1))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_isSolano, N, "isSolano", "(J)Z", (, jlong a0), (, a0))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_getParamValue, N, "getParamValue", "(JI[B[I)V", (, jlong a0, jint a1, jobject a2, jobject a3), (, a0, a1, a2, a3))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putParamValue, N, "putParamValue", "(J[BI)V", (, jlong a0, jobject a1, jint a2), (, a0, a1, a2))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_nullReturnPtr, N, "nullReturnPtr", "(JI)Z", (, jlong a0, jint a1), (, a0, a1))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getMaxSmallIntValue, N, "getMaxSmallIntValue", "()I", (), ())
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_getSQLParamTypes, N, "getSQLParamTypes", "(J[II)V", (, jlong a0, jobject a1, jint a2), (, a0, a1, a2))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getSQLRetType, N, "getSQLRetType", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getTCB, N, "getTCB", "(J)J", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_udrContextOpenSetLMINfo, N, "udrContextOpenSetLMINfo", "(JLinformix/jvp/dbapplet/impl/DBAThreadImpl;Linformix/jvp/dbapplet/impl/DBAMonitorImpl;I)Ljava/lang/Object;", (, jlong a0, jobject a1, jobject a2, jint a3), (, a0, a1, a2, a3))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_getDBAThread, N, "getDBAThread", "(J)Linformix/jvp/dbapplet/impl/DBAThreadImpl;", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getCurrentDatabase, N, "getCurrentDatabase", "(J)J", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getClientLocale, N, "getClientLocale", "(J)J", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getDBLocale, N, "getDBLocale", "(J)J", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getCurrentUser, N, "getCurrentUser", "(J)J", (, jlong a0), (, a0))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_close, N, "close", "(J)V", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getParamTypeName, N, "getParamTypeName", "(JI)J", (, jlong a0, jint a1), (, a0, a1))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getParamMaxLength, N, "getParamMaxLength", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getNumReturn, N, "getNumReturn", "(J)I", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getReturnTypeName, N, "getReturnTypeName", "(J)J", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getSQLName, N, "getSQLName", "(J)J", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getSetIterationState, N, "getSetIterationState", "(J)I", (, jlong a0), (, a0))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_setSetIterationIsDone, N, "setSetIterationIsDone", "(JI)V", (, jlong a0, jint a1), (, a0, a1))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_addJarToList, N, "addJarToList", "(Ljava/lang/String;J)I", (, jobject a0, jlong a1), (, a0, a1))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_renameJarInList, N, "renameJarInList", "(Ljava/lang/String;Ljava/lang/String;J)I", (, jobject a0, jobject a1, jlong a2), (, a0, a1, a2))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_addJarReferenceToList, N, "addJarReferenceToList", "(Ljava/lang/String;JI)I", (, jobject a0, jlong a1, jint a2), (, a0, a1, a2))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_setJarRemoveFlag, N, "setJarRemoveFlag", "(Ljava/lang/String;JI)I", (, jobject a0, jlong a1, jint a2), (, a0, a1, a2))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_setNewPathFlag, N, "setNewPathFlag", "(Ljava/lang/String;J)I", (, jobject a0, jlong a1), (, a0, a1))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_getNewPathFlag, N, "getNewPathFlag", "(Ljava/lang/String;JI)Z", (, jobject a0, jlong a1, jint a2), (, a0, a1, a2))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_getJarRemoveFlag, N, "getJarRemoveFlag", "(JILjava/lang/String;)Z", (, jlong a0, jint a1, jobject a2), (, a0, a1, a2))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getUDTArgDataHandle, N, "getUDTArgDataHandle", "(JI)J", (, jlong a0, jint a1), (, a0, a1))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getUDTRetDataHandle, N, "getUDTRetDataHandle", "(J)J", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getStringInputParamValue, N, "getStringInputParamValue", "(JI[I)J", (, jlong a0, jint a1, jobject a2), (, a0, a1, a2))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getStringInputParamValue_1fast, N, "getStringInputParamValue_fast", "(JI[BI)I", (, jlong a0, jint a1, jobject a2, jint a3), (, a0, a1, a2, a3))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getIntInputParamValue, N, "getIntInputParamValue", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWD(jshort, Short, informix_jvp_dbapplet_impl_UDRLMInfo_getShortInputParamValue, N, "getShortInputParamValue", "(JI)S", (, jlong a0, jint a1), (, a0, a1))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getBigintInputParamValue, N, "getBigintInputParamValue", "(JI)J", (, jlong a0, jint a1), (, a0, a1))
FWD(jdouble, Double, informix_jvp_dbapplet_impl_UDRLMInfo_getDoubleInputParamValue, N, "getDoubleInputParamValue", "(J[ZI)D", (, jlong a0, jobject a1, jint a2), (, a0, a1, a2))
FWD(jfloat, Float, informix_jvp_dbapplet_impl_UDRLMInfo_getFloatInputParamValue, N, "getFloatInputParamValue", "(J[ZI)F", (, jlong a0, jobject a1, jint a2), (, a0, a1, a2))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getBooleanInputParamValue, N, "getBooleanInputParamValue", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putStringOutputParamValue, N, "putStringOutputParamValue", "(JLjava/lang/String;I)V", (, jlong a0, jobject a1, jint a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putStringOutputParamValue_1enc, N, "putStringOutputParamValue_enc", "(J[BII)V", (, jlong a0, jobject a1, jint a2, jint a3), (, a0, a1, a2, a3))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_putByteArrayOutputParamValue, N, "putByteArrayOutputParamValue", "(J[BII)I", (, jlong a0, jobject a1, jint a2, jint a3), (, a0, a1, a2, a3))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putIntOutputParamValue, N, "putIntOutputParamValue", "(JII)V", (, jlong a0, jint a1, jint a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putShortOutputParamValue, N, "putShortOutputParamValue", "(JSI)V", (, jlong a0, jshort a1, jint a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putBigintOutputParamValue, N, "putBigintOutputParamValue", "(JJI)V", (, jlong a0, jlong a1, jint a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putDoubleOutputParamValue, N, "putDoubleOutputParamValue", "(JDI)V", (, jlong a0, jdouble a1, jint a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putFloatOutputParamValue, N, "putFloatOutputParamValue", "(JFI)V", (, jlong a0, jfloat a1, jint a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putBooleanOutputParamValue, N, "putBooleanOutputParamValue", "(JZI)V", (, jlong a0, jboolean a1, jint a2), (, a0, a1, a2))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_fillColArray, N, "fillColArray", "(JI[BI)[B", (, jlong a0, jint a1, jobject a2, jint a3), (, a0, a1, a2, a3))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getColLen, N, "getColLen", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_setReturnIsNull, N, "setReturnIsNull", "(J)V", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_setUDTCacheCleanFlag, N, "setUDTCacheCleanFlag", "(J)I", (, jlong a0), (, a0))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_getUDTCacheCleanFlag, N, "getUDTCacheCleanFlag", "(J)Z", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getIntervalQual, N, "getIntervalQual", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDRLMInfo_getUDTLength, N, "getUDTLength", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_setUDTLength, N, "setUDTLength", "(JII)V", (, jlong a0, jint a1, jint a2), (, a0, a1, a2))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_isTypeDistinct, N, "isTypeDistinct", "(JI)Z", (, jlong a0, jint a1), (, a0, a1))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_setUDRContext, N, "setUDRContext", "(JLinformix/jvp/dbapplet/impl/PerJavaUDRContext;)Ljava/lang/Object;", (, jlong a0, jobject a1), (, a0, a1))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_getUDRContext, N, "getUDRContext", "(J)Linformix/jvp/dbapplet/impl/PerJavaUDRContext;", (, jlong a0), (, a0))
FWD(jboolean, Boolean, informix_jvp_dbapplet_impl_UDRLMInfo_noShareJThread, N, "noShareJThread", "(J)Z", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvp_dbapplet_impl_UDRLMInfo_getJdr, N, "getJdr", "(J)J", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvp_dbapplet_impl_UDRLMInfo_getParamValueAsString, N, "getParamValueAsString", "(JI[I)Ljava/lang/String;", (, jlong a0, jint a1, jobject a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_UDRLMInfo_putDecString, N, "putDecString", "(JLjava/lang/String;II)V", (, jlong a0, jobject a1, jint a2, jint a3), (, a0, a1, a2, a3))
FWD(jint, Int, informix_jvp_dbapplet_impl_UDREnvImpl_copyCString, N, "copyCString", "(J[B)I", (, jlong a0, jobject a1), (, a0, a1))
FWDV(informix_jvp_dbapplet_impl_UDREnvImpl_copyCStringWithLen, N, "copyCStringWithLen", "(J[BI)V", (, jlong a0, jobject a1, jint a2), (, a0, a1, a2))
FWDV(informix_jvp_dbapplet_impl_TimeEventTrace_setMTTracing, N, "setMTTracing", "(I)V", (, jint a0), (, a0))
FWDV(informix_jvp_impl_MTAlarmThreadImpl_alarmHandling, N, "alarmHandling", "()V", (), ())
FWD(jint, Int, informix_jvp_impl_MTAlarmThreadImpl_getSlaveAlarmTime, N, "getSlaveAlarmTime", "()I", (), ())
FWD(jlong, Long, informix_jvp_dbapplet_impl_JarHandler_getEnv, N, "getEnv", "(Ljava/lang/String;[I)J", (, jobject a0, jobject a1), (, a0, a1))
FWD(jint, Int, informix_jvp_dbapplet_impl_SAPIRequestImpl_initStrings, S, "initStrings", "([J[II)I", (, jobject a0, jobject a1, jint a2), (, a0, a1, a2))
FWD(jint, Int, informix_jvp_dbapplet_impl_SAPIRequestImpl_copyString, S, "copyString", "(Ljava/lang/String;[J[II)I", (, jobject a0, jobject a1, jobject a2, jint a3), (, a0, a1, a2, a3))
FWD(jint, Int, informix_jvp_dbapplet_impl_SAPIRequestImpl_copyByteArray, S, "copyByteArray", "([BI[J[II)I", (, jobject a0, jint a1, jobject a2, jobject a3, jint a4), (, a0, a1, a2, a3, a4))
FWD(jint, Int, informix_jvp_dbapplet_impl_SAPIRequestImpl_getJdrNumCols, S, "getJdrNumCols", "(J)I", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvp_dbapplet_impl_SAPIRequestImpl_initOutputResultSetMetaData, S, "initOutputResultSetMetaData", "(Ljava/sql/ResultSetMetaData;J)I", (, jobject a0, jlong a1), (, a0, a1))
FWD(jlong, Long, informix_jvti_QualDesc_getstringconst, V, "getstringconst", "(J[I)J", (, jlong a0, jobject a1), (, a0, a1))
FWD(jint, Int, informix_jvti_QualDesc_getconsttype, V, "getconsttype", "(J)I", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getintconst, V, "getintconst", "(J)I", (, jlong a0), (, a0))
FWD(jshort, Short, informix_jvti_QualDesc_getshortconst, V, "getshortconst", "(J)S", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getboolconst, V, "getboolconst", "(J)I", (, jlong a0), (, a0))
FWD(jdouble, Double, informix_jvti_QualDesc_getdoubleconst, V, "getdoubleconst", "(J)D", (, jlong a0), (, a0))
FWD(jfloat, Float, informix_jvti_QualDesc_getfloatconst, V, "getfloatconst", "(J)F", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvti_QualDesc_getbigintconst, V, "getbigintconst", "(J)J", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getconstmaxlen, V, "getconstmaxlen", "(I)I", (, jint a0), (, a0))
FWDV(informix_jvti_QualDesc_getconstvalue, V, "getconstvalue", "(JI[B[I)V", (, jlong a0, jint a1, jobject a2, jobject a3), (, a0, a1, a2, a3))
FWD(jobject, Object, informix_jvti_QualDesc_getcolname, V, "getcolname", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getcolnum, V, "getcolnum", "(J)I", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getfuncid, V, "getfuncid", "(J)I", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_QualDesc_getfuncname, V, "getfuncname", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvti_QualDesc_getleft, V, "getleft", "(J)J", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getnumquals, V, "getnumquals", "(J)I", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvti_QualDesc_getright, V, "getright", "(J)J", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getnodetype, V, "getnodetype", "(J)I", (, jlong a0), (, a0))
FWD(jboolean, Boolean, informix_jvti_QualDesc_getnegate, V, "getnegate", "(J)Z", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_QualDesc_getvalue, V, "getvalue", "(J)I", (, jlong a0), (, a0))
FWD(jboolean, Boolean, informix_jvti_QualDesc_isknownconst, V, "isknownconst", "(J)Z", (, jlong a0), (, a0))
FWDV(informix_jvti_QualDesc_setvalue, V, "setvalue", "(JI)V", (, jlong a0, jint a1), (, a0, a1))
FWD(jobject, Object, informix_jvti_TableDesc_getuserdata, V, "getuserdata", "(J)Ljava/lang/Object;", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_TableDesc_setuserdata, V, "setuserdata", "(JLjava/lang/Object;)Ljava/lang/Object;", (, jlong a0, jobject a1), (, a0, a1))
FWD(jlong, Long, informix_jvti_TableDesc_getrowdesc, V, "getrowdesc", "(J)J", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_TableDesc_getid, V, "getid", "(J)I", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_TableDesc_getmode, V, "getmode", "(J)I", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_TableDesc_getname, V, "getname", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_TableDesc_getniorows, V, "getniorows", "(J)I", (, jlong a0), (, a0))
FWDV(informix_jvti_TableDesc_setniorows, V, "setniorows", "(JI)V", (, jlong a0, jint a1), (, a0, a1))
FWD(jobject, Object, informix_jvti_TableDesc_getowner, V, "getowner", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_TableDesc_getpartnum, V, "getpartnum", "(J)I", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_TableDesc_getspaceloc, V, "getspaceloc", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jchar, Char, informix_jvti_TableDesc_getspacetype, V, "getspacetype", "(J)C", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_TableDesc_getspacename, V, "getspacename", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_TableDesc_getnumfrags, V, "getnumfrags", "(J)I", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_TableDesc_getproperty, V, "getproperty", "(J)Ljava/lang/String;", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_TableDesc_jvticleanup, V, "jvticleanup", "(JLjava/lang/Object;)I", (, jlong a0, jobject a1), (, a0, a1))
FWD(jboolean, Boolean, informix_jvti_ScanDesc_forupdate, V, "forupdate", "(J)Z", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_ScanDesc_getisolevel, V, "getisolevel", "(J)I", (, jlong a0), (, a0))
FWD(jint, Int, informix_jvti_ScanDesc_getlocktype, V, "getlocktype", "(J)I", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_ScanDesc_getprojection, V, "getprojection", "(J)[S", (, jlong a0), (, a0))
FWD(jboolean, Boolean, informix_jvti_ScanDesc_newquals, V, "newquals", "(J)Z", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvti_ScanDesc_getqualdesc, V, "getqualdesc", "(J)J", (, jlong a0), (, a0))
FWD(jlong, Long, informix_jvti_ScanDesc_gettabdesc, V, "gettabdesc", "(J)J", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_ScanDesc_getuserdata, V, "getuserdata", "(J)Ljava/lang/Object;", (, jlong a0), (, a0))
FWD(jobject, Object, informix_jvti_ScanDesc_setuserdata, V, "setuserdata", "(JLjava/lang/Object;)Ljava/lang/Object;", (, jlong a0, jobject a1), (, a0, a1))
FWD(jint, Int, informix_jvti_ScanDesc_jvticleanup, V, "jvticleanup", "(JLjava/lang/Object;)I", (, jlong a0, jobject a1), (, a0, a1))
FWD(jint, Int, informix_jvti_RowDesc_getcoltype, V, "getcoltype", "(JI)I", (, jlong a0, jint a1), (, a0, a1))
FWD(jint, Int, informix_jvti_RowDesc_getnumcols, V, "getnumcols", "(J)I", (, jlong a0), (, a0))
/* informix.jvti.Cache is not public: the stand-in holds it as an Object. */
FWD(jobject, Object, informix_jvti_RowDesc_getcache, V, "getcache", "(J)Ljava/lang/Object;", (, jlong a0), (, a0))
FWDV(informix_jvti_RowDesc_setcache, V, "setcache", "(JLjava/lang/Object;)V", (, jlong a0, jobject a1), (, a0, a1))
FWD(jint, Int, informix_jvti_RowDesc_cleanup, V, "cleanup", "(JLjava/lang/Object;)I", (, jlong a0, jobject a1), (, a0, a1))
FWD(jint, Int, informix_jvti_RowId_getid, V, "getid", "(J)I", (, jlong a0), (, a0))
FWDV(informix_jvti_RowId_setid, V, "setid", "(JJ)V", (, jlong a0, jlong a1), (, a0, a1))
