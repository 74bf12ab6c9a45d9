/*
 * Wraps a native scan descriptor pointer that readSQL takes from the SQL stream, and readSQL also
 * loads the native library, so it must run before any accessor. Each public accessor passes that
 * handle to a matching private native method and returns its result. The table and qualifier
 * descriptors are wrapped in Java objects on first request and cached. The reference returned when
 * user data is set is kept so JvtiCleanUp can hand it back to native code.
 */
package informix.jvti;

import com.informix.jdbc.IfmxSQLInStream;

import informix.jvp.JvtiLoader;

import java.lang.invoke.MethodHandles;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java interface for the ScanDesc Virtual Table Interface API type
 */
public final class ScanDesc implements SQLData
{
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	final static int ISO_NOTRANSACTION = 0;		/* isoLevel Check values */
	final static int ISO_READ_UNCOMMITTED = 1;
	final static int ISO_READ_COMMITTED = 2;
	final static int ISO_CURSORSTABILITY = 3;
	final static int ISO_REPEATABLEREAD = 4;
	final static int ISO_SERIALIZABLE = 5;

	/**
	 * Stays zero until readSQL stores the pointer; the class has no setter for it.
	 */
	private long scanDescHandle = 0;
	private TableDesc tabDesc = null;
	private QualDesc qualDesc = null;
	private Object userDataRef = null;
	private final String traceZone = "JVP.JVTI";

	/**
	 * Returns the SQL type name of the scan descriptor.
     */
	public String getSQLTypeName()
	{
		return "scandesc";
	}

	/**
	 * Saves the scan descriptor pointer read from the stream and loads the
	 * native library.
	 */
	public void readSQL(SQLInput stream, String typeName) throws SQLException
	{
		this.scanDescHandle = ((IfmxSQLInStream)stream).readPointer();
		JvtiLoader.loadLibrary();
	}

	public void writeSQL(SQLOutput stream) throws SQLException
	{
	}

	/**
	* Returns true if the scan is for update.
	*/
	public boolean forUpdate() {
		return forupdate(scanDescHandle);
	}

  private native boolean forupdate(long scanDescHandle);

	public long getHandle(){return scanDescHandle;}

	public int getIsoLevel(){
		return getisolevel(scanDescHandle);
	}
	private native int getisolevel(long scanDescHandle);

	public int getLockType(){
		return getlocktype(scanDescHandle);
	}
	private native int getlocktype(long scanDescHandle);

	public short[] getProjection(){
		return getprojection(scanDescHandle);
	}
	private native short[] getprojection(long scanDescHandle);

	public boolean newQuals(){
		return newquals(scanDescHandle);
	}

	private native boolean newquals(long scanDescHandle);

	public QualDesc getQualDesc(){
		// The handle is wrapped once and cached, but a zero handle returns null without caching,
		// so the next call asks native code again.
		if (qualDesc == null){
			QualDesc qD = new QualDesc();
			long h;
			if ((h = getqualdesc(scanDescHandle)) == 0)
				return null;
			qD.setHandle(h);
			qualDesc = qD;
		}
		return qualDesc;
	}

	private native long getqualdesc(long scanDescHandle);

	public TableDesc getTableDesc(){
		// Same lazy caching as getQualDesc: a zero native handle yields null and nothing is
		// cached.
		if (tabDesc == null){
			TableDesc tD = new TableDesc();
			long h;
			if ((h = gettabdesc(scanDescHandle)) == 0)
				return null;
			tD.setHandle(h);
			tabDesc = tD;
		}
		return tabDesc;
	}

	private native long gettabdesc(long scanDescHandle);

	public Object getUserData(){
		return getuserdata(scanDescHandle);
	}

	private native Object getuserdata(long scanDescHandle);

	public void setUserData(Object userData) throws SQLException{
		// Keeps the object that native code returns, not the argument; a later call replaces it,
		// so only the last reference reaches JvtiCleanUp.
		userDataRef = setuserdata(scanDescHandle, userData);
	}

	private native Object setuserdata(long scanDescHandle, Object userData);

	public int JvtiCleanUp(){
		logger.debug("ScanDesc - cleanUp is invoked");
			// Native cleanup runs only after setUserData, and clearing the field makes a repeated
			// call do nothing; the result is always 0.
			if (userDataRef != null){
				jvticleanup(scanDescHandle, userDataRef);
				userDataRef = null;
				logger.debug("JvtiCleanUp is invoked successfully");

		}
		return 0;
	}

	private native int jvticleanup(long scanDescHandle, Object userData);
}
