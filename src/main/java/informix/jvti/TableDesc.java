package informix.jvti;

import com.informix.jdbc.IfmxSQLInStream;

import informix.jvp.JvtiLoader;

import java.lang.invoke.MethodHandles;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java interface for the TableDesc Virtual Table Interface API type
*/

public final class TableDesc implements SQLData
{
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * MI_OK and MI_NO_MORE_RESULTS share the value 0.
	 */
	public static final int MI_ERROR = -1;
	public static final int MI_OK = 0;
	public static final int MI_ROWS = 1;
	public static final int MI_NO_MORE_RESULTS = 0;

	private long tabDescHandle;
	private RowDesc cRowDesc = null;
	private Object userDataRef = null;
	private final String traceZone = "JVP.JVTI";

	/**
	 * Returns the SQL type name of the table descriptor.
	 */

  public String getSQLTypeName()
	{
		return "tabledesc";
	}

	/**
	 * Saves the table descriptor pointer read from the stream and loads the
	 * native library.
	 */
	public void readSQL(SQLInput stream, String typeName) throws SQLException
	{
	logger.debug("******* in TabDesc's readSQL now \n");
	// Only the Informix input stream is accepted, and the native library is loaded after the
	// handle is saved.
	tabDescHandle = ((IfmxSQLInStream)stream).readPointer();
	logger.debug("tabDescHandle in readSQL is {}",tabDescHandle);

	JvtiLoader.loadLibrary();
	}

	public void writeSQL(SQLOutput stream) throws SQLException
	{
	}

  /**
	 * Obtain user data from the table descriptor.
	 * @return Reference to the user data for the table descriptor.
   */

	public Object getUserData(){
		return getuserdata(tabDescHandle);
	}

	private native Object getuserdata(long tabDescHandle);

  /**
   * Associate user data with the table descriptor.
   */

	public void setUserData(Object userData) throws SQLException{
		// Keeping the returned reference lets JvtiCleanUp release the user data later.
		userDataRef = setuserdata(tabDescHandle, userData);
	}

	private native Object setuserdata(long tabDescHandle, Object userData);

	/**
	* Obtain the row descriptor associated with the current table descriptor.
	*/
	public RowDesc getRowDesc(){
		// The RowDesc is cached once a nonzero handle comes back; a 0 handle returns null and is
		// not cached.
		if (cRowDesc == null){
			RowDesc rd = new RowDesc();
			long h;
			if ((h = getrowdesc(tabDescHandle)) == 0)
				return null;
			rd.setHandle(h);
			cRowDesc = rd;
		}
		return cRowDesc;
	}

	private native long getrowdesc(long tabDescHandle);

	/**
	* Obtain the identifier of the table in the current table descriptor.
	*
	* @return the table identifier.
	*/
	public int getId(){
		return getid(tabDescHandle);
	}

	private native int getid(long tabDescHandle);

	/**
	* Obtain the parallelization mode of the table descriptor.
	*
	* @return the mode.
	*/
	public int getMode(){
		return getmode(tabDescHandle);
	}

	private native int getmode(long tabDescHandle);

	/**
	* Obtain the name of a table from the current table descriptor.
	*
	* @return the table name.
	*/
	public String getName(){
		return getname(tabDescHandle);

	}

	private native String getname(long tabDescHandle);

	/**
	* Obtain the value of the NUMIOROWS property of the table.
	*
	* @return the number of rows.
	*/
	public int getNumIoRows(){
		return getniorows(tabDescHandle);
	}

	private native int getniorows(long tabDescHandle);

	/**
	* Sets the value of the NUMIOROWS property of the table.
	*
	* @param nRows the number of rows.
	*
	*/
	public void setNumIoRows(int nRows){
		setniorows(tabDescHandle, nRows);
	}

	private native void setniorows(long tabDescHandle, int nRows);


	/**
	* Obtain the owner of the table.
	*
	* @return the table owner.
	*/
	public String getOwner(){
		return getowner(tabDescHandle);
	}

