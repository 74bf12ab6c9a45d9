package informix.jvp.dbapplet;

/**
 * A worker thread that runs Java UDRs.
 */
public interface DBAThread {

	int getThreadUID();
}
