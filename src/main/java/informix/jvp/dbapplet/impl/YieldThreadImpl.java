/*
 * Runs a background thread at maximum priority that calls IdleThreadImpl.wakeUpMT() every five
 * seconds until terminate() clears the shared static run flag. When the loop ends, it sets the
 * terminate flag that getTerminateStatus reports.
 */
package informix.jvp.dbapplet.impl;

import informix.jvp.JVPError;

public class YieldThreadImpl extends Thread
{
	private static volatile boolean run_status = true;
	private static boolean terminate_status = false;

	public void run()
	{
		try
		{
			setPriority (Thread.MAX_PRIORITY);
		}
		catch (Exception ce)
		{
			JVPError.unexpectedException (false, ce);
		}

		// The run flag is checked only between sleeps, so a stop can take up to five seconds, plus
		// one more wake-up call, to take effect.
		while (getRunStatus())
		{
			try
			{
				sleep (5000);
			}
			catch (InterruptedException ce)
			{
				JVPError.unexpectedException (false, ce);
			}
			IdleThreadImpl.wakeUpMT();
		}

		System.err.println ("Yield thread terminate");
		setTerminateStatus ();
	}

	synchronized boolean getRunStatus()
	{
		return  run_status;
	}


	synchronized static boolean getTerminateStatus ()
	{
		return terminate_status;
	}


	synchronized static void terminate()
	{
		run_status = false;
	}


	synchronized static void setTerminateStatus ()
	{
		terminate_status = true;
	}
}
