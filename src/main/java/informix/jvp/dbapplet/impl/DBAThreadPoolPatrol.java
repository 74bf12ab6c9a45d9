/*
 * Daemon thread that trims a DBAThreadPoolImpl back toward its initial size when demand is low.
 * Each round it sleeps, then, if more than initialPoolSize threads are idle and fewer than
 * NUMBER_OF_COUNT_DIFF empty-pool gets happened since the last round, it tells up to
 * MAX_THREAD_RELEASED_AT_A_TIME idle threads to exit under the pool's lock.
 */
package informix.jvp.dbapplet.impl;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DBAThreadPoolPatrol extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	private boolean noExit;
	DBAThreadPoolImpl pool;
	long pastNumberOfGetCount;
	static final int MAX_THREAD_RELEASED_AT_A_TIME = 10;
	static final int NUMBER_OF_COUNT_DIFF = 50;
	
	public DBAThreadPoolPatrol(DBAThreadPoolImpl pool) {
		this.pool = pool;
		noExit = true;
		setDaemon(true);
		pastNumberOfGetCount = 0;
		logger.info("DBAThreadPool Patrol started");
	}
	
	public void exitYourSelf() {
		noExit = false;
	}
	
	boolean releaseThreadCondition() {
		if (pool.numberOfThreadsInPool > pool.initialPoolSize &&
				pool.currentNumberOfGetCount - pastNumberOfGetCount < NUMBER_OF_COUNT_DIFF) {
			return true;
		}
		return false;
	}
	
	void releaseThreads() {
		int exceed = pool.numberOfThreadsInPool - pool.initialPoolSize;
		// Example: initial 4 and 20 idle give exceed 16, capped to 10; a later round can release
		// the other 6.
		int numberOfThreadsToBeReleased = (exceed < MAX_THREAD_RELEASED_AT_A_TIME) ? exceed
				: MAX_THREAD_RELEASED_AT_A_TIME;
		DBAThreadImpl thread;
		for (int i = 0; i < numberOfThreadsToBeReleased; i++) {
			thread = (DBAThreadImpl) pool.pool.removeFirst();
			pool.numberOfThreadsInPool--;
			thread.exitYourSelf();
		}
		logger.info("DBAThreadCleanedUp = {} currentNumberOfGetCount = {} pastNumberOfGetCount = {}", 
        		numberOfThreadsToBeReleased, pool.currentNumberOfGetCount, pastNumberOfGetCount);
		pool.currentNumberOfGetCount = 0;
		pastNumberOfGetCount = 0;
	}
	
	@Override
	public void run() {
		while (noExit) {
			try {
				// Sleeps patrolInterval * 60 milliseconds; an interrupt just starts the check
				// early.
				sleep(pool.patrolInterval * 60);
			} catch (InterruptedException ie) {
				// ignore
			}
			if (releaseThreadCondition()) {
				synchronized(pool) {
					// Rechecked under the lock because getters may have changed the pool since the
					// unlocked check.
					if (releaseThreadCondition()) {
						releaseThreads();
					}
				}
			}
			// This snapshot makes the next check measure only the misses of one interval.
			pastNumberOfGetCount = pool.currentNumberOfGetCount;
		}
	}

}
