/*
 * Lets SQL callers inspect a JVP: run serves a loopback socket that answers one-byte commands, and
 * JVPControlUDR connects to such a server and returns its text lines as rows of a set-returning
 * UDR. The reply is a line count byte, then per line a length byte and the bytes. THREADS lists
 * every thread under the root thread group; MEMORY forces collection and reports free and total
 * heap.
 */
package informix.jvp.dbapplet.impl;

import com.informix.udr.UDREnv;
import com.informix.udr.UDRManager;

import informix.jvp.JVP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVPControl extends Thread {
  public static final int UNKNOWN = -1;
  public static final int THREADS = 1;
  public static final int MEMORY  = 2;
  
  private static final Logger logger = LoggerFactory
			.getLogger(JVPControl.class);

  private final int port;
  private ServerSocket listener;
  
  public JVPControl(int port) {
    super();
    this.port = port;
    setDaemon(true);
  }
  
  @Override
  public void run() {
    Socket req = null;
    logger.info("JVP monitor thread starts on port {}", port);
    try {
      // Bound to loopback with backlog 50, so only local connections reach it; requests are served
      // one at a time.
      listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      while (true) {
	req = listener.accept();
	try {
	InputStream in = req.getInputStream();
	OutputStream out = req.getOutputStream();
	byte buf[] = null;
	int cmd = in.read();
	switch (cmd) {
	case THREADS:
	  logger.info("JVP monitor thread list threads");
	  // find topmost thread group
	  ThreadGroup group = UDRDBAContextImpl.dbaThreadGroup;
	  // Climbing to the root group makes the list cover all threads, not only the DBA group.
	  while (group.getParent() != null)
	    group = group.getParent();
	  Thread threads[] = new Thread[group.activeCount()];
	  // enumerate may fill fewer slots than activeCount estimated, so count, not the array length,
	  // is sent.
	  int count = group.enumerate(threads);
	  // write(int) sends only the low 8 bits, so count and each length go out as single bytes.
	  out.write(count);
	  for (int i = 0; i < count; i++) {
		String daemonTag = "";
		if (!threads[i].isDaemon())
			daemonTag = "\t*** NOT DAEMON ***";
	    String threadInfo = threads[i].toString() + daemonTag;
	    buf = threadInfo.getBytes();
	    out.write(buf.length);
	    out.write(buf);
	  }
	  logger.info("JVP monitor done processing command");
	  break;
	case MEMORY:
	  logger.info("JVP monitor thread GC memory");
	  Runtime rt = Runtime.getRuntime();
	  rt.gc();
	  // The second gc can reclaim objects released during finalization, so free memory is read
	  // after both.
	  rt.runFinalization();
	  rt.gc();
	  long free = rt.freeMemory();
	  long total = rt.totalMemory();
	  String res = "Memory " + free + " bytes free, " + total + " bytes total";
	  buf = res.getBytes();
	  // A single line follows, in the same count-then-length format as THREADS.
	  out.write(1);
	  out.write(buf.length);
	  out.write(buf);
	  break;
	default:
	  out.write(UNKNOWN);
	  break;
	}
	} catch (IOException ioe) {
	  logger.error("JVP monitor request failed", ioe);
	}
	// Clearing req after closing keeps the finally block from closing the same socket again.
	if (req != null)
	  req.close();
	req = null;
      }

    } catch (Exception ex) {
      logger.error("JVP monitor thread died", ex);
    } finally {
      if (req != null) {
	try {
	  req.close();
	} catch (Exception e) {
	}
      }
      try {
	if (listener != null)
	  listener.close();
      } catch (Exception e) {
      }
    }
  }

  public static String JVPControlUDR(String command) throws SQLException {
	UDREnv env = UDRManager.getUDREnv();
    	
    int argn = 0;
    int cmd = UNKNOWN;
    int vp = -1;
    int port = -1;
    // Expects a command word and a target VP number, as in threads 2; a third token raises -9492.
    StringTokenizer tokenizer = new StringTokenizer(command, " ");
    	
    while (tokenizer.hasMoreTokens()) {
      argn++;
      String arg = tokenizer.nextToken();
      switch (argn) {
      case 1:
    	// An unknown first word leaves cmd UNKNOWN, which the syntax check below rejects.
    	if (arg.equals("threads"))
    	  cmd = THREADS;
    	else if (arg.equals("memory"))
    	  cmd = MEMORY;
    	break;
      case 2:
    	vp = Integer.parseInt(arg);
    	break;
      default:
    	throw GenErr.sqle(-9492, "too many arguments");
      }
    }

    if (cmd == UNKNOWN || vp < 0) 
      throw GenErr.sqle(-9492, "command syntax error");
    // Targets the port offset from this VP's control port by the VP difference: with port 6000,
    // own vpid 3 and target 5 it connects to 6002.
    port = JVP.properties.getJVPControlPort() - UDRDBAContextImpl.vpid + vp;
    logger.info("Contact monitor thread on port {}", port);

    Socket s = null;

    int num;
    String res[];

    try {
      InetAddress local = InetAddress.getLoopbackAddress();
      s = new Socket(local, port);
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      out.write(cmd);
      // read result
      num = in.read();
      // If the server closes without replying, read gives -1, the array allocation throws, and the
      // catch reports -9481.
      res = new String[num];
      for (int i = 0; i < num; i++) {
	int size = in.read();
	byte buf[] = new byte[size];
	// Blocks until size bytes arrive or the stream ends.
	in.readNBytes(buf, 0, size);
	res[i] = new String(buf);
      }
    } catch (Exception ex) {
      throw GenErr.sqle(-9481, ex.toString());
    } finally {
      if (s != null) {
	try {
	  s.close();
	} catch (Exception e) {
	}
      }
    }
		
    // The UDR is called repeatedly as a set iterator: 0 opens and stores the lines as UDR state, 1
    // fetches one row, 2 closes.
    int iter = env.getSetIterationState();
    if (iter == 0) {
      // set iteration opens
      DBAThreadSupport state = new DBAThreadSupport();
      state.remaining = num;
      state.lines = res;
      env.setUDRState(state);  
      env.setSetIterationIsDone(false);
      return(null);
    } else if (iter == 2) {
      // set iteration closes
      env.setSetIterationIsDone(true);
      return(null);
    } else if (iter == 1) {
      // next row of the set
      DBAThreadSupport state = (DBAThreadSupport) env.getUDRState();
      // Decrementing before indexing returns rows last to first. With remaining = 3, calls return
      // lines[2], lines[1], lines[0], then finish.
      state.remaining--;
      if (state.remaining < 0) {
	env.setSetIterationIsDone(true);
	return(null);
      } else {
	env.setSetIterationIsDone(false);
	return((String) state.lines[state.remaining]);
      }
    } else { /* should not happen */
      throw GenErr.sqle(-9481, "Unknown iterator code");
    }
  }
}
