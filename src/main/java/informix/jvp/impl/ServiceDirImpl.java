/*
 * Publishes a remote directory of services over RMI. The constructor binds the instance into the
 * local RMI registry, and callers then add services and look them up by name. Every instance
 * shares one static service list. The register and unregister methods find a service by name and
 * hand the call to it. The trace and thread-control methods pass straight through to the shared
 * tracer and to DBA.
 */
package informix.jvp.impl;

import informix.jvp.DBA;
import informix.jvp.JVP;
import informix.jvp.JVPService;
import informix.jvp.JVPServiceQueue;
import informix.jvp.ServiceDirectory;
import informix.jvp.SolanoStatus;

import java.lang.invoke.MethodHandles;
import java.net.ConnectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDirImpl
	extends UnicastRemoteObject
	implements ServiceDirectory {
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	// Data Members
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance. It stays null until the first addService call,
	 * and the readers treat null as an empty list.
	 */
	static Vector<JVPService> services = null;

	// Constructors
	public ServiceDirImpl(int vp_id) throws RemoteException {
		// getRegistry only builds a reference to the registry on the local host's default port, so
		// a registry that is not running shows up as an exception from rebind below.
		Registry registry = LocateRegistry.getRegistry();
		try {
			// For example, a JVP.name of "jvp" and a vp_id of 3 give "/jvp:3/ServiceDirectory".
			// rebind replaces any object already bound under that name.
			String reg = "/" + JVP.properties.getProperty("JVP.name") + ":" + vp_id
					+ "/" + "ServiceDirectory";
			JVP.log.info("DBA API: binding to '" + reg + "'");
			registry.rebind(reg, this);
		} catch (Exception e) {
			JVP.log.error("ServiceDirectory rebind err: ", e);
			if (e instanceof ConnectException) {
				JVP.log.error("Could not connect to RMI, rmiregistry probably not running", e);
			}
			// java.net.ConnectException and java.rmi.ConnectException are distinct types, and only
			// the RMI one skips the stack-trace print.
			if (e instanceof java.rmi.ConnectException) {
				JVP.log.error("Could not connect to RMI, rmiregistry probably not running", e);
			} else {
				e.printStackTrace();
			}
		}
	}

	// Methods
	@Override
	public void addService(JVPService service) throws RemoteException {
		// The class lock keeps two concurrent first calls from each creating a list. The Vector
		// starts with capacity 10 and grows by 5.
		synchronized (ServiceDirImpl.class) {
			if (services == null)
				services = new Vector<JVPService>(10, 5);
		}
		JVP.log.info("Registering service " + service.getServiceName());
		// Duplicate names are accepted, and lookups return the earliest one added.
		services.addElement(service);
	}

	@Override
	public JVPServiceQueue register(String serviceName) throws RemoteException {
		JVPService servimpl = null;
		servimpl = findServiceByName(serviceName);

		// Returns null for an unknown name; otherwise returns the queue the service hands out.
		return servimpl == null ? null : servimpl.register();
	}

	@Override
	public void unregister(String serviceName, JVPServiceQueue queue)
			throws RemoteException {
		JVPService servimpl = null;
		JVP.log.info("SDI: unregister");
		servimpl = findServiceByName(serviceName);
		// An unknown name is ignored silently.
		if (servimpl != null)
			servimpl.unregister(queue);
	}

	@Override
	public String[] getJVPServiceList() throws RemoteException {
		JVPService servimpl = null;
		int index;
		// A null list yields an empty array.
		String[] ret = new String[services == null ? 0 : services.size()];
		for (index = 0; index < ret.length; index++) {
			servimpl = services.get(index);
			ret[index] = servimpl.getServiceName();
		}
		return ret;
	}

	// Case-insensitive lookup; returns null when no service matches.
	@Override
	public JVPService findServiceByName(String name) throws RemoteException {
		JVPService servimpl = null;
		int index = 0;
		// A null list and an empty list both return null, but only the null case is logged.
		if (services == null || services.isEmpty()) {
			if (services == null) 
				JVP.log.info("findServiceByName: services list is null");
			return null;
		}
		for (index = 0; index < services.size(); index++) {
			servimpl = services.get(index);
			// A null name never matches, so it returns null.
			if (servimpl.getServiceName().equalsIgnoreCase(name)) {
				JVP.log.info("returning service " + servimpl.getServiceName());
				return servimpl;
			}
		}
		return null;
	}

    @Override
    public void traceSet(String zone, int traceLev) throws RemoteException {
        JVP.traceable.traceSet(zone, traceLev);
    	logger.info("Set zone {} to level {}",zone, traceLev);
    	
    }
    @Override
    public void traceSet(int zone, int traceLev) throws RemoteException {
        JVP.traceable.traceSet(zone, traceLev);
    	logger.info("Set zone {} to level {}",zone, traceLev);
    }
    @Override
    public  int traceLevel(String zone) throws RemoteException {
        return JVP.traceable.traceLevel(zone);
    }
    @Override
    public String traceGetZoneTable() throws RemoteException {
            return JVP.traceable.toString();
    }
    
    @Override
    public Vector<Integer> getSolanoThreadIds() throws RemoteException
    {
    	
        return DBA.getSolanoThreadIds();
    }

	@Override
	public Vector<SolanoStatus> listSolanoThreads() throws RemoteException {
        return DBA.listSolanoThreads();
	}

	// Acts on behalf of the user running this process.
    @Override
    public boolean killSolanoConnection(int threadnum) throws Exception {
        // Uses the OS user that the JVM runs as, not the remote caller.
        String user = System.getProperty("user.name");
        return DBA.killSolanoConnection(threadnum, user);
    }

    @Override
    public boolean askSolanoThreadToDie(int thread) throws Exception {
        String user = System.getProperty("user.name");
        return DBA.askSolanoThreadToDie(thread, user);
    }

}
