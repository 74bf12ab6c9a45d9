package informix.jvp.dbapplet;

import informix.jvp.Semaphore;

import java.sql.SQLException;

/**
 * A request from a worker thread for a server service (SAPI call).
 */
public interface SAPIRequest {

	Semaphore getSemaphore();

	void setSappMon(DBAMonitor mon);

	DBAMonitor getSappMon();

	void setFuncid(int funcid);

	int getFuncid();

	void setStringData(int i, int strIndex, String str) throws SQLException;

	void setArgData(int i, long data);

	long[] getArgArray();

	long getArgData(int i);

	int getNumArgsUsed();

	void clearArgs();

	void setRetData(long ptr, int res, int rowCount);

	long getRetPtr();

	int getRes();

	int getRetCount();
}
