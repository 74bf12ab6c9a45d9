package informix.jvp.impl;

import informix.jvp.JVP;
import informix.jvp.JVPError;
import informix.jvp.JVPService;
import informix.jvp.Logger;
import informix.jvp.dbapplet.DBAThread;
import informix.jvp.dbapplet.impl.DBALogImpl;
import informix.jvp.dbapplet.impl.UDRDBAContextImpl;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of a 'Logger'
 */
public class LoggerImpl implements Logger {

    /**
     * This is the text stream to write to
     */
    private static PrintWriter logStream = null;
    private static JVPService logService = null;
    private static boolean verbose = true;
    private static SimpleDateFormat formatter = null;
    private String ts_format = null;
    private static final String DEFAULT_FMT = "yyyy/MM/dd HH:mm:ss.SSS";


    /**
     * Constructor for Logger
     */
    public LoggerImpl (PrintStream pStream) {
        if (pStream == null) 
          JVP.exit(2);

        logStream = new PrintWriter(pStream);
        formatter = new SimpleDateFormat (DEFAULT_FMT);
    }
        

    /**
     * If this is false, the thread id portion of the log message will not be emitted
     */
    public void setVerbose (boolean status) {
	verbose = status;
    }


    /**
     * Set the output format for the timestamp of log messages
     * @param f The new format string
     */
    public void setTimeStampFormat (String f) {
     	 ts_format = f;	
	 if (f == null || f.length() == 0) {
		 formatter = null;
		return;
	}

        try { 	
            formatter = new SimpleDateFormat (f);
        }
        catch (Exception e) {
	    logStream.println("Bad timestamp format " + f);
            ts_format = (DEFAULT_FMT);
            formatter = new SimpleDateFormat(DEFAULT_FMT);
        }
    }


    /**
     * Writes a string to the log file
     * @param theStr The string which will be written to the log file
    */
    public synchronized void log(String theStr) {
      	String thrstr = null, msgstr = null ;
	
      	if (verbose == true) {
        	Thread   thr = Thread.currentThread();
        	if (thr instanceof DBAThread) 
	   		thrstr = "T#" + ((DBAThread)thr).getThreadUID() + " ";
		else
	   		thrstr = "";
      	} else {
	   	thrstr = "";
	}

	Date dt = new Date();
	String ts = null;

	try {
		if (formatter != null ) {
			ts =  formatter.format(dt);
		} 
	} catch (Exception e) {
	        logStream.println("Bad timestamp format " + ts_format );
	        setTimeStampFormat(DEFAULT_FMT);
		ts = formatter.format(dt);
	}
	
	if (ts != null) {
        	msgstr = thrstr  + ts + " JVP#" + UDRDBAContextImpl.vpid + ": " + theStr;
	} else {
        	msgstr = thrstr  + "JVP" + "#" + UDRDBAContextImpl.vpid + ": " + theStr;
	}
                                                
        logStream.println(msgstr);
        if (logStream.checkError() == true) 
			JVPError.errorExit(6, "I/O Error on log file"); 

	// checks to see if the log has to be 'split'
	if (JVP.dbaLog != null) 
		((DBALogImpl)JVP.dbaLog).checkLog();
       	if (logService == null) return;
	logService.addToQueue(msgstr);
    }

    /**
     * Method to set up a request to relay log messages
     *
    */
    public void setService(JVPService theService) {
	logService = theService;
    }

    /**
     * Writes a stack trace to the log stream
     * @param th The throwable whose stack trace is written.
    */
    public void log(Throwable th) {
      	th.printStackTrace(logStream); 
    }


    /**
     * Writes a status line to the log file
     * @param msg A String containing the line to write.
    */
    public synchronized void logStatus(String msg) {
        log("Status: " + msg);
    }


    /**
     * Writes a trace line to the log file
     * @param msg A String containing the line to write.
    */
    public synchronized void logTrace(String msg) {
        log("Trace: " + msg);
    }


    /**
     * Get a handle to the 'out stream'
     * @return A java.io.PrintWriter - the out stream 
     */
    public PrintWriter outStream() {
        return logStream;
    }
}
