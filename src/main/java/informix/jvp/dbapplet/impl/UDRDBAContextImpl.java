package informix.jvp.dbapplet.impl;

import com.informix.jdbc.Version;

import informix.jvp.DBA;
import informix.jvp.Debug;
import informix.jvp.JVP;
import informix.jvp.JVPError;
import informix.jvp.LoggerOutputStream;
import informix.jvp.dbapplet.DBAManager;
import informix.jvp.dbapplet.DBAMonitor;
import informix.jvp.dbapplet.DBAThreadPool;
import informix.jvp.impl.MTAlarmThreadImpl;
import informix.jvp.impl.TraceableImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 ** Entry points used to initialize the JVP and to open, execute
 ** and close UDR contexts on worker threads.
 **/

public class UDRDBAContextImpl {

	// Logger
	private static Logger logger = LoggerFactory.getLogger(UDRDBAContextImpl.class);
    /**
     ** Id of the VP this JVP runs on
     **/

    public static int vpid;


    public static DBAManager udrDBAManager;

	
    private UDRDBAContextImpl () { };


    /**
     ** per-jvp DBAThreadPool object
     **/
    public static DBAThreadPool dbaThreadPool = null;
	/**
	 ** Language handle passed in at startup
	 **/

	public static long javaLangHandle= 0;
	
	/**
	 ** Free list of SAPI requests.
	 **/

	private static SAPIRequestFreeList sapiFreeList;

	/**
	 ** The thread group for all DBA tasks.
	 **/

	public static final String DBA_THREAD_GROUP_NAME= "DBAPPLET";
	public static ThreadGroup dbaThreadGroup;
	

	/*
	 ** The idle thread and the yieldThread
	 **/
	public static IdleThreadImpl idleThread;
	public static YieldThreadImpl yieldThread;
	public static MTAlarmThreadImpl mtAlarmThread;
	
	/**
	 **	The JVP control thread process
	 **/
	public static JVPControl jvpControlThread;

	/**
	 ** The DBAMonitor thread for the JavaListener
	 **/
	public static DBAMonitor javaListenerMonitor = null;
	
	private static SolanoConnKiller connKiller = null;

	/**
	 ** Initialization of J/Foundation.
	 **
	 ** @return 199 if OK, else < 0.
	 **/

	public static int init (
		String JVPHomeDir,
		String nativeLib,
		String LogName,
		String PropertyFile,
		int UseNativeThread,
		int vpid,
		int startAlarm,
		long JavaLangHandle) {

		// Two phases with separate handlers: a Throwable here is reported with true, an Exception
		// in the second block with false. Either way the result is -199, and a failure here leaves
		// udrDBAManager null.
		try {
			
			// the main JVP thread runs at maximum priority unless HAND_OFF is set
			UDRDBAContextImpl.vpid= vpid;
			
			UDRDBAContextImpl.javaLangHandle= JavaLangHandle;
			
			if ( Debug.HAND_OFF ) {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY+1);
			} else {
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			}

			if (LogName != null)
				JVP.openLog(LogName);

			/**
			 ** Make stdout, stderr writes go into the log.
			 **/

			System.setErr(new PrintStream(new LoggerOutputStream("system.err", true), true));
			System.setOut(new PrintStream(new LoggerOutputStream("system.out", false), true));

			// Load the JVP property file
			if (PropertyFile != null) {
				PropertyFile = JVP.properties.getAbsolutePath(PropertyFile);
				try (FileInputStream in = new FileInputStream(new File(PropertyFile))) {
					// A missing or unreadable property file is only logged. Startup goes on with
					// whatever JVP.properties already holds.
					JVP.properties.load(in);
				} catch (Exception e) {
					logger.error("Error: cannot read JVP property file: " + PropertyFile, e);
				}
			}		

			// Log the startup environment
			logger.info("Initializing J/Foundation");
			logger.debug("Environment Variables:\n{}", System.getenv());
			logger.debug("Java Properties:\n{}", System.getProperties());
			logger.debug("JVP Properties:\n{}", JVP.properties);
			
			
			// Set some JVP props
			JVP.properties.setProperty("JVP.home.dir", JVPHomeDir);
			JVP.properties.setProperty("JVP.libs.native", nativeLib);

			// Load the JVP native library
			logger.info("Loading native library: {}{}", JVPHomeDir, nativeLib);
			// The two strings are joined as they are, so JVPHomeDir must end with a separator,
			// e.g. "/opt/jvp/" + "libjvp.so".
			System.load(JVPHomeDir + nativeLib);
	
			// Set up tracing.
			JVP.traceable = new TraceableImpl(null);
			// Must follow the property file load, because it reads JVP.trace.settings from it.
			TraceableImpl.zoneTabInit (JVP.properties.getProperty("JVP.trace.settings"));
			
			
			int pnum = JVP.properties.getJVPControlPort();
			
			// The control thread starts only for a positive port. It is a daemon, so it never
			// keeps the JVM alive.
			if (pnum > 0) {
				// start control thread here
				jvpControlThread = new JVPControl(pnum);
				jvpControlThread.setName("JVP control monitor thread");
				jvpControlThread.setDaemon(true);
				jvpControlThread.start();
			}
			
			String property = JVP.properties.getProperty("JVP.dbathreadpool.poolsize", "2");
			// A non-numeric size or interval throws here and makes init return -199. A size of 0
			// or less disables the pool, and a negative patrol interval is clamped to 0.
			int poolSize = Integer.parseInt(property);
			if (poolSize > 0){
				property = JVP.properties.getProperty("JVP.dbathreadpool.patrolinterval", "5");
				int patrolInterval = Integer.parseInt(property);
				dbaThreadPool = new DBAThreadPoolImpl(poolSize, (patrolInterval > 0) ? patrolInterval : 0);
				logger.info("DBAThread Pool is enabled with size = " + poolSize + " with patrol interval = " +  patrolInterval);
			}else{
				logger.info("DBAThread Pool is disabled" );
			}
			
		} catch (Throwable thr) {
			
			JVPError.unexpectedException(true, thr);
			return -199;
		}

