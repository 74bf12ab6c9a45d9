package informix.jvp.dbapplet.impl;

import com.informix.jdbc.IfxDirectProtocol;

import informix.jvp.JVP;
import informix.jvp.Semaphore;
import informix.jvp.dbapplet.DBAMonitor;
import informix.jvp.dbapplet.SAPIRequest;
import informix.jvp.impl.SemaphoreImpl;

import java.lang.invoke.MethodHandles;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reusable argument block for one native SAPI call: function id, up to MAXARGS arguments, nine
 * preallocated native string buffers, return values and a status.
 */
public class SAPIRequestImpl implements SAPIRequest
{
	
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Valid argument indexes are 0 to 9; the setters do not check them, so index 10 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int MAXARGS = 10;


	/**
	 * One of the MI_* ids below; clearArgs does not reset it.
	 */
	private int funcid;

	/*
	 * Number of arguments currently set; reset by clearArgs() so that
	 * this SAPIRequest object can be re-used.
	 */
	private int num_args_used;		

	/*
	 * The argument values passed to the native SAPI call.
	 */
	private final long[] args;

	/*
	 * The following array will be filled in by the constructor
	 * of this SAPIRequest object with the 9 char pointers.
	 */
	private final long[] strings;

	/*
	 * The lengths of the 9 string buffers.
	 */
	private final int[] strlens = {
							20, 
							20, 
							20, 
							2048, 
							64,
							64,
							64,
							64,
							64 };

	// Pointer returned by the called native method if there is an 
	// object that we need to return.
	private long returnPointer;

	// An int returned by the native method.  Could be a mi_integer,
	// could be an error code.
	private int res;

	// Either a small count to return (like row_count), or a mxn_count
	// (like the recvpipe count for MXN fragmented UDR requests.
	private int rowcount;

	/*
	 * Status of this SAPIRequest:  a negative JVP_* code indicates
	 * failure or warning, 0 means success.
	 */
	private int sapi_req_status;

	// Pointer to the database name storage.
	private long dbname_storage;
/*
   These are the SAPI Function id's.
*/

	public static final int MI_EXEC				= 0;
	public static final int MI_OPEN				= 1;
	public static final int MI_GET_RESULT			= 2;
	public static final int MI_NEXT_ROW			= 3;
	public static final int MI_GET_ROW_DESCS		= 4;
	public static final int MI_COLUMN_COUNT		= 5;
	public static final int MI_VALUE				= 6;
	public static final int MI_PREPARE			= 7;
	public static final int MI_OPEN_PREPARED_STATEMENT	= 8;
	public static final int MI_FETCH_STATEMENT		= 9;
	public static final int MI_DROP_PREPARED_STATEMENT	= 10;
	public static final int MI_EXEC_PREPARED_STATEMENT	= 11;
	public static final int MI_CLOSE_STATEMENT		= 12;
	public static final int MI_CLOSE		  	= 13; // of query 
	public static final int MI_LO_LENGTH			= 14;
	public static final int MI_LO_READ			= 15;
	public static final int MI_LO_POSITION			= 16;
	public static final int MI_COMMIT			= 17;
	public static final int MI_BEGIN_WORK		= 18;
	public static final int MI_ROLLBACK			= 19;
	public static final int MI_LIBRARY_VERSION		= 20;
	public static final int MI_QUERY_FINISH		= 21;
	public static final int MI_LO_CREATE			= 22;
	public static final int MI_ROW_CREATE_SETUP		= 23;
	public static final int MI_ROW_CREATE			= 24;
	public static final int MI_GET_TYPE_BYNAME		= 25;
	public static final int MI_ROUTINE_GET		= 26;
	public static final int MI_ROUTINE_EXEC		= 27;
	public static final int MI_QUAL_EVAL			= 28;
	public static final int MI_RESULT_SET_CREATE		= 29;
	public static final int MI_CONVERT_NEXT_ROW		= 30;
	public static final int MI_SETNEXTROW			= 31;
	public static final int MI_QUAL_INIT			= 32;
	public static final int MI_SMART_LO_READ		= 33;
	public static final int MI_SMART_LO_WRITE		= 34;
	public static final int MI_QUAL_FINDQUAL		= 35;
	public static final int MI_LO_INC_REFCOUNT		= 36;
	public static final int MI_LO_DEC_REFCOUNT		= 37;
	public static final int MI_ROUTINE_GET_EXEC		= 38;

/*
   These are the SAPI condition returns.
*/

