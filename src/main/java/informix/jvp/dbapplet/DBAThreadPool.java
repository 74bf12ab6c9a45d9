/*
 * Hands out worker threads bound to a monitor, takes them back, and records charset names.
 */
package informix.jvp.dbapplet;

import java.sql.SQLException;

public interface DBAThreadPool {

	DBAThread getDBAThreadFromPool(ThreadGroup grp, DBAMonitor monitor) throws SQLException;

	void putThreadBackToPool(DBAThread dbaThread);

	boolean hasCharset(String name);

	void addCharset(String name);
}
