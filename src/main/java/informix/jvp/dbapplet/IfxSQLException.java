package informix.jvp.dbapplet;

import java.sql.SQLException;

/**
 * The error a worker thread records for the server: SQLSTATE, code and message, with the message
 * parameter and locale.
 */
public class IfxSQLException extends SQLException {

	private static final long serialVersionUID = 1L;

	public final String param;
	public final String locale;

	public IfxSQLException(String sqlState, String param, int sqlCode, String msg, String locale,
			Throwable cause) {
		super(msg, sqlState, sqlCode, cause);
		this.param = param;
		this.locale = locale;
	}
}