	public static final int		JVP_MI_OK			=  0;
	/**
	 * Every failure or warning status is negative; checkQueryStatus turns them into exceptions or
	 * warnings.
	 */
	public static final int		JVP_SQLERROR		= -1;
	public static final int		JVP_SQLWARNING		= -2;
	public static final int		JVP_MI_ERROR		= -3;
	public static final int		JVP_ABORT		    = -4;

/*
   The following defines are for the string index into the MiConnectT
   structure.
*/

	public static final int DBNAME 			= 0;
	/**
	 * CURNAME shares buffer 0 with DBNAME, so only one of them can be held at a time.
	 */
	public static final int CURNAME 		= 0;
	public static final int USER 			= 1;
	public static final int PASSWD 			= 2;
	/**
	 * Buffer 3 is the 2048-byte one, the largest of the nine.
	 */
	public static final int STATEMENT 		= 3;
	public static final int DBDATE 			= 4;
	public static final int DBMONEY 		= 5;
	public static final int GL_DATE 		= 6;
	public static final int DB_CENTURY		= 7;
	public static final int DB_LOCALE		= 8;
	/**
	 * Must equal the number of entries in strlens, since both are passed together to initStrings.
	 */
	public static final int MAXSTRINGS		= 9;

	/*
	   The "waitDone" semaphore, as well as the monitor.  We will use
	   these to coordinate the running of an SAPI thread, so that both
	   threads stay in sync.
	*/

	public DBAMonitor to_sapp_mon;
	public Semaphore waitDone;

	/*
	   Native methods to convert a (MiConnectT *) to a Connection,
	   to initialize the strings array in an SAPIRequest.
	*/
	public static native long getMiConn(long conn);

	public native int initStrings(long[] strings, int[] strlens, int strs);

	public native int copyString(String str, long[] strings, int[] strlens, int index);

	/* handles parameters and return items in BLR format */
	public native int copyByteArray(byte[] ba, 
							   int barray_len, long[] strings, int[] strlens, int index);


// UDREnv support routines

	public native int getJdrNumParams(long jdr);

	public native int getJdrNumCols(long jdr);

	public native int getJdrIsNull(long jdr, int col_num);

	public native long getJdrColVal(long jdr, int col_num);

// UDREnv routines for getting SQL stuff

	public native int getSQLCode(long MiConn);

	public native long getSQLMessage(long MiConn);

	public native long getSQLState(long MiConn);

	public native int getTransFlag(long MiConn);

	public native long getDbName(long MiConn);

	public native long getUserName(long MiConn);

	public native int getCmdType(long MiConn);

	public native boolean isDelimIdentSet(long MiConn);

	public native int getSerial(long MiConn);

	public native long getSerial8(long MiConn);

	public native long getBigSerial(long MiConn);

// UDREnv routines for hotlist stuff

	public native long fetchCachedRow(long MiConn, int row_num);

	public native int getRowsFetched(long MiConn);

// ResultSetMetaData stuff to marshall a BLR

	public native int initParamResultSetMetaData(ResultSetMetaData rsmd, long jdr);

	public native int initOutputResultSetMetaData(ResultSetMetaData rsmd, long jdr);

	public native int initParamRSMD_GLS(ResultSetMetaData rsmd, long jdr, String code_set);

	public native int initOutputRSMD_GLS(ResultSetMetaData rsmd, long jdr, String code_set);

// The marshalling stuff: 

	public native long getJdrRow(long jdr);