	private native String getowner(long tabDescHandle);

	/**
	* Obtain the partnum (partition number) of the table from the current
	* table descriptor.
	*
	* @return the partition number.
	*/
	public int getPartnum(){
		return getpartnum(tabDescHandle);
	}

	private native int getpartnum(long tabDescHandle);

	/**
	* Obtain the location of the space of the table.
	*
	* @return the location of the space.
	*/
	public String getSpaceLoc(){
		return getspaceloc(tabDescHandle);
	}

	private native String getspaceloc(long tabDescHandle);

	/**
	* Obtain the type of the space that backs the table from the current Table Descriptor.
	*
	* @return the space type.
	*/
	public char getSpaceType(){
		return getspacetype(tabDescHandle);
	}

	private native char getspacetype(long tabDescHandle);

	/**
	* Obtain the name of the space of the table from the current Table Descriptor.
	*
	* @return the name of the space.
	*/
	public String getSpaceName(){
		return getspacename(tabDescHandle);
	}

	private native String getspacename(long tabDescHandle);

	/**
	* Returns the number of fragments of the table.
	*
	* @return the number of fragments.
	*/
	public int getNumFrags(){
		return getnumfrags(tabDescHandle);
	}

	private native int getnumfrags(long tabDescHandle);

	/**
	* Obtain the value of a property from the comma-separated key=value
	* property string of the table.
	*
	* @param key Name of the property.
	*
	* @return the property value, "" if the matching entry has no '=',
	* or null if the property is not found.
	*/
	public String getProperty(String key)
	{
		String value;
		StringTokenizer st;
		logger.debug("In TabDesc.GetProperty tabDescHandle is {}",tabDescHandle);
		String tabProps = getproperty(tabDescHandle);
		logger.debug("GetProperty tabProps JNI returns {}",tabProps);
		if (tabProps == null)
			return null;
		// Entries are split on commas only, so a value cannot contain a comma.
		st = new StringTokenizer (tabProps, ",");
		while (st.hasMoreTokens()) {
			String tok = st.nextToken(); // {a=1
			int keyStart, valueStart;
			// The key must be the whole name before the entry's first '=' (blanks aside) and the
			// first matching entry wins, so key "size" does not match "maxsize=9".
			if ((keyStart = tok.indexOf(key)) == -1 || !tok.split("=", 2)[0].trim().equals(key))
				continue;
			// The '=' is searched for from where the key starts; an entry that is the key alone,
			// with no '=', yields "".
			if ((valueStart = tok.indexOf('=', keyStart)) == -1)
				return "";
			// For "a=1, size = 20" and key "size", the entry " size = 20" gives " 20", which is
			// trimmed to "20".
			value = tok.substring(++valueStart);
			return value.trim();
		}
		return null;
	}

	private native String getproperty(long tabDescHandle);

	public void setHandle(long tabDH)
	{
	    this.tabDescHandle = tabDH;
	}

	public long getHandle()
	{
	    return(tabDescHandle);
	}

  /**
   * Always returns 0, whether or not anything was released.
   */
  public int JvtiCleanUp(){
    logger.debug("TableDesc - cleanUp is invoked");
	long h;
      // The user data is released first, and only when setUserData ran on this object.
      if (userDataRef != null){
        jvticleanup(tabDescHandle, userDataRef);
        userDataRef = null;
        logger.debug("JvtiCleanUp is invoked successfully");

    }
	  // When no RowDesc has been fetched yet, one is built just for cleanup; a 0 row descriptor
	  // handle ends cleanup here.
	  if (cRowDesc == null){
	  if ((h = getrowdesc(tabDescHandle)) == 0)
		return 0;
	    cRowDesc = new RowDesc();
	  cRowDesc.setHandle(h);
	}
	// The row descriptor's cache is released through its own cleanUp.
	cRowDesc.cleanUp();
    return 0;
  }

  private native int jvticleanup(long tabDescHandle, Object userData);

}
