package udr;

import com.informix.udr.UDREnv;
import com.informix.udr.UDRManager;

/**
 * Java routines the tests declare in the stand-in's catalog.
 */
public class Routines {

	public static int add(int a, int b) {
		return a + b;
	}

	public static int exit(int code) {
		System.exit(code);
		return code;
	}

	public static int fail(int a) {
		throw new IllegalStateException("failed with " + a);
	}

	/**
	 * Writes s to the JVP log and traces it in zone JVP.test.
	 */
	public static String logIt(String s) {
		UDREnv env = UDRManager.getUDREnv();
		env.getLog().log("udr says " + s);
		env.getTraceable().tracePrint("JVP.test", 1, "traced " + s);
		env.getTraceable().tracePrint("JVP.test", 1, s.getBytes());
		return s;
	}
}
