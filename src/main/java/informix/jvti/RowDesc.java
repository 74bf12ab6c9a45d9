package informix.jvti;

import com.informix.jdbc.IfmxSQLInStream;
import com.informix.jdbc.IfxResultSetCreate;
import com.informix.jdbc.IfxRowCreate;
import com.informix.lang.IfxTypes;

import informix.jvp.JvtiLoader;

import java.lang.invoke.MethodHandles;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java/JVP interface for the row descriptor, Virtual Table Interface API type
 */
public final class RowDesc implements SQLData
{
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	final static int ISO_NOTRANSACTION = 0;		/* isoLevel Check values */
	final static int ISO_READ_UNCOMMITTED = 1;
	final static int ISO_READ_COMMITTED = 2;
	final static int ISO_CURSORSTABILITY = 3;
	final static int ISO_REPEATABLEREAD = 4;
	final static int ISO_SERIALIZABLE = 5;

	/**
	 * Native row descriptor pointer; it stays 0 until readSQL or setHandle sets it, and every
	 * native call below passes it through.
	 */
	private long rowDescHandle = 0;	// NULL pointer reference
	private ResultSet rs = null;
	private ResultSetMetaData meta = null;

	private final String URL = "jdbc:informix-direct::";
	private final String traceZone = "JVP.JVTI";

	/**
	 * Returns the SQL type name of the row descriptor.
     */
	public String getSQLTypeName()
	{
		return "rowdesc";
	}

	/**
	 * Saves the row descriptor pointer read from the stream and loads the
	 * native library.
	 */
	public void readSQL(SQLInput stream, String typeName) throws SQLException
	{
		// The cast means only the Informix driver's input stream is accepted, and loading the
		// library here comes before any native method on this object can run.
		this.rowDescHandle = ((IfmxSQLInStream)stream).readPointer();
		JvtiLoader.loadLibrary();
	}

	public void writeSQL(SQLOutput stream) throws SQLException
	{
	}

	/**
	* Obtain the number of columns of the row/record descriptor.
	*
	* @return the number of columns.
	*/
	public int getColumnCount() throws Exception
	{
    // The result set and its metadata are built once on first use and then shared by every column
    // accessor.
    if ((rs == null) || (meta == null)){
			rs = getResultSet();
			rs.next(); // defer errors
			// The first getResultSet call has already cached the IfxResultSetCreate, so this call
			// takes the convertNextRow path.
			meta = getResultSet().getMetaData();
      }
	  return meta.getColumnCount();
	}

	/**
		* Obtain the displayable size of the column.
		*/
	public int getColumnDisplaySize(int colNum) throws Exception
	{
			if ((rs == null) || (meta == null)){
					rs = getResultSet();
					rs.next(); // defer errors
					meta = getResultSet().getMetaData();
			}
		return meta.getColumnDisplaySize(colNum);
	}

	/**
	* Obtain the column name.
	*/
	public String getColumnName(int colNum) throws Exception
	{
    if ((rs == null)  || (meta == null)){
			rs = getResultSet();
			rs.next(); // defer errors
			meta = getResultSet().getMetaData();
      }
	  return meta.getColumnName(colNum);
	}

	/**
	* Obtain the number of digits in the column.
	*/
	public int getPrecision(int colNum) throws Exception
	{
		if ((rs == null) || (meta == null)){
			rs = getResultSet();
			rs.next(); // defer errors
			meta = getResultSet().getMetaData();
		}
		return meta.getPrecision(colNum);
	}

	/**
	* Obtain the number of digits after the decimal.
	*/
	public int getScale(int colNum) throws Exception
	{
    if ((rs == null) || (meta == null)){
			rs = getResultSet();
			rs.next(); // defer errors
			meta = getResultSet().getMetaData();
      }
	  return meta.getScale(colNum);
	}

	/**
	* Obtain the column java.sql.Type.
	*/
	public int getColumnType(int colNum) throws Exception
	{
	int coltype;
    if ((rs == null) || (meta == null)){
			rs = getResultSet();
			rs.next(); // defer errors
			meta = getResultSet().getMetaData();
      }
	coltype = meta.getColumnType(colNum);
	// Time columns are reported as TIMESTAMP, so the column class name is checked and only
	// "java.sql.Time" becomes TIME.
	if (coltype == java.sql.Types.TIMESTAMP){
		if (meta.getColumnClassName(colNum).compareTo("java.sql.Time")== 0)
			coltype = java.sql.Types.TIME;
		else
			coltype = java.sql.Types.TIMESTAMP;
	}
	  return coltype;
	}

	/**
	* Obtain the column type name.
	*/
	public String getColumnTypeName(int colNum) throws Exception
	{
    if ((rs == null) || (meta == null)){
			rs = getResultSet();
			rs.next(); // defer errors
			meta = getResultSet().getMetaData();
      }
	  return meta.getColumnTypeName(colNum);
	}

