/*
 * Follows a text file the way tail does, as its own thread. Each available line goes to the
 * StringManager supplied through setStringManager. At end of file the thread keeps its offset and
 * reopens the file every two seconds until the file is longer than that offset. It then seeks to
 * the offset and reads again. An interrupt during the sleep ends the thread.
 */
package informix.jvp.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class StringReader extends Thread {
  private ThreadGroup threadgroup = null;
  private Thread      readerThread     = null;
  private StringManager linemgr     = null;
  private RandomAccessFile fd       = null;
  private String line;
  private String logFile     = null;

  StringReader(ThreadGroup tg, String theLog) {
    threadgroup     = tg;
    new Thread(tg, "Reader Thread");
    logFile         = theLog;
    try {
	fd = new RandomAccessFile(theLog, "r");
    } catch (FileNotFoundException e) {
	System.out.println("Got FileNotFoundException: " + e.getMessage());
    } catch (IOException e) {
	System.out.println("Got IOException");
    }
  }

  public void run() {
    long position;
    while (true) {
	try {
	System.out.println("\t------- start reader ------");
    	while ((line = fd.readLine()) != null) {
		linemgr.putString(line);
	}
	System.out.println("\t------- end reader ------");
    	// This is the offset just past the last line read. Reading resumes here after the file is
    	// reopened.
    	position = fd.getFilePointer();
	// wait at least once, then until the file grows past the last read position
	do {
		Thread.sleep(2000);
		fd.close();
    		try {
        		fd = new RandomAccessFile(logFile, "r");
    		} catch (FileNotFoundException e) {
        		System.out.println("Got FileNotFoundException: " + e.getMessage());
    		} catch (IOException e) {}
	} while ( position >= fd.length() );
	fd.seek(position);
	} catch (InterruptedException e) {
		return;
        } catch (NullPointerException e) {
	} catch (IOException e) { continue; }
    }
  }

  public void setStringManager(StringManager sm) {
    linemgr = sm;
  }



}
