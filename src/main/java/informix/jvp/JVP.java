package informix.jvp;

import com.informix.udr.UDRLog;
import com.informix.udr.UDRTraceable;

import informix.jvp.impl.JVPPropertiesImpl;
import informix.jvp.impl.LoggerImpl;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Process-wide state of the JVP: its properties, log and tracing. The log writes to the process's
 * stderr until UDRDBAContextImpl.init opens the log file.
 */
public class JVP {

	private JVP() {
	}

	public static JVPPropertiesImpl properties = new JVPPropertiesImpl();

	public static Logger log = new LoggerImpl(System.err);

	public static UDRTraceable traceable;

	public static UDRLog dbaLog;

	/**
	 * Writes the log to the file from now on, appending to it.
	 */
	public static void openLog(String fileName) throws FileNotFoundException {
		log = new LoggerImpl(new PrintStream(new FileOutputStream(fileName, true), true));
	}

	public static void exit(int status) {
		System.exit(status);
	}
}