	/**
   * Calls Informix JDBC: IfxRowCreate
   to create and insert a row. <p>
	 * This method sets up the target row and inserts it.
	 * <p> The IfxRowCreate object and its connection are cached and reused
	 * on later calls.
     *
     * @param colData Array of columns of a row.
	 */

public void createRow(Object[] colData) throws SQLException
{
    // The column count comes from the native descriptor, not from colData, so colData must hold at
    // least that many entries.
    int numCols = this.getNumCols();
	Cache cache;
	logger.debug("**** RowDesc: createRow ");
	// The cache is fetched and stored through the native handle rather than in a field of this
	// object.
	if ((cache = getCache())  == null){
		logger.debug("**** RowDesc: allocate new cache ");
		cache = new Cache();
		setCache(cache);
	}
	// Only the first call opens a connection and builds the IfxRowCreate; later calls reuse both
	// and just reset the values before executing.
	if (cache.RC == null){
		logger.debug("**** RowDesc: allocate new RC ");
		cache.RCconn = getConnection();
		cache.RC = new IfxRowCreate(cache.RCconn, numCols, rowDescHandle);
		setRowVals(cache.RC, numCols, colData);
		cache.RC.execute();
	}
	else{
		logger.debug("**** RowDesc: using RC cache");
		setRowVals(cache.RC, numCols, colData);
		cache.RC.execute();
		}
}

/**
 * Sets the column values of a row into the row create object.
 *
 * @param	rC Row create object receiving the values.
 * @param	numCols Number of columns.
 * @param	colData Array of column values.
 */

private void setRowVals(IfxRowCreate rC, int numCols, Object[] colData)
				throws SQLException
{
    int i; // col num
    int type;

		logger.debug("Number of Col is {}",numCols);
	// Column i of colData goes to parameter i+1, because the IfxRowCreate setters use 1-based
	// indexes.
	for (i = 0; i < numCols; i++)
    {
        type = getColType(i);
        logger.debug("**** setRowVals: at col {} {}, type is {}", i, colData[i], type);
	// For native type 14, a String value is set with setString and any other value with untyped
	// setObject; colData[i] must not be null here because getClass is called on it.
	if (type == 14)
	{
		if (colData[i].getClass().getName().compareTo("java.lang.String") == 0)
			rC.setString(i+1, (String)colData[i]);
		else
			rC.setObject(i+1, colData[i]);
	}
	else
	{
			// Every other type is mapped to a JDBC type through IfxTypes before it is set.
			rC.setObject(i+1, colData[i], IfxTypes.FromIfxToJDBCType(type), 2);
	}
    } // for
} // setRowVals

	/**
	* Obtain the row descriptor column type.
	*/
	public int getColType(int colNum){
		return getcoltype(rowDescHandle, colNum);
	}
	private native int getcoltype(long rowDescHandle, int colNum);

	public Connection getConnection()throws SQLException
	{
		logger.debug("**** RowDesc: getConnection");
	  try
	  {
			// Loading the class registers the driver with DriverManager; any failure is reported
			// as an SQLException with a fixed message.
			Class.forName( "com.informix.jdbc.IfxDriver" );
	  }
	  catch( Exception ex )
	  {
			throw new SQLException("RowDesc: Cannot load jdbc driver");
	  }
	 // Each call opens a new connection, which is why callers keep it in the cache.
	 return DriverManager.getConnection (URL);
	}

	public long getHandle(){return rowDescHandle;}
	public void setHandle(long h){rowDescHandle = h;}

	/**
	* Obtain the number of columns in the row descriptor.
	*/
	public int getNumCols(){
		return getnumcols(rowDescHandle);
	}
	private native int getnumcols(long rowDescHandle);

	/**
	* Converts the row represented by the current RowDesc into a java.sql.ResultSet.
	* The first call executes the query; later calls convert the next row.
	*/
	public ResultSet getResultSet()throws SQLException
	{
		Cache cache;
		if ((cache = getCache())  == null){
			logger.debug("**** RowDesc: allocate new cache ");
			cache = new Cache();
			setCache(cache);
		}
		// The first call opens a connection and executes the query; later calls reuse the cached
		// IfxResultSetCreate and convert the next row.
		if (cache.RSC == null){
			logger.debug("**** RowDesc: allocate new con & RSC ");
			cache.RSCconn = getConnection();
			cache.RSC = new IfxResultSetCreate(cache.RSCconn,
										  	getNumCols(), rowDescHandle);
			logger.debug(">>> done IfxResultSetCreate.... about to call executeQuery ");
			return(cache.RSC.executeQuery());
		}
		// use existing row description
		logger.debug("**** RowDesc: using RSC cache");
		return(cache.RSC.convertNextRow());
	}

	private Cache getCache(){
		return getcache(rowDescHandle);
	}
	private native Cache getcache(long rowDescHandle);

	private void setCache(Cache c){
		setcache(rowDescHandle, c);
	}
	private native void setcache(long rowDescHandle, Cache c);

	/**
	 * Always returns 0, and does nothing when no cache has been stored for the handle.
	 */
	public int cleanUp() {
		logger.debug("RowDesc - cleanUp is invoked");
		Cache cache;
		if ((cache = getCache())  != null){
			cleanup(rowDescHandle, cache);
		}
		return 0;
	}

	private native int cleanup(long rowDescHandle, Cache c);

	public void setNextRow(int i) throws SQLException{
		logger.debug("**** RowDesc: setNextRow ");
		Cache cache;
		// A cache created only by getResultSet has no RC, so createRow must have run before this.
		if ((cache = getCache())  == null){
			throw(new SQLException("setNextRow: no prior createRow()"));
		}
		cache.RC.setNextRow(i);
	}
}
