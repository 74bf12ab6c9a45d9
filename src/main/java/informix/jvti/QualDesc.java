/*
 * Wraps a native qualifier descriptor, held as a pointer that readSQL reads from an Informix input
 * stream or that setHandle sets directly. Simple properties come straight from native getters.
 * Evaluation, lookup by column and function, and initialisation are instead sent as SAPI requests:
 * each borrows a request from the free list, hands it to the current thread's DBAMonitor and
 * blocks until it completes. getConstant dispatches on the constant's native type code to build a
 * Java value. getLeft, getRight and findQual wrap child handles in new instances. initQual resets
 * the lookup counters that findQual advances.
 */
package informix.jvti;

import com.informix.jdbc.IfmxSQLInStream;
import com.informix.jdbc.IfxDirectConnection;
import com.informix.lang.IfxToJavaType;
import com.informix.lang.Interval;

import informix.jvp.JvtiLoader;
import informix.jvp.dbapplet.DBAMonitor;
import informix.jvp.dbapplet.impl.DBAThreadImpl;
import informix.jvp.dbapplet.impl.JVPClassLoader;
import informix.jvp.dbapplet.impl.SAPIRequestFreeList;
import informix.jvp.dbapplet.impl.SAPIRequestImpl;
import informix.jvp.dbapplet.impl.SQLJParamImpl;
import informix.jvp.dbapplet.impl.UDRDBAContextImpl;
import informix.jvp.dbapplet.impl.UDREnvImpl;

import java.lang.invoke.MethodHandles;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/****************************************************************************
 * class QualDesc. 
 * Wrapper class for the native qualifier descriptor functions
 *****************************************************************************/

public final class QualDesc implements SQLData {
	/**
	 * Logger named after the class returned by the method-handle lookup, which is QualDesc itself.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	public static final int QUAL_TYPE_FUNC = 0;
	public static final int QUAL_TYPE_AND = 1;
	public static final int QUAL_TYPE_OR = 2;

	// Qualifications can optionally be evaluated by Informix.
	// If not evaluated by Informix, this result must be set to
	// QUAL_VALUE_NOT_EVALUATED.
	public static final int QUAL_VALUE_NOT_EVALUATED = 0;

	/**
	 * Codes for setValue and getValue; TRUE and FALSE follow the not-evaluated code 0 described
	 * above.
	 */
	public static final int QUAL_VALUE_TRUE = 1;

	public static final int QUAL_VALUE_FALSE = 2;

	/**
	 * Native descriptor pointer passed to every native getter and SAPI request, so it must be set
	 * by readSQL or setHandle before any other method is used.
	 */
	private long qualDescHandle;

	/**
	 * Lookup counters; only findByColNumFnInst is read and advanced (by findQual), while initQual
	 * resets all three.
	 */
	private int findByColNumInst = 0;
	private int findByColNumFnInst = 0;
	private int findByColNameFnInst = 0;

	private static final int BY_COLNUM = 0;
	private static final int BY_COLNUMFN = 1;
	private static final int BY_COLNAMEFN = 2;
	private final String traceZone = "JVP.JVTI";

	/**
	 * Direct-connection JDBC URL used by getConnection to reach the server from inside the current
	 * session.
	 */
	private final String URL = "jdbc:informix-direct::";

	public QualDesc() {
	}

	/**
	 * Type name reported to JDBC when this object is mapped as SQLData.
	 */
	public String getSQLTypeName() {
		return "qualdesc";
	}

	public void writeSQL(SQLOutput stream) throws SQLException {
	}

	/**
	 * The stream must be an IfmxSQLInStream or the cast throws ClassCastException; the native
	 * library is loaded here so that the native getters work after the handle is read.
	 */
	public void readSQL(SQLInput stream, String typeName) throws SQLException {


		qualDescHandle = ((IfmxSQLInStream) stream).readPointer();

		// load the native JVTI library
		JvtiLoader.loadLibrary();
	}


