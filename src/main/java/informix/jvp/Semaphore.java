/*
 * Semaphore operations: DBAThreadImpl waits in P until signalDBMSWork or exitYourSelf calls V.
 */
package informix.jvp;

public interface Semaphore {

	void P();

	void V();

	void statelessV();
}
