package informix.jvp.dbapplet.impl;

import com.informix.jdbc.IfxDirectConnection;
import com.informix.util.IfxErrMsg;

import informix.jvp.DBA;
import informix.jvp.dbapplet.IfxSQLException;

import java.sql.SQLException;
import java.util.Locale;

/**
 * Static helpers that build an SQLException and also record it on the current DBA thread, if there
 * is one.
 */
public class GenErr {

	private GenErr() {
	}
 
   /** 
	* The function <b>GenErr.sqle()</b> generates a new SQLException error.  It generates the 
	* appropriate error text using the class <I>IfxErrMsg</I>.
	*
	* @param  sqlcode	SQL code
	* @return SQLException
	*/
	
	public static SQLException sqle(int sqlcode) {
		return sqle(sqlcode, null, (String) null);
	}
	
   /** 
	* The function <b>GenErr.sqle()</b> generates a new SQLException error.  It generates the 
	* appropriate error text using the class <I>IfxErrMsg</I>.
	*
	* @param  sqlcode	SQL code
	* @param  param	Error message parameter, if any
	* @return SQLException
	*/
	
	public static SQLException sqle(int sqlcode, String param) {
		return sqle(sqlcode, param, (String) null);
	}
	
   /** 
	* The function <b>GenErr.sqle()</b> generates a new SQLException error.  It generates the 
	* appropriate error text using the class <I>IfxErrMsg</I>.
	*
	* @param  sqlcode	SQL code
	* @param  conn		Connection (locale will be extracted from the connection)
	* @return SQLException
	*/
	
	public static SQLException sqle(int sqlcode, IfxDirectConnection conn) {
		// conn must not be null; its database locale selects the message language.
		return sqle(sqlcode, null, conn.getdbLocale());
	}

   /** 
	* The function <b>GenErr.sqle()</b> generates a new SQLException error.  It generates the 
	* appropriate error text using the class <I>IfxErrMsg</I>.
	*
	* @param  sqlcode	SQL code
	* @param  param	Error message parameter, if any
	* @param  conn		Connection (locale will be extracted from the connection)
	* @return SQLException
	*/
	
	public static SQLException sqle(int sqlcode, String param, IfxDirectConnection conn) {
		return sqle(sqlcode, param, conn.getdbLocale());
	}
	
	/**
	 * The function <b>GenErr.sqle()</b> generates a new SQLException error.
	 * It generates the appropriate error text using the class
	 * <I>IfxErrMsg</I>.
	 * 
	 * @param sqlcode
	 *            SQL code
	 * @param param
	 *            Error message parameter, if any
	 * @param locale
	 *            Locale for error message text
	 * @return SQLException
	 */

	public static SQLException sqle(int sqlcode, String param, String locale) {

		// parent is null when not running on a DBA thread; then the default locale is used when none
		// is passed, and nothing is recorded.
		DBAThreadImpl parent = DBA.getParent();

		// no locale passed in: take the one of the current DBA thread
		if (locale == null && null != parent) {
			locale = parent.getLocale();
		}

		// use ifx tools to collect the error.
		SQLException sqle = IfxErrMsg.getSQLException(sqlcode, locale == null ? Locale.getDefault()
				: new Locale(locale), param);

		// record the error on the current DBA thread as well
		setIfxSQLException(sqle, param, locale, parent);

		return sqle;
	}
	
	   /** 
			* The function <b>GenErr.setIfxSQLException()</b> records the given
			* SQLException on the current DBA thread.
			*
			* @param  sqle	SQL exception to record
			*/
			
	    public static void setIfxSQLException(SQLException sqle) {
			// Does nothing when not called on a DBA thread.
			DBAThreadImpl parent = DBA.getParent();

			setIfxSQLException(sqle, null, null, parent);
		}
	
	
	/**
	 * The function <b>GenErr.setIfxSQLException()</b> is to set error from
	 * sql exception given.
	 * 
	 * 
	 * @param sqle
	 * @param param
	 * @param locale
	 * @param parent
	 */
	private static void setIfxSQLException(SQLException sqle, String param,
			String locale, DBAThreadImpl parent) {
		if (null == parent) {
			return;
		}
		int sqlcode = sqle.getErrorCode();
		// A zero code is replaced by -937, so the recorded exception always carries a non-zero
		// code.
		if (sqlcode == 0) {
			sqlcode = -937;
		}

		String sqlState = sqle.getSQLState();
		if (null == sqlState) {
			sqlState = "IX000";
		}

		// The message is taken before any code remapping below, so it keeps the original code.
		String msg = sqle.toString();

		int poscode = Math.abs(sqlcode);
		// Codes with magnitude 79700..89999 are remapped. Example: -79716 is recorded as code -937
		// with SQLState "79716".
		if (poscode >= 79700 && poscode <= 89999) {
			sqlcode = -937;
			sqlState = Integer.toString(poscode);
		}

		if (locale == null) {
			locale = parent.getLocale();
		}

		// now set the exception.
		IfxSQLException isqle = new IfxSQLException(sqlState, param, sqlcode,
				msg, locale, sqle);
		parent.setIfxSQLException(isqle);
	}

}