	/**
	 * Sends MI_QUAL_EVAL with the row handle and this handle, and returns true for any nonzero
	 * return pointer. The request goes back to the free list on both the normal path and the error
	 * path.
	 */
	public boolean evaluate(RowDesc rowDesc)
    throws SQLException{
      SAPIRequestFreeList sapifl = null;
        SAPIRequestImpl req = null;
        try {
            sapifl = UDRDBAContextImpl.getSapiFreeList();
            req = sapifl.getFromFreeList();
            req.clearArgs();
            req.setFuncid(SAPIRequestImpl.MI_QUAL_EVAL);
            req.setArgData(0, rowDesc.getHandle());
            req.setArgData(1, qualDescHandle);

            // The request is posted and then waited on, so the return pointer and status are final
            // when read below.
            DBAMonitor dbaMonitor = getDBAMonitor();
            dbaMonitor.notifySAPICall(req);
            dbaMonitor.waitSAPICallDone(req);

            long retval = req.getRetPtr();
            // A JVP_ABORT or JVP_MI_ERROR status throws here, and the catch block then returns the
            // request.
            checkError(req);
            if (req != null) {
                sapifl.returnToFreeList(req);
            }
            req = null;
            if (retval != 0) {
                return(true);
            }
            else {
                return(false);
            }
        } catch (SQLException e){
            if (req != null) {
                sapifl.returnToFreeList(req);
            }
            req = null;
            sapifl = null;
            throw e;
        }
	}
	
	/**
	 * Sends MI_QUAL_FINDQUAL with this handle, the column number, funcName at argument slot 2 and
	 * the current findByColNumFnInst as the instance argument. The counter advances only when a
	 * match is returned. Example: after initQual the first call sends 0 and, on a match, leaves
	 * the counter at 1, so the next call sends 1. A zero return pointer yields null and leaves the
	 * counter unchanged.
	 */
	public QualDesc findQual(int colNum, String funcName)
			throws SQLException {
                logger.debug("QualDesc.findQual is invoked");
		
		SAPIRequestFreeList sapifl = null;
		SAPIRequestImpl req = null;
		try {
			sapifl = UDRDBAContextImpl.getSapiFreeList();
			req = sapifl.getFromFreeList();
			req.clearArgs();
			req.setFuncid(SAPIRequestImpl.MI_QUAL_FINDQUAL);
			req.setArgData(0, qualDescHandle);
			req.setArgData(1, colNum);
			req.setStringData(2, 3, funcName);
			req.setArgData(3, findByColNumFnInst);

			DBAMonitor dbaMonitor = getDBAMonitor();
			dbaMonitor.notifySAPICall(req);
			dbaMonitor.waitSAPICallDone(req);

			long h = req.getRetPtr();
			// The request is released before the result is inspected, so it is back in the free
			// list even when null is returned.
			sapifl.returnToFreeList(req);
			if (h == 0) {
				return null;
			}

			findByColNumFnInst++;
			QualDesc qd = new QualDesc();
			qd.setHandle(h);
			return qd;
		} catch (SQLException e) {
			if (req != null) {
				sapifl.returnToFreeList(req);
			}
			req = null;
			sapifl = null;
			throw e;
		}

	}

