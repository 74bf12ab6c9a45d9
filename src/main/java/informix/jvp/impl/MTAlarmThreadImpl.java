/*
 * Runs a daemon thread that asks native code for an interval in seconds, then repeatedly sleeps
 * that long and calls the native alarmHandling until terminate() clears the shared run flag, after
 * which it sets the terminate flag. alarm_time starts at 3 and keeps that value if
 * getSlaveAlarmTime throws.
 */
package informix.jvp.impl;

import informix.jvp.JVPError;

public class MTAlarmThreadImpl extends Thread
{

		private static volatile boolean run_status = true;
		private static boolean terminate_status = false;
		private static int alarm_time = 3;

		public MTAlarmThreadImpl()
		{
			// we must be a daemon thread...
			setDaemon(true);
		}

		public void run()
	{
		try
		{
			alarm_time = getSlaveAlarmTime();
			System.err.println ("Alarm Time set to " + alarm_time);
		}
		catch (Exception ce)
		{
			JVPError.unexpectedException (false, ce);
		}


		while (getRunStatus())
		{
			try
			{
				// The interval is in seconds, so alarm_time 3 gives sleep(3000); an interrupt
				// skips alarmHandling for that round, but the loop carries on.
				sleep (alarm_time * 1000);
				alarmHandling();
			}
			catch (InterruptedException ce)
			{
				JVPError.unexpectedException (false, ce);
			}
		}

		System.err.println ("MT Alarm thread terminate");
		setTerminateStatus ();
	}

	synchronized boolean getRunStatus()
	{
		return  run_status;
	}


	public synchronized static boolean getTerminateStatus ()
	{
		return terminate_status;
	}


	public synchronized static void terminate()
	{
		run_status = false;
	}


	synchronized static void setTerminateStatus ()
	{
		terminate_status = true;
	}

	synchronized void setAlarmTime(int alarm_interval)
	{
		alarm_time = alarm_interval;
		return;
	} 

	native void alarmHandling();

	native int getSlaveAlarmTime();
}
