package informix.jvp.dbapplet.impl;

import informix.jvp.JVP;
import informix.jvp.JVPError;

import java.sql.SQLException;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool of SAPIRequestImpl objects, with a one-slot cache on each DBAThreadImpl checked before the
 * shared list, which is guarded by this object's monitor.
 */
public class SAPIRequestFreeList
{
	private final LinkedList<SAPIRequestImpl> freelist
		= new LinkedList<SAPIRequestImpl>();

	private static final Logger logger = 
			               LoggerFactory.getLogger(SAPIRequestFreeList.class);
	
	public SAPIRequestFreeList(int startSize)
	{
		logger.info("SAPIRequestFreeList: Instantiating SAPI request pool");
		int i = 0;
		try
		{
			for (; i < startSize; i++)
			{
				logger.debug("SAPIRequestFreeList: Instantiating SAPI "
						   + "request #{}", i);
				freelist.add(new SAPIRequestImpl());
			}
		}
		catch (SQLException exce)
		{
			// Creation stops at the first failure, so the pool keeps only the i requests built
			// before it.
			JVPError.unexpectedException(false, exce);
		}
		logger.info("SAPIRequestFreeList: Instantiating SAPI request pool "
				  + "[COMPLETE]");
	}
	
	public SAPIRequestImpl getFromFreeList() throws SQLException
	{
		Thread th;
		SAPIRequestImpl req;

		/*
		 * Check to see if this thread has an SAPIRequest in its cache:
		 * If it does, return it.  If not, get one from the free list,
		 * or create a new one if the free list is empty.
		 */

		th = Thread.currentThread();
		if ((th instanceof DBAThreadImpl) == true)
		{
			// The slot is cleared before returning so the same request is never handed out twice.
			if ((req = ((DBAThreadImpl) th).getSAPIReqFromThreadCache()) != null)
			{
				((DBAThreadImpl) th).clearSAPIReqThreadCache();
				return req;
			}
		}
		synchronized (this)
		{
			if (freelist.isEmpty() == true)
			{
				try
				{
					// An empty list never blocks; a fresh request is created and joins the list
					// only when it is returned.
					req = new SAPIRequestImpl();
					return req;
				}
				catch (SQLException e)
				{
					JVP.log.error(" new SAPIRequestImpl failed");
					throw e;
				}
			}
			else
			{
				// Taking from the tail makes reuse last-in, first-out.
				req = freelist.removeLast();
				return req;
			}
		}
	}
	
	public void returnToFreeList(SAPIRequestImpl req)
	{
		Thread th;

		/*
		 * First clear the arg list in the request...  Next, see if this
		 * thread has an SAPIRequest in its cache:  if it doesn't, place
		 * it in the cache.  If it does, place the request on the free
		 * list.
		 */

		req.clearArgs();
		th = Thread.currentThread();
		if ((th instanceof DBAThreadImpl) == true)
		{
			// The thread cache holds one request; any further returns go to the shared list.
			if (((DBAThreadImpl) th).getSAPIReqFromThreadCache() == null)
			{
				((DBAThreadImpl) th).setSAPIReqThreadCache(req);
				return;
			}
		}
		synchronized (this)
		{
			freelist.add(req);
		}
	}

	public void returnToFreeListDirectly(SAPIRequestImpl req)
	{
		/*
		 * Clear the arg list in the request and place it on the free
		 * list, bypassing the thread cache.
		 */

		req.clearArgs();
		synchronized (this)
		{
			freelist.add(req);
		}
	}
}