		try {

			udrDBAManager= new UDRDBAManagerImpl();
			// need to let JarHandler know who the mngr is
			JarHandler.mgr = (UDRDBAManagerImpl) udrDBAManager;
			//
			// cache the OS name for JarHandler
			JarHandler.thisOS = System.getProperty("os.name");
			
			dbaThreadGroup= new ThreadGroup (DBA_THREAD_GROUP_NAME);

			// The idle and yield threads run only when UseNativeThread is exactly 0.
			if (UseNativeThread == 0) {
				/**
				 ** Start the idle thread and yield thread
				 **/
				IdleThreadImpl.init ();
				idleThread= new IdleThreadImpl();
				idleThread.setName("JVP Idle Thread");
				idleThread.start();
				yieldThread= new YieldThreadImpl();
				yieldThread.setName("JVP Yield Thread");
				yieldThread.start();

			}

			if (JVP.properties.asBool("JVP.security-manager.enable", "false")) {
			
				System.setSecurityManager(new JVPSecurityManagerImpl());
			}

			/**
			 ** Create the free list of SAPI requests.
			 **/

			int freeListSize = JVP.properties.asInt("JVP.reqFreeList.size", "20");
			// A size of 0 or less falls back to 20.
			sapiFreeList= new SAPIRequestFreeList (freeListSize > 0 ? freeListSize : 20);

			// Registers the Informix driver, which DriverManager needs in UDREnvImpl.getJdbcConn.
			// Any console output of Version.main goes to the log through the redirected
			// System.out.
			Class.forName ("com.informix.jdbc.IfxDriver");
			Version.main (null);
			
			
			if(JVP.properties.asBool("JVP.service-monitor.enable") == true){
				try {
					// A failure to start the service directory is only logged and does not fail
					// init.
					boolean res = DBA.startServiceDirectory(vpid);
					
					if (res) {
						logger.debug("STARTED DBA serviceDir");
					} else {
						logger.debug("Failed to start DBA serviceDir");
					}
				} catch (Exception e) {
					logger.error("Exception while connecting to RMI: ", e);
				}		
			}
			
			// The alarm thread starts only when startAlarm is exactly 1.
			if (startAlarm==1) {
				mtAlarmThread= new MTAlarmThreadImpl ();
				mtAlarmThread.setName("MT Alarm Thread");
				mtAlarmThread.start();
			}
			
			// Start Connection Killer Thread
			
			connKiller = new SolanoConnKiller(-1);
			connKiller.start();
				

		} catch (Exception e) {
			JVPError.unexpectedException(false, e);

			return -199;
		}
		return 199;
	}

	
	/**
	 ** Stops the idle, yield and alarm threads.
	 **/

	public static void terminate () {
		IdleThreadImpl.terminate ();
		YieldThreadImpl.terminate ();
		MTAlarmThreadImpl.terminate();
	}

	/**
	 ** open context will either acquire a new worker thread or reuse
	 ** the given one, then notifies its monitor of the open request.
	 **/

	public static int openContext (long lminfo, DBAThreadImpl udrDbaThread) {
		
		DBAThreadImpl  dbaThread= null;
		DBAMonitorImpl dbaMonitor= null;
		
		String modName = null;
		
		try {
			logger.debug("processing open context request");

			modName = UDRLMInfo.getModuleName (lminfo);
			
			if (modName == null) {
				logger.error("Open context: null module name");
				return -199;
			}
			
			// A reused thread skips registration and start. Only the context and lminfo below are
			// rebound to it.
			if (udrDbaThread != null) { // Reuse the same thread
				dbaThread = udrDbaThread;
				dbaMonitor = (DBAMonitorImpl) udrDbaThread.dbaMonitor;
			} else {
				if (TimeEventTrace.tracing) TimeEventTrace.StartEvent (
						EventTraceList.EventStartJavaThread, 1);
				
				logger.info("Acquiring a jvp-worker thread: open context for {} of thread group {}",
								modName, dbaThreadGroup);
				dbaMonitor= new DBAMonitorImpl (
						modName,
						UDRLMInfo.getTCB (lminfo));
				if (dbaThreadPool == null) {
					dbaThread= new DBAThreadImpl(dbaThreadGroup, "jvp-worker", dbaMonitor, null);
				} else {
					dbaThread= (DBAThreadImpl) dbaThreadPool.getDBAThreadFromPool(dbaThreadGroup, dbaMonitor);
				}
			if (logger.isDebugEnabled())
				logger.trace("tcb: {}", UDRLMInfo.getTCB (lminfo));
			
			Object res= UDRLMInfo.udrContextOpenSetLMINfo (lminfo, dbaThread, dbaMonitor, dbaThread.getThreadUID());
			// If registration fails, the new thread is neither started nor signalled.
			if (res == null) return -199;
			
			// if there is a thread pool enabled 
			if (dbaThreadPool == null) {
				logger.debug("Starting dbaThread");
				dbaThread.start ();
			} else {
				logger.debug("Activating dbaThread");
				dbaThread.signalDBMSWork();
			}
			
			if (TimeEventTrace.tracing) TimeEventTrace.StopEvent (
					EventTraceList.EventStartJavaThread, 1);
			}

			dbaThread.setLminfo(lminfo);
			logger.debug("LMINFO: {}", lminfo);

			PerJavaUDRContext udrContext = new PerJavaUDRContext(modName, dbaMonitor, lminfo);
			dbaThread.setCurrentUDRContext(udrContext);
			/**
			 ** Set the udr context in the LM info
			 **/
			
			Object res= UDRLMInfo.setUDRContext (lminfo, udrContext);
			if (res == null) {
				logger.error("setUDRContext returns : res == null");
				return -199;
			}

			// The monitor is notified only after the context is stored in both the thread and the
			// LM info.
			dbaMonitor.notifyDBATask(1);
			logger.trace("done monitor: {} {}", dbaMonitor, dbaMonitor.getName());
			return 199;
		} catch (Exception e) {
			JVPError.unexpectedException (false, e);

			return -199;
		}
	}

	/**
	 ** Notifies the thread's DBAMonitor to execute the UDR.
	 **/

	public static int execute (
		long lminfo
	) {
		

		try {

			logger.debug("activate JAVA UDR");

			DBAThreadImpl dbaThread= UDRLMInfo.getDBAThread (lminfo);
			
			logger.debug("activate JAVA UDR: {} LMINFO {} T#{}", dbaThread, lminfo, dbaThread.getThreadUID());

			DBAMonitor dbaMonitor= dbaThread.dbaMonitor;
			 
			// A thread can serve several contexts, because openContext may reuse it. So the
			// current context is reset from this lminfo before every notify.
			dbaThread.setCurrentUDRContext(UDRLMInfo.getUDRContext(lminfo));
			dbaMonitor.notifyDBATask(2);
			return 199;
		} catch (Exception e) {
			
			JVPError.unexpectedException (false, e);

			return -199;
		}
	}

	/**
	 ** Notifies the DBA monitor to close the statement or the context,
	 ** depending on whether the thread is shared.
	 **/

	public static int closeContext_phase1 (long lminfo) {
		
		try {
			logger.debug("Calling close context()");
			DBAThreadImpl dbaThread= UDRLMInfo.getDBAThread (lminfo);
			DBAMonitor dbaMonitor= dbaThread.dbaMonitor;		
			dbaThread.setCurrentUDRContext(UDRLMInfo.getUDRContext(lminfo));
		
			// Posts 3 when the thread is not shared and 4 otherwise. stmtClose posts 3 as well.
			if (UDRLMInfo.noShareJThread(lminfo))
				dbaMonitor.notifyDBATask(3);
			else
				dbaMonitor.notifyDBATask(4);
			logger.debug("Wait for destruction of {}", dbaThread.getThreadUID());
			return 199;
		} catch (Exception e) {
			
			JVPError.unexpectedException (false, e);

			return -199;
		}
		
	}
	
	/**
	 ** Cleanup.
	 **/

	public static int closeContext_phase2 (long lminfo) {
		
		try {
			logger.debug("processing close context request");
			// Only releases the LM info. The worker was already notified in phase 1.
			UDRLMInfo.close (lminfo);
			return 199;
		} catch (Exception e) {
			JVPError.unexpectedException (false, e);
			return -199;
		}
	}

	/**
	 ** Make call to thread to kill it off.
	 **/
	public static int stmtClose(DBAThreadImpl ToBeKilledJavaUDRThread) {
		
		logger.debug("start statementClose");
		if (TimeEventTrace.tracing) TimeEventTrace.StartEvent (
				EventTraceList.EventStartJavaThread, 1);
		ToBeKilledJavaUDRThread.dbaMonitor.notifyDBATask(3); 
		if (TimeEventTrace.tracing) TimeEventTrace.StopEvent (EventTraceList.EventStartJavaThread, 1);
		logger.debug("end statementClose");
		return 199;
	}

	public static DBAMonitor getJavaListenerMonitor() {
		return javaListenerMonitor;
	}

	public static void setJavaListenerMonitor(DBAMonitor jListenMon) {
		javaListenerMonitor = jListenMon;
	}

	public static SAPIRequestFreeList getSapiFreeList() {
		return sapiFreeList;
	}
}
