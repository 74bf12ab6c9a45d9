/*
 * Fans out string messages: producers add to one inbound StringQueue, and the run loop takes each
 * non-null message and copies it into every client queue handed out by register() until unregister
 * removes that queue. The thread is a daemon, so it does not keep the JVM alive. Each delivery
 * iterates over a copy of the client list, so concurrent register or unregister calls don't
 * disturb the iteration.
 */
package informix.jvp.impl;

import informix.jvp.JVPService;
import informix.jvp.JVPServiceQueue;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVPServiceImpl extends Thread implements JVPService
{
 	private String serviceName = null;
	private StringQueue strqueue = null;
	
	private Vector<StringQueue> clients = null;
	private final static String zone = "JVP.DBA.JVPService";
    private static final Logger logger = LoggerFactory.getLogger(JVPServiceImpl.class);

	public JVPServiceImpl (Object service, String name)
	{
		setDaemon (true);
		serviceName = name;
		strqueue = newQueue();
		clients = new Vector<StringQueue>(3, 3);
   }

 	/**
 	 * Returns null instead of throwing when StringQueue construction fails, so both the inbound
 	 * queue and a registered client queue can end up null.
 	 */
 	static StringQueue newQueue()
    {
		try
		{
			return new StringQueue();
		}
		catch (Exception e)
		{

			logger.error("JVPServiceImpl constructor: remote exception.", e);
			return null;
		}
    }
 
	public String getServiceName()
	{
		return serviceName;
	}

	public synchronized void addToQueue (String message)
    {
		try
		{
			strqueue.addToQueue(message);
		}
		catch (Exception e)
		{
			logger.error("JVPServiceImpl constructor: remote exception.", e);
		}
    }


	public void run()
	{
		String message;
		logger.trace("JVPServiceImpl run {} JVPService", getServiceName());

		// The loop never exits; whether getNext blocks or returns null when the queue is empty is
		// up to StringQueue.
		while (true)
		{
			if ((message = (String)strqueue.getNext()) != null)
			{
				addToClientQueues (message);
			}
		}
	}

	public JVPServiceQueue getQueue()
	{
		return strqueue;
	}

	public JVPServiceQueue register()
	{
		StringQueue queue = newQueue();		
		clients.addElement (queue);
		return queue;
	}
                
    public synchronized void unregister (JVPServiceQueue queue)
	{

		// Unregistering a queue that was never registered, or was already removed, does nothing.
		if (!clients.contains (queue))
			return;

		int index = clients.indexOf (queue);
        
		if (index >= 0)
			clients.removeElementAt(index);
	}

	private void addToClientQueues(String message)
	{
		for (StringQueue q : new Vector<StringQueue>(clients))
		{
			try
			{
				q.addToQueue(message); 
			}
			catch (Exception e)
			{
				logger.error("JVPServiceImpl addToClientQueues remote exception.", e);
			}
		}
	}
}
