package informix.jvp;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A named service of the JVP that clients register queues with. addToQueue is called only inside
 * the JVP, so an implementation is handed to the directory by value (Serializable).
 */
public interface JVPService extends Remote {

	String getServiceName() throws RemoteException;

	JVPServiceQueue register() throws RemoteException;

	void unregister(JVPServiceQueue queue) throws RemoteException;

	void addToQueue(String message);
}