	/**
	 * Reads the native type code of the qualifier's constant and converts it by case; any code not
	 * listed throws SQLException.
	 */
	public Object getConstant() throws SQLException {
		int type = getconsttype(qualDescHandle);
		switch (type) {
		// character types
		case 0:
		case 13:
		case 15:
		case 16:
		case 43:
			int[] len = new int[1];
			// The native call fills len[0] with the byte length; a null string passes through, and
			// other strings are trimmed of surrounding blanks.
			String s = convertStringConst(qualDescHandle, len);
			if (s != null) {
				s = s.trim();
			}
			return s;
		case 1: // IFX_TYPE_SMALLINT
			logger.debug("QualDesc.getConstant found IFX_TYPE_SMALLINT\n");
			return new Short(getshortconst(qualDescHandle));

		case 2: // IFX_TYPE_INT
			logger.debug("QualDesc.getConstant found IFX_TYPE_INT\n");
			return new Integer(getintconst(qualDescHandle));

		case 3: // IFX_TYPE_FLOAT
			logger.debug("QualDesc.getConstant found IFX_TYPE_FLOAT\n");
			return new Double(getdoubleconst(qualDescHandle));

		case 4: // IFX_TYPE_SMFLOAT
			logger.debug("QualDesc.getConstant found IFX_TYPE_SMFLOAT\n");
			return new Float(getfloatconst(qualDescHandle));
		case 5: // IFX_TYPE_DECIMAL
		case 8: // IFX_TYPE_MONEY
			logger.debug("QualDesc.getConstant found IFX_TYPE_DECIMAL/IFX_TYPE_MONEY\n");
			BigDecimal bigdecobj = null;
			int[] encLen = new int[1];
			// Selector 4 is used both to size the buffer and to fetch the encoded bytes and their
			// length. When the first two bytes are both zero, the method returns null without
			// decoding.
			int maxlen = getconstmaxlen(4);
			byte[] ba = new byte[maxlen];
			getconstvalue(qualDescHandle, 4, ba, encLen);
			if ((ba[0] == 0) && (ba[1] == 0)) {
				return bigdecobj;
			}

			bigdecobj = IfxToJavaType.IfxToJavaDecimal(ba,
					(short) encLen[0]);
			return bigdecobj;
		case 7: // IFX_TYPE_DATE
			logger.debug("QualDesc.getConstant found IFX_TYPE_DATE\n");
			// The date case fetches with selector 1 and needs no encoded length, since it decodes
			// from offset 0.
			maxlen = getconstmaxlen(1);
			ba = new byte[maxlen];
			getconstvalue(qualDescHandle, 1, ba, null);
			return IfxToJavaType.IfxToJavaDate(ba, 0);
		case 10: // IFX_TYPE_DATETIME
			logger.debug("QualDesc.getConstant found IFX_TYPE_DATETIME\n");
			encLen = new int[1];
			// The datetime case uses selector 6, and its encoded length is passed to the decoder
			// as a short.
			maxlen = getconstmaxlen(6);
			ba = new byte[maxlen];
			getconstvalue(qualDescHandle, 6, ba,
					encLen);
			return IfxToJavaType.IfxToJavaDateTime(ba,
					(short) encLen[0]);
		case 14: // IFX_TYPE_INTERVAL
			logger.debug("QualDesc.getConstant found IFX_TYPE_INTERVAL\n");
			String strobj = null;
			Interval itrvl;
			encLen = new int[1];
			// The interval is returned as a trimmed string, not as an Interval object; a null
			// interval or a null string returns null.
			maxlen = getconstmaxlen(7);
			ba = new byte[maxlen];
			getconstvalue(qualDescHandle, 7, ba,
					encLen);
			itrvl = IfxToJavaType.IfxToJavaInterval(ba,
					(short) encLen[0]);
			if (itrvl != null) {
				strobj = itrvl.toString();
				if (strobj != null) {
					strobj = strobj.trim();
				} else {
					return null;
				}
			} else {
				return null;
			}
			return strobj;
		case 17: // IFX_TYPE_INT8
			logger.debug("QualDesc.getConstant found IFX_TYPE_INT8\n");
			long l = 0;
			// The first two bytes of the INT8 buffer are decoded as a short sign. A zero sign
			// returns null; any other sign decodes the whole buffer as a long from offset 0.
			maxlen = getconstmaxlen(2);
			ba = new byte[maxlen];
			byte[] bSign = new byte[2];
			getconstvalue(qualDescHandle, 2, ba, null);
			System.arraycopy(ba, 0, bSign, 0, 2);

			short sign = IfxToJavaType.IfxToJavaSmallInt(bSign, 0);
			if (sign != 0) {
				l = IfxToJavaType.IfxToJavaLongInt(ba, 0);
				logger.debug("in QualDesc.getConstant() l ={}", l);
				return new Long(l);
			} else {
				return null;
			}
		case 52: // IFX_TYPE_BIGINT
			logger.debug("QualDesc.getConstant found IFX_TYPE_BIGINT\n");
			return new Long(getbigintconst(qualDescHandle));
		case 45: // IFX_TYPE_BOOL
			logger.debug("QualDesc.getConstant found IFX_TYPE_BOOL\n");
			Boolean bobj = null;
			// Any nonzero native result maps to true, so 2 gives true just as 1 does.
			int b = getboolconst(qualDescHandle);
			if (b == 0) {
				bobj = new Boolean("false");
			} else {
				bobj = new Boolean("true");
			}
			return bobj;

		case 40: // IFX_TYPE_UDTVAR
			logger.debug("QualDesc.getConstant found IFX_TYPE_UDTVAR\n");
			// udt
			encLen = new int[1];
			maxlen = getconstmaxlen(8);
			ba = new byte[maxlen];
			getconstvalue(qualDescHandle, 8, ba, encLen);
			throw new SQLException(
					"JVTI :  Qualifier constants cannot be of this type - "
							+ type);
		case 41: // IFX_TYPE_UDTFIXED
			logger.debug("QualDesc.getConstant found IFX_TYPE_UDTFIXED\n");
			// udt
			len = new int[1];
			// Reads the UDT data pointer and fills len[0] with its length; the SQL type name is
			// then used to resolve and instantiate the Java class before any connection is opened.
			long udtPtr = getudtdataptr(qualDescHandle, len);
			int udtLen = len[0];

			// get udt global sql type name

			String udtSQLName = getUdtName();

			IfxDirectConnection conn = null;

			logger.debug(
					"QualDesc.getConstant() udtLen = {}"
							+ "udtPtr = {}",
					udtLen, udtPtr);
			// Only a DBAThreadImpl carries the parameter manager; on any other thread the failed
			// cast is caught and rethrown as SQLException.
			DBAThreadImpl currThread;
			try {
				currThread = (DBAThreadImpl) Thread.currentThread();
			} catch (Exception e) {
				// throw an exception if the current thread
				// is not a java thread
				throw new SQLException("JVTI - Qualifier: Cannot obtain UDR environment");
			}
			SQLJParamImpl paramMgr = currThread.getParamMgr();
			logger.debug("QualDesc.getConstant() create paramMgr");
			// conn is still null at this point, so the name lookup receives no connection.
			String udtExtName = JVPClassLoader.getUDTExternalName(udtSQLName, conn,
					false);
			logger.debug("QualDesc.getConstant() udtExtName = {}", udtExtName);
			Class udtCls = null;
			udtCls = paramMgr.JavaToClass(udtExtName);
			logger.debug("QualDesc.getConstant() loaded the object");

			SQLData udtObj = null;
			try {
				// The class needs an accessible no-argument constructor and must implement
				// SQLData; any failure becomes the SQLException below.
				udtObj = (SQLData) udtCls.newInstance();
			} catch (Exception e) {
				throw new SQLException(
						"JVTI - Qualifier: Cannot create new Instance of UDT object");
			}

			// The connection is opened only after the UDT class has been resolved and
			// instantiated, so a failure in those steps opens no connection; it is closed once the
			// object has read its value, or has failed to.
			conn = (IfxDirectConnection) getConnection();

			try {
				long conn_handle = conn.getConnHandle();
				DBAMonitor dbaMonitor = conn.getDBAMonitor();

				// The stream reads udtLen bytes at udtPtr through the new connection's handle and
				// monitor.
				IfmxSQLInStream sqlIn = new IfmxSQLInStream(dbaMonitor, conn_handle, udtPtr,
						udtLen);

				udtObj.readSQL(sqlIn, udtSQLName);

				logger.debug(
						"QualDesc.getConstant() IfxDirectConnection  "
								+ "created conn = {} created conn_handle = {} "
								+ "created dbaMonitor = {} toString() = {} "
								+ "created sqlIn = {} toString() = {}",
						conn.toString(), conn_handle, dbaMonitor, dbaMonitor.toString(), sqlIn,
						sqlIn.toString());

				return udtObj;
			} finally {
				// Runs whether readSQL succeeds or throws, so the connection opened just above is
				// closed on both paths.
				conn.close();
			}
		default:
			// The message carries the raw code; for example, code 99 gives "... of this type -
			// 99".
			throw new SQLException(
					"JVTI :  Qualifier constants cannot be of this type - "
							+ type);

		}
	}

