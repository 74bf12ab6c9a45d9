package informix.jvp;

/**
 * Fatal and unexpected errors of the JVP, reported in its log.
 */
public class JVPError {

	private JVPError() {
	}

	public static void errorExit(int status, String msg) {
		JVP.log.error(msg);
		JVP.exit(status);
	}

	/**
	 * Logs the throwable; never exits, the caller decides how to go on.
	 */
	public static void unexpectedException(boolean fatal, Throwable th) {
		JVP.log.error((fatal ? "Fatal" : "Unexpected") + " exception: ", th);
	}

	public static void panic(String msg) {
		JVP.log.error("PANIC: " + msg);
		JVP.exit(1);
	}
}
