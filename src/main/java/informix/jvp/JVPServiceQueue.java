package informix.jvp;

import java.rmi.Remote;

/**
 * A client's queue on a JVPService.
 */
public interface JVPServiceQueue extends Remote {
}
