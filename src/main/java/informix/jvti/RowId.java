package informix.jvti;

import com.informix.jdbc.IfmxSQLInStream;

import informix.jvp.JvtiLoader;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * Java interface for the MI_ROW_ID, Virtual Table Interface API type.
 */

public final class RowId implements SQLData
{

	/**
	 * Native row id pointer; it stays 0 until readSQL or setHandle sets it.
	 */
	private long rowIdHandle = 0;
	private final String traceZone = "JVP.JVTI";

	/**
	 * Returns the SQL type name of the row id.
	 */
	public String getSQLTypeName()
	{
		return "rowId";
	}

	/**
	 * Saves the row id pointer read from the stream and loads the native library.
	 */
	public void readSQL(SQLInput stream, String typeName) throws SQLException
	{
		// Only the Informix input stream is accepted, and the native library is loaded before any
		// native call.
		this.rowIdHandle = ((IfmxSQLInStream)stream).readPointer();
		JvtiLoader.loadLibrary();
	}

	public void writeSQL(SQLOutput stream) throws SQLException
	{
	}

	public void setHandle(long hd){
		this.rowIdHandle = hd;
	}

	public long getHandle(){
		return this.rowIdHandle;
	}

	/**
	* Get the row id in the current row of a virtual table.
	*
	* @return the row id.
	*/
	public int getId() {
		return getid(rowIdHandle);
	}

	private native int getid(long rowIdHandle);

	/**
	* Sets the ID to the row in the virtual table.
	*
	* @param id Id of the row.
	*/
	public void setId(int id) {
		// The int id is widened to long for the native call.
		setid(rowIdHandle, id);
	}

	private native void setid(long rowIdHandle, long id);
}