	/**
	 * The native call returns a C string pointer and fills la[0] with its length. A zero pointer
	 * gives null; otherwise exactly that many bytes are copied and decoded with the platform
	 * default charset.
	 */
	private String convertStringConst(long qh, int[] la) {
		long l = getstringconst(qh, la);
		String s = null;
		if (l != 0) {
			int len = la[0];
			byte[] buf = new byte[len];
			UDREnvImpl.copyCStringWithLen(l, buf, len);
			s = new String(buf, 0, len);
		}

		return s;
	}

	private native long getstringconst(long handle, int[] len);

	private native int getconsttype(long handle);

	private native int getintconst(long handle);

	private native short getshortconst(long handle);

	private native int getboolconst(long handle);

	private native double getdoubleconst(long handle);

	private native float getfloatconst(long handle);

	private native long getbigintconst(long handle);

	private native long getudtdataptr(long handle, int[] len);


	/**
	 * Both take an integer selector for the value format: the first gives the buffer size to
	 * allocate, and the second fills the buffer and, when given an array, the encoded length.
	 */
	private native int getconstmaxlen (int type);
	private native void getconstvalue (long handle, int type, byte[] buf, int[] encLen);
	
	private BigDecimal convertBigDecConst(long qd) {

		BigDecimal bigdecobj = null;
		int[] encLen = new int[1];
		int maxlen = getconstmaxlen(1);
		byte[] ba = new byte[maxlen];
		getconstvalue(qd, 4, ba, encLen);
		if ((ba[0] == 0) && (ba[1] == 0)) {
			return bigdecobj;
		}

		bigdecobj = IfxToJavaType.IfxToJavaDecimal(ba,
				(short) encLen[0]);
		return bigdecobj;

	}

	public String getColName() {
		return getcolname(qualDescHandle);
	}

	private native String getcolname(long h);

	public int getColNum() {
		return getcolnum(qualDescHandle);

	}

	private native int getcolnum(long h);

	public int getFuncId() {
		return getfuncid(qualDescHandle);
	}

