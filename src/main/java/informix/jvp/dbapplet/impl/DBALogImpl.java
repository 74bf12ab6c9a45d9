/*
 * Adapts the JVP logger to the UDRLog interface, tagging each message with a fixed prefix and the
 * calling thread's name. With a positive split count, checkLog counts calls and, at the limit,
 * switchLog renames the file with an "old" suffix, opens a fresh appending stream and replaces the
 * global JVP.log and JVP.traceable. The constructor rotates once when splitting is on, then
 * captures JVP.log a single time.
 */
package informix.jvp.dbapplet.impl;

import com.informix.udr.UDRLog;

import informix.jvp.JVP;
import informix.jvp.JVPError;
import informix.jvp.Logger;
import informix.jvp.impl.LoggerImpl;
import informix.jvp.impl.TraceStreamImpl;
import informix.jvp.impl.TraceableImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class DBALogImpl implements UDRLog {

    private Logger log = null;
    private String dbaLogPfx = "JAVA UDR Message: ";

    private PrintStream logStream = null;
    /**
     * Number of checkLog calls between rotations; zero or negative turns rotation off.
     */
    private int splitLog = 0; 
    private String logFileName = null;
    private int current = 0;

    public void checkLog () {
       
       if (splitLog <= 0) {
           return; 
       }

       // With splitLog 3, the first two calls return early and the third reaches 3 and rotates.
       current++;
       if (current < splitLog) {
           return; 
       }

       switchLog();
    }

    private void switchLog () {

    String oldFileName;
    File   fhandle;

        if(null != logStream)
        {
          logStream.close();
          logStream = null;
        }

        System.out.println ("*** Start copying old log content to " + logFileName +"old ***");

        // Past ... only support one level
        try {
           // Only one older file is kept, so any earlier one is removed before the rename.
           oldFileName = logFileName + "old";
           fhandle = new File(oldFileName);
           fhandle.delete();
        } catch (Exception e)
        {
           e.printStackTrace();
        }

        try {
           oldFileName = logFileName + "old";
           File fhandleOld = new File(oldFileName);
           fhandle = new File(logFileName);
           if (fhandle.renameTo(fhandleOld))
               fhandle.delete();
        } catch (Exception e)
        {
           e.printStackTrace();
        }

       try {
             // Append mode keeps existing content if the rename above failed.
             logStream = new PrintStream(new FileOutputStream(logFileName, true));
             JVP.log = new LoggerImpl(logStream);
             JVP.traceable = new TraceableImpl(new TraceStreamImpl());

          System.out.println ("*** Log file reset is successful ***" + (new Date()).toString());
   
       } catch(Exception e) {
             e.printStackTrace();
       }
       // Restarts the count for the next rotation.
       current = 0;
    }

    public DBALogImpl (String logFile, int num) {

        if (logFile == null) {
            JVPError.panic ("cannot access log file");
        }

        logFileName = logFile;
        splitLog = num;
        current = 0;
        if (num > 0) {
            switchLog();
        }
        // Read after switchLog so it picks up the logger that call installed.
        log = JVP.log;
    }

    public void log(String s) {

	String threadName = Thread.currentThread().getName();

	if (threadName == null) {
	    threadName = "<**** Unknown JAVA UDR ****>"; 
	}

	// A null message still produces a line, with a placeholder text.
	if (s == null) {
	    log.log(dbaLogPfx + threadName + ": " + "<Null JAVA UDR log Message>");
	} else {
	    log.log(dbaLogPfx + threadName + ": " + s);
	}
    }
}