	public native long getJdrRow(long jdr, int row_num);

	public native long getJdrRowDesc(long jdr);


	/*
	   Constructor to initialize an SAPIRequest
	*/

	public SAPIRequestImpl() throws SQLException
	{
		num_args_used = 0;
		args = new long[MAXARGS];
		strings = new long[MAXSTRINGS];
		// The native buffers are allocated here; if that fails the constructor throws and no
		// request exists to pool.
		if (initStrings(strings, strlens, MAXSTRINGS) != JVP_MI_OK)
		{
			JVP.log.error("SAPIRequestImpl.initStrings failed to MTMALLOC");
			throw new java.sql.SQLException("SAPIRequestImpl.initStrings failed to MTMALLOC");
		}
		returnPointer = 0;
		sapi_req_status = JVP_MI_OK;
		// Each request owns its own semaphore, so pooled requests never share one.
		waitDone = new SemaphoreImpl("SAPIRequestImpl Sem");
		to_sapp_mon = null;
	}

	/*
	   Get the semaphore in this SAPIRequest.
	*/

	@Override
	public Semaphore getSemaphore()
	{
		return waitDone;
	}

	/*
	   Set the monitor that this SAPIRequest will communicate with.
	*/

	@Override
	public void setSappMon(DBAMonitor mon)
	{
		to_sapp_mon = mon;
	}

	@Override
	public DBAMonitor getSappMon()
	{
		return to_sapp_mon;
	}

	/*
	   Sets the function id that tells the worker SAPP thread what to do.
	*/

	@Override
	public void setFuncid(int funcid)
	{
		this.funcid = funcid;
	}
		
	@Override
	public int getFuncid()
	{
		return funcid;
	}

	public void setByteArrayData(int i, int str_index, byte[] ba) throws SQLException
	{
		if (ba != null)
		{
			if (copyByteArray(ba, ba.length, strings, strlens, str_index) != JVP_MI_OK) 
				throw new SQLException("copyByteArray failed on " + ba.toString()); 
			// The argument holds the buffer's native pointer, so two arguments given the same
			// str_index see whichever value was copied last.
			args[i] = strings[str_index];
		}
		else
			args[i] = 0;                /* NULL pointer */
		// The count grows per call, not by highest index; clearArgs zeroes only the first
		// num_args_used slots, so arguments should be set from index 0 upward.
		num_args_used++;
	}

	@Override
	public void setStringData(int i, int str_index, String str) throws SQLException
	{
		if (str != null)
		{
			if (copyString(str, strings, strlens, str_index) != JVP_MI_OK) 
				throw new SQLException("copyString failed on " + str); 
			args[i] = strings[str_index];
		}
		else
			args[i] = 0;                /* NULL pointer */
		num_args_used++;
	}

	/*
	   Sets the argument in an args offset.
	*/

	@Override
	public void setArgData(int i, long data)
	{
		args[i] = data;
		num_args_used++;
	}

	/*
	   Gets the whole argument list 
	*/

	@Override
	public long[] getArgArray()
	{
		// Returns the live array, so caller writes change this request.
		return args;
	}

	/*
	   Gets data from an args offset.  Data is usually a pointer
	   to a structure, but it could be a raw long (like a row_number
	   or something like that);
	*/

	@Override
	public long getArgData(int i)
	{
		// Only the upper bound is checked; a negative index still throws
		// ArrayIndexOutOfBoundsException.
		if (i >= MAXARGS)
			throw new IllegalArgumentException("SAPIRequestImpl.getArgData("+i+") out of range");
		return args[i];
	}

	@Override
	public int getNumArgsUsed()
	{
		return num_args_used;
	}
	
	@Override
	public void clearArgs()
	{
		for (int i = 0; i < num_args_used; i++)
			args[i] = 0;
		num_args_used = 0;
		// Resetting the status keeps a reused request from reporting the previous call's error;
		// return pointer, res and rowcount are kept.
		sapi_req_status = JVP_MI_OK;
	}

