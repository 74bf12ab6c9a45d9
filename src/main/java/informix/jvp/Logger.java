package informix.jvp;

import com.informix.udr.UDRLog;

import java.io.PrintWriter;

/**
 * The JVP log. Levels are written as a prefix of the line.
 */
public interface Logger extends UDRLog {

	void log(Throwable th);

	PrintWriter outStream();

	default void info(String msg) {
		log(msg);
	}

	default void warn(String msg) {
		log("WARNING: " + msg);
	}

	default void error(String msg) {
		log("ERROR: " + msg);
	}

	default void error(String msg, Throwable th) {
		error(msg + th);
		log(th);
	}
}
