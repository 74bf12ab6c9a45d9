/*
 * Remote interface for registering with named JVPServices, setting trace levels and handling
 * Solano workers; the Solano methods share their names with DBA's static methods, which also take
 * the asking user.
 */
package informix.jvp;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote monitoring interface of a JVP, bound as /JVP.name:vpid/ServiceDirectory.
 */
public interface ServiceDirectory extends Remote {

	void addService(JVPService service) throws RemoteException;

	JVPServiceQueue register(String serviceName) throws RemoteException;

	void unregister(String serviceName, JVPServiceQueue queue) throws RemoteException;

	String[] getJVPServiceList() throws RemoteException;

	JVPService findServiceByName(String name) throws RemoteException;

	/**
	 * A trace zone can be given by name or by number.
	 */
	void traceSet(String zone, int traceLev) throws RemoteException;

	void traceSet(int zone, int traceLev) throws RemoteException;

	int traceLevel(String zone) throws RemoteException;

	String traceGetZoneTable() throws RemoteException;

	/**
	 * Solano workers are those whose current context has no JDBC connection, as DBA selects them.
	 */
	Vector<Integer> getSolanoThreadIds() throws RemoteException;

	Vector<SolanoStatus> listSolanoThreads() throws RemoteException;

	boolean killSolanoConnection(int threadnum) throws Exception;

	boolean askSolanoThreadToDie(int thread) throws Exception;
}
