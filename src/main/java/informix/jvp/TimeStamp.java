package informix.jvp;

import informix.jvp.impl.JVPProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStamp {

	private TimeStamp() {
	}

	/**
	 * The current time in the format of JVP.trace.timestampformat.
	 */
	public static String now() {
		return new SimpleDateFormat(JVP.properties.getProperty(JVPProperties.jvpTraceTimestampFormat)).format(new Date());
	}
}