	private native int getfuncid(long h);

	public String getFuncName() {
		return getfuncname(qualDescHandle);
	}

	private native String getfuncname(long h);

	public long getHandle() {
		return qualDescHandle;
	}

	/**
	 * Wraps the left child handle in a new instance with fresh counters; a zero handle means there
	 * is no child and returns null.
	 */
	public QualDesc getLeft() {
		long left;
		if ((left = getleft(qualDescHandle)) == 0) {
			return null;
		}
		QualDesc qd = new QualDesc();
		qd.setHandle(left);
		return qd;
	}

	private native long getleft(long h);

	public int getNumQuals() {
		return getnumquals(qualDescHandle);
	}

	private native int getnumquals(long h);

	/**
	 * Same as getLeft for the right child; the declared SQLException is never thrown by this body.
	 */
	public QualDesc getRight() throws SQLException {
		long right;
		if ((right = getright(qualDescHandle)) == 0) {
			return null;
		}

		QualDesc qd = new QualDesc();
		qd.setHandle(right);

		return qd;
	}

	private native long getright(long h);

	public int getNodeType() {
		return getnodetype(qualDescHandle);
	}

	private native int getnodetype(long h);

	public boolean getNegate() {
		return getnegate(qualDescHandle);
	}

	private native boolean getnegate(long h);

	public int getValue() {
		return getvalue(qualDescHandle);
	}

	private native int getvalue(long h);

	/**
	 * The counters are reset before the MI_QUAL_INIT request is sent, so they stay reset even if
	 * the request then fails in checkError.
	 */
	public void initQual() throws SQLException {

		findByColNumInst = 0;
		findByColNumFnInst = 0;
		findByColNameFnInst = 0;

		SAPIRequestFreeList sapifl = null;
		SAPIRequestImpl req = null;
		try {
			sapifl = UDRDBAContextImpl.getSapiFreeList();
			req = sapifl.getFromFreeList();
			req.clearArgs();
			req.setFuncid(SAPIRequestImpl.MI_QUAL_INIT);
			req.setArgData(0, qualDescHandle);
			DBAMonitor dbaMonitor = getDBAMonitor();
			dbaMonitor.notifySAPICall(req);
			dbaMonitor.waitSAPICallDone(req);
			checkError(req);
			if (req != null) {
				sapifl.returnToFreeList(req);
			}
		} catch (SQLException e) {
			if (req != null) {
				sapifl.returnToFreeList(req);
			}
			req = null;
			sapifl = null;
			throw e;
		}
		req = null;
	}

	public boolean isKnownConst() {
		return isknownconst(qualDescHandle);
	}

	private native boolean isknownconst(long h);

	/**
	 * Only replaces the pointer; the lookup counters keep their values until initQual runs.
	 */
	public void setHandle(long h) {
		qualDescHandle = h;
	}

	/**
	 * Writes the result code into the native descriptor; getValue reads it back from there.
	 */
	public void setValue(int qualVal) {
		setvalue(qualDescHandle, qualVal);
	}

	private native void setvalue(long h, int value);

	/**
	 * Only the abort and error statuses throw; every other status returns normally.
	 */
	private void checkError(SAPIRequestImpl req) throws SQLException {
		int rc = req.getStatus();
		switch (rc) {
		case SAPIRequestImpl.JVP_ABORT:
		case SAPIRequestImpl.JVP_MI_ERROR:
			throw new SQLException("Cannot evaluate qualification ");
		}
	}

	/**
	 * The monitor belongs to the current UDR thread, so SAPI calls must run on a DBAThreadImpl;
	 * any other thread gets SQLException.
	 */
	private static DBAMonitor getDBAMonitor() throws SQLException {
		DBAThreadImpl udrThread;
		try {
			udrThread = (DBAThreadImpl) Thread.currentThread();
		} catch (Exception e) {
			// throw an exception if the current thread
			// is not a java thread
			throw new SQLException("Cannot obtain UDR environment");
		}
		return udrThread.getDBAMonitor();
	}
	
	/**
	 * Loads the driver class by name so that DriverManager can resolve the direct URL; each call
	 * opens a new connection, which the caller must close.
	 */
	private Connection getConnection() throws SQLException {

		logger.debug("**** RowDesc: getConnection");

		try {
			Class.forName("com.informix.jdbc.IfxDriver");
		} catch (Exception ex) {
			throw new SQLException("RowDesc: Cannot load jdbc driver");
		}

		return DriverManager.getConnection(URL);
	}

	private String getUdtName() {
		return getudtname(qualDescHandle);
	}

	private native String getudtname(long h);

}
