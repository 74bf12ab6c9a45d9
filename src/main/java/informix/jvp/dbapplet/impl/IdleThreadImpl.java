/*
 * Runs a low-priority thread that, while the shared run flag is set, repeatedly yields and signals
 * a semaphore, waking a caller blocked in drainWork. init must create the semaphore before
 * drainWork or wakeUpMT is used; exceptions from either are logged, not thrown. After terminate
 * clears the flag, run waits for YieldThreadImpl and then MTAlarmThreadImpl to report termination
 * before logging its own end.
 */
package informix.jvp.dbapplet.impl;

import informix.jvp.JVPError;
import informix.jvp.Semaphore;
import informix.jvp.impl.MTAlarmThreadImpl;
import informix.jvp.impl.SemaphoreImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleThreadImpl extends Thread {
  private static Semaphore mtSem;
  private static volatile boolean run_status = true;
  private static Logger logger = LoggerFactory.getLogger(IdleThreadImpl.class);

  public static void
  init()
  {
    try {
      mtSem = new SemaphoreImpl("IdleThreadImpl Sem");
    } catch (Exception e) {
      logger.error("IdleThreadImpl init() exception ", e);
    }
  }
	  
  public static void
  drainWork()
  {
    try {
      mtSem.P();
    } catch (Exception e) {
      logger.error("IdleThreadImpl init() exception ", e);
    }
  }

  public static void
  wakeUpMT()
  {
    try {
      mtSem.statelessV();
    } catch (Exception e) {
      logger.error("IdleThreadImpl init() exception ", e);
    }
  }

  @Override
  public void
  run()
  {
    /* set priority */
    try {
      // If the priority cannot be set, the exception is reported and the thread exits without
      // signalling.
      setPriority(2);
    } catch (Exception ce) {
      JVPError.unexpectedException(false, ce);
      return;
    }
		
    try {
      while (getRunStatus() == true) {
	Thread.yield();
	wakeUpMT();
      }

      /* terminate if YieldThread dies */
      while (YieldThreadImpl.getTerminateStatus() != true)
	Thread.yield();
		
      /* terminate if MTAlarmThread dies */
      while (MTAlarmThreadImpl.getTerminateStatus() != true)
	Thread.yield();

      logger.error("Idle thread terminate");
    } catch (Exception ce) {
      JVPError.panic("Idle thread died:" + ce.toString());
    }
  }

  synchronized boolean
  getRunStatus()
  {
    return(run_status);
  }

  static synchronized void
  terminate()
  {
    run_status = false;
  }
}