	@Override
	public void setRetData(long ptr, int res, int row_count)
	{
		logger.trace("setRetData {} rowcount {}", ptr, row_count);
		returnPointer = ptr;
		this.res = res;
		// typically the rowcount from getRow,
		rowcount = row_count;
	}

	@Override
	public long getRetPtr()
	{
		return returnPointer;
	}

	@Override
	public int getRes()
	{
		return res;
	}

	@Override
	public int getRetCount()
	{
		/* typically the rowcount from getRow */
		return rowcount;
	}

	public void setStatus(int status)
	{
		logger.trace("setStatus {}", status);
		sapi_req_status = status;
	}

	/*
	 * Returns the status of the last SAPI call:
	 * JVP_ABORT -4
	 * JVP_MI_ERROR -3
	 * JVP_SQLWARNING -2
	 * JVP_SQLERROR -1
	 * JVP_MI_OK 0
	 */
	public int getStatus()
	{
		return sapi_req_status;
	}

	public void checkQueryStatus(long conn, IfxDirectProtocol proto, String locale) throws SQLException
	{
		// Fixed 256-byte buffers for the SQL message and SQLSTATE text.
		byte mesgArr[] = new byte[256];	
		byte stateArr[] = new byte[256];	
		logger.trace("SAPIRequestImpl: checkQueryStatus() called");
		switch (getStatus())
		{
			case JVP_ABORT:
				logger.info("SAPIRequestImpl: SAPI Aborted: unrecoverable error");
				// Abort and dispatch failure both surface as -9446 with a fixed message, since no
				// SQL state is fetched.
				proto.message = "SAPI Aborted: unrecoverable error";
				throw GenErr.sqle(-9446, proto.message, locale);
			case JVP_MI_ERROR:
				logger.info("SAPIRequestImpl: SAPI dispatch failed");
				proto.message = "SAPI dispatch failed";
				throw GenErr.sqle(-9446, proto.message, locale);
			// A warning does not throw; it is chained onto proto and the caller continues.
			case JVP_SQLWARNING:
				logger.info("SAPIRequestImpl: SQL Warning occured");
				long mesgPtr = getSQLMessage(conn);
				int mesgLen = UDREnvImpl.copyCString(mesgPtr, mesgArr);
				proto.message = new String(mesgArr, 0, mesgLen) ;

				long statePtr = getSQLState(conn);
				int stateLen = UDREnvImpl.copyCString(statePtr, stateArr);
				proto.SQLState = new String(stateArr, 0, stateLen) ;
				proto.sqlcode = getSQLCode(conn);
				proto.chainWarnings(new SQLWarning(proto.message,
					proto.SQLState, proto.sqlcode));
					break;
			case JVP_SQLERROR:
				logger.info("SAPIRequestImpl: SQL Error occured");
				// With no connection the message and state cannot be read, so -9474 is reported
				// instead.
				if (conn == 0)
				{
					proto.sqlcode = -9474;
					proto.message = "SQL connection Error";
				        throw GenErr.sqle(proto.sqlcode, proto.message, locale);
				}	
				mesgPtr = getSQLMessage(conn);
				mesgLen = UDREnvImpl.copyCString(mesgPtr, mesgArr);
				proto.message = new String(mesgArr, 0, mesgLen) ;

				statePtr = getSQLState(conn);
				stateLen = UDREnvImpl.copyCString(statePtr, stateArr);
				proto.SQLState = new String(stateArr, 0, stateLen) ;
				proto.sqlcode = getSQLCode(conn);
				throw GenErr.sqle(proto.sqlcode, proto.message, locale);
			case JVP_MI_OK:
				logger.trace("SAPIRequestImpl: SAPI dispatch succeeded");
				break;
			// Unknown status values are treated like success.
			default:
				break;
		}
	}

	public static native int loadSetColInfoNative() ;
	public static int loadSetColInfo() {
		return loadSetColInfoNative();
	}
}
