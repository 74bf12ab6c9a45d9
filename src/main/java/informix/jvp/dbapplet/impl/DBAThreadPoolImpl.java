/*
 * Keeps a pool of pre-started DBAThreadImpl workers and hands them out with a monitor attached.
 * The constructor starts poolSize workers and, when patrolInterval is positive, a
 * DBAThreadPoolPatrol that later shrinks the pool. A get on an empty pool creates a fresh worker
 * instead of waiting, and putThreadBackToPool accepts any returned thread, so the pool can grow
 * past its initial size. The list and counters are guarded by this object's lock, which the patrol
 * also takes.
 */
package informix.jvp.dbapplet.impl;

import informix.jvp.dbapplet.DBAMonitor;
import informix.jvp.dbapplet.DBAThread;
import informix.jvp.dbapplet.DBAThreadPool;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBAThreadPoolImpl implements DBAThreadPool {
	
	private final static Logger logger = LoggerFactory
			.getLogger(MethodHandles.lookup().lookupClass());

	private static final AtomicInteger THREAD_COUNTER = new AtomicInteger(0);
	
	/**
	 * Baseline the patrol shrinks back toward; idle threads beyond it may be released.
	 */
	int initialPoolSize;
	int numberOfThreadsInPool;
	/**
	 * Counts only gets that found the pool empty; the patrol compares it between rounds and resets
	 * it.
	 */
	long currentNumberOfGetCount;
	LinkedList<DBAThread> pool;
	int patrolInterval;
	private HashMap<String, Boolean> customCharsets = null;
	
	public DBAThreadPoolImpl(int poolSize, int patrolInterval) throws SQLException{
		
		customCharsets = new HashMap<String, Boolean>();
		
		initialPoolSize = poolSize;
		numberOfThreadsInPool = poolSize;
		currentNumberOfGetCount = 0;
		this.patrolInterval = patrolInterval;
		
		pool = new LinkedList<DBAThread>();
		DBAThreadImpl thread;
		for (int i = 0; i < poolSize; i++) {
			thread = new DBAThreadImpl(UDRDBAContextImpl.dbaThreadGroup, "jvp-worker-" + THREAD_COUNTER.incrementAndGet(),
					null, this);
			pool.add(thread);
			thread.start();
		}
		
		if (patrolInterval > 0) {
			DBAThreadPoolPatrol patrol = new DBAThreadPoolPatrol(this);
			patrol.start();
		}
	}
	/*
     * Charset Methods
     */
    @Override
    public boolean hasCharset(String name) {
        if(customCharsets == null || name == null || customCharsets.containsKey(name) == false)
            return false;
        return true;
    }
	
    @Override
    public void addCharset(String name){
        if(customCharsets == null || name == null)    return;
        customCharsets.put(name, true);        
        return;
    }
	
	@Override
	public DBAThread getDBAThreadFromPool(ThreadGroup grp, DBAMonitor monitor)
			throws SQLException {

		DBAThreadImpl thread;
		synchronized (this) {
			if (!pool.isEmpty()) {
				thread = (DBAThreadImpl) pool.removeFirst();
				numberOfThreadsInPool--;
				thread.setMonitor(monitor);
				return thread;
			}
			currentNumberOfGetCount++;
		}
		// A miss builds and starts the thread outside the lock, in the caller's group grp, and it
		// joins numberOfThreadsInPool only once put back.
		thread = new DBAThreadImpl(grp, "jvp-worker-" + THREAD_COUNTER.incrementAndGet(), monitor, this);
		logger.info("create a new DBAThread {}", thread);
		thread.start();
		return thread;
	}

	@Override
	public synchronized void putThreadBackToPool(DBAThread dbaThread) {
		pool.add(dbaThread);
		numberOfThreadsInPool++;
	}

}
