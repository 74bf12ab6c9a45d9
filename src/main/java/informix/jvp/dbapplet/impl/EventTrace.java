/*
 * One event's name, occurrence count and cumulative time for EventTraceList.
 */
package informix.jvp.dbapplet.impl;

public class EventTrace {
		public int numEvents;
		public String eventName;
		public long cumEventTime;
}
