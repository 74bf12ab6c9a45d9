package informix.jvp.dbapplet.impl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Daemon thread that closes the connection of each Solano worker handed to it and ends the
 * worker.
 */
public class SolanoConnKiller extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(SolanoConnKiller.class);
	private static final BlockingQueue<DBAThreadImpl> victims = new LinkedBlockingQueue<DBAThreadImpl>();

	/**
	 * @param target -1: no worker yet; workers come through kill
	 */
	public SolanoConnKiller(int target) {
		super("Solano connection killer");
		setDaemon(true);
	}

	public static void kill(DBAThreadImpl worker) {
		victims.add(worker);
	}

	@Override
	public void run() {
		while (true) {
			DBAThreadImpl worker;
			try {
				worker = victims.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				((UDREnvImpl) worker.getUDREnv()).getJdbcConn().close();
			} catch (Exception e) {
				logger.error("Closing the connection of T#{} failed", worker.getThreadUID(), e);
			}
			worker.exitYourSelf();
			logger.info("Solano connection of T#{} killed", worker.getThreadUID());
		}
	}
}
