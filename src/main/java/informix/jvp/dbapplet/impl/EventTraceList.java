/*
 * Keeps a static table of 256 EventTrace slots indexed by the event id constants below and logs
 * those that have accumulated time. initEventTraceList must run before PrintEventTraceList, since
 * the static block only allocates the array and leaves every slot null. Slots without a named id
 * keep the name Undefined; nothing in this class updates counts or times.
 */
package informix.jvp.dbapplet.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventTraceList {
	private static final Logger logger = LoggerFactory.getLogger(EventTraceList.class);
	
	public static final int numEventTraces = 256;
	public static EventTrace[] eList;

	static
	{
		eList = new EventTrace[numEventTraces];
	}
	/**
	 * Each id is an index into eList, so ids must stay below numEventTraces.
	 */
	public static final int EventJavaUDRExec 	= 1;
	public static final int EventContextOpenClose 	= 2;
	public static final int EventLangCOverhead 	= 3;
	public static final int EventContextSwitch	 	= 4;
	public static final int EventSAPIDispatch 	= 5;
	public static final int EventC2JAVAContextSwitch= 6;
	public static final int EventJAVA2CContextSwitch= 7;
	public static final int EventLangJavaUDR        = 21;
	public static final int EventUserUDRCode        = 22;
	public static final int EventJavaToSQLMapping   = 23;
	public static final int EventStartJavaThread    = 24;

	public static void initEventTraceList()
	{
		// Recreates every slot, so calling it again also discards all recorded counts and times.
		for(int i=0; i<numEventTraces; i++)
		{
	      		eList[i] = new EventTrace();
	      		eList[i].numEvents = 0;
	      		eList[i].cumEventTime = 0;
	      		eList[i].eventName = "Undefined";

		}

		eList[EventJavaUDRExec].eventName = "Total Java UDR execution time";
		eList[EventContextOpenClose].eventName = "Java Context Open/Close";
		eList[EventLangCOverhead].eventName = "C-part lang manager overhead";
		eList[EventContextSwitch].eventName = "Context switch overhead";
		eList[EventC2JAVAContextSwitch].eventName = "C2JAVA Context switch overhead";
		eList[EventJAVA2CContextSwitch].eventName = "JAVA2C Context switch overhead";
		eList[EventSAPIDispatch].eventName = "SAPI dispatch loop";
		eList[EventLangJavaUDR].eventName = "Java lang manager with user UDR code";
		eList[EventUserUDRCode].eventName = "User's UDR code";
		eList[EventJavaToSQLMapping].eventName = "Java to SQL type mapping";
		eList[EventStartJavaThread].eventName = "Java thread creation/destroy";
	}

	public static void PrintEventTraceList()
	{
		logger.info("Events recorded: JVP = {}", UDRDBAContextImpl.vpid);
		for(int i = 0; i < numEventTraces; i++)
		{
			// Slots with zero cumulative time are skipped even if numEvents is nonzero.
			if( eList[i].cumEventTime != 0)
			{
				logger.info("    Event: {}", eList[i].eventName);
				logger.info("\tNumEvents: {}", eList[i].numEvents);
				logger.info("\tTotalTime: {}", eList[i].cumEventTime);
			}
		}
	}
}
