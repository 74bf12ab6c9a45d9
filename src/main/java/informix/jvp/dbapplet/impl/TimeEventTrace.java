package informix.jvp.dbapplet.impl;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeEventTrace
{

	private static final Logger logger = LoggerFactory.getLogger(TimeEventTrace.class);

	/**
	 * Currently we're just looking at JVP MT events 
	 */
	public static boolean tracing = false;
	/**
	 * Keyed by threadID << 8 plus eCode; stays null until StartTracing runs.
	 */
	static Hashtable<Integer, Long> startEvents;


	public static native void setMTTracing(int enable);

	/* --------------------------------------------------------------------- */
   
	public static String StartTracing()
	{
		startEvents = new Hashtable<Integer, Long>(200);
		EventTraceList.initEventTraceList();
		tracing = true;
		setMTTracing(1);
		return "Tracing is ON" ;
	}
   
	public static String StopTracing()
	{
		// Stopping keeps pending starts and totals; only StartTracing replaces the map and resets
		// the list.
		tracing = false;
		setMTTracing(0);
		return "Tracing is OFF" ;
	}

	public static String PrintEventList()
	{
		EventTraceList.PrintEventTraceList();
		return "PrintEventList done" ;
	}

	/*
	* can be called from java or from C
	* eCode defined  at EventTraceList.java
	* update both or you'll get an out of bounds exception.
	*/
	public static void StartEvent(int eCode, int threadID)
	{
        if (tracing == false)
			return;

		// Example: thread 3, event 5 gives 3 * 256 + 5 = 773; codes must stay below 256 or keys of
		// different threads collide.
		int hashkey = threadID << 8;
		hashkey += eCode;
		startEvents.put(new Integer(hashkey), new Long(System.currentTimeMillis()));
	}

	/*
	* can be called from C or from Java
	*/
	public static void StopEvent(int eCode, int threadID)
	{
		if (tracing == false)
			return;

		int hashkey = threadID << 8;
		hashkey += eCode;
		Object key = new Integer(hashkey);
		
		// if Start event not found
		// we have nothing to time;
		Long startTime = TimeEventTrace.startEvents.remove(key);
		// A stop with no matching start is ignored; a repeated start overwrites the earlier time.
		if (startTime == null)
			return;


		// eCode indexes eList directly, so it must be below its length.
		EventTraceList.eList[eCode].numEvents++ ;
		EventTraceList.eList[eCode].cumEventTime += System.currentTimeMillis() - startTime ;
	}

	public static String jvpLogMsg(String msg)
	{
		logger.info(msg);
		return(msg);
	}

}
